// Stand-in for the update server behind BuildConfig.HOST, which can't be had here. JDK only:
//   java stubs/update-server/UpdateServer.java PORT FOLDER
// GET /b-plats/api/app/native/check?os=…&pkg=…&code=… answers {"status":"OK","data":…} with the
// folder's release file PKG.json, or {"status":"NONE"} when the folder has none for that package.
// GET /b-plats/api/app/download?path=… sends that file from the folder.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

public class UpdateServer {

    public static void main(String[] args) throws IOException {
        Path folder = Paths.get(args[1]);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/b-plats/api/app/native/check", exchange -> {
            Path release = folder.resolve(query(exchange).getOrDefault("pkg", "") + ".json");
            String body = Files.isRegularFile(release)
                    ? "{\"status\":\"OK\",\"data\":" + new String(Files.readAllBytes(release), StandardCharsets.UTF_8) + "}"
                    : "{\"status\":\"NONE\"}";
            send(exchange, 200, "application/json;charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
        });
        server.createContext("/b-plats/api/app/download", exchange -> {
            Path file = folder.resolve(query(exchange).getOrDefault("path", ""));
            if (Files.isRegularFile(file)) {
                send(exchange, 200, "application/vnd.android.package-archive", Files.readAllBytes(file));
            } else {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        });
        server.start();
        System.out.println("update server on 127.0.0.1:" + args[0] + " serving " + folder.toAbsolutePath());
    }

    private static Map<String, String> query(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        if (query == null) return params;
        for (String pair : query.split("&")) {
            String[] kv = pair.split("=", 2);
            params.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        return params;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + status);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
