/*
 * Streams one log file as the body of a POST to the URL in the app's string resources, naming the
 * file in the X-Log-Name header. The file is deleted only after a 2xx response, so a failed or
 * rejected upload leaves it on disk. The work runs on the calling thread and can block it for up
 * to the connect and read timeouts.
 */
package util;

import android.content.Context;
import android.util.Log;

import com.common.UserAppEnv;
import com.common.common.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** 把事件的日志文件上传到上报服务器（地址见 R.string.apm_report_url），上传成功后删除本地文件。 */
public final class ReportUploader {

    private static final int TIMEOUT_MS = 10000;

    public static void upload(File logFile) {
        Context context = UserAppEnv.getAppMain();
        // Without the app context there is no URL to read, so nothing is sent.
        if (logFile == null || context == null) {
            return;
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(context.getString(R.string.apm_report_url)).openConnection();
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "text/plain; charset=utf-8");
            connection.setRequestProperty("X-Log-Name", logFile.getName());
            // try-with-resources closes the file and the request body before getResponseCode,
            // which is where the response is read.
            try (InputStream in = new FileInputStream(logFile); OutputStream out = connection.getOutputStream()) {
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
            }
            int code = connection.getResponseCode();
            ApmLog.log("ReportUploader", "upload " + logFile.getName() + " response " + code, Log.VERBOSE);
            if (code >= 200 && code < 300) {
                // Any other status, such as 4xx or 5xx, keeps the file.
                logFile.delete();
            }
        } catch (IOException e) {
            // Network errors are logged at WARN and not rethrown, and the file stays in place.
            ApmLog.log("ReportUploader", "upload " + logFile.getName() + " failed: " + e, Log.WARN);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
