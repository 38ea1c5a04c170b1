/*
 * Stand-in for the app's backend and for WeChat's sign-in API, which can't be had here: a small HTTP
 * server on this machine. A path answers the file under the data folder: <path>.json as JSON, with
 * "{base}" replaced by this server's address, else the file itself (.wgt, apk, images). WeChat's
 * sns/oauth2/access_token and sns/userinfo are computed from what they are sent.
 * Start: java stubs/backend/Backend.java stubs/backend/data 8080
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

public class Backend {

    public static void main(String[] args) throws IOException {
        Path data = Paths.get(args[0]).toAbsolutePath().normalize();
        int port = Integer.parseInt(args[1]);
        String base = "http://localhost:" + port + "/";
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            Path json = data.resolve(path.substring(1) + ".json").normalize();
            Path file = data.resolve(path.substring(1)).normalize();
            if (path.equals("/sns/oauth2/access_token")) {
                String code = query.get("code");
                // Token and openid are derived from the code alone, and any code succeeds, whereas
                // WeChat's endpoint also checks appid, secret and grant_type and rejects an
                // invalid code.
                send(exchange, 200, "{\"access_token\":\"token-" + code + "\",\"openid\":\"openid-" + code + "\"}");
            } else if (path.equals("/sns/userinfo")) {
                String openid = query.get("openid");
                boolean valid = openid != null && ("token-" + openid.substring("openid-".length())).equals(query.get("access_token"));
                send(exchange, 200, valid ? "{\"openid\":\"" + openid + "\",\"nickname\":\"user " + openid + "\"}"
                        : "{\"errcode\":40001,\"errmsg\":\"invalid credential\"}");
            } else if (json.startsWith(data) && Files.isRegularFile(json)) {
                send(exchange, 200, new String(Files.readAllBytes(json), StandardCharsets.UTF_8).replace("{base}", base));
            } else if (file.startsWith(data) && Files.isRegularFile(file)) {
                send(exchange, 200, Files.readAllBytes(file));
            } else {
                send(exchange, 404, "{}");
            }
        });
        server.start();
        System.out.println("backend stand-in at " + base + " serving " + data);
    }

    private static Map<String, String> query(String query) {
        Map<String, String> values = new HashMap<>();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            String[] kv = pair.split("=", 2);
            values.put(kv[0], kv.length > 1 ? java.net.URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return values;
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        send(exchange, status, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
