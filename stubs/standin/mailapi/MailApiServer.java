package standin.mailapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the mail API server, which cannot be had here: a small HTTP server (plain JDK
 * com.sun.net.httpserver) on a free port of this machine's loopback. It answers the endpoints the
 * app's commands call, in the JSON shapes the app's parsers read, from its MailStore:
 * <ul>
 * <li>GET api/v1/configuration: the configuration JSON (404 when the store holds none);</li>
 * <li>GET api/v1/messages/content (login, id): the message with its body, attachments and money
 * transfers (404 when the account has no such message);</li>
 * <li>POST api/v1/messages/edit (login, ids, action, value): marks, moves, deletes messages or
 * unsubscribes from their mailing list (404 when a message is unknown);</li>
 * <li>GET api/v1/messages/smartreply, api/v1/money (login, id): the message's smart replies, its
 * money transfers; GET api/v1/messages/attach (login, id, part): the part's data (base64); GET
 * api/v1/messages/links (login, group): the links of a group of linked attachments;</li>
 * <li>POST api/v1/cloud/save (login, id, parts): copies those parts of the message (comma-separated
 * part ids) into the account's cloud (404 when one is not there);</li>
 * <li>GET api/v1/folders (login): the account's folders with their totals, and the features the
 * server supports for the account (404 for an unknown account);</li>
 * <li>POST api/v1/folders/delete (login, folder): deletes the folder and its messages (404 when
 * the account has no such folder);</li>
 * <li>POST api/v1/folders/login (login, folder, password): opens a protected folder with the
 * password of its "password" field (403 when wrong);</li>
 * <li>POST api/v1/folders/rename (login, folder, name): renames the folder (404 when the account
 * has no such folder, 400 for an empty name);</li>
 * <li>POST api/v1/ads/events (events): keeps the advertising events the app tells;</li>
 * <li>POST api/v1/money/cancel (transaction_id): cancels that money transfer (404 when unknown).</li>
 * <li>cgi-bin/auth (Login with PhoneToken or OAuthToken): signs the login in, answering its new
 * session (403 when the store holds no such credential);</li>
 * <li>POST api/v1/goauth (uid, client_id, google_client_id, app_id, sig): the Google token of the
 * uid (401 when the app's HMAC signature is wrong, 403 when the store knows no such uid);</li>
 * <li>GET api/v1/filters (login): the account's mail filters; POST api/v1/filters/save (login, id,
 * folder, conditions): adds the filter (no id) or replaces the one with the id (404 for an unknown
 * account or filter, 400 without conditions);</li>
 * <li>GET api/v1/push/filters (login): the account's push filters, folders and senders;</li>
 * <li>POST api/v1/share/mail (login, emails, text) and api/v1/share/sms (login, phones, text): sends
 * the account's invitations (403 for an unknown account, 400 without recipients);</li>
 * <li>POST api/v1/messages/upload (login, id, part): copies the part of the message into the uploads
 * of a mail being written, answering the upload's id (404 when the part is not there);</li>
 * <li>POST api/v1/messages/send (login, to, cc, subject, body, attaches, draft): sends the message
 * with its uploaded attachments (the uploads' ids), or keeps it in the drafts (403 for an unknown
 * account, 400 with a recipient that is no address);</li>
 * <li>GET api/v1/messages (login, offset, limit and one of folder, thread, from): a page of the
 * headers, newest first, with their total (404 for a folder the account does not have, 401 for a
 * protected folder not opened with its password, 503 while the account's IMAP activation is not
 * ready, 403 for an unknown login);</li>
 * <li>GET api/v1/ads (location): the advertising of the location (404 when there is none).</li>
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
        handle("/api/v1/money/cancel", exchange -> {
            String transactionId = params(exchange).get("transaction_id");
            boolean found = transactionId != null && store.cancelMoney(transactionId);
            respond(exchange, found ? 200 : 404, found ? "{\"status\":\"cancelled\"}" : "{\"error\":\"no transaction\"}");
        });
        server.createContext("/cgi-bin/auth", exchange -> {
            Map<String, String> params = params(exchange);
            String kind = params.containsKey("PhoneToken") ? "PhoneToken" : "OAuthToken";
            String login = params.get("Login");
            String session = store.signIn(login, kind, params.get(kind));
            respond(exchange, session == null ? 403 : 200, session == null ? "{\"error\":\"refused\"}"
                    : "{\"login\":" + JSONObject.quote(login) + ",\"session\":" + JSONObject.quote(session) + "}");
        });
        server.createContext("/api/v1/goauth", exchange -> {
            Map<String, String> params = params(exchange);
            String secret = store.getAppSecret(params.get("app_id"));
            String token = store.getGoogleToken(params.get("uid"));
            if (secret == null || !hmac(secret, "goauth\n" + params.get("uid") + "\n" + params.get("client_id") + "\n"
                    + params.get("google_client_id")).equals(params.get("sig"))) {
                respond(exchange, 401, "{\"error\":\"bad signature\"}");
            } else {
                respond(exchange, token == null ? 403 : 200,
                        token == null ? "{\"error\":\"not verified\"}" : "{\"token\":" + JSONObject.quote(token) + "}");
            }
        });
        server.createContext("/api/v1/filters", exchange -> {
            JSONArray filters = store.getFilters(params(exchange).get("login"));
            respond(exchange, filters == null ? 404 : 200, filters == null ? "{\"error\":\"no account\"}" : filters.toString());
        });
        handle("/api/v1/filters/save", exchange -> {
            Map<String, String> params = params(exchange);
            JSONArray conditions = new JSONArray(params.get("conditions"));
            String id = conditions.length() == 0 ? null : store.saveFilter(params.get("login"), params.get("id"),
                    Long.parseLong(params.get("folder")), conditions);
            respond(exchange, conditions.length() == 0 ? 400 : id == null ? 404 : 200,
                    id == null ? "{\"error\":\"not saved\"}" : "{\"id\":" + JSONObject.quote(id) + "}");
        });
        handle("/api/v1/messages/content", exchange -> {
            Map<String, String> params = params(exchange);
            JSONObject message = store.findMessage(params.get("login"), params.get("id"));
            respond(exchange, message == null ? 404 : 200, message == null ? "{\"error\":\"no message\"}" : message.toString());
        });
        server.createContext("/api/v1/push/filters", exchange -> {
            JSONObject filters = store.getPushFilters(params(exchange).get("login"));
            respond(exchange, filters == null ? 404 : 200, filters == null ? "{\"error\":\"no account\"}" : filters.toString());
        });
        for (String kind : new String[]{"mail", "sms"}) {
            server.createContext("/api/v1/share/" + kind, exchange -> {
                Map<String, String> params = params(exchange);
                String to = params.get(kind.equals("mail") ? "emails" : "phones");
                boolean known = to != null && !to.isEmpty() && store.invite(params.get("login"), kind, to.split(","), params.get("text"));
                respond(exchange, to == null || to.isEmpty() ? 400 : known ? 200 : 403,
                        known ? "{\"status\":\"sent\"}" : "{\"error\":\"not sent\"}");
            });
        }
        handle("/api/v1/messages/upload", exchange -> {
            Map<String, String> params = params(exchange);
            String id = store.upload(params.get("login"), params.get("id"), params.get("part"));
            respond(exchange, id == null ? 404 : 200, id == null ? "{\"error\":\"no part\"}" : "{\"id\":" + JSONObject.quote(id) + "}");
        });
        server.createContext("/api/v1/messages/send", exchange -> {
            Map<String, String> params = params(exchange);
            String cc = params.getOrDefault("cc", "");
            String address = "[^@\\s<>]+@[^@\\s<>]+";
            for (String to : (params.get("to") + (cc.isEmpty() ? "" : "," + cc)).split(",")) {
                if (!to.trim().matches(address + "|[^<>]*<" + address + ">")) {
                    respond(exchange, 400, "{\"error\":" + JSONObject.quote("Invalid recipient: " + to.trim()) + "}");
                    return;
                }
            }
            String id = store.sendMessage(params.get("login"), params.get("to"), cc, params.get("subject"), params.get("body"),
                    params.getOrDefault("attaches", "").split(","), Boolean.parseBoolean(params.get("draft")));
            respond(exchange, id == null ? 403 : 200, id == null ? "{\"error\":\"not signed in\"}" : "{\"id\":" + JSONObject.quote(id) + "}");
        });
        handle("/api/v1/folders", exchange -> {
            String login = params(exchange).get("login");
            Object folders = store.getFolders(login);
            respond(exchange, folders == null ? 404 : 200, folders == null ? "{\"error\":\"no account\"}"
                    : new JSONObject().put("folders", folders).put("features", store.getFeatures(login)).toString());
        });
        handle("/api/v1/folders/clear", exchange -> {
            Map<String, String> params = params(exchange);
            boolean found = store.clearFolder(params.get("login"), Long.parseLong(params.get("folder")));
            respond(exchange, found ? 200 : 404, found ? "{\"status\":\"cleared\"}" : "{\"error\":\"no folder\"}");
        });
        handle("/api/v1/folders/delete", exchange -> {
            Map<String, String> params = params(exchange);
            boolean found = store.deleteFolder(params.get("login"), Long.parseLong(params.get("folder")));
            respond(exchange, found ? 200 : 404, found ? "{\"status\":\"deleted\"}" : "{\"error\":\"no folder\"}");
        });
        handle("/api/v1/folders/rename", exchange -> {
            Map<String, String> params = params(exchange);
            String name = params.get("name");
            boolean found = !name.isEmpty() && store.renameFolder(params.get("login"), Long.parseLong(params.get("folder")), name);
            respond(exchange, name.isEmpty() ? 400 : found ? 200 : 404, found ? "{\"status\":\"renamed\"}" : "{\"error\":\"not renamed\"}");
        });
        handle("/api/v1/messages", exchange -> {
            Map<String, String> params = params(exchange);
            String folder = params.get("folder");
            JSONObject headers = store.getHeaders(params.get("login"), folder == null ? null : Long.valueOf(folder),
                    params.get("thread"), params.get("from"), Integer.parseInt(params.get("offset")), Integer.parseInt(params.get("limit")));
            if (headers == null) {
                respond(exchange, 403, "{\"error\":\"no account\"}");
            } else if (!store.isImapActivationReady(params.get("login"))) {
                respond(exchange, 503, "{\"error\":\"imap activation not ready\"}");
            } else if (folder != null && !store.hasFolder(params.get("login"), Long.parseLong(folder))) {
                respond(exchange, 404, "{\"error\":\"no folder\"}");
            } else if (folder != null && store.isFolderLocked(params.get("login"), Long.parseLong(folder))) {
                respond(exchange, 401, "{\"error\":\"folder locked\"}");
            } else {
                respond(exchange, 200, headers.toString());
            }
        });
        handle("/api/v1/messages/edit", exchange -> {
            Map<String, String> params = params(exchange);
            boolean done = store.editMessages(params.get("login"), params.get("ids").split(","), params.get("action"),
                    params.get("value"));
            respond(exchange, done ? 200 : 404, done ? "{\"status\":\"done\"}" : "{\"error\":\"no message\"}");
        });
        handle("/api/v1/messages/smartreply", exchange -> {
            Map<String, String> params = params(exchange);
            JSONArray replies = store.messageArray(params.get("login"), params.get("id"), "smart_replies");
            respond(exchange, replies == null ? 404 : 200, replies == null ? "{\"error\":\"no message\"}"
                    : new JSONObject().put("replies", replies).toString());
        });
        handle("/api/v1/money", exchange -> {
            Map<String, String> params = params(exchange);
            JSONArray money = store.messageArray(params.get("login"), params.get("id"), "money");
            respond(exchange, money == null ? 404 : 200, money == null ? "{\"error\":\"no message\"}" : money.toString());
        });
        handle("/api/v1/messages/attach", exchange -> {
            Map<String, String> params = params(exchange);
            String data = store.attachData(params.get("login"), params.get("id"), params.get("part"));
            respond(exchange, data == null ? 404 : 200, data == null ? "{\"error\":\"no part\"}"
                    : new JSONObject().put("data", data).toString());
        });
        handle("/api/v1/cloud/save", exchange -> {
            Map<String, String> params = params(exchange);
            boolean saved = store.saveToCloud(params.get("login"), params.get("id"), params.get("parts").split(","));
            respond(exchange, saved ? 200 : 404, saved ? "{\"status\":\"saved\"}" : "{\"error\":\"no part\"}");
        });
        handle("/api/v1/messages/links", exchange -> {
            Map<String, String> params = params(exchange);
            JSONArray links = store.linkGroup(params.get("login"), params.get("group"));
            respond(exchange, links == null ? 404 : 200, links == null ? "{\"error\":\"no group\"}"
                    : new JSONObject().put("links", links).toString());
        });
        server.createContext("/api/v1/ads", exchange -> {
            JSONObject advertising = store.getAds(params(exchange).get("location"));
            respond(exchange, advertising == null ? 404 : 200, advertising == null ? "{\"error\":\"no advertising\"}" : advertising.toString());
        });
        handle("/api/v1/ads/events", exchange -> {
            store.addAdEvents(new JSONArray(params(exchange).get("events")));
            respond(exchange, 200, "{\"status\":\"kept\"}");
        });
        handle("/api/v1/folders/login", exchange -> {
            Map<String, String> params = params(exchange);
            boolean open = store.openFolder(params.get("login"), Long.parseLong(params.get("folder")), params.get("password"));
            respond(exchange, open ? 200 : 403, open ? "{\"status\":\"open\"}" : "{\"error\":\"wrong password\"}");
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
    public static Map<String, String> params(HttpExchange exchange) throws IOException {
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

    /** The hex HMAC-SHA256 of the data under the secret, as the app signs its goauth requests. */
    private static String hmac(String secret, String data) throws IOException {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(data.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    /** What an endpoint does with its request; anything it throws (a bad parameter) answers 400. */
    private interface Handler {
        void handle(HttpExchange exchange) throws Exception;
    }

    private void handle(String path, Handler handler) {
        server.createContext(path, exchange -> {
            try {
                handler.handle(exchange);
            } catch (Exception e) {
                respond(exchange, 400, "{\"error\":\"bad request\"}");
            }
        });
    }

    public static void respond(HttpExchange exchange, int code, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
