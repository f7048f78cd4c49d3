// Part of the backend stand-in (the real backend is not available): the cart, orders, paying them and the balance, /api/cart/*, /api/order/*, /api/balance/find.
package server;

import static server.ServerState.now;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * Tables (money in fen, times "yyyy-MM-dd HH:mm:ss"):
 * <ul>
 * <li>"carts": id, userId, starId, starServiceCategory (1 = service A, 2 = service B), starServiceName,
 * starServicePrice, createTimeStr.</li>
 * <li>"orders": id, userId, starId, outTradeNo, tradeNo (the payment service's number, null for balance),
 * starName, starAvatar, starTags, categoryName, starServiceCategory, starServiceName, starServicePrice,
 * starServiceFee, paymentAmount, commissionAmount (the star's part: the service price), info (the buyer's
 * requirement), payStatus (1 unpaid, 2 paid and in production, 8 complete), payType (null until paid;
 * 1 balance, 2 WeChat Pay, 3 Alipay), createOrderTimeStr, payTimeStr, completeTimeStr.</li>
 * <li>"payments": what the payment services (WeChat Pay, Alipay; not rebuilt) know of an order's payment
 * or a recharge's (WalletApi): outTradeNo, orderId or rechargeId, userId, payType, amount, paid (false until
 * markPaid, a test's own call), tradeNo.</li>
 * <li>"balanceRecords": id, userId, amount (signed), referType (0 recharge, 1 balance payment, 2 invite
 * reward, 3 agent income, 4 withdrawal, 5 commission), referId, updateTimeStr; see changeBalance.</li>
 * </ul>
 * The stand-in's price rule: the service fee is 5% of the service price (fen, rounded down) and the
 * payment amount is the price plus the fee. Prices are the star's own, whatever the app sends.
 */
public class OrderApi {
    static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";
    static final String ALIPAY_APP_ID = "STAND_IN_ALIPAY_APP_ID";

    static void register(XsdServer server) {
        server.route("/api/cart/add", OrderApi::addCart);
        server.route("/api/cart/list", OrderApi::listCart);
        server.route("/api/cart/delete", OrderApi::deleteCart);
        server.route("/api/cart/order/add", OrderApi::orderCart);
        server.route("/api/order/add", req -> addOrder(req.state(), req.requireUser(), req.getLong("starId"),
                req.getLong("starServiceCategory")));
        server.route("/api/order/pay", OrderApi::pay);
        server.route("/api/order/commit/sync", OrderApi::commit);
        server.route("/api/order/list", OrderApi::listOrders);
        server.route("/api/order/detail", req -> order(req, req.getLong("id")));
        server.route("/api/balance/find", req -> req.requireUser().getLongValue("balance"));
    }

    /**
     * Test use only: the payment service reports the order's (or recharge's) WeChat Pay or Alipay payment as
     * paid. The order itself becomes paid when the app then commits it (/api/order/commit/sync; a recharge:
     * /api/recharge/commit/sync).
     */
    public static void markPaid(ServerState state, String outTradeNo) {
        JSONObject payment = state.find("payments", "outTradeNo", outTradeNo);
        if (payment == null) throw new IllegalArgumentException("no payment started for " + outTradeNo);
        payment.put("paid", true);
        payment.put("tradeNo", "T" + now("yyyyMMddHHmmss") + state.nextId());
    }

    /** Adds the amount (negative to take) to the user's balance and writes a balance record. */
    static JSONObject changeBalance(ServerState state, JSONObject user, long amount, int referType, Object referId) {
        user.put("balance", user.getLongValue("balance") + amount);
        JSONObject record = new JSONObject();
        record.put("id", state.nextId());
        record.put("userId", user.get("id"));
        record.put("amount", amount);
        record.put("referType", referType);
        record.put("referId", referId);
        record.put("updateTimeStr", now());
        state.table("balanceRecords").add(record);
        return record;
    }

    private static Object addCart(ApiRequest req) throws ApiError {
        JSONObject user = req.requireUser();
        JSONObject star = star(req.state(), req.getLong("starId"));
        long category = service(req.getLong("starServiceCategory"));
        JSONObject cart = new JSONObject();
        cart.put("id", req.state().nextId());
        cart.put("userId", user.get("id"));
        cart.put("starId", star.get("id"));
        cart.put("starServiceCategory", category);
        cart.put("starServiceName", star.getString(category == 1 ? "serviceA" : "serviceB"));
        cart.put("starServicePrice", star.getLong(category == 1 ? "serviceAPrice" : "serviceBPrice"));
        cart.put("createTimeStr", now());
        req.state().table("carts").add(cart);
        return null;
    }

    private static Object listCart(ApiRequest req) throws ApiError {
        JSONObject user = req.requireUser();
        JSONArray list = new JSONArray();
        for (Object o : req.state().table("carts")) {
            JSONObject cart = (JSONObject) o;
            if (!user.get("id").equals(cart.get("userId"))) continue;
            JSONObject row = (JSONObject) cart.clone();
            JSONObject star = req.state().find("stars", "id", cart.get("starId"));
            row.put("name", star.get("name"));
            row.put("avatar", star.get("avatar"));
            row.put("tags", star.get("tags"));
            list.add(0, row);
        }
        return list;
    }

    private static Object deleteCart(ApiRequest req) throws ApiError {
        JSONObject user = req.requireUser();
        List<String> ids = Arrays.asList(String.valueOf(req.get("id")).split(","));
        req.state().table("carts").removeIf(o -> user.get("id").equals(((JSONObject) o).get("userId"))
                && ids.contains(String.valueOf(((JSONObject) o).get("id"))));
        return null;
    }

    /** Orders one cart row: the row leaves the cart. */
    private static Object orderCart(ApiRequest req) throws ApiError {
        JSONObject user = req.requireUser();
        JSONObject cart = req.state().find("carts", "id", req.getLong("cartId"));
        if (cart == null || !user.get("id").equals(cart.get("userId"))) throw new ApiError(1, "购物车记录不存在");
        Object order = addOrder(req.state(), user, cart.getLong("starId"), cart.getLong("starServiceCategory"));
        req.state().table("carts").remove(cart);
        return order;
    }

    private static Object addOrder(ServerState state, JSONObject user, Long starId, Long serviceCategory) throws ApiError {
        JSONObject star = star(state, starId);
        long category = service(serviceCategory);
        long price = star.getLongValue(category == 1 ? "serviceAPrice" : "serviceBPrice");
        long fee = price * 5 / 100;
        long id = state.nextId();
        JSONObject order = new JSONObject();
        order.put("id", id);
        order.put("userId", user.get("id"));
        order.put("starId", star.get("id"));
        order.put("outTradeNo", "XSD" + now("yyyyMMddHHmmss") + id);
        order.put("tradeNo", null);
        order.put("starName", star.get("name"));
        order.put("starAvatar", star.get("avatar"));
        order.put("starTags", star.get("tags"));
        order.put("categoryName", state.db.getJSONArray("categories").getString(star.getIntValue("category")));
        order.put("starServiceCategory", category);
        order.put("starServiceName", star.getString(category == 1 ? "serviceA" : "serviceB"));
        order.put("starServicePrice", price);
        order.put("starServiceFee", fee);
        order.put("paymentAmount", price + fee);
        order.put("commissionAmount", price);
        order.put("info", "");
        order.put("payStatus", 1);
        order.put("payType", null);
        order.put("createOrderTimeStr", now());
        order.put("payTimeStr", null);
        order.put("completeTimeStr", null);
        state.table("orders").add(order);
        JSONObject view = (JSONObject) order.clone();
        view.put("createTimeStr", order.get("createOrderTimeStr"));
        return view;
    }

    /**
     * payType "1" pays from the balance at once (pay password and balance checked); "2" and "3" start a
     * payment with WeChat Pay or Alipay and answer what their SDKs need; the order stays unpaid.
     */
    private static Object pay(ApiRequest req) throws ApiError {
        JSONObject user = req.requireUser();
        JSONObject order = order(req, req.getLong("orderId"));
        if (order.getIntValue("payStatus") != 1) throw new ApiError(1, "该订单已支付");
        if (!order.getString("outTradeNo").equals(req.get("outTradeNo"))) throw new ApiError(1, "订单号不符");
        String payType = req.get("payType");
        if (!"1".equals(payType) && !"2".equals(payType) && !"3".equals(payType)) throw new ApiError(1, "请选择支付方式");
        if (req.get("info") != null) order.put("info", req.get("info"));
        long amount = order.getLongValue("paymentAmount");
        if ("1".equals(payType)) {
            AccountApi.checkPayPassword(user, req.get("payPassword"));
            if (user.getLongValue("balance") < amount) throw new ApiError(1, "余额不足");
            changeBalance(req.state(), user, -amount, 1, order.get("id"));
            paid(order, 1, null);
            return null;
        }
        JSONObject payment = req.state().find("payments", "outTradeNo", order.get("outTradeNo"));
        if (payment == null) {
            payment = new JSONObject();
            payment.put("outTradeNo", order.get("outTradeNo"));
            payment.put("orderId", order.get("id"));
            payment.put("userId", user.get("id"));
            payment.put("amount", amount);
            payment.put("paid", false);
            req.state().table("payments").add(payment);
        }
        payment.put("payType", Integer.valueOf(payType));
        return "2".equals(payType) ? weChatPay(payment) : alipayOrder(payment, order.getString("starServiceName"));
    }

    /** The app reports a WeChat Pay / Alipay success: the order is paid only if the payment service says so. */
    private static Object commit(ApiRequest req) throws ApiError {
        JSONObject order = order(req, req.getLong("orderId"));
        if (order.getIntValue("payStatus") != 1) return null;
        JSONObject payment = req.state().find("payments", "outTradeNo", order.get("outTradeNo"));
        if (payment == null || !payment.getBooleanValue("paid")) throw new ApiError(1, "未查询到支付结果，请稍后再试");
        paid(order, payment.getIntValue("payType"), payment.getString("tradeNo"));
        return null;
    }

    private static Object listOrders(ApiRequest req) throws ApiError {
        JSONObject user = req.requireUser();
        List<String> states = Arrays.asList(String.valueOf(req.get("status")).split(","));
        JSONArray list = new JSONArray();
        for (Object o : req.state().table("orders")) {
            JSONObject order = (JSONObject) o;
            if (user.get("id").equals(order.get("userId")) && states.contains(order.getString("payStatus"))) list.add(0, order);
        }
        return list;
    }

    /** The signed-in user's order with the id. */
    private static JSONObject order(ApiRequest req, Long id) throws ApiError {
        JSONObject user = req.requireUser();
        JSONObject order = req.state().find("orders", "id", id);
        if (order == null || !user.get("id").equals(order.get("userId"))) throw new ApiError(1, "订单不存在");
        return order;
    }

    private static void paid(JSONObject order, int payType, String tradeNo) {
        order.put("payStatus", 2);
        order.put("payType", payType);
        order.put("tradeNo", tradeNo);
        order.put("payTimeStr", now());
    }

    private static JSONObject star(ServerState state, Long starId) throws ApiError {
        JSONObject star = state.find("stars", "id", starId);
        if (star == null) throw new ApiError(1, "明星不存在");
        return star;
    }

    private static long service(Long category) throws ApiError {
        if (category == null || (category != 1 && category != 2)) throw new ApiError(1, "请先选择项目");
        return category;
    }

    /** The fields of WeChat Pay's PayReq for a payment (outTradeNo, amount), signed the way WeChat Pay signs them (with the stand-in's key). */
    static JSONObject weChatPay(JSONObject payment) {
        JSONObject pay = new JSONObject(true);
        pay.put("appid", WECHAT_APP_ID);
        pay.put("noncestr", UUID.randomUUID().toString().replace("-", ""));
        pay.put("packagename", "Sign=WXPay");
        pay.put("partnerid", "1900000000");
        // The prepayid is made up here, whereas WeChat Pay issues it in answer to the merchant's
        // own order request.
        pay.put("prepayid", "wx" + UUID.randomUUID().toString().replace("-", ""));
        pay.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        StringBuilder text = new StringBuilder();
        for (String key : pay.keySet()) text.append(key.equals("packagename") ? "package" : key).append('=').append(pay.get(key)).append('&');
        pay.put("sign", AccountApi.hash(text + "key=stand-in").toUpperCase());
        return pay;
    }

    /** The order string Alipay's PayTask.payV2 takes for a payment (outTradeNo, amount), signed with the stand-in's key. */
    static String alipayOrder(JSONObject payment, String subject) {
        JSONObject biz = new JSONObject(true);
        biz.put("out_trade_no", payment.get("outTradeNo"));
        biz.put("total_amount", String.format("%.2f", payment.getLongValue("amount") / 100.0));
        biz.put("subject", subject);
        biz.put("product_code", "QUICK_MSECURITY_PAY");
        String text = "app_id=" + ALIPAY_APP_ID + "&biz_content=" + biz.toJSONString() + "&charset=utf-8"
                + "&method=alipay.trade.app.pay&sign_type=RSA2&timestamp=" + now() + "&version=1.0";
        StringBuilder order = new StringBuilder();
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            order.append(pair, 0, eq + 1).append(URLEncoder.encode(pair.substring(eq + 1), StandardCharsets.UTF_8)).append('&');
        }
        return order + "sign=" + AccountApi.hash(text + "stand-in");
    }
}
