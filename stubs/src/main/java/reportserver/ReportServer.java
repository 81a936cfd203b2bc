package reportserver;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * A stand-in for the maker's report server on this machine: it listens at the address of a report
 * url (R.string.apm_report_url), accepts the log files that util.ReportUploader posts there and keeps them.
 */
public final class ReportServer {

    private final HttpServer server;
    private final List<String> receivedLogs = new ArrayList<>();

    private ReportServer(String reportUrl) throws IOException {
        URI uri = URI.create(reportUrl);
        server = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
        server.createContext(uri.getPath(), exchange -> {
            int code = 405;
            if ("POST".equals(exchange.getRequestMethod())) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                try (InputStream in = exchange.getRequestBody()) {
                    byte[] buffer = new byte[8192];
                    int count;
                    while ((count = in.read(buffer)) != -1) {
                        body.write(buffer, 0, count);
                    }
                }
                synchronized (receivedLogs) {
                    receivedLogs.add(body.toString(StandardCharsets.UTF_8.name()));
                }
                code = 200;
            }
            exchange.sendResponseHeaders(code, -1);
            exchange.close();
        });
        server.start();
    }

    public static ReportServer start(String reportUrl) throws IOException {
        return new ReportServer(reportUrl);
    }

    public List<String> getReceivedLogs() {
        synchronized (receivedLogs) {
            return new ArrayList<>(receivedLogs);
        }
    }

    public void stop() {
        server.stop(0);
    }
}
