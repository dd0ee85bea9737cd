/* Stand-in for the SDK server (BASE_URL + /api/...), which can't be had here: a small HTTP server on loopback.
 * Each answer is computed from the request; users, tokens, bindings and orders are kept in memory. */
package sdkserver;

import com.sun.net.httpserver.Filter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Answers url-encoded form bodies sent under /api/ on a loopback port chosen by start, which
 * returns the base URL to point the SDK at. handle parses the body, then, holding a lock on the
 * server, checks the fields each known path requires and builds a JSON reply whose status key is
 * "code" for /api/login/wechatLogin and "state" elsewhere, with 1 for success and 0 for failure;
 * an unknown path gets an empty 404. Each new vivo authtoken or WeChat code gets the next user id
 * from 10001 up, and each login issues a fresh token that /api/pay/order then requires.
 */
public class SdkServer implements HttpHandler {

    private final Map<String, String> users = new HashMap<>();    // vivo authtoken or "wx:" + WeChat code -> userid
    private final Map<String, String> tokens = new HashMap<>();   // token -> userid
    private final Map<String, String> bindings = new HashMap<>(); // vivo authtoken -> tourist userid
    private final Map<String, String> orders = new HashMap<>();   // changeId -> money in fen

    /**
     * Starts the server on a free loopback port, with the given filters before it, and returns its base URL.
     */
    public static String start(Filter... filters) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/api/", new SdkServer()).getFilters().addAll(Arrays.asList(filters));
        server.start();
        return "http://localhost:" + server.getAddress().getPort();
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) {
                form.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
            }
        }
        JSONObject answer;
        try {
            synchronized (this) {
                answer = answer(exchange.getRequestURI().getPath(), form);
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        if (answer == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JSONObject answer(String path, Map<String, String> f) throws JSONException {
        String flag = path.equals("/api/login/wechatLogin") ? "code" : "state";
        String[] required;
        switch (path) {
            case "/api/check/user":
                required = new String[]{"appid", "authtoken"};
                break;
            case "/api/pay/order":
                required = new String[]{"appid", "money", "token"};
                break;
            case "/api/bindSdkUserId":
                required = new String[]{"appid", "authtoken", "touristUserId"};
                break;
            case "/api/vivo/payReplenishment":
                required = new String[]{"appId", "changeId", "orderNumber"};
                break;
            case "/api/wxlogin":
            case "/api/login/wechatLogin":
                required = new String[]{"appid", "code"};
                break;
            default:
                return null;
        }
        for (String name : required) {
            if (f.get(name) == null || f.get(name).isEmpty()) {
                return reply(flag, 0, "缺少参数" + name, null);
            }
        }
        switch (path) {
            case "/api/check/user":
                String userid = user(f.get("authtoken"));
                return reply(flag, 1, "登录成功", new JSONObject().put("userid", userid).put("token", token(userid)).put("appid", f.get("appid")));
            case "/api/pay/order":
                if (!tokens.containsKey(f.get("token"))) {
                    return reply(flag, 0, "登录已失效", null);
                }
                String changeId = "HS" + (orders.size() + 1) + System.currentTimeMillis();
                String fen = new BigDecimal(f.get("money")).movePointRight(2).setScale(0).toPlainString();
                orders.put(changeId, fen);
                return reply(flag, 1, "下单成功", new JSONObject().put("payType", "0").put("money", fen).put("changeId", changeId));
            case "/api/bindSdkUserId":
                String bound = bindings.get(f.get("authtoken"));
                if (bound != null && !bound.equals(f.get("touristUserId"))) {
                    return reply(flag, 0, "该账号已绑定其他游客", null);
                }
                bindings.put(f.get("authtoken"), f.get("touristUserId"));
                return reply(flag, 1, "绑定成功", null);
            case "/api/vivo/payReplenishment":
                if (!orders.containsKey(f.get("changeId"))) {
                    return reply(flag, 0, "订单不存在", null);
                }
                return reply(flag, 1, "补单成功", null);
            default:
                String key = "wx:" + f.get("code");
                boolean registered = users.containsKey(key);
                String wxUserid = user(key);
                String token = token(wxUserid);
                String refreshToken = UUID.randomUUID().toString();
                if (flag.equals("code")) {
                    return reply(flag, 1, "登录成功", new JSONObject().put("accountId", wxUserid).put("platformId", f.get("appid"))
                            .put("token", token).put("refreshToken", refreshToken).put("auth", true).put("nickName", "微信用户" + wxUserid));
                }
                return reply(flag, 1, "登录成功", new JSONObject().put("userid", wxUserid).put("token", token).put("refToken", refreshToken)
                        .put("hasRegistered", registered ? "1" : "0").put("username", "wx" + wxUserid)
                        .put("thirdName", "微信用户" + wxUserid).put("thirdHeadUrl", "https://wx.example/head/" + wxUserid));
        }
    }

    private String user(String key) {
        if (!users.containsKey(key)) {
            users.put(key, String.valueOf(10001 + users.size()));
        }
        return users.get(key);
    }

    private String token(String userid) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, userid);
        return token;
    }

    private static JSONObject reply(String flag, int value, String msg, JSONObject data) throws JSONException {
        return new JSONObject().put(flag, value).put("msg", msg).put("data", data);
    }
}
