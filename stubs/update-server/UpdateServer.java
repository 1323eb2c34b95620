// Stand-in for the update server behind BuildConfig.HOST, which can't be had here. JDK only:
//   java stubs/update-server/UpdateServer.java PORT FOLDER KEYSTORE
// PORT takes the client's CONNECT, as its HTTPS proxy, and joins it to an HTTPS server that shows
// KEYSTORE's certificate for app-publisher.example (PKCS12, password "changeit"), which the client
// trusts through javax.net.ssl.trustStore.
// GET /b-plats/api/app/native/check?os=…&pkg=…&code=… answers {"status":"OK","data":…} with the
// folder's release file PKG.json, or {"status":"NONE"} when the folder has none for that package.
// GET /b-plats/api/app/download?path=… sends that file from the folder.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class UpdateServer {

    private static final char[] PASSWORD = "changeit".toCharArray();

    public static void main(String[] args) throws Exception {
        Path folder = Paths.get(args[1]);
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(args[2])) {
            keyStore.load(in, PASSWORD);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, PASSWORD);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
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
        ServerSocket proxy = new ServerSocket(Integer.parseInt(args[0]), 50, InetAddress.getLoopbackAddress());
        System.out.println("update server on localhost:" + args[0] + " serving " + folder.toAbsolutePath());
        while (true) {
            Socket client = proxy.accept();
            // skips the CONNECT head up to its blank line, then joins the client to the HTTPS server
            InputStream head = client.getInputStream();
            for (int c, ends = 0; ends < 4 && (c = head.read()) != -1; ) ends = c == '\r' || c == '\n' ? ends + 1 : 0;
            client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            Socket target = new Socket(InetAddress.getLoopbackAddress(), server.getAddress().getPort());
            new Thread(() -> copy(client, target)).start();
            new Thread(() -> copy(target, client)).start();
        }
    }

    private static void copy(Socket from, Socket to) {
        byte[] buf = new byte[8192];
        try {
            InputStream in = from.getInputStream();
            for (int n; (n = in.read(buf)) != -1; ) to.getOutputStream().write(buf, 0, n);
            to.shutdownOutput();
        } catch (IOException ignored) {
            // the tunnel ends with its sockets
        }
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
        System.out.println(exchange.getRequestMethod() + " https://" + exchange.getRequestHeaders().getFirst("Host")
                + exchange.getRequestURI() + " -> " + status);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
