package standin.signin;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;

import standin.mailapi.MailApiServer;
import standin.mailapi.MailStore;

/**
 * Stand-in for Google's OAuth sign-in, a sign-in service that is not rebuilt here: a small HTTP
 * server (plain JDK com.sun.net.httpserver) on a free port of this machine's loopback with the two
 * endpoints of the app's browser sign-in.
 * <ul>
 * <li>GET o/oauth2/auth (client_id, redirect_uri, scope, login_hint, response_type code), the page
 * the browser opens: for a login it knows, a redirect to redirect_uri with a new code
 * (?code=...); for another, a redirect with error=access_denied (400 without redirect_uri or with
 * another response type);</li>
 * <li>POST token (code, client_id, redirect_uri): for a code it issued to that client and redirect,
 * once, an access token {"access_token", "token_type", "expires_in"}, which the mail API stand-in's
 * store then accepts as the login's OAuth token, as the mail server accepts Google's; any other
 * code is refused (400 invalid_grant).</li>
 * </ul>
 */
public class SignInServer {
    private final HttpServer server;
    private final MailStore store;
    private final Set<String> logins = new HashSet<>();
    /** The codes issued and not yet exchanged: login, client id and redirect URI of each. */
    private final Map<String, String[]> codes = new HashMap<>();

    public SignInServer(MailStore store) throws IOException {
        this.store = store;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/o/oauth2/auth", exchange -> {
            Map<String, String> params = MailApiServer.params(exchange);
            String redirect = params.get("redirect_uri");
            if (redirect == null || !"code".equals(params.get("response_type"))) {
                MailApiServer.respond(exchange, 400, "{\"error\":\"invalid_request\"}");
                return;
            }
            String code = issueCode(params.get("login_hint"), params.get("client_id"), redirect);
            exchange.getResponseHeaders().set("Location", redirect + (code == null ? "?error=access_denied" : "?code=" + code));
            exchange.sendResponseHeaders(302, -1);
            exchange.close();
        });
        server.createContext("/token", exchange -> {
            Map<String, String> params = MailApiServer.params(exchange);
            String token = exchangeCode(params.get("code"), params.get("client_id"), params.get("redirect_uri"));
            MailApiServer.respond(exchange, token == null ? 400 : 200, token == null ? "{\"error\":\"invalid_grant\"}"
                    : "{\"access_token\":" + JSONObject.quote(token) + ",\"token_type\":\"Bearer\",\"expires_in\":3600}");
        });
        server.setExecutor(Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "sign-in-stand-in");
            thread.setDaemon(true);
            return thread;
        }));
        server.start();
    }

    /** The Google account with this login can sign in. */
    public synchronized void addLogin(String login) {
        logins.add(login);
    }

    /** The address the app's auth and token URLs start with, e.g. http://127.0.0.1:40124. */
    public String getUrl() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort();
    }

    private synchronized String issueCode(String login, String clientId, String redirect) {
        if (!logins.contains(login)) {
            return null;
        }
        String code = "code-" + UUID.randomUUID();
        codes.put(code, new String[]{login, clientId, redirect});
        return code;
    }

    private synchronized String exchangeCode(String code, String clientId, String redirect) {
        String[] grant = codes.remove(code);
        if (grant == null || !grant[1].equals(clientId) || !grant[2].equals(redirect)) {
            return null;
        }
        String token = "access-" + UUID.randomUUID();
        store.addCredential(grant[0], "OAuthToken", token);
        return token;
    }
}
