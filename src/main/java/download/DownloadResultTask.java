/*
 * Runs on the main thread with one attempt's outcome. It drops the outcome if the downloader was
 * released or a newer generation started; otherwise it reports success, retries, or reports
 * failure.
 */
package download;

class DownloadResultTask implements Runnable {
  final DownloadTask task;
  final boolean success;

  DownloadResultTask(DownloadTask task, boolean success) {
    this.task = task;
    this.success = success;
  }

  @Override
  public void run() {
    if (task.downloader.destroyed || task.generation != task.downloader.generation) {
      return;
    }
    if (success) {
      task.listener.onSuccess(task.file.getAbsolutePath());
      return;
    }
    // Attempts are numbered from 1, so three attempts run in total before onFailure is called.
    if (task.retryCount < 3) {
      task.downloader.scheduleRetry(task.url, task.file, task.listener, task.retryCount + 1, task.generation);
      return;
    }
    task.listener.onFailure();
  }
}
