// Part of the backend stand-in (the real backend is not available): browsing and collecting, /api/home, /api/search/star, /api/notice/find, /api/star/find, /api/collect/*.
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * Stars, banners and notices are the tables of data.json. Collections are records of the table
 * "collects": userId, starId (a user collects a star at most once; the latest first in the list).
 */
class StarApi {
    private static final String[] STAR_FIELDS = {"id", "name", "tags", "recommendInfo", "banner", "avatar",
            "serviceAPrice", "serviceBPrice"};
    private static final String[] DETAIL_FIELDS = {"id", "name", "avatar", "tags", "introduce", "serviceA",
            "serviceAPrice", "serviceB", "serviceBPrice", "contentArray", "video"};

    static void register(XsdServer server) {
        server.route("/api/home", StarApi::home);
        server.route("/api/search/star", StarApi::search);
        server.route("/api/notice/find", StarApi::notice);
        server.route("/api/star/find", StarApi::star);
        server.route("/api/collect/add", StarApi::collect);
        server.route("/api/collect/del", StarApi::uncollect);
        server.route("/api/collect/list", StarApi::collections);
    }

    /** Banners, the latest notice (or null), every star with collect for userId (no token is sent), the share link. */
    private static Object home(ApiRequest req) {
        ServerState state = req.state();
        JSONObject user = state.find("users", "id", req.get("userId"));
        JSONArray banners = new JSONArray();
        for (Object o : state.table("banners")) {
            JSONObject banner = (JSONObject) o;
            JSONObject view = new JSONObject();
            for (String key : new String[]{"img", "title", "type", "linkId"}) view.put(key, banner.get(key));
            banners.add(view);
        }
        JSONArray notices = state.table("notices");
        JSONObject notice = null;
        if (!notices.isEmpty()) {
            JSONObject last = notices.getJSONObject(notices.size() - 1);
            notice = new JSONObject();
            notice.put("id", last.get("id"));
            notice.put("summary", last.get("summary"));
        }
        JSONArray stars = new JSONArray();
        for (Object o : state.table("stars")) stars.add(starView((JSONObject) o, user, state));
        JSONObject data = new JSONObject();
        data.put("banner", banners);
        data.put("notice", notice);
        data.put("star", stars);
        data.put("share", "/files/share.html" + (user == null ? "" : "?inviteCode=" + user.getString("inviteCode")));
        return data;
    }

    /** Stars whose name contains name, or of the category (0, 1, 2), when sent. */
    private static Object search(ApiRequest req) {
        String name = req.get("name");
        Long category = req.getLong("category");
        JSONArray stars = new JSONArray();
        for (Object o : req.state().table("stars")) {
            JSONObject star = (JSONObject) o;
            if (name != null && !star.getString("name").contains(name.trim())) continue;
            if (category != null && category != star.getLongValue("category")) continue;
            stars.add(starView(star, null, req.state()));
        }
        return stars;
    }

    private static Object notice(ApiRequest req) throws ApiError {
        JSONObject notice = req.state().find("notices", "id", req.getLong("id"));
        if (notice == null) throw new ApiError(1, "公告不存在");
        return notice;
    }

    /** The star's detail; collect is 1 when the session's user collected it (0 for guests). */
    private static Object star(ApiRequest req) throws ApiError {
        JSONObject star = findStar(req);
        JSONObject view = new JSONObject();
        for (String key : DETAIL_FIELDS) view.put(key, star.get(key));
        JSONObject user = null;
        try {
            user = req.requireUser();
        } catch (ApiError guest) {
            // A guest sees the star uncollected.
        }
        view.put("collect", collected(req.state(), user, star) ? 1 : 0);
        return view;
    }

    private static Object collect(ApiRequest req) throws ApiError {
        JSONObject user = req.requireUser();
        JSONObject star = findStar(req);
        if (!collected(req.state(), user, star)) {
            JSONObject record = new JSONObject();
            record.put("userId", user.get("id"));
            record.put("starId", star.get("id"));
            req.state().table("collects").add(record);
        }
        return null;
    }

    private static Object uncollect(ApiRequest req) throws ApiError {
        JSONObject user = req.requireUser();
        Long starId = req.getLong("starId");
        req.state().table("collects").removeIf(o -> isCollect((JSONObject) o, user, starId));
        return null;
    }

    private static Object collections(ApiRequest req) throws ApiError {
        JSONObject user = req.requireUser();
        JSONArray list = new JSONArray();
        JSONArray collects = req.state().table("collects");
        for (int i = collects.size() - 1; i >= 0; i--) {
            JSONObject record = collects.getJSONObject(i);
            if (!String.valueOf(user.get("id")).equals(String.valueOf(record.get("userId")))) continue;
            JSONObject star = req.state().find("stars", "id", record.get("starId"));
            if (star == null) continue;
            JSONObject view = new JSONObject();
            view.put("starId", star.get("id"));
            for (String key : new String[]{"name", "tags", "avatar", "serviceAPrice", "serviceBPrice"}) view.put(key, star.get(key));
            list.add(view);
        }
        return list;
    }

    private static JSONObject starView(JSONObject star, JSONObject user, ServerState state) {
        JSONObject view = new JSONObject();
        for (String key : STAR_FIELDS) view.put(key, star.get(key));
        view.put("collect", collected(state, user, star) ? 1 : 0);
        return view;
    }

    private static JSONObject findStar(ApiRequest req) throws ApiError {
        String key = req.get("starId") != null ? "starId" : "id";
        JSONObject star = req.state().find("stars", "id", req.getLong(key));
        if (star == null) throw new ApiError(1, "明星不存在");
        return star;
    }

    private static boolean collected(ServerState state, JSONObject user, JSONObject star) {
        if (user == null) return false;
        for (Object o : state.table("collects")) {
            if (isCollect((JSONObject) o, user, star.getLong("id"))) return true;
        }
        return false;
    }

    private static boolean isCollect(JSONObject record, JSONObject user, Long starId) {
        return String.valueOf(user.get("id")).equals(String.valueOf(record.get("userId")))
                && String.valueOf(starId).equals(String.valueOf(record.get("starId")));
    }
}
