/*
 * Runs on the UI thread after a successful image download and passes the task's image name to its
 * callback, if one is set.
 */
package announcement;

class SuccessNotifier implements Runnable {
  final ImageDownloadTask task;

  SuccessNotifier(ImageDownloadTask task) {
    this.task = task;
  }

  @Override
  public void run() {
    if (task.callback != null) {
      task.callback.onSuccess(task.imageName);
    }
  }
}
