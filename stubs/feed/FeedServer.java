// Stand-in for the publisher's feed server, which can't be reached here: a JDK-only HTTP server
// that serves the files under a folder (by default stubs/feed, this file's folder) by request path.
// The app keeps its own server address; run it with the JVM's proxy setting pointed here
// (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT), and each request comes to this server.
// Start from the project's root: java stubs/feed/FeedServer.java [port] [folder]
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class FeedServer {
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8099;
        Path root = Paths.get(args.length > 1 ? args[1] : "stubs/feed").toAbsolutePath().normalize();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            Path file = root.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
            if (file.startsWith(root) && Files.isRegularFile(file)) {
                byte[] body = Files.readAllBytes(file);
                // a plain byte type: the JVM, unlike Android, turns image types into AWT images
                exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
            } else {
                exchange.sendResponseHeaders(404, -1);
            }
            exchange.close();
        });
        server.start();
        System.out.println("Feed stand-in on 127.0.0.1:" + port + ", serving " + root);
    }
}
