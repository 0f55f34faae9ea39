/*
 * Stand-in for the Tencent COS bucket the app's cloud files go to (Configuration.COS_ENDPOINT):
 * a small object store on 127.0.0.1. PUT stores the request body under its path (the object key),
 * GET serves it with its length, an unknown key is 404.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CosServerStandIn {
    private final Map<String, byte[]> objects = new ConcurrentHashMap<>();
    private HttpServer server;

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The bucket address to set as Configuration.COS_ENDPOINT, e.g. "http://127.0.0.1:40123". */
    public String endpoint() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The object stored under key (no leading "/"), or null. */
    public byte[] stored(String key) {
        return objects.get(key);
    }

    /** Puts an object into the bucket as an earlier upload would have. */
    public void put(String key, byte[] body) {
        objects.put(key, body);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String key = exchange.getRequestURI().getPath().substring(1);
        try (InputStream in = exchange.getRequestBody()) {
            byte[] body = in.readAllBytes();
            if ("PUT".equals(exchange.getRequestMethod())) {
                objects.put(key, body);
                exchange.sendResponseHeaders(200, -1);
            } else if ("GET".equals(exchange.getRequestMethod()) && objects.containsKey(key)) {
                byte[] object = objects.get(key);
                exchange.sendResponseHeaders(200, object.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(object);
                }
            } else {
                // HEAD and DELETE, which COS serves, get 404 here like any unknown key.
                exchange.sendResponseHeaders(404, -1);
            }
        } finally {
            exchange.close();
        }
    }
}
