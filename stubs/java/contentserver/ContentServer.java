/*
 * Stand-in for the publisher's content server: a small local HTTP server (JDK only) that serves
 * the lists and files the app asks for from a folder of placeholders (stubs/content).
 *   POST /list  form parameters category (or value) and optional subcategory name a folder under
 *               the content folder; the reply is a JSON array of {"id": "<path under /content/>"},
 *               one per file of that folder (of its Original subfolder when there is one).
 *   GET /content/<path>  the file itself.
 * Start: java contentserver.ContentServer [port] [content folder]; tests call start().
 */
package contentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public class ContentServer {
    public static final int PORT = 8765;
    private static HttpServer server;

    /**
     * Starts the server once per process on PORT, serving the given folder. A port already taken
     * (a server started by another class loader of the same test run) is left to serve.
     */
    public static synchronized void start(File root) throws IOException {
        if (server != null)
            return;
        try {
            server = create(PORT, root);
        } catch (BindException e) {
            return;
        }
        server.start();
    }

    public static HttpServer create(int port, File root) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        http.setExecutor(Executors.newCachedThreadPool());
        http.createContext("/list", ex -> list(ex, root));
        http.createContext("/content/", ex -> file(ex, root));
        return http;
    }

    private static void list(HttpExchange ex, File root) throws IOException {
        Map<String, String> params = form(new String(readAll(ex), StandardCharsets.UTF_8));
        if (ex.getRequestURI().getRawQuery() != null)
            params.putAll(form(ex.getRequestURI().getRawQuery()));
        String category = params.getOrDefault("category", "");
        if (category.isEmpty())
            category = params.getOrDefault("value", "");
        String sub = params.getOrDefault("subcategory", "");
        String path = sub.isEmpty() ? category : category + "/" + sub;
        File dir = new File(root, path);
        if (new File(dir, "Original").isDirectory()) {
            dir = new File(dir, "Original");
            path += "/Original";
        }
        StringBuilder json = new StringBuilder("[");
        File[] files = category.isEmpty() || path.contains("..") ? null : dir.listFiles(File::isFile);
        if (files != null) {
            Arrays.sort(files);
            for (File f : files)
                json.append(json.length() > 1 ? "," : "").append("{\"id\":\"").append(path).append('/')
                        .append(f.getName()).append("\"}");
        }
        send(ex, 200, "application/json", json.append(']').toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void file(HttpExchange ex, File root) throws IOException {
        readAll(ex);
        String path = URLDecoder.decode(ex.getRequestURI().getRawPath().substring("/content/".length()), "UTF-8");
        File f = new File(root, path);
        if (path.contains("..") || !f.isFile()) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String type = Files.probeContentType(f.toPath());
        send(ex, 200, type == null ? "application/octet-stream" : type, Files.readAllBytes(f.toPath()));
    }

    private static Map<String, String> form(String body) throws IOException {
        Map<String, String> map = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return map;
    }

    private static byte[] readAll(HttpExchange ex) throws IOException {
        byte[] body = new byte[0];
        byte[] buffer = new byte[8192];
        for (int n; (n = ex.getRequestBody().read(buffer)) != -1; ) {
            body = Arrays.copyOf(body, body.length + n);
            System.arraycopy(buffer, 0, body, body.length - n, n);
        }
        return body;
    }

    private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : PORT;
        File root = new File(args.length > 1 ? args[1] : "stubs/content");
        create(port, root).start();
        System.out.println("Content server on http://localhost:" + port + "/ serving " + root.getAbsolutePath());
    }
}
