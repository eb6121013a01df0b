/*
 * Stand-in for the servers the app talks to, which can't be had here: the web sites that publish
 * source documents, and the app's own api server (Config.api_url). It serves the files of one
 * folder (GET /NAME sends the file NAME), checks a key source's key itself, and answers the api's
 * /hi with a new app id each time and /ver with the newest version it was started with.
 *
 * A source document that needs a key holds it in its field "key", which is never sent: a request
 * whose query parameter secret equals it gets secret_ok 1 and the message, any other gets
 * secret_ok 0 and an empty message.
 *
 * Run alone: java me.refl.stubs.SourceSite PORT FOLDER NEWEST_VERSION (needs org.json on the class path).
 */
package me.refl.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.UUID;

public class SourceSite {
    private final HttpServer server;
    private final File folder;
    private final int newestVersion;

    public SourceSite(int port, File folder, int newestVersion) throws IOException {
        this.folder = folder;
        this.newestVersion = newestVersion;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The address that the app is given, e.g. http://127.0.0.1:PORT */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        try {
            if (path.equals("/hi")) {
                send(exchange, 200, new JSONObject().put("app_id", UUID.randomUUID().toString()).toString().getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/ver")) {
                send(exchange, 200, new JSONObject().put("ver", newestVersion).toString().getBytes(StandardCharsets.UTF_8));
            } else {
                File file = new File(folder, path.substring(1));
                if (path.contains("..") || !file.isFile()) {
                    send(exchange, 404, "not found".getBytes(StandardCharsets.UTF_8));
                    return;
                }
                byte[] body = Files.readAllBytes(file.toPath());
                if (path.endsWith(".json")) body = checkKey(new String(body, StandardCharsets.UTF_8), param(query, "secret"));
                send(exchange, 200, body);
            }
        } catch (Exception e) {
            send(exchange, 500, e.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private static byte[] checkKey(String text, String secret) {
        JSONObject doc;
        try {
            doc = new JSONObject(text);
        } catch (Exception notJson) {
            return text.getBytes(StandardCharsets.UTF_8);
        }
        if (doc.optInt("use_secret") == 1) {
            boolean fits = doc.optString("key").equals(secret);
            doc.remove("key");
            try {
                doc.put("secret_ok", fits ? 1 : 0);
                if (!fits) doc.put("message", "");
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return doc.toString().getBytes(StandardCharsets.UTF_8);
    }

    private static String param(String query, String name) {
        if (query == null) return null;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(name)) {
                return URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        SourceSite site = new SourceSite(Integer.parseInt(args[0]), new File(args[1]), Integer.parseInt(args[2]));
        System.out.println("Serving " + args[1] + " at " + site.url());
    }
}
