// Part of the backend stand-in (the real backend is not available): the wallet, /api/balance/list, /api/recharge/*, /api/withdrawal/*.
package server;

import static server.ServerState.now;
import static server.ServerState.isBlank;
import static server.ServerState.same;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Tables (money in fen, times "yyyy-MM-dd HH:mm:ss"):
 * <ul>
 * <li>"recharges": id, userId, orderNo (the payment's outTradeNo), tradeNo (the payment service's number once
 * paid), totalAmount, payType (2 WeChat Pay, 3 Alipay), rechargeType (its name), status (0 unpaid, 1 done),
 * createTimeStr, payTimeStr, completeTimeStr. Its payment is a "payments" row (OrderApi) with a rechargeId;
 * it stays unpaid until a test's own call marks it paid (OrderApi.markPaid), and the app's commit then
 * credits the balance (balance record referType 0).</li>
 * <li>"withdrawals": id, userId, amount, alipayAccount, alipayName, createTimeStr. A withdrawal takes the
 * amount from the balance at once (balance record referType 4); paying it out to Alipay is the back
 * office's.</li>
 * </ul>
 * The stand-in's withdrawal rule: the whole balance can be withdrawn, at most DAILY_TIMES times and
 * DAILY_CAP fen a day.
 */
public class WalletApi {
    static final int DAILY_TIMES = 3;
    static final long DAILY_CAP = 5000000;

    static void register(XsdServer server) {
        server.route("/api/balance/list", WalletApi::balanceList);
        server.route("/api/recharge/add", WalletApi::addRecharge);
        server.route("/api/recharge/commit/sync", WalletApi::commitRecharge);
        server.route("/api/recharge/list", WalletApi::rechargeList);
        server.route("/api/withdrawal/info", WalletApi::withdrawalInfo);
        server.route("/api/withdrawal/add", WalletApi::addWithdrawal);
    }

    /** The month's records of the types asked ("" all, else a comma list), the latest first, with their in and out totals. */
    private static Object balanceList(ApiRequest req) throws ApiError {
        JSONObject user = req.requireUser();
        String month;
        try {
            String[] parts = req.get("chooseDate").trim().split("-");
            month = String.format("%04d-%02d-", Integer.parseInt(parts[0]), Integer.parseInt(parts[1]));
        } catch (RuntimeException e) {
            throw new ApiError(1, "请选择月份");
        }
        String referType = req.get("referType") == null ? "" : req.get("referType").trim();
        List<String> types = Arrays.asList(referType.split(","));
        JSONArray records = new JSONArray();
        long in = 0;
        long out = 0;
        for (Object o : req.state().table("balanceRecords")) {
            JSONObject record = (JSONObject) o;
            if (!same(record.get("userId"), user.get("id")) || !record.getString("updateTimeStr").startsWith(month)) continue;
            if (!referType.isEmpty() && !types.contains(record.getString("referType"))) continue;
            long amount = record.getLongValue("amount");
            if (amount > 0) in += amount;
            else out += amount;
            records.add(0, record);
        }
        JSONObject data = new JSONObject();
        data.put("inAmount", in);
        data.put("outAmount", out);
        data.put("records", records);
        return data;
    }

    /** Starts a recharge paid by WeChat Pay (2) or Alipay (3); answers what their SDKs need. */
    private static Object addRecharge(ApiRequest req) throws ApiError {
        ServerState state = req.state();
        JSONObject user = req.requireUser();
        Long money = req.getLong("money");
        Long payType = req.getLong("payType");
        if (money == null || money <= 0) throw new ApiError(1, "请输入正确的充值金额");
        if (payType == null || (payType != 2 && payType != 3)) throw new ApiError(1, "请选择支付方式");
        long id = state.nextId();
        JSONObject recharge = new JSONObject();
        recharge.put("id", id);
        recharge.put("userId", user.get("id"));
        recharge.put("orderNo", "CZ" + now("yyyyMMddHHmmss") + id);
        recharge.put("tradeNo", null);
        recharge.put("totalAmount", money);
        recharge.put("payType", payType);
        recharge.put("rechargeType", payType == 2 ? "微信支付" : "支付宝");
        recharge.put("status", 0);
        recharge.put("createTimeStr", now());
        recharge.put("payTimeStr", null);
        recharge.put("completeTimeStr", null);
        state.table("recharges").add(recharge);
        JSONObject payment = new JSONObject();
        payment.put("outTradeNo", recharge.get("orderNo"));
        payment.put("rechargeId", id);
        payment.put("userId", user.get("id"));
        payment.put("payType", payType.intValue());
        payment.put("amount", money);
        payment.put("paid", false);
        state.table("payments").add(payment);
        if (payType == 3) return OrderApi.alipayOrder(payment, "余额充值");
        JSONObject pay = OrderApi.weChatPay(payment);
        pay.put("outTradeNo", payment.get("outTradeNo"));
        pay.put("outTradeNoSign", sign(payment.getString("outTradeNo")));
        return pay;
    }

    /**
     * The app reports a WeChat Pay (outTradeNo and its sign) or Alipay (the SDK's result, which names the
     * out_trade_no) success: the recharge is done, and the balance credited, only if the payment service says paid.
     */
    private static Object commitRecharge(ApiRequest req) throws ApiError {
        ServerState state = req.state();
        JSONObject user = req.requireUser();
        String outTradeNo;
        if ("3".equals(req.get("payType"))) {
            try {
                outTradeNo = JSON.parseObject(req.get("alipayResult")).getJSONObject("alipay_trade_app_pay_response").getString("out_trade_no");
            } catch (RuntimeException e) {
                outTradeNo = null;
            }
        } else {
            outTradeNo = req.get("outTradeNo");
            if (outTradeNo == null || !sign(outTradeNo).equals(req.get("outTradeNoSign"))) outTradeNo = null;
        }
        JSONObject payment = state.find("payments", "outTradeNo", outTradeNo);
        JSONObject recharge = payment == null ? null : state.find("recharges", "id", payment.get("rechargeId"));
        if (recharge == null || !same(recharge.get("userId"), user.get("id"))) throw new ApiError(1, "充值记录不存在");
        if (recharge.getIntValue("status") == 1) return null;
        if (!payment.getBooleanValue("paid")) throw new ApiError(1, "未查询到支付结果，请稍后再试");
        recharge.put("status", 1);
        recharge.put("tradeNo", payment.get("tradeNo"));
        recharge.put("payTimeStr", now());
        recharge.put("completeTimeStr", recharge.get("payTimeStr"));
        OrderApi.changeBalance(state, user, recharge.getLongValue("totalAmount"), 0, recharge.get("id"));
        return null;
    }

    private static Object rechargeList(ApiRequest req) throws ApiError {
        JSONObject user = req.requireUser();
        JSONArray list = new JSONArray();
        for (Object o : req.state().table("recharges")) {
            if (same(((JSONObject) o).get("userId"), user.get("id"))) list.add(0, o);
        }
        return list;
    }

    private static Object withdrawalInfo(ApiRequest req) throws ApiError {
        JSONObject user = req.requireUser();
        JSONObject data = new JSONObject();
        data.put("canWithdrawal", user.getLongValue("balance"));
        data.put("maxWithdrawal", DAILY_CAP);
        data.put("lastWithdrawalTimes", DAILY_TIMES - today(req.state(), user).size());
        return data;
    }

    private static Object addWithdrawal(ApiRequest req) throws ApiError {
        ServerState state = req.state();
        JSONObject user = req.requireUser();
        Long amount = req.getLong("amount");
        List<JSONObject> today = today(state, user);
        long withdrawn = 0;
        for (JSONObject withdrawal : today) withdrawn += withdrawal.getLongValue("amount");
        if (isBlank(user.getString("alipayAccount"))) throw new ApiError(1, "请先绑定支付宝账号");
        if (amount == null || amount < 10) throw new ApiError(1, "单笔提现金额不能少于0.1元");
        if (today.size() >= DAILY_TIMES) throw new ApiError(1, "今日提现次数已用完");
        if (amount > user.getLongValue("balance")) throw new ApiError(1, "提现金额超出可提现金额");
        if (withdrawn + amount > DAILY_CAP) throw new ApiError(1, "提现金额超出每日提现上限");
        AccountApi.checkPayPassword(user, req.get("payPassword"));
        AccountApi.checkCode(state, user.getString("mobile"), "6", req.get("vcode"));
        JSONObject withdrawal = new JSONObject();
        withdrawal.put("id", state.nextId());
        withdrawal.put("userId", user.get("id"));
        withdrawal.put("amount", amount);
        withdrawal.put("alipayAccount", user.get("alipayAccount"));
        withdrawal.put("alipayName", user.get("alipayName"));
        withdrawal.put("createTimeStr", now());
        state.table("withdrawals").add(withdrawal);
        OrderApi.changeBalance(state, user, -amount, 4, withdrawal.get("id"));
        return null;
    }

    /** The user's withdrawals of today. */
    private static List<JSONObject> today(ServerState state, JSONObject user) {
        String day = now("yyyy-MM-dd ");
        List<JSONObject> list = new ArrayList<>();
        for (Object o : state.table("withdrawals")) {
            JSONObject withdrawal = (JSONObject) o;
            if (same(withdrawal.get("userId"), user.get("id")) && withdrawal.getString("createTimeStr").startsWith(day)) list.add(withdrawal);
        }
        return list;
    }

    /** The proof of a WeChat Pay recharge's number that the app shows again on commit. */
    private static String sign(String outTradeNo) {
        return AccountApi.hash(outTradeNo + "stand-in");
    }
}
