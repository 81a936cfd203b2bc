/*
 * Runs FileDownloader against a local HttpServer on a free port. /moved returns a 302 to
 * /file.png, /file.png returns fixed bytes, and any other path returns 404, with each 404 hit
 * counted. Each test starts a download, then awaitResult advances the main looper until the
 * listener sets result or 20 s pass. The tests check that a redirect is followed into the target
 * file with no .tmp left, and that a 404 is requested three times before onFailure, leaving no
 * file.
 */
package download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class FileDownloaderTest {

    private static final byte[] BODY = "image-bytes".getBytes(StandardCharsets.UTF_8);

    private HttpServer server;
    private String base;
    /**
     * Counts 404 answers, that is the download attempts for a missing path.
     */
    private final AtomicInteger missingHits = new AtomicInteger();
    private final FileDownloader downloader = new FileDownloader();
    private String result;

    @Before
    public void startServer() throws IOException {
        // Port 0 asks for a free port, and a backlog of 0 leaves the queue length to the system
        // default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                if (path.equals("/moved")) {
                    exchange.getResponseHeaders().add("Location", "/file.png");
                    // A length of -1 sends the headers with no body, so the client must follow
                    // Location to get the file.
                    exchange.sendResponseHeaders(302, -1);
                } else if (path.equals("/file.png")) {
                    // The declared length matches BODY, so the client gets exactly these bytes.
                    exchange.sendResponseHeaders(200, BODY.length);
                    OutputStream out = exchange.getResponseBody();
                    out.write(BODY);
                    out.close();
                } else {
                    missingHits.incrementAndGet();
                    exchange.sendResponseHeaders(404, -1);
                }
                // Closing the exchange ends the response on every path, including those sent with
                // no body.
                exchange.close();
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stop() {
        // The downloader is released before the server stops, while its connections still have a
        // peer.
        downloader.release();
        server.stop(0);
    }

    /**
     * Each callback writes a distinct string to result, so awaitResult's null check sees either
     * outcome.
     */
    private final FileDownloader.DownloadListener listener = new FileDownloader.DownloadListener() {
        @Override
        public void onSuccess(String path) {
            result = "ok:" + path;
        }

        @Override
        public void onFailure() {
            result = "failed";
        }
    };

    private void awaitResult() throws InterruptedException {
        long deadline = System.currentTimeMillis() + 20000;
        while (result == null && System.currentTimeMillis() < deadline) {
            // Each pass advances the main looper clock by 100 ms and then sleeps 10 ms so download
            // threads can progress. If the 20 s run out, result stays null and the assert that
            // follows fails.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }

    @Test
    public void downloadFollowsRedirectIntoTheFile() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "dl/pic.png");
        downloader.download(base + "/moved", file, listener);
        awaitResult();
        assertEquals("ok:" + file.getAbsolutePath(), result);
        assertEquals("image-bytes", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        // The .tmp file beside the target must be gone once the download succeeds.
        assertFalse(new File(file.getAbsolutePath() + ".tmp").exists());
    }

    @Test
    public void notFoundIsTriedThreeTimesThenFails() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "dl/none.png");
        downloader.download(base + "/none.png", file, listener);
        awaitResult();
        assertEquals("failed", result);
        // Exactly three requests reached the 404 handler before onFailure.
        assertEquals(3, missingHits.get());
        assertFalse(file.exists());
    }
}
