/*
 * Stand-in for the app's API server, which can't be had here: a small server on the JDK's own HTTP server.
 * It serves the three calls that cn.syrotec.sjweb.net.ApiClient makes, from the data in api.properties
 * beside it, and the files in www/ (the home page, the boot picture, the APK that an update downloads).
 * Start it from the project's folder: java stubs/ApiServer.java [port]
 * The port defaults to 18080, the one that api_url_xiushan in src/main/res/values/strings.xml names.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class ApiServer {

    private static final Path WWW = Paths.get("stubs", "www");

    /** The devices that reported their install, for each client id. */
    public static final Map<String, Set<String>> devices = new ConcurrentHashMap<>();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        start(port, load());
        System.out.println("API stand-in serving on http://localhost:" + port + "/");
    }

    public static Properties load() throws IOException {
        Properties data = new Properties();
        try (Reader reader = Files.newBufferedReader(Paths.get("stubs", "api.properties"))) {
            data.load(reader);
        }
        return data;
    }

    public static HttpServer start(int port, Properties data) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", exchange -> {
            try {
                handle(exchange, data);
            } catch (RuntimeException | IOException e) {
                send(exchange, 500, "application/json", "{\"msg\":\"" + e + "\"}");
            } finally {
                exchange.close();
            }
        });
        server.start();
        return server;
    }

    private static void handle(HttpExchange exchange, Properties data) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String self = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
        Map<String, String> query = params(exchange.getRequestURI().getRawQuery());
        if (path.equals("/api/bootPic")) {
            String[] boot = entry(data, "boot." + query.get("appId"), 2);
            if (boot == null) {
                send(exchange, 404, "application/json", "{\"msg\":\"unknown app id\"}");
                return;
            }
            send(exchange, 200, "application/json",
                    "{\"logo\":\"" + self + boot[0] + "\",\"url\":\"" + self + boot[1] + "\"}");
        } else if (path.equals("/api/version")) {
            String[] version = entry(data, "version." + query.get("clientId"), 4);
            if (version == null) {
                send(exchange, 404, "application/json", "{\"msg\":\"unknown client id\"}");
                return;
            }
            send(exchange, 200, "application/json", "{\"versionCode\":" + version[0] + ",\"versionName\":\"" + version[1]
                    + "\",\"url\":\"" + self + version[2] + "\",\"content\":\"" + version[3] + "\"}");
        } else if (path.equals("/api/downPv") && exchange.getRequestMethod().equals("POST")) {
            Map<String, String> form = params(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String client = form.get("clientId");
            if (data.getProperty("version." + client) == null) {
                send(exchange, 404, "application/json", "{\"msg\":\"unknown client id\"}");
                return;
            }
            Set<String> clientDevices = devices.computeIfAbsent(client, k -> ConcurrentHashMap.newKeySet());
            clientDevices.add(form.get("mac") + " " + form.get("type") + " " + form.get("model") + " " + form.get("release"));
            send(exchange, 200, "application/json", "{\"count\":" + clientDevices.size() + "}");
        } else {
            Path file = WWW.resolve(path.equals("/") ? "index.html" : path.substring(1)).normalize();
            if (!file.startsWith(WWW) || !Files.isRegularFile(file)) {
                send(exchange, 404, "text/plain", "not found");
                return;
            }
            String name = file.toString();
            String type = name.endsWith(".html") ? "text/html; charset=utf-8"
                    : name.endsWith(".png") ? "image/png" : "application/vnd.android.package-archive";
            send(exchange, 200, type, Files.readAllBytes(file));
        }
    }

    /** The fields of a data entry, or null when there is none. */
    private static String[] entry(Properties data, String key, int fields) {
        String value = data.getProperty(key);
        return value == null ? null : value.split("\\s*,\\s*", fields);
    }

    private static Map<String, String> params(String encoded) {
        Map<String, String> params = new HashMap<>();
        if (encoded != null) {
            for (String pair : encoded.split("&")) {
                String[] keyValue = pair.split("=", 2);
                params.put(URLDecoder.decode(keyValue[0], StandardCharsets.UTF_8),
                        keyValue.length > 1 ? URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8) : "");
            }
        }
        return params;
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        send(exchange, status, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
    }
}
