/*
 * Stand-in for the ad server (not the real service): serves the files under FOLDER by
 * request path, the query ignored, and answers 404 when there is none. Each request, GET
 * or POST, is appended to FOLDER/requests.log with its method, path and query, and a POST's
 * body, gunzipped when it came compressed.
 *
 * Run: java stubs/AdServer.java FOLDER PORT
 */

package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.GZIPInputStream;

public class AdServer {
    public static final String LOG_NAME = "requests.log";

    public static void main(String[] args) throws IOException {
        HttpServer server = start(new File(args[0]), Integer.parseInt(args[1]));
        System.out.println("AdServer serving " + args[0] + " on port " + server.getAddress().getPort());
    }

    /** Starts serving folder on port (0 picks a free one). */
    public static HttpServer start(File folder, int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> answer(folder, exchange));
        server.start();
        return server;
    }

    private static void answer(File folder, HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        StringBuilder entry = new StringBuilder(exchange.getRequestMethod()).append(' ').append(path);
        if (query != null) {
            entry.append('?').append(query);
        }
        entry.append('\n');
        if ("POST".equals(exchange.getRequestMethod())) {
            InputStream body = exchange.getRequestBody();
            if ("gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
                body = new GZIPInputStream(body);
            }
            entry.append(new String(body.readAllBytes(), StandardCharsets.UTF_8)).append('\n');
        }
        synchronized (AdServer.class) {
            try (OutputStream log = new FileOutputStream(new File(folder, LOG_NAME), true)) {
                log.write(entry.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        File file = new File(folder, path);
        boolean found = file.isFile() && file.getCanonicalPath().startsWith(folder.getCanonicalPath());
        byte[] data = found ? Files.readAllBytes(file.toPath()) : new byte[0];
        exchange.sendResponseHeaders(found ? 200 : 404, found ? data.length : -1);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(data);
        }
    }
}
