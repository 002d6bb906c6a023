// Stand-in for the app's backend server (not rebuilt): answers each request from a JSON file of a data folder.
// Run alone: java stubs/server/src/stub/BackendServer.java stubs/server/data [port]
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The answer to METHOD /a/b/c is the file METHOD_a_b_c.json of the data folder, else a_b_c.json,
 * else {"code":0,"msg":"ok"}, or for the payment confirmation {"code":1,"msg":"未支付"}. Every
 * request is printed and kept in {@link #requests}.
 */
public class BackendServer {
    public static class Request {
        public final String method, path, query, token, body;
        /** All request headers (e.g. Authorization, tc, cc). */
        public com.sun.net.httpserver.Headers headers;

        Request(String method, String path, String query, String token, String body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.token = token;
            this.body = body;
        }

        @Override
        public String toString() {
            return method + " " + path + (query == null ? "" : "?" + query) + " token=" + token + " body=" + body;
        }
    }

    public final List<Request> requests = new CopyOnWriteArrayList<>();
    public volatile File data;
    private final HttpServer server;

    public BackendServer(File data, int port) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The last request to a path that ends with the given suffix, or null. */
    public Request last(String pathSuffix) {
        for (int i = requests.size() - 1; i >= 0; i--) {
            if (requests.get(i).path.endsWith(pathSuffix)) {
                return requests.get(i);
            }
        }
        return null;
    }

    private void handle(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getPath();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Request r = new Request(method, path, ex.getRequestURI().getRawQuery(), ex.getRequestHeaders().getFirst("token"), body);
        r.headers = ex.getRequestHeaders();
        requests.add(r);
        System.out.println("[backend] " + r);
        String name = path.replaceAll("^/+", "").replace('/', '_');
        File file = new File(data, method + "_" + name + ".json");
        if (!file.isFile()) {
            file = new File(data, name + ".json");
        }
        // Payment is a billing service, not rebuilt: its confirmation is refused unless the data says paid.
        byte[] answer = file.isFile() ? Files.readAllBytes(file.toPath())
                : path.equals("/api/v2/user/paywallet/payByBackSMS") ? "{\"code\":1,\"msg\":\"未支付\"}".getBytes(StandardCharsets.UTF_8)
                : "{\"code\":0,\"msg\":\"ok\"}".getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, answer.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(answer);
        }
    }

    public static void main(String[] args) throws IOException {
        BackendServer s = new BackendServer(new File(args.length > 0 ? args[0] : "stubs/server/data"),
                args.length > 1 ? Integer.parseInt(args[1]) : 8080);
        System.out.println("backend stand-in at " + s.url() + " answering from " + s.data);
    }
}
