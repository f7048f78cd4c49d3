// Part of the backend stand-in (the real backend is not available): applications to become a star, the star's orders and commissions, /api/star/status, /api/star/add, /api/star/updateread, /api/order/starlist, /api/starcommission/find, and the back office's decisions.
package server;

import static server.ServerState.now;
import static server.ServerState.same;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Arrays;
import java.util.List;

/**
 * "starApplies": applications, the latest of a user last: id, userId, name, tags (";"-joined), fans,
 * category (0 明星, 1 网红/KOL, 2 达人), mobile, introduce, avatar, video, pics (uploaded paths), serviceA,
 * serviceAPrice, serviceB, serviceBPrice, state (0 reviewing, 1 approved, 2 refused), readState (1 once the
 * applicant confirmed the decision), starId (the star made on approval, null before), createTimeStr.
 * Prices: the applicant types whole yuan (BeStarStep2 sends the number as typed); the app shows star prices
 * as fen (AmountUnit.fenToYuan), so the stand-in stores typed × 100 fen.
 * An approved application becomes a record of "stars" (shaped as data.json's, with userId, its owner); the
 * star's orders are the records of "orders" with its starId; its commission is each order's commissionAmount,
 * pending while the order is unpaid or paid (1, 2) and confirmed, added to the owner's balance, once completed (8).
 * The back office's decisions are the public methods, called by tests or the host side.
 */
public class StarApplyApi {

    static void register(XsdServer server) {
        server.route("/api/star/status", req -> statusView(latest(req.state(), req.requireUser())));
        server.route("/api/star/add", StarApplyApi::add);
        server.route("/api/star/updateread", req -> req.markRead("starApplies", "state", 0));
        server.route("/api/order/starlist", StarApplyApi::orders);
        server.route("/api/starcommission/find", StarApplyApi::commissions);
    }

    /** Back office: approves the user's application under review, which becomes a star; returns the star's id. */
    public static long approve(ServerState state, long userId) {
        JSONObject apply = reviewing(state, userId);
        List<?> pics = apply.getJSONArray("pics");
        JSONObject star = new JSONObject();
        star.put("id", state.nextId());
        star.put("userId", apply.get("userId"));
        for (String key : new String[]{"category", "name", "tags", "fans", "introduce", "avatar", "video",
                "serviceA", "serviceAPrice", "serviceB", "serviceBPrice"}) {
            star.put(key, apply.get(key));
        }
        star.put("recommendInfo", apply.get("introduce"));
        star.put("banner", pics.get(0));
        star.put("contentArray", pics);
        state.table("stars").add(star);
        apply.put("state", 1);
        apply.put("starId", star.get("id"));
        return star.getLongValue("id");
    }

    /** Back office: refuses the user's application under review. */
    public static void refuse(ServerState state, long userId) {
        reviewing(state, userId).put("state", 2);
    }

    /** Back office: completes a paid order; its commission goes to the balance of the star's owner, if any. */
    public static void completeOrder(ServerState state, long orderId) {
        JSONObject order = state.find("orders", "id", orderId);
        if (order == null || order.getIntValue("payStatus") != 2) throw new IllegalArgumentException("no paid order " + orderId);
        order.put("payStatus", 8);
        order.put("completeTimeStr", now());
        JSONObject star = state.find("stars", "id", order.get("starId"));
        JSONObject owner = star == null ? null : state.find("users", "id", star.get("userId"));
        if (owner == null) return;
        OrderApi.changeBalance(state, owner, order.getLongValue("commissionAmount"), 5, order.get("id"));
    }

    private static Object add(ApiRequest req) throws ApiError {
        ServerState state = req.state();
        JSONObject user = req.requireUser();
        JSONObject last = latest(state, user);
        if (last != null && last.getIntValue("state") == 0) throw new ApiError(1, "您的申请正在审核中");
        if (last != null && last.getIntValue("state") == 1) throw new ApiError(1, "您已入驻");
        String tags = text(req, "tags");
        List<String> tagList = Arrays.asList(tags.split(";", -1));
        List<String> pics = req.files("pics");
        check(req.file("avatar") != null, "请先上传头像");
        check(!text(req, "name").isEmpty() && text(req, "name").length() <= 15, "请输入昵称，不超过15个字");
        check(tagList.size() >= 2 && tagList.stream().allMatch(t -> !t.trim().isEmpty() && t.length() <= 5),
                "请至少设置两个标签，每个不超过5个字");
        check(!text(req, "fans").isEmpty() && text(req, "fans").length() <= 15, "请输入粉丝数量");
        check(text(req, "category").matches("[012]"), "请选择达人类型");
        check(!text(req, "mobile").isEmpty() && text(req, "mobile").length() <= 11, "请输入联系电话");
        check(!text(req, "introduce").isEmpty() && text(req, "introduce").length() <= 200, "请输入自我介绍，不超过200个字");
        check(pics.size() >= 3 && pics.size() <= 6, "请上传3至6张照片");
        check(req.file("video") != null, "请上传介绍视频");
        JSONObject apply = new JSONObject();
        apply.put("id", state.nextId());
        apply.put("userId", user.get("id"));
        for (String key : new String[]{"name", "tags", "fans", "mobile", "introduce"}) apply.put(key, text(req, key));
        apply.put("category", Integer.valueOf(text(req, "category")));
        apply.put("avatar", req.file("avatar"));
        apply.put("video", req.file("video"));
        apply.put("pics", pics);
        for (String service : new String[]{"serviceA", "serviceB"}) {
            Long yuan = req.getLong(service + "Price");
            check(!text(req, service).isEmpty() && yuan != null && yuan > 0, "请设置两个服务项目的名称和价格");
            apply.put(service, text(req, service));
            apply.put(service + "Price", yuan * 100);
        }
        apply.put("state", 0);
        apply.put("readState", 0);
        apply.put("starId", null);
        apply.put("createTimeStr", now());
        state.table("starApplies").add(apply);
        return null;
    }

    /** The orders of the session user's star whose payStatus is in status ("1,2,8", "1,2", "8"), the latest first. */
    private static Object orders(ApiRequest req) throws ApiError {
        JSONObject star = ownStar(req);
        List<String> states = Arrays.asList(String.valueOf(req.get("status")).split(","));
        JSONArray list = new JSONArray();
        for (Object o : req.state().table("orders")) {
            JSONObject order = (JSONObject) o;
            if (same(order.get("starId"), star.get("id")) && states.contains(order.getString("payStatus"))) list.add(0, order);
        }
        return list;
    }

    /** The session user's star's pending (orders 1, 2) and confirmed (orders 8) commissions. */
    private static Object commissions(ApiRequest req) throws ApiError {
        JSONObject star = ownStar(req);
        long pending = 0;
        long confirmed = 0;
        for (Object o : req.state().table("orders")) {
            JSONObject order = (JSONObject) o;
            if (!same(order.get("starId"), star.get("id"))) continue;
            if (order.getIntValue("payStatus") == 8) confirmed += order.getLongValue("commissionAmount");
            else pending += order.getLongValue("commissionAmount");
        }
        JSONObject data = new JSONObject();
        data.put("needConfirmAmount", pending);
        data.put("confirmedAmount", confirmed);
        return data;
    }

    /** The star made from the session user's approved application (starlist's starId must be it, when sent). */
    private static JSONObject ownStar(ApiRequest req) throws ApiError {
        JSONObject apply = latest(req.state(), req.requireUser());
        JSONObject star = apply == null ? null : req.state().find("stars", "id", apply.get("starId"));
        if (star == null || (req.get("starId") != null && !same(req.getLong("starId"), star.get("id")))) {
            throw new ApiError(1, "您还不是入驻明星");
        }
        return star;
    }

    private static JSONObject latest(ServerState state, JSONObject user) {
        JSONArray applies = state.table("starApplies");
        for (int i = applies.size() - 1; i >= 0; i--) {
            if (same(applies.getJSONObject(i).get("userId"), user.get("id"))) return applies.getJSONObject(i);
        }
        return null;
    }

    private static JSONObject reviewing(ServerState state, long userId) {
        JSONObject user = state.find("users", "id", userId);
        JSONObject apply = user == null ? null : latest(state, user);
        if (apply == null || apply.getIntValue("state") != 0) throw new IllegalArgumentException("no application under review for " + userId);
        return apply;
    }

    private static JSONObject statusView(JSONObject apply) {
        if (apply == null) return null;
        JSONObject view = new JSONObject();
        for (String key : new String[]{"id", "state", "readState", "starId"}) view.put(key, apply.get(key));
        return view;
    }

    private static String text(ApiRequest req, String name) {
        return req.get(name) == null ? "" : req.get(name).trim();
    }

    private static void check(boolean ok, String message) throws ApiError {
        if (!ok) throw new ApiError(1, message);
    }
}
