/*
 * Stand-in for the college's guide server, http://college.example/android/guide/guide.php, and
 * its staff photos, http://college.example/about/employee/photo/ID.jpg, which can't be reached
 * here. It listens on loopback and is reached as the JVM's HTTP proxy: start() points
 * http.proxyHost and http.proxyPort at it, so the app's own URLs stay as they are. Each answer is
 * computed from guide.json in the given folder, chosen and filtered by the query; photos are the
 * files of its photo/ folder, 404 where there is none.
 */
package example.college;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GuideServer {

    /** The keys that out=basic answers with, for each db. */
    private static final Map<String, List<String>> BASIC_KEYS = new HashMap<>();
    /** The key that the id parameter matches, for each db. */
    private static final Map<String, String> ID_KEYS = new HashMap<>();

    static {
        BASIC_KEYS.put("map", Arrays.asList("caption", "description", "id_audience"));
        BASIC_KEYS.put("employ", Arrays.asList("surname", "name", "patronymic", "post", "main_post", "id_personnel"));
        ID_KEYS.put("map", "id_audience");
        ID_KEYS.put("employ", "id_personnel");
    }

    /** Starts the stand-in on a free loopback port and points the JVM's HTTP proxy at it. */
    public static HttpServer start(Path folder) throws IOException {
        JsonObject data = JsonParser.parseString(
                new String(Files.readAllBytes(folder.resolve("guide.json")), StandardCharsets.UTF_8)).getAsJsonObject();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/android/guide/guide.php", exchange ->
                send(exchange, 200, "application/json; charset=utf-8",
                        answer(data, parameters(exchange.getRequestURI().getRawQuery())).toString()
                                .getBytes(StandardCharsets.UTF_8)));
        server.createContext("/about/employee/photo/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            Path photo = folder.resolve("photo").resolve(path.substring(path.lastIndexOf('/') + 1));
            if (Files.isRegularFile(photo))
                // A type the JVM has no content handler for, so that URL.getContent() returns the
                // stream, as on Android, and not an AWT image.
                send(exchange, 200, "application/octet-stream", Files.readAllBytes(photo));
            else
                send(exchange, 404, "text/plain", new byte[0]);
        });
        server.start();
        System.setProperty("http.proxyHost", server.getAddress().getHostString());
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        return server;
    }

    /**
     * The objects of the db that match house, unit ("all" for every unit) and id; with out=basic,
     * only the db's basic keys. Keys stay in the data file's order.
     */
    private static JsonArray answer(JsonObject data, Map<String, String> query) {
        String db = query.get("db");
        String unit = "all".equals(query.get("unit")) ? null : query.get("unit");
        JsonArray answer = new JsonArray();
        if (db == null || !data.has(db))
            return answer;
        for (JsonElement element : data.getAsJsonArray(db)) {
            JsonObject object = element.getAsJsonObject();
            if (!matches(object, "house", query.get("house")) || !matches(object, "unit", unit)
                    || !matches(object, ID_KEYS.get(db), query.get("id")))
                continue;
            if ("basic".equals(query.get("out")) && BASIC_KEYS.containsKey(db)) {
                JsonObject basic = new JsonObject();
                for (Map.Entry<String, JsonElement> entry : object.entrySet())
                    if (BASIC_KEYS.get(db).contains(entry.getKey()))
                        basic.add(entry.getKey(), entry.getValue());
                object = basic;
            }
            answer.add(object);
        }
        return answer;
    }

    private static boolean matches(JsonObject object, String key, String value) {
        return value == null || (key != null && object.has(key) && !object.get(key).isJsonNull()
                && object.get(key).getAsString().equals(value));
    }

    private static Map<String, String> parameters(String rawQuery) throws IOException {
        Map<String, String> parameters = new HashMap<>();
        if (rawQuery != null)
            for (String pair : rawQuery.split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0)
                    parameters.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"),
                            URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
            }
        return parameters;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
