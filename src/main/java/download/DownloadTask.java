/*
 * A single download attempt run on FileDownloader's worker thread. It carries the generation it
 * started under and its attempt number, runs downloadFile, and posts the boolean outcome to the
 * main thread.
 */
package download;

import java.io.File;

class DownloadTask implements Runnable {
  final FileDownloader downloader;
  final String url;
  final File file;
  final int generation;
  final FileDownloader.DownloadListener listener;
  final int retryCount;

  DownloadTask(FileDownloader downloader, String url, File file, int generation, FileDownloader.DownloadListener listener, int retryCount) {
    this.downloader = downloader;
    this.url = url;
    this.file = file;
    this.generation = generation;
    this.listener = listener;
    this.retryCount = retryCount;
  }

  @Override
  public void run() {
    boolean success = downloader.downloadFile(url, file, generation);
    // Posting through mainHandler lets cancelPending drop a result that has not been delivered
    // yet.
    downloader.mainHandler.post(new DownloadResultTask(this, success));
  }
}
