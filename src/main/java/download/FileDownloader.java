/*
 * Downloads one URL to one file at a time on a single worker thread, and handles results and
 * retries on the main thread. A generation counter marks the current request: download and
 * invalidate increase it. The redirect loop, copy loop, result delivery and scheduled retries each
 * compare their captured generation and check destroyed, so a superseded or released download ends
 * quietly. Data goes to a ".tmp" sibling file, which is renamed onto the target only after the
 * whole body has been read.
 */
package download;

import android.os.Handler;
import android.os.Looper;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

class FileDownloader {
  /**
   * Increased by download and invalidate; every task compares its captured value against this one.
   */
  volatile int generation;
  volatile boolean destroyed;
  final Handler mainHandler = new Handler(Looper.getMainLooper());
  /**
   * A single thread means at most one attempt runs at a time; cancelPending interrupts the one in
   * progress.
   */
  private final ExecutorService executor = Executors.newSingleThreadExecutor();
  private volatile Future<?> downloadFuture;

  interface DownloadListener {
    void onSuccess(String path);
    void onFailure();
  }

  /**
   * Increases the generation without starting a new download, so any running attempt, pending
   * result or scheduled retry is discarded.
   */
  void invalidate() {
    generation++;
    cancelPending();
  }

  void release() {
    destroyed = true;
    cancelPending();
    // After release, download returns immediately, and shutdownNow interrupts the worker.
    executor.shutdownNow();
  }

  void download(String path, File file, DownloadListener listener) {
    if (destroyed) {
      return;
    }
    cancelPending();
    // Pending work is cancelled before the generation is increased; the first attempt is number 1.
    final int currentGeneration = ++generation;
    submitDownload(path, file, listener, 1, currentGeneration);
  }

  private void cancelPending() {
    // Clears every result and retry still queued on this downloader's own handler.
    mainHandler.removeCallbacksAndMessages(null);
    if (downloadFuture != null && !downloadFuture.isDone()) {
      // Cancels with interruption, which the copy loop and redirect loop detect through
      // isInterrupted.
      downloadFuture.cancel(true);
    }
  }

  private void submitDownload(final String path, final File file,
                              final DownloadListener listener,
                              final int retryCount, final int generation) {
    downloadFuture = executor.submit(new DownloadTask(this, path, file, generation, listener, retryCount));
  }

  final void scheduleRetry(final String path, final File file,
                           final DownloadListener listener,
                           final int retryCount, final int generation) {
    // The delay grows with the attempt number and is capped at one second: attempt 2 waits 500 ms
    // and attempt 3 waits 1000 ms.
    long delay = Math.min(500L * (retryCount - 1), 1000L);
    mainHandler.postDelayed(new Runnable() {
      @Override
      public void run() {
        // Rechecked when the retry fires, because a new download or a release may have happened
        // during the delay.
        if (destroyed || generation != FileDownloader.this.generation) {
          return;
        }
        submitDownload(path, file, listener, retryCount, generation);
      }
    }, delay);
  }

  /**
   * Returns true only when the body was copied in full and renamed onto file. Any exception,
   * non-2xx status, stale generation, interrupt or file-system failure returns false.
   */
  final boolean downloadFile(String url, File file, int generation) {
    File tmp = new File(file.getAbsolutePath() + ".tmp");
    InputStream inputStream = null;
    OutputStream outputStream = null;
    HttpURLConnection connection = null;
    try {
      File parentFile = file.getParentFile();
      if (parentFile != null && !parentFile.exists() && !parentFile.mkdirs()) {
        return false;
      }

      // The old target is deleted first, so a failed attempt leaves no file at the path.
      if (file.exists() && !file.delete()) {
        return false;
      }
      if (tmp.exists() && !tmp.delete()) {
        return false;
      }

      connection = openFollowingRedirects(url, generation);
      if (connection == null) {
        return false;
      }

      int code = connection.getResponseCode();
      // Any 2xx status is accepted; redirects were already followed by openFollowingRedirects.
      if (code < 200 || code >= 300) {
        return false;
      }
      inputStream = connection.getInputStream();
      outputStream = new FileOutputStream(tmp);
      byte[] buffer = new byte[8192];
      int len;
      while ((len = inputStream.read(buffer)) != -1) {
        if (destroyed || generation != this.generation || Thread.currentThread().isInterrupted()) {
          return false;
        }
        outputStream.write(buffer, 0, len);
      }
      outputStream.flush();
      return tmp.renameTo(file);
    } catch (Exception e) {
      return false;
    } finally {
      closeQuietly(inputStream);
      closeQuietly(outputStream);
      if (connection != null) {
        connection.disconnect();
      }
      // After a successful rename the temp file no longer exists, so this removes only partial
      // data.
      if (tmp.exists()) {
        tmp.delete();
      }
    }
  }

  private HttpURLConnection openFollowingRedirects(String requestUrl, int generation) throws IOException {
    int redirectCount = 0;
    String currentUrl = requestUrl;
    // Opens at most six connections, the first plus five redirects. If the sixth response still
    // redirects, null is returned.
    while (redirectCount <= 5) {
      if (destroyed || generation != this.generation || Thread.currentThread().isInterrupted()) {
        return null;
      }
      URL url = new URL(currentUrl);
      HttpURLConnection connection = (HttpURLConnection) url.openConnection();
      connection.setConnectTimeout(5000);
      connection.setReadTimeout(10000);
      // Redirects are followed by hand, so each hop is checked for cancellation and switches
      // between http and https are followed, which HttpURLConnection does not do on its own.
      connection.setInstanceFollowRedirects(false);
      connection.connect();

      int code = connection.getResponseCode();
      if (!isRedirect(code)) {
        return connection;
      }
      String location = connection.getHeaderField("Location");
      connection.disconnect();
      if (location == null || location.isEmpty()) {
        return null;
      }
      // The Location value is resolved against the current URL, so a relative value such as
      // "/file.bin" works.
      currentUrl = new URL(url, location).toString();
      redirectCount++;
    }
    return null;
  }

  /**
   * True for 301, 302, 303, 307 and 308.
   */
  private boolean isRedirect(int code) {
    return code == HttpURLConnection.HTTP_MOVED_PERM
        || code == HttpURLConnection.HTTP_MOVED_TEMP
        || code == HttpURLConnection.HTTP_SEE_OTHER
        || code == 307
        || code == 308;
  }

  private void closeQuietly(Closeable closeable) {
    if (closeable == null) {
      return;
    }
    try {
      closeable.close();
    } catch (Exception ignored) {
    }
  }
}
