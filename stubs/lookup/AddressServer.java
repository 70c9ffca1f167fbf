// Stand-in for the app's address server, which can't be had here. Start it with
// `java -cp target/classes lookup.AddressServer PORT [CANDIDATE_URL ...]`: GET /lookup answers
// {"url": the first candidate that answers, or ""}, and / serves a small page.
package lookup;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executors;

import urls.UrlUtils;

/**
 * Answers the app's address lookup from its candidate addresses, and serves a page itself.
 */
public final class AddressServer {

    public static HttpServer start(int port, List<String> candidates) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/lookup", exchange -> {
            String found = "";
            for (String candidate : candidates) {
                if (UrlUtils.isAvailable(candidate)) {
                    found = candidate;
                    break;
                }
            }
            // Plain java runs this without org.json, so the answer is written by hand.
            send(exchange, "application/json", "{\"url\":\"" + found.replace("\\", "\\\\").replace("\"", "\\\"") + "\"}");
        });
        server.createContext("/", exchange -> send(exchange, "text/html",
                "<!DOCTYPE html><html><body><h1>Lottery</h1><p>Served by the address server.</p></body></html>"));
        // A candidate may be this server itself, so a lookup must not block its own page.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        return server;
    }

    private static void send(HttpExchange exchange, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), Arrays.asList(args).subList(1, args.length));
        System.out.println("address server on port " + args[0]);
    }
}
