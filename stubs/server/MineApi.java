// Part of the backend stand-in (the real backend is not available): the notification list and the version check.
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * Notifications are records of the table "notifications": id, userId (absent: for every user) and
 * the three lines line1Prefix, line1Tail ... line3Tail. The latest version of the app is the object
 * "version" of the data: version (e.g. "1.0") and url (where it is downloaded).
 */
class MineApi {
    private static final String[] LINE_FIELDS = {"line1Prefix", "line1Tail", "line2Prefix", "line2Tail",
            "line3Prefix", "line3Tail"};

    static void register(XsdServer server) {
        server.route("/api/notif/list", MineApi::notifications);
        server.route("/api/version/find", req -> req.state().db.getJSONObject("version"));
    }

    /** The user's notifications and those for every user, newest first. */
    private static Object notifications(ApiRequest req) throws ApiError {
        JSONObject user = req.requireUser();
        JSONArray list = new JSONArray();
        for (Object o : req.state().table("notifications")) {
            JSONObject record = (JSONObject) o;
            Object to = record.get("userId");
            if (to != null && !String.valueOf(to).equals(user.getString("id"))) continue;
            JSONObject view = new JSONObject();
            for (String key : LINE_FIELDS) view.put(key, record.get(key));
            list.add(0, view);
        }
        return list;
    }
}
