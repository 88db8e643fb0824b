// Stand-in for the web-account server: its login page, tickets, tokens and user API, in memory.
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps products (id, secret, redirect URI), users (id, password, user_no, profile name),
 * tickets and token grants. GET /auth/login shows a login form that posts back to itself; a
 * right id and password redirect (302) to redirect_uri?ticket=.... Every other call answers
 * JSON {error_code, error_description, error_message, ...}; expires_in is the access token's
 * expiry as an epoch second. Codes: 8 bad product, secret or ticket; 11 unknown access token;
 * 17 expired access token; 20 unknown refresh token.
 */
public class NXNetServer extends LocalServer {

    static final int BAD_PRODUCT = 8;
    static final int INVALID_TOKEN = 11;
    static final int EXPIRED_TOKEN = 17;
    static final int INVALID_REFRESH_TOKEN = 20;

    private static class User {
        final String id;
        final String password;
        final long userNo;
        final String profileName;

        User(String id, String password, long userNo, String profileName) {
            this.id = id;
            this.password = password;
            this.userNo = userNo;
            this.profileName = profileName;
        }
    }

    /** What a ticket or a pair of tokens stands for. */
    private static class Grant {
        final User user;
        final String productId;
        final String redirectUri;
        String token;
        String refreshToken;
        long expires;

        Grant(User user, String productId, String redirectUri) {
            this.user = user;
            this.productId = productId;
            this.redirectUri = redirectUri;
        }
    }

    private final Map<String, String[]> products = new HashMap<>();
    private final Map<String, User> users = new HashMap<>();
    private final Map<String, Grant> tickets = new HashMap<>();
    private final Map<String, Grant> tokens = new HashMap<>();
    private final Map<String, Grant> refreshTokens = new HashMap<>();
    private long nextUserNo = 700001;
    private long lifetime = 3600;

    public NXNetServer() throws IOException {
    }

    public synchronized void addProduct(String productId, String secretKey, String redirectUri) {
        products.put(productId, new String[] {secretKey, redirectUri});
    }

    /** A user who signs in on the login page; returns the user's number. */
    public synchronized String addUser(String id, String password, String profileName) {
        users.put(id, new User(id, password, nextUserNo, profileName));
        return String.valueOf(nextUserNo++);
    }

    /** How many seconds the access tokens issued from now on last. */
    public synchronized void setLifetime(long seconds) {
        lifetime = seconds;
    }

    @Override
    protected Object answer(String path, Map<String, String> params, HttpExchange exchange)
            throws Failure, JSONException {
        switch (path) {
            case "/auth/login":
                return login(params, exchange);
            case "/token": {
                Grant grant = tickets.remove(params.getOrDefault("ticket", ""));
                if (!isProduct(params) || grant == null || !grant.productId.equals(params.get("product_id"))
                        || !grant.redirectUri.equals(params.get("redirect_uri"))) {
                    return error(BAD_PRODUCT, "product, secret key or ticket is not valid");
                }
                return issue(grant);
            }
            case "/token/refresh": {
                if (!isProduct(params)) {
                    return error(BAD_PRODUCT, "product or secret key is not valid");
                }
                Grant old = refreshTokens.get(params.getOrDefault("refresh_token", ""));
                if (old == null || !old.productId.equals(params.get("product_id"))) {
                    return error(INVALID_REFRESH_TOKEN, "the refresh token is not valid");
                }
                end(old);
                return issue(new Grant(old.user, old.productId, old.redirectUri));
            }
            case "/user/id": {
                User user = grant(params).user;
                return ok().put("user_id", user.id).put("user_no", user.userNo);
            }
            case "/user/profile": {
                User user = grant(params).user;
                return ok().put("user_no", user.userNo).put("profile_name", user.profileName);
            }
            case "/token/validate":
                grant(params);
                return ok();
            case "/logout":
                end(grant(params));
                return ok();
            default:
                throw new Failure(404, error(404, "no such request"));
        }
    }

    /** The login page, or for its form post with a right id and password the redirect with a ticket. */
    private Object login(Map<String, String> params, HttpExchange exchange) throws Failure, JSONException {
        String productId = params.getOrDefault("product_id", "");
        String redirectUri = params.getOrDefault("redirect_uri", "");
        if (!products.containsKey(productId) || !products.get(productId)[1].equals(redirectUri)) {
            return "<html><body><p>Unknown product or redirect URI.</p></body></html>";
        }
        String message = "";
        if ("POST".equals(exchange.getRequestMethod())) {
            User user = users.get(params.getOrDefault("id", ""));
            if (user != null && user.password.equals(params.get("password"))) {
                String ticket = UUID.randomUUID().toString();
                tickets.put(ticket, new Grant(user, productId, redirectUri));
                exchange.getResponseHeaders().set("Location",
                        redirectUri + (redirectUri.contains("?") ? "&" : "?") + "ticket=" + ticket);
                // LocalServer sends a Failure's status, and with it the header set here.
                throw new Failure(302, new JSONObject());
            }
            message = "<p>Wrong id or password.</p>";
        }
        return "<html><body>" + message + "<form method=\"post\">"
                + "<input name=\"id\"><input name=\"password\" type=\"password\">"
                + "<button type=\"submit\">Log in</button></form></body></html>";
    }

    private boolean isProduct(Map<String, String> params) {
        String[] product = products.get(params.getOrDefault("product_id", ""));
        return product != null && product[0].equals(params.get("secret_key"));
    }

    private JSONObject issue(Grant grant) throws JSONException {
        grant.token = UUID.randomUUID().toString();
        grant.refreshToken = UUID.randomUUID().toString();
        grant.expires = System.currentTimeMillis() / 1000 + lifetime;
        tokens.put(grant.token, grant);
        refreshTokens.put(grant.refreshToken, grant);
        return ok().put("token", grant.token).put("refresh_token", grant.refreshToken).put("expires_in", grant.expires);
    }

    private void end(Grant grant) {
        tokens.remove(grant.token);
        refreshTokens.remove(grant.refreshToken);
    }

    /** The grant of the request's access token; an unknown or expired one is refused. */
    private Grant grant(Map<String, String> params) throws Failure, JSONException {
        Grant grant = tokens.get(params.getOrDefault("token", ""));
        if (grant == null) {
            throw new Failure(200, error(INVALID_TOKEN, "the access token is not valid"));
        }
        if (System.currentTimeMillis() / 1000 >= grant.expires) {
            throw new Failure(200, error(EXPIRED_TOKEN, "the access token has expired"));
        }
        return grant;
    }

    private static JSONObject ok() throws JSONException {
        return new JSONObject().put("error_code", 0).put("error_description", "").put("error_message", "");
    }

    private static JSONObject error(int code, String text) throws JSONException {
        return new JSONObject().put("error_code", code).put("error_description", text).put("error_message", text);
    }
}
