/*
 * Downloads one announcement image with HTTP GET and stores it as "<imageName>.png" in the
 * external files directory, which is the file AnnouncementUtil.loadImage checks before scheduling
 * this task. On success, it posts SuccessNotifier to the UI thread, which hands the image name to
 * the callback. On an IOException, including a non-200 status turned into one, it posts onFailed
 * with code "-1" and the key.
 */
package announcement;

import android.app.Activity;
import android.content.Context;

import com.common.common.utils.Logger;
import com.common.common.workmanager.BackgroundTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

class ImageDownloadTask extends BackgroundTask {
  final String url;
  final Context context;
  final String imageName;
  final long startTime;
  final ResultCallback callback;
  /**
   * The name the caller originally asked for; it is sent back only on failure.
   */
  final String key;

  ImageDownloadTask(String taskName, String url, Context context, String imageName, long startTime, ResultCallback callback, String key) {
    super(taskName);
    this.url = url;
    this.context = context;
    this.imageName = imageName;
    this.startTime = startTime;
    this.callback = callback;
    this.key = key;
  }

  @Override
  public void execute() {
    InputStream inputStream = null;
    FileOutputStream outputStream = null;
    try {
      HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
      connection.setConnectTimeout(5000);
      connection.setRequestMethod("GET");
      inputStream = connection.getInputStream();
      File externalFilesDir = context.getExternalFilesDir(null);
      File file = new File(externalFilesDir, imageName + ".png");
      // Only a 200 response is written to disk; any other status reaches the throw below and takes
      // the failure path.
      if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
        outputStream = new FileOutputStream(file);
        byte[] buffer = new byte[1024];
        int len;
        while ((len = inputStream.read(buffer)) != -1) {
          outputStream.write(buffer, 0, len);
        }
        Logger.log("COM-AnnouncementProvider", "gap:" + (System.currentTimeMillis() - startTime));
        ((Activity) context).runOnUiThread(new SuccessNotifier(this));
        // Returning here still runs the finally block, so both streams are closed after success
        // too.
        return;
      }
      throw new IOException("response code " + connection.getResponseCode());
    } catch (IOException e) {
      e.printStackTrace();
      ((Activity) context).runOnUiThread(new Runnable() {
        @Override
        public void run() {
          if (callback != null) {
            callback.onFailed("-1", "" + key);
          }
        }
      });
    } finally {
      // Each stream is closed in its own try block, so a failure closing the output does not skip
      // closing the input.
      try {
        if (outputStream != null) {
          outputStream.close();
        }
      } catch (IOException e) {
        e.printStackTrace();
      }
      try {
        if (inputStream != null) {
          inputStream.close();
        }
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
  }
}
