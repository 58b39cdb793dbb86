// Stand-in for the app's server (http://app-server.example/e/) and the lessons server
// (http://lessons.example/e/), which can't be had here. It keeps in memory the users that
// update.php and naming3.php report and answers cloud.php, map.php and map2.php from them.
// Run: java stubs/AppServer.java PORT, and point the app at it with the JVM settings
// -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT.
package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public class AppServer {
    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]));
    }

    public static HttpServer start(int port) throws IOException {
        // id -> {name, country, lesson}, in the order the users were first reported.
        final Map<String, String[]> users = new LinkedHashMap<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/e/", exchange -> {
            String page = exchange.getRequestURI().getPath().substring(3);
            Map<String, String> query = new HashMap<>();
            String raw = exchange.getRequestURI().getRawQuery();
            for (String pair : raw == null ? new String[0] : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
            StringBuilder reply = new StringBuilder();
            int status = 200;
            synchronized (users) {
                if ((page.equals("update.php") || page.equals("naming3.php")) && query.containsKey("id")) {
                    String id = query.get("id");
                    // A user that never named itself has the app's default name.
                    String[] user = users.computeIfAbsent(id,
                            k -> new String[] {"User-" + k.substring(0, Math.min(5, k.length())), "", ""});
                    // The real server knows the country from the caller's address; here it is the
                    // region of the Accept-Language header that a phone's WebView sends.
                    String language = exchange.getRequestHeaders().getFirst("Accept-Language");
                    String country = language == null ? ""
                            : Locale.forLanguageTag(language.split(",")[0].trim()).getCountry();
                    user[1] = country.isEmpty() ? "ZZ" : country;
                    if (page.equals("update.php")) {
                        user[2] = query.get("lesson");
                    } else {
                        user[0] = query.get("name");
                    }
                } else if (page.equals("cloud.php")) {
                    reply.append(users.size());
                } else if (page.equals("map.php")) {
                    reply.append("<br>");
                    for (String[] user : users.values()) {
                        reply.append(user[1]).append("<br>");
                    }
                } else if (page.equals("map2.php")) {
                    for (String[] user : users.values()) {
                        reply.append(reply.length() == 0 ? "" : "<br>").append(user[0]).append("//").append(user[1]);
                    }
                } else {
                    status = 404;
                }
            }
            byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }
}
