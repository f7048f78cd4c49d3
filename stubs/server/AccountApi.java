// Part of the backend stand-in (the real backend is not available): the account requests, /api/user/*.
package server;

import static server.ServerState.now;
import static server.ServerState.isBlank;

import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

/**
 * Users are records of the table "users": id, mobile, password and payPassword (SHA-256 hex),
 * token (issued at each login), the profile fields the app shows, wx* fields, balancePayState
 * ("1" = pay password set), realName, idno, alipayAccount, alipayName, balance (fen), inviteCode,
 * inviterId (who invited the user at registration), createTimeStr.
 */
class AccountApi {
    private static final String[] USER_FIELDS = {"id", "token", "mobile", "nickname", "avatar", "wxOpenid",
            "balancePayState", "job", "company", "email", "qq", "realName", "idno", "alipayAccount"};

    static void register(XsdServer server) {
        server.route("/api/user/sendsms", AccountApi::sendSms);
        server.route("/api/user/checkvcode", AccountApi::checkVcode);
        server.route("/api/user/login", AccountApi::login);
        server.route("/api/user/regist", AccountApi::regist);
        server.route("/api/user/forgetpwd/setpwd", AccountApi::setPassword);
        server.route("/api/user/binding", AccountApi::binding);
        server.route("/api/user/find", req -> userView(req.requireUser()));
        server.route("/api/user/update/info", AccountApi::updateInfo);
        server.route("/api/user/update/avatar", AccountApi::updateAvatar);
        server.route("/api/user/pay/setpwd", AccountApi::setPayPassword);
        server.route("/api/user/pay/check", req -> {
            checkPayPassword(req.requireUser(), req.get("password"));
            return null;
        });
        server.route("/api/user/realname/auth", AccountApi::realNameAuth);
        server.route("/api/user/binding/alipay", AccountApi::bindAlipay);
    }

    /** What the app gets of a user (login-like answers and /api/user/find). */
    static JSONObject userView(JSONObject user) {
        JSONObject view = new JSONObject();
        for (String key : USER_FIELDS) view.put(key, user.get(key));
        return view;
    }

    /** Uses up the SMS code sent to the mobile for the type, or fails. */
    static void checkCode(ServerState state, String mobile, String type, String vcode) throws ApiError {
        if (!state.sms.check(mobile, type, vcode)) throw new ApiError(1, "验证码错误或已过期");
    }

    static void checkPayPassword(JSONObject user, String password) throws ApiError {
        if (!"1".equals(user.getString("balancePayState"))) throw new ApiError(1, "请先设置支付密码");
        if (!hash(password).equals(user.getString("payPassword"))) throw new ApiError(1, "支付密码错误");
    }

    private static Object sendSms(ApiRequest req) throws ApiError {
        String mobile = req.get("mobile");
        String type = req.get("type");
        if (mobile == null || !mobile.matches("1\\d{10}")) throw new ApiError(1, "请输入正确的手机号");
        if (type == null || !type.matches("[1-6]")) throw new ApiError(1, "验证码类型错误");
        JSONObject user = req.state().find("users", "mobile", mobile);
        if ("1".equals(type) && user != null) throw new ApiError(1, "该手机号已注册");
        if (("2".equals(type) || "4".equals(type)) && user == null) throw new ApiError(1, "该手机号尚未注册");
        req.state().sms.send(mobile, type);
        return null;
    }

    private static Object checkVcode(ApiRequest req) throws ApiError {
        String mobile = req.get("mobile");
        String type = req.get("type");
        if (!"3".equals(type) && !"4".equals(type)) throw new ApiError(1, "验证码类型错误");
        checkCode(req.state(), mobile, type, req.get("vcode"));
        return req.state().sms.issueToken(mobile, type);
    }

    private static Object login(ApiRequest req) throws ApiError {
        ServerState state = req.state();
        String type = req.get("logintype");
        JSONObject user;
        if ("1".equals(type)) {
            user = state.find("users", "mobile", req.get("mobile"));
            if (user == null || !hash(req.get("password")).equals(user.getString("password"))) {
                throw new ApiError(1, "手机号或密码错误");
            }
        } else if ("2".equals(type)) {
            user = state.find("users", "mobile", req.get("mobile"));
            if (user == null) throw new ApiError(1, "该手机号尚未注册");
            checkCode(state, req.get("mobile"), "2", req.get("vcode"));
        } else if ("3".equals(type)) {
            user = isBlank(req.get("openId")) ? null : state.find("users", "wxOpenid", req.get("openId"));
            if (user == null && !isBlank(req.get("unionId"))) user = state.find("users", "wxUnionId", req.get("unionId"));
            if (user == null) throw new ApiError(-100, "该微信尚未绑定手机号");
        } else {
            throw new ApiError(1, "登录方式错误");
        }
        return signIn(user);
    }

    private static Object regist(ApiRequest req) throws ApiError {
        ServerState state = req.state();
        String mobile = req.get("mobile");
        if (state.find("users", "mobile", mobile) != null) throw new ApiError(1, "该手机号已注册");
        JSONObject inviter = null;
        if (!isBlank(req.get("inviteCode"))) {
            inviter = state.find("users", "inviteCode", req.get("inviteCode").trim());
            if (inviter == null) throw new ApiError(1, "邀请码无效");
        }
        checkCode(state, mobile, "1", req.get("vcode"));
        JSONObject user = newUser(state, mobile, req.get("password"));
        if (inviter != null) user.put("inviterId", inviter.get("id"));
        return signIn(user);
    }

    private static Object setPassword(ApiRequest req) throws ApiError {
        String mobile = req.get("mobile");
        JSONObject user = req.state().find("users", "mobile", mobile);
        if (user == null) throw new ApiError(1, "该手机号尚未注册");
        if (!req.state().sms.useToken(mobile, "4", req.get("token"))) throw new ApiError(1, "验证已失效，请重新获取验证码");
        user.put("password", hash(req.get("password")));
        return signIn(user);
    }

    /** WeChat login without a bound mobile: binds the WeChat account to the mobile's user, made here if new. */
    private static Object binding(ApiRequest req) throws ApiError {
        ServerState state = req.state();
        String mobile = req.get("mobile");
        if (!state.sms.useToken(mobile, "3", req.get("token"))) throw new ApiError(1, "验证已失效，请重新获取验证码");
        JSONObject user = state.find("users", "mobile", mobile);
        if (user == null) {
            user = newUser(state, mobile, req.get("password"));
            if (!isBlank(req.get("nickname"))) user.put("nickname", req.get("nickname"));
            if (!isBlank(req.get("avatar"))) user.put("avatar", req.get("avatar"));
        } else {
            user.put("password", hash(req.get("password")));
        }
        for (String key : new String[]{"wxOpenid", "wxUnionId", "wxSex", "wxCountry", "wxProvince", "wxCity"}) {
            user.put(key, req.get(key));
        }
        return signIn(user);
    }

    private static Object updateInfo(ApiRequest req) throws ApiError {
        JSONObject user = req.requireUser();
        for (String key : new String[]{"nickname", "job", "company", "email", "qq"}) {
            if (req.get(key) != null) user.put(key, req.get(key));
        }
        return null;
    }

    private static Object updateAvatar(ApiRequest req) throws ApiError {
        JSONObject user = req.requireUser();
        String path = req.file("file");
        if (path == null) throw new ApiError(1, "请选择头像图片");
        user.put("avatar", path);
        return path;
    }

    private static Object setPayPassword(ApiRequest req) throws ApiError {
        JSONObject user = req.requireUser();
        String password = req.get("password");
        if (password == null || password.length() != 6) throw new ApiError(1, "支付密码须为6位");
        user.put("payPassword", hash(password));
        user.put("balancePayState", "1");
        return null;
    }

    private static Object realNameAuth(ApiRequest req) throws ApiError {
        JSONObject user = req.requireUser();
        if (isBlank(req.get("realName")) || isBlank(req.get("idno"))) throw new ApiError(1, "请填写真实姓名和身份证号");
        user.put("realName", req.get("realName").trim());
        user.put("idno", req.get("idno").trim());
        return null;
    }

    private static Object bindAlipay(ApiRequest req) throws ApiError {
        JSONObject user = req.requireUser();
        if (isBlank(req.get("alipayAccount")) || isBlank(req.get("realName"))) throw new ApiError(1, "请填写支付宝账号和姓名");
        checkCode(req.state(), user.getString("mobile"), "5", req.get("vcode"));
        user.put("alipayAccount", req.get("alipayAccount").trim());
        user.put("alipayName", req.get("realName").trim());
        return null;
    }

    private static JSONObject newUser(ServerState state, String mobile, String password) {
        long id = state.nextId();
        JSONObject user = new JSONObject();
        user.put("id", id);
        user.put("mobile", mobile);
        user.put("password", hash(password));
        user.put("nickname", "用户" + mobile.substring(mobile.length() - 4));
        for (String key : new String[]{"job", "company", "email", "qq"}) user.put(key, "");
        user.put("balancePayState", "0");
        user.put("balance", 0L);
        user.put("inviteCode", "XSD" + id);
        user.put("createTimeStr", now());
        state.table("users").add(user);
        return user;
    }

    private static JSONObject signIn(JSONObject user) {
        user.put("token", UUID.randomUUID().toString().replace("-", ""));
        return userView(user);
    }

    static String hash(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest((text == null ? "" : text).getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
