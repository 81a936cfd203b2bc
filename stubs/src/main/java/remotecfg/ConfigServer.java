package remotecfg;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

/**
 * A stand-in for the game's remote config server, on 127.0.0.1. Every request is answered with
 * the JSON file a person gives it, read anew each time and sent as Base64 of its bytes, the way
 * the online config requester reads a reply; when the file cannot be read it answers 500. It
 * keeps the decoded ENCODE_DATA of each request it gets. The app is pointed at it with the system
 * property remotecfg.url=http://127.0.0.1:PORT.
 * Run: java remotecfg.ConfigServer config.json [port]
 */
public class ConfigServer {
    private final File json;
    private final List<String> requests = new ArrayList<>();
    private HttpServer server;

    public ConfigServer(File json) {
        this.json = json;
    }

    /** Starts on the port (0: any free one) and answers the port it listens on. */
    public synchronized int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            record(exchange.getRequestURI().getRawQuery());
            int status;
            byte[] body;
            try {
                body = Base64.getEncoder().encode(Files.readAllBytes(json.toPath()));
                status = 200;
            } catch (IOException e) {
                body = ("config file not readable: " + e).getBytes(StandardCharsets.UTF_8);
                status = 500;
            }
            exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
            exchange.sendResponseHeaders(status, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server.getAddress().getPort();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** The decoded ENCODE_DATA of the requests so far, in order ("" for a request without it). */
    public synchronized List<String> getRequests() {
        return new ArrayList<>(requests);
    }

    private synchronized void record(String query) {
        String data = "";
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith("ENCODE_DATA=")) {
                    String value = URLDecoder.decode(pair.substring("ENCODE_DATA=".length()), StandardCharsets.UTF_8);
                    data = new String(Base64.getUrlDecoder().decode(value), StandardCharsets.UTF_8);
                }
            }
        }
        requests.add(data);
    }

    public static void main(String[] args) throws IOException {
        ConfigServer server = new ConfigServer(new File(args[0]));
        int port = server.start(args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println("remotecfg.url=http://127.0.0.1:" + port);
    }
}
