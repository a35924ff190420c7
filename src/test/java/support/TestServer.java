/*
 * Runs a local HTTP server on a free port for the tests. Every request is recorded as one line of
 * text and answered from a path-to-bytes map. Tests fill answers, point the code under test at
 * url(), then wait with await or read requests. The server is started in the constructor and
 * stopped by close, so it can be used in try-with-resources.
 */
package support;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/** An HTTP server on 127.0.0.1 for the tests: serves set answers and records each request. */
public class TestServer implements AutoCloseable {
    /**
     * Handler threads add entries while test threads read and clear the list, so a copy-on-write
     * list is used.
     */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    public final Map<String, byte[]> answers = new ConcurrentHashMap<>();
    private final HttpServer server;

    public TestServer() throws IOException {
        // Port 0 lets the system pick a free port; url() reads it back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            exchange.getRequestBody().transferTo(body);
            // Each line reads method, URI, the stage-type header and the body, for example "POST
            // /api weex b=1". A missing header shows as "null".
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
                    + exchange.getRequestHeaders().getFirst("stage-type") + " " + body.toString(StandardCharsets.UTF_8.name()));
            byte[] answer = answers.get(exchange.getRequestURI().getPath());
            exchange.getResponseHeaders().add("X-Test", "yes");
            // Paths with no answer get 404 with length -1, which means no body.
            exchange.sendResponseHeaders(answer == null ? 404 : 200, answer == null ? -1 : answer.length);
            if (answer != null) {
                exchange.getResponseBody().write(answer);
            }
            exchange.close();
        });
        server.start();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** The first request whose line contains the text, waiting up to 10 s for it; null if none came. */
    public String await(String text) throws InterruptedException {
        // 500 rounds of 20 ms is about 10 s. Each round scans again from the oldest request, so
        // the earliest match wins.
        for (int i = 0; i < 500; i++) {
            for (String request : requests) {
                if (request.contains(text)) {
                    return request;
                }
            }
            Thread.sleep(20);
        }
        return null;
    }

    @Override
    public void close() {
        // A delay of 0 stops the server without waiting for open exchanges.
        server.stop(0);
    }
}
