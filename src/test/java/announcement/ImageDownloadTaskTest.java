/*
 * Checks that an image download saves the response body to the activity's external files directory
 * only when the answer is HTTP 200. A local HttpServer serves the same body for every path: status
 * 200 for /ok.png and 202 for any other path. The callback records each outcome in call order. The
 * assertion expects both execute() calls to have reported before it runs.
 */
package announcement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ImageDownloadTaskTest {

    @Test
    public void imageIsSavedOnOkAndAnyOtherAnswerFails() throws Exception {
        // Port 0 lets the system pick a free port, and the real port is read back from
        // getAddress() when the URLs are built.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = "png-bytes".getBytes();
            // The 202 answer still carries a body, so this case shows that a 2xx status other than
            // 200 is reported as a failure and is not saved.
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/ok.png") ? 200 : 202, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        final List<String> results = new ArrayList<>();
        ResultCallback<String> callback = new ResultCallback<String>() {
            @Override
            public void onSuccess(String data) {
                results.add("success " + data);
            }

            @Override
            public void onFailed(String code, String msg) {
                results.add("failed " + msg);
            }
        };
        try {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            new ImageDownloadTask("t", base + "/ok.png", activity, "ok", 0, callback, "ok-key").execute();
            new ImageDownloadTask("t", base + "/accepted.png", activity, "accepted", 0, callback, "accepted-key").execute();

            // Success reports the fourth constructor argument ("ok") and failure reports the last
            // one ("accepted-key"), in the order the two tasks ran.
            assertEquals(List.of("success ok", "failed accepted-key"), results);
            File dir = activity.getExternalFilesDir(null);
            assertEquals("png-bytes", new String(Files.readAllBytes(new File(dir, "ok.png").toPath())));
            // The failed download leaves no file behind under its name.
            assertFalse(new File(dir, "accepted.png").exists());
        } finally {
            // stop(0) shuts the server down without waiting for open exchanges to finish.
            server.stop(0);
        }
    }
}
