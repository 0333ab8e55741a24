// Stand-in for the SDK's server: a small in-memory HTTP server (JDK com.sun.net.httpserver) that
// speaks the SDK's protocol on this machine. Its starter gives the app id and key, the init params,
// the pay channel ids and the accounts.
package com.evvevia.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class SdkServer {

    private final String appId;
    private final String appKey;
    /** Answered to init; a test may change it before the SDK initializes. */
    public final JSONObject initParams;
    /** Answered to pay. */
    public String[] payChannels;
    /** How many web IP requests fail before one is answered. */
    public int webIpFailures;

    private final Map<String, String> passwords = new HashMap<>();
    private final Map<String, JSONObject> users = new HashMap<>();
    private final Map<String, JSONObject> orders = new HashMap<>();
    private HttpServer server;
    private int nextId = 1000;

    public SdkServer(String appId, String appKey, JSONObject initParams, String... payChannels) {
        this.appId = appId;
        this.appKey = appKey;
        this.initParams = initParams;
        this.payChannels = payChannels;
    }

    public SdkServer addAccount(String username, String password) {
        passwords.put(username, password);
        return this;
    }

    /** Listens on 127.0.0.1 at the port of the SDK's web IP setting. */
    public SdkServer start(String webIpUrl) throws IOException {
        int port = URI.create(webIpUrl).getPort();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            String answer;
            try {
                answer = answer(exchange, port).toString();
            } catch (Exception e) {
                answer = "{\"code\":1,\"msg\":" + JSONObject.quote(String.valueOf(e.getMessage())) + "}";
            }
            byte[] body = answer.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized JSONObject answer(HttpExchange exchange, int port) throws IOException, JSONException {
        String path = exchange.getRequestURI().getPath().substring(1);
        if (path.equals("webip")) {
            if (webIpFailures > 0) {
                webIpFailures--;
                return fail("web ip unavailable");
            }
            return ok(new JSONObject().put("ip", "127.0.0.1:" + port));
        }
        Map<String, String> form = readForm(exchange.getRequestBody());
        if (!appId.equals(form.get("app_id")) || isEmpty(form.get("device_id"))) {
            return fail("unknown app or device");
        }
        switch (path) {
            case "init":
                return appKey.equals(form.get("app_key")) ? ok(initParams) : fail("wrong app key");
            case "guest":
                String key = "guest:" + form.get("device_id");
                JSONObject guest = users.get(key);
                if ("1".equals(form.get("type"))) {
                    return guest != null && guest.getString("userid").equals(form.get("userid")) ? user(guest, false) : fail("unknown guest");
                }
                boolean isNew = guest == null;
                if (isNew) {
                    users.put(key, guest = newUser("guest" + nextId, 0));
                }
                return user(guest, isNew);
            case "login":
                String password = passwords.get(form.get("username"));
                if (password == null || !password.equals(form.get("password"))) {
                    return fail("wrong username or password");
                }
                JSONObject account = users.get("account:" + form.get("username"));
                if (account == null) {
                    users.put("account:" + form.get("username"), account = newUser(form.get("username"), 1));
                }
                return user(account, false);
            case "facebook":
                if (isEmpty(form.get("facebook_id")) || isEmpty(form.get("token"))) {
                    return fail("no facebook account");
                }
                JSONObject facebookUser = users.get("facebook:" + form.get("facebook_id"));
                boolean isNewFacebookUser = facebookUser == null;
                if (isNewFacebookUser) {
                    users.put("facebook:" + form.get("facebook_id"), facebookUser = newUser(form.get("name"), 2));
                }
                return user(facebookUser, isNewFacebookUser);
            case "pay":
                return ok(new JSONObject().put("product_ids", new JSONArray(payChannels)));
            case "order":
                String price = String.valueOf(form.get("price_info")).replaceAll("[^0-9.]", "");
                if (isEmpty(form.get("game_goods_id")) || isEmpty(form.get("cp_order_id")) || isEmpty(price)) {
                    return fail("incomplete order");
                }
                String orderId = "GPA" + (nextId++);
                orders.put(orderId, new JSONObject().put("product", form.get("game_goods_id")).put("verified", false));
                return ok(new JSONObject().put("order_id", orderId).put("price", price).put("unit", "USD"));
            case "verify":
                JSONObject order = orders.get(form.get("order_id"));
                if (order == null || order.getBoolean("verified")) {
                    return fail("unknown or verified order");
                }
                JSONObject purchase = new JSONObject(form.get("purchase_data"));
                if (!order.getString("product").equals(purchase.optString("productId")) || !form.get("order_id").equals(purchase.optString("orderId")) || isEmpty(form.get("purchase_code"))) {
                    return fail("purchase does not match the order");
                }
                order.put("verified", true);
                return ok(new JSONObject().put("pay_type", "google_play"));
            default:
                return fail("unknown request " + path);
        }
    }

    private JSONObject newUser(String username, int userType) throws JSONException {
        return new JSONObject().put("userid", String.valueOf(nextId++)).put("username", username).put("user_type", userType);
    }

    private static JSONObject user(JSONObject user, boolean isNew) throws JSONException {
        return ok(new JSONObject(user.toString()).put("is_new", isNew));
    }

    private static JSONObject ok(JSONObject data) throws JSONException {
        return new JSONObject().put("code", 0).put("msg", "").put("data", data);
    }

    private static JSONObject fail(String msg) throws JSONException {
        return new JSONObject().put("code", 1).put("msg", msg);
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static Map<String, String> readForm(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        in.transferTo(bytes);
        Map<String, String> form = new HashMap<>();
        for (String pair : bytes.toString("UTF-8").split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }
}
