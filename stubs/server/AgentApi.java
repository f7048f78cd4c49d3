// Part of the backend stand-in (the real backend is not available): invitations and the agent programme, /api/agent/*, /api/agentcommission/find, and the back office's decisions.
package server;

import static server.ServerState.now;
import static server.ServerState.isBlank;
import static server.ServerState.same;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;


/**
 * One invite code per user: the user's own "inviteCode" (given at registration), which links a new user
 * who registers with it to the inviter ("inviterId"). An agent's team is the users it invited so; the
 * approval of its application shows the code on the application, which has none before.
 * <ul>
 * <li>"agents": applications, the latest of a user last: id, userId, name, mobile, company, email, sex, city,
 * referrerCode (the invite code typed in the form), status (1 reviewing, 2 approved, 3 refused), readState
 * (1 once the applicant confirmed the decision), inviteCode (null until approved), createTimeStr.</li>
 * <li>"commissions": what an inviter earns from an invited user's order: id, userId (the inviter), fromUserId,
 * orderAmount, amount, confirmed (a confirmed commission is added to the inviter's balance), updateTimeStr.</li>
 * </ul>
 * The back office's decisions are the public methods, called by tests or the host side.
 */
public class AgentApi {

    static void register(XsdServer server) {
        server.route("/api/agent/find", req -> agentView(latest(req.state(), req.requireUser())));
        server.route("/api/agent/add", AgentApi::add);
        server.route("/api/agent/updateread", req -> req.markRead("agents", "status", 1));
        server.route("/api/agent/invite/sublist", AgentApi::registered);
        server.route("/api/agent/invite/team", req -> invited(req.state(), approved(req), true));
        server.route("/api/agent/invite/friends", req -> invited(req.state(), req.requireUser(), false));
        server.route("/api/agentcommission/find", AgentApi::commissions);
    }

    /** Back office: approves the user's application under review, which gets the user's invite code. */
    public static void approveAgent(ServerState state, long userId) {
        JSONObject agent = reviewing(state, userId);
        agent.put("status", 2);
        agent.put("inviteCode", state.find("users", "id", userId).getString("inviteCode"));
    }

    /** Back office: refuses the user's application under review. */
    public static void refuseAgent(ServerState state, long userId) {
        reviewing(state, userId).put("status", 3);
    }

    /** Back office: a commission for the inviter of the user who ordered, pending until confirmed; returns its id. */
    public static long addCommission(ServerState state, long fromUserId, long orderAmount, long amount) {
        JSONObject from = state.find("users", "id", fromUserId);
        if (from == null || from.get("inviterId") == null) throw new IllegalArgumentException("user " + fromUserId + " was invited by no one");
        JSONObject commission = new JSONObject();
        commission.put("id", state.nextId());
        commission.put("userId", from.get("inviterId"));
        commission.put("fromUserId", fromUserId);
        commission.put("orderAmount", orderAmount);
        commission.put("amount", amount);
        commission.put("confirmed", false);
        commission.put("updateTimeStr", now());
        state.table("commissions").add(commission);
        return commission.getLongValue("id");
    }

    /** Back office: confirms a pending commission and adds it to the inviter's balance. */
    public static void confirmCommission(ServerState state, long commissionId) {
        JSONObject commission = state.find("commissions", "id", commissionId);
        if (commission == null || commission.getBooleanValue("confirmed")) throw new IllegalArgumentException("no pending commission " + commissionId);
        commission.put("confirmed", true);
        commission.put("updateTimeStr", now());
        OrderApi.changeBalance(state, state.find("users", "id", commission.get("userId")),
                commission.getLongValue("amount"), 3, commissionId);
    }

    private static Object add(ApiRequest req) throws ApiError {
        ServerState state = req.state();
        JSONObject user = req.requireUser();
        JSONObject last = latest(state, user);
        if (last != null && last.getIntValue("status") == 1) throw new ApiError(1, "您的申请正在审核中");
        if (last != null && last.getIntValue("status") == 2) throw new ApiError(1, "您已是代理商");
        if (isBlank(req.get("name"))) throw new ApiError(1, "请输入姓名");
        if (req.get("mobile") == null || !req.get("mobile").trim().matches("1\\d{10}")) throw new ApiError(1, "请输入正确的手机号");
        String referrerCode = req.get("inviteCode") == null ? "" : req.get("inviteCode").trim();
        if (!referrerCode.isEmpty() && state.find("users", "inviteCode", referrerCode) == null) throw new ApiError(1, "邀请码无效");
        JSONObject agent = new JSONObject();
        agent.put("id", state.nextId());
        agent.put("userId", user.get("id"));
        for (String key : new String[]{"name", "mobile", "company", "email", "sex", "city"}) {
            agent.put(key, req.get(key) == null ? "" : req.get(key).trim());
        }
        agent.put("referrerCode", referrerCode);
        agent.put("status", 1);
        agent.put("readState", 0);
        agent.put("createTimeStr", now());
        state.table("agents").add(agent);
        return null;
    }

    /** The users registered with the agent's invite code, the latest first. */
    private static Object registered(ApiRequest req) throws ApiError {
        JSONObject inviter = approved(req);
        JSONArray list = new JSONArray();
        JSONArray users = req.state().table("users");
        for (int i = users.size() - 1; i >= 0; i--) {
            JSONObject user = users.getJSONObject(i);
            if (!same(user.get("inviterId"), inviter.get("id"))) continue;
            JSONObject view = new JSONObject();
            view.put("nickname", user.get("nickname"));
            view.put("avatar", user.get("avatar"));
            view.put("updateTimeStr", user.get("createTimeStr"));
            list.add(view);
        }
        return list;
    }

    /** The users the inviter invited (only those with commissions when traded), with their order and commission totals. */
    private static Object invited(ServerState state, JSONObject inviter, boolean traded) {
        JSONArray list = new JSONArray();
        JSONArray users = state.table("users");
        for (int i = users.size() - 1; i >= 0; i--) {
            JSONObject user = users.getJSONObject(i);
            if (!same(user.get("inviterId"), inviter.get("id"))) continue;
            long orderAmount = 0;
            long amount = 0;
            String time = user.getString("createTimeStr");
            boolean any = false;
            for (Object o : state.table("commissions")) {
                JSONObject commission = (JSONObject) o;
                if (!same(commission.get("fromUserId"), user.get("id"))) continue;
                orderAmount += commission.getLongValue("orderAmount");
                amount += commission.getLongValue("amount");
                time = commission.getString("updateTimeStr");
                any = true;
            }
            if (traded && !any) continue;
            JSONObject view = new JSONObject();
            view.put("userName", user.get("nickname"));
            view.put("userAvatar", user.get("avatar"));
            view.put("orderAmount", orderAmount);
            view.put("inviteCommissionAmount", amount);
            view.put("updateTimeStr", time);
            list.add(view);
        }
        return list;
    }

    /** The agent's pending and confirmed commissions. */
    private static Object commissions(ApiRequest req) throws ApiError {
        JSONObject user = approved(req);
        long pending = 0;
        long confirmed = 0;
        for (Object o : req.state().table("commissions")) {
            JSONObject commission = (JSONObject) o;
            if (!same(commission.get("userId"), user.get("id"))) continue;
            if (commission.getBooleanValue("confirmed")) confirmed += commission.getLongValue("amount");
            else pending += commission.getLongValue("amount");
        }
        JSONObject data = new JSONObject();
        data.put("needConfirmAmount", pending);
        data.put("confirmedAmount", confirmed);
        return data;
    }

    /** The session's user, when its latest application is approved. */
    private static JSONObject approved(ApiRequest req) throws ApiError {
        JSONObject user = req.requireUser();
        JSONObject agent = latest(req.state(), user);
        if (agent == null || agent.getIntValue("status") != 2) throw new ApiError(1, "您还不是代理商");
        return user;
    }

    private static JSONObject latest(ServerState state, JSONObject user) {
        JSONArray agents = state.table("agents");
        for (int i = agents.size() - 1; i >= 0; i--) {
            if (same(agents.getJSONObject(i).get("userId"), user.get("id"))) return agents.getJSONObject(i);
        }
        return null;
    }

    private static JSONObject reviewing(ServerState state, long userId) {
        JSONObject user = state.find("users", "id", userId);
        JSONObject agent = user == null ? null : latest(state, user);
        if (agent == null || agent.getIntValue("status") != 1) throw new IllegalArgumentException("no application under review for " + userId);
        agent.put("readState", 0);
        return agent;
    }

    private static JSONObject agentView(JSONObject agent) {
        if (agent == null) return null;
        JSONObject view = new JSONObject();
        for (String key : new String[]{"id", "status", "readState", "inviteCode"}) view.put(key, agent.get(key));
        return view;
    }
}
