package standin.mailapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Stand-in for the mail API server, which cannot be had here: a small HTTP server (plain JDK
 * com.sun.net.httpserver) on a free port of this machine's loopback. It answers the endpoints the
 * app's commands call, in the JSON shapes the app's parsers read, from its MailStore:
 * <ul>
 * <li>GET api/v1/configuration: the configuration JSON (404 when the store holds none);</li>
 * <li>POST api/v1/money/cancel (transaction_id): cancels that money transfer (404 when unknown).</li>
 * </ul>
 */
public class MailApiServer {
    private final HttpServer server;
    private final MailStore store;

    public MailApiServer(MailStore store) throws IOException {
        this.store = store;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/api/v1/configuration", exchange -> {
            String configuration = store.getConfiguration();
            respond(exchange, configuration == null ? 404 : 200,
                    configuration == null ? "{\"error\":\"no configuration\"}" : configuration);
        });
        server.createContext("/api/v1/money/cancel", exchange -> {
            String transactionId = params(exchange).get("transaction_id");
            try {
                boolean found = transactionId != null && store.cancelMoney(transactionId);
                respond(exchange, found ? 200 : 404, found ? "{\"status\":\"cancelled\"}" : "{\"error\":\"no transaction\"}");
            } catch (Exception e) {
                respond(exchange, 400, "{\"error\":\"bad request\"}");
            }
        });
        server.createContext("/api/v1/folders", exchange -> {
            try {
                Object folders = store.getFolders(params(exchange).get("login"));
                respond(exchange, folders == null ? 404 : 200, folders == null ? "{\"error\":\"no account\"}" : folders.toString());
            } catch (Exception e) {
                respond(exchange, 400, "{\"error\":\"bad request\"}");
            }
        });
        server.createContext("/api/v1/folders/clear", exchange -> {
            Map<String, String> params = params(exchange);
            try {
                boolean found = store.clearFolder(params.get("login"), Long.parseLong(params.get("folder")));
                respond(exchange, found ? 200 : 404, found ? "{\"status\":\"cleared\"}" : "{\"error\":\"no folder\"}");
            } catch (Exception e) {
                respond(exchange, 400, "{\"error\":\"bad request\"}");
            }
        });
        server.setExecutor(Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "mail-api-stand-in");
            thread.setDaemon(true);
            return thread;
        }));
        server.start();
    }

    public MailStore getStore() {
        return store;
    }

    /** The address to set as the app's API host setting, e.g. http://127.0.0.1:40123. */
    public String getUrl() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The query parameters and, for a POST, the form fields of the request. */
    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        parse(exchange.getRequestURI().getRawQuery(), params);
        if ("POST".equals(exchange.getRequestMethod())) {
            parse(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8), params);
        }
        return params;
    }

    private static void parse(String encoded, Map<String, String> into) throws IOException {
        if (encoded == null || encoded.isEmpty()) {
            return;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void respond(HttpExchange exchange, int code, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
