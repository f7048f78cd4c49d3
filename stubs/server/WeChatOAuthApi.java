// Stand-in for WeChat's sign-in service (the real one is not reachable): /sns/oauth2/access_token and /sns/userinfo, served by the backend stand-in.
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Answers as WeChat does: GET with query fields, a plain JSON object, {"errcode":N,"errmsg":...} on
 * errors. The registered app is "wxApp" of data.json (appid, secret), the WeChat accounts are
 * "wxUsers" (openid, unionid and the profile). The WeChat app, signed in as an account, gets a
 * one-time code for the app through authorize(); the app trades it for an access token and the
 * token for the profile.
 */
public class WeChatOAuthApi {
    private static final long CODE_VALID_MS = 5 * 60 * 1000;

    static void register(XsdServer server) {
        server.http.createContext("/sns/", exchange -> {
            try {
                JSONObject reply;
                try {
                    reply = answer(server.state(), exchange);
                } catch (ApiError e) {
                    reply = new JSONObject();
                    reply.put("errcode", e.code);
                    reply.put("errmsg", e.getMessage());
                }
                byte[] body = JSON.toJSONString(reply).getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            } finally {
                exchange.close();
            }
        });
    }

    /** What the WeChat app does when its signed-in account agrees to sign in to the app: a code for the app. */
    public static String authorize(XsdServer server, String appid, String openid) {
        ServerState state = server.state();
        if (state.find("wxUsers", "openid", openid) == null) throw new IllegalArgumentException("no WeChat account " + openid);
        JSONObject code = new JSONObject();
        code.put("code", UUID.randomUUID().toString().replace("-", ""));
        code.put("appid", appid);
        code.put("openid", openid);
        code.put("issuedAt", System.currentTimeMillis());
        state.table("wxCodes").add(code);
        return code.getString("code");
    }

    private static JSONObject answer(ServerState state, HttpExchange exchange) throws ApiError {
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        String path = exchange.getRequestURI().getPath();
        if ("/sns/oauth2/access_token".equals(path)) {
            JSONObject app = state.db.getJSONObject("wxApp");
            if (!app.getString("appid").equals(query.get("appid")) || !app.getString("secret").equals(query.get("secret"))) {
                throw new ApiError(40125, "invalid appsecret");
            }
            if (!"authorization_code".equals(query.get("grant_type"))) throw new ApiError(40002, "invalid grant_type");
            JSONObject code = state.find("wxCodes", "code", query.get("code"));
            if (code == null || !code.getString("appid").equals(query.get("appid"))
                    || System.currentTimeMillis() - code.getLongValue("issuedAt") > CODE_VALID_MS) {
                throw new ApiError(40029, "invalid code");
            }
            state.table("wxCodes").remove(code);
            JSONObject user = state.find("wxUsers", "openid", code.getString("openid"));
            JSONObject token = new JSONObject();
            token.put("access_token", UUID.randomUUID().toString().replace("-", ""));
            token.put("openid", user.getString("openid"));
            state.table("wxTokens").add(token);
            JSONObject reply = new JSONObject();
            reply.putAll(token);
            // The token never expires here, although expires_in says 7200 seconds; WeChat rejects
            // its access tokens after that time. The reply also lacks the refresh_token that
            // WeChat's answer carries.
            reply.put("expires_in", 7200);
            reply.put("scope", "snsapi_userinfo");
            reply.put("unionid", user.getString("unionid"));
            return reply;
        } else if ("/sns/userinfo".equals(path)) {
            JSONObject token = state.find("wxTokens", "access_token", query.get("access_token"));
            if (token == null || !token.getString("openid").equals(query.get("openid"))) {
                throw new ApiError(40014, "invalid access_token");
            }
            JSONObject profile = new JSONObject();
            profile.putAll(state.find("wxUsers", "openid", token.getString("openid")));
            String host = exchange.getRequestHeaders().getFirst("Host");
            profile.put("headimgurl", "http://" + host + profile.getString("headimgurl"));
            return profile;
        }
        throw new ApiError(40066, "invalid url");
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> fields = new HashMap<>();
        if (raw == null) return fields;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return fields;
    }
}
