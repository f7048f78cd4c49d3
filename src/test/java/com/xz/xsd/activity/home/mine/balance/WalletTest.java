/*
 * Drives the wallet screens end to end under Robolectric against a test server started fresh for
 * each test. Each test logs in, reaches the screens by clicking as a user would, and then checks
 * two things: what the screens show, and what the server's tables (users, recharges, payments,
 * balanceRecords, withdrawals) hold afterwards. Some helpers navigate: wallet, next, returnTo and
 * withdrawal. Others put state on the server with the same requests the screens send: verified,
 * boundAlipay, withdrawn and record. Tests change the user row fetched in setUp and later read it
 * back after requests have run, so they rely on it being the row the server itself answers from.
 */
package com.xz.xsd.activity.home.mine.balance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.xz.xsd.App;
import com.xz.xsd.R;
import com.xz.xsd.Shopper;
import com.xz.xsd.TestServer;
import com.xz.xsd.activity.home.HomeActivity;
import com.xz.xsd.activity.home.detail.OrderPayPasswordCheckActivity;
import com.xz.xsd.activity.home.mine.ChargeHistoryActivity;
import com.xz.xsd.activity.home.mine.ChargeHistoryDetailActivity;
import com.xz.xsd.activity.home.mine.PayPasswordSettingActivity;
import com.xz.xsd.common.utils.pulltozoom.PullToZoomListViewSuperEx;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import server.OrderApi;
import server.XsdServer;

/**
 * The wallet from the Mine tab: balance and verification, recharge, recharge history, balance records,
 * withdrawal, binding Alipay and real-name verification. Chinese is the device language (the month
 * picker's columns follow it).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class WalletTest {
    /**
     * The account every test logs in as. Both server.smsCode and the masked number on the
     * withdrawal screen are keyed by it.
     */
    private static final String MOBILE = "13900000010";

    private XsdServer server;
    private HomeActivity home;
    private JSONObject user;

    @Before
    public void setUp() {
        // A fresh server per test, so no table carries rows from an earlier test.
        server = TestServer.start();
        home = App.login(MOBILE, "secret1");
        // Balance, real name and token are changed on this object to set up a case, and read from
        // it to see what requests changed.
        user = server.state().find("users", "mobile", MOBILE);
    }

    @After
    public void tearDown() {
        // Runs after every test, so the Alipay setting made with Shopper.noRouteToAlipay in the
        // Alipay recharge test does not carry into later tests.
        Shopper.alipayRouteBack();
    }

    /** Mine tab, then its wallet row; the wallet screen's controller (to come back to it). */
    private ActivityController<? extends Activity> wallet() {
        ((ViewGroup) home.findViewById(R.id.tab_main)).getChildAt(3).performClick();
        // Child 3 of the tab bar is the Mine tab. Waiting lets the tab's own requests finish
        // before its wallet row is clicked.
        TestServer.await();
        App.click(home, R.id.clyout_wallet);
        // Returns the controller rather than the activity so that returnTo can later drive the
        // wallet's lifecycle.
        return next(home);
    }

    /** The screen the given one started last, opened; its controller. */
    private static ActivityController<? extends Activity> next(Activity from) {
        // Robolectric's getNextStartedActivity removes the intent it returns, so a later call sees
        // only screens started after this one.
        return App.start(shadowOf(from).getNextStartedActivity());
    }

    /** Back on a screen from one it opened: it resumes (and reloads what it loads on resume). */
    private static void returnTo(ActivityController<? extends Activity> screen) {
        // Replays the lifecycle of coming back from another screen. The resume step is where the
        // screen reloads, and await lets that reload's request finish before assertions read the
        // views.
        screen.pause().stop().restart().start().resume();
        TestServer.await();
    }

    private static String text(Activity activity, int id) {
        // The cast also covers EditText fields, which extend TextView; this is how the amount
        // filled in by "全部提现" is read.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String started(Activity from) {
        // Consumes the intent like next does. Each click in the first test is followed at once by
        // this check, so each assertion sees only that click's screen.
        return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
    }

    private static List<List<String>> rows(Activity activity) {
        // The records and history lists sit inside a pull-to-zoom wrapper; App.rows gives each
        // row's texts in order, four columns here (kind, time, label, amount).
        return App.rows(((PullToZoomListViewSuperEx) activity.findViewById(R.id.list)).getPullRootView());
    }

    /** Verified as the real-name screen does it (the request it sends). */
    private static void verified() {
        // Verifies the user by sending the request directly, with no screen involved.
        Shopper.asUser("/api/user/realname/auth", "realName", "张三", "idno", "330102199001011234");
    }

    /** The Alipay account bound as the binding screen does it (an SMS code of type 5, then the request). */
    private void boundAlipay(String account) {
        // Sends the type-5 SMS request first so that server.smsCode has a code for MOBILE to read
        // on the next line.
        TestServer.post("/api/user/sendsms", "mobile", MOBILE, "type", "5").data();
        Shopper.asUser("/api/user/binding/alipay", "realName", "张三", "alipayAccount", account,
                "vcode", server.smsCode(MOBILE, "5"));
    }

    /** A withdrawal as the withdrawal screen asks for it (an SMS code of type 6, the checked pay password). */
    private void withdrawn(long amount) {
        TestServer.post("/api/user/sendsms", "mobile", MOBILE, "type", "6").data();
        // Amounts are in cents, so withdrawn(100) takes ￥1.00. The pay password is the one
        // Shopper.setPayPassword sets in the tests that call this.
        Shopper.asUser("/api/withdrawal/add", "amount", amount, "vcode", server.smsCode(MOBILE, "6"), "payPassword", "123456");
    }

    /** A balance record of the user as the stand-in writes them (OrderApi.changeBalance), at the time. */
    private void record(int referType, long amount, String time) {
        JSONObject record = new JSONObject();
        // nextId keeps the record's id from clashing with ids the server hands out.
        record.put("id", server.state().nextId());
        record.put("userId", user.get("id"));
        record.put("amount", amount);
        record.put("referType", referType);
        // The records screen files a record under the month of this time string, not the time it
        // was added.
        record.put("updateTimeStr", time);
        server.state().table("balanceRecords").add(record);
    }

    /** Records of this month (each type once) and one of March last year. */
    private void records() {
        // Formats as year, month and a trailing dash, so appending "01 hh:mm:ss" puts all six
        // records on day 1 of the current month, one hour apart.
        String month = new SimpleDateFormat("yyyy-MM-").format(new Date());
        // Types 0 to 5 each appear once, amounts in cents. Expenses are 20000 + 30000 = 50000
        // (￥500.00), and income is 100000 + 500 + 1000 + 300 = 101800 (￥1018.00), the sums the
        // records tests expect.
        record(0, 100000, month + "01 10:00:00");
        record(1, -20000, month + "01 11:00:00");
        record(2, 500, month + "01 12:00:00");
        record(3, 1000, month + "01 13:00:00");
        record(4, -30000, month + "01 14:00:00");
        record(5, 300, month + "01 15:00:00");
        // Always falls in another year, so it never shows in the current month and is the only
        // record in last year's March.
        record(0, 5000, (Calendar.getInstance().get(Calendar.YEAR) - 1) + "-03-15 09:00:00");
    }

    /** The type chosen on the records screen's type sheet. */
    private static void chooseType(Activity records, String type) {
        // Clicks the type field by its current label, which changes after each choice ("收益",
        // "全部交易类型"), so the label is read afresh each time.
        Shopper.clickText(records, text(records, R.id.txt_record_type));
        Shopper.clickText(records, type);
    }

    /** The month chosen on the records screen's month picker (month 1-12). */
    private static DatePicker chooseMonth(Activity records, int year, int month) {
        Shopper.clickText(records, text(records, R.id.txt_date));
        DatePicker picker = records.findViewById(R.id.datepicker);
        // DatePicker months are 0-based, hence month - 1. The day is fixed at 1 because only the
        // month is used.
        picker.updateDate(year, month - 1, 1);
        Shopper.clickText(records, "确定");
        return picker;
    }

    /** The first column of each row (what the record was) and its amount. */
    private static List<String> kinds(Activity records) {
        List<String> kinds = new ArrayList<>();
        // Column 0 is the record's kind and column 3 its amount; joining them with one space
        // gives, for example, "充值成功 ￥1000.00元".
        for (List<String> row : rows(records)) kinds.add(row.get(0) + " " + row.get(3));
        return kinds;
    }

    /** Opens the withdrawal from the wallet; its controller. */
    private ActivityController<? extends Activity> withdrawal() {
        Activity wallet = wallet().get();
        Shopper.clickText(wallet, "提现");
        return next(wallet);
    }

    /** Fills in the amount and a code and confirms; the pay password check is typed when it opens. */
    private static void withdraw(Activity withdrawal, String amount, String vcode, boolean typePassword) {
        App.type(withdrawal, R.id.et_withdrawal_money, amount);
        App.type(withdrawal, R.id.et_vcode, vcode);
        Shopper.clickText(withdrawal, "确认提现");
        // App.next opens the pay password check that the confirm click started, and the password
        // is typed there.
        if (typePassword) Shopper.typeInto(App.next(withdrawal), R.id.et_pwd, "123456");
    }

    private static JSONObject last(List<?> table) {
        // Throws IndexOutOfBoundsException when the table is empty, so callers use it only after a
        // row must exist.
        return (JSONObject) table.get(table.size() - 1);
    }

    // ===== jobs through the screens

    @Test
    public void walletShowsTheBalanceAndVerificationAndOpensItsScreens() {
        // 123456 cents shows as "1,234.56", with a grouping comma and two decimals.
        user.put("balance", 123456L);
        ActivityController<? extends Activity> screen = wallet();
        Activity wallet = screen.get();
        assertEquals(Arrays.asList("1,234.56", "未认证"), Arrays.asList(text(wallet, R.id.txt_balance), text(wallet, R.id.txt_auth_status)));
        Shopper.clickText(wallet, "提现");
        // Unverified: withdrawal is refused with a toast, and the next line checks that no screen
        // was started.
        assertEquals("请先进行实名认证!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(wallet).getNextStartedActivity());
        Shopper.clickText(wallet, "账户明细");
        // Each click's intent is read right after the click, so the three assertions are
        // independent of each other.
        assertEquals(BalanceRecordActivity.class.getName(), started(wallet));
        Shopper.clickText(wallet, "充值");
        assertEquals(RechargeActivity.class.getName(), started(wallet));
        Shopper.clickText(wallet, "实名认证");
        assertEquals(RealNameAuthActivity.class.getName(), started(wallet));

        // The server now has the user verified, but the wallet only shows it after returnTo
        // replays the resume reload.
        verified();
        returnTo(screen);
        assertEquals("已认证", text(wallet, R.id.txt_auth_status));
        Shopper.clickText(wallet, "实名认证");
        // Once verified, the real-name row opens nothing.
        assertNull(shadowOf(wallet).getNextStartedActivity());
        Shopper.clickText(wallet, "提现");
        assertEquals(WithdrawalActivity.class.getName(), started(wallet));
    }

    @Test
    public void rechargesByWeChatPayOnceWeChatPayHasThePayment() {
        ActivityController<? extends Activity> wallet = wallet();
        Shopper.clickText(wallet.get(), "充值");
        Activity recharge = App.next(wallet.get());
        // The "1000元" preset becomes totalAmount 100000 (cents) on the recharge created at
        // confirm.
        Shopper.clickText(recharge, "1000元");
        Shopper.clickText(recharge, "立即充值");
        Shopper.clickText(recharge, "确认支付");
        // Confirming with no channel chosen is refused and creates nothing.
        assertEquals("请先选择支付方式", ShadowToast.getTextOfLatestToast());
        Shopper.clickText(recharge, "微信支付");
        Shopper.clickText(recharge, "确认支付");
        JSONObject record = last(server.state().table("recharges"));
        JSONObject payment = last(server.state().table("payments"));
        // A new recharge has status 0, and its payment is found by the recharge's orderNo
        // (outTradeNo) and linked back by rechargeId.
        assertEquals(Arrays.asList(100000L, 0, record.get("orderNo"), record.get("id")),
                Arrays.asList(record.get("totalAmount"), record.get("status"), payment.get("outTradeNo"), payment.get("rechargeId")));

        Shopper.weChatAnswers(BaseResp.ErrCode.ERR_USER_CANCEL);
        assertEquals("操作已取消!", Shopper.dialogMessage());
        // WeChat says paid, but WeChat Pay has no such payment: nothing is credited
        Shopper.weChatAnswers(BaseResp.ErrCode.ERR_OK);
        assertEquals("未查询到支付结果，请稍后再试", Shopper.dialogMessage());
        Shopper.confirmDialog();
        assertEquals(0L, user.getLongValue("balance"));

        // Marking the payment paid on the server is what lets the same ERR_OK answer now credit
        // the recharge.
        OrderApi.markPaid(server.state(), payment.getString("outTradeNo"));
        Shopper.weChatAnswers(BaseResp.ErrCode.ERR_OK);
        assertEquals("充值成功!", Shopper.dialogMessage());
        Shopper.confirmDialog();
        assertEquals(1, record.get("status"));
        assertEquals(100000L, user.getLongValue("balance"));
        JSONObject credit = last(server.state().table("balanceRecords"));
        // The credit is one balance record: the full amount, referType 0 (recharge, listed as
        // "充值成功"), and referId pointing at the recharge.
        assertEquals(Arrays.asList(100000L, 0, record.get("id")), Arrays.asList(credit.get("amount"), credit.get("referType"), credit.get("referId")));
        returnTo(wallet);
        // The wallet shows the new balance only after the resume reload.
        assertEquals("1,000.00", text(wallet.get(), R.id.txt_balance));
    }

    @Test
    public void rechargesATypedAmountByAlipayOnceAlipayHasThePayment() throws Exception {
        // With this set, confirming ends in the error dialog at the next assertions, yet the
        // recharge row at 268 exists, so the recharge is created on the server before Alipay is
        // reached.
        Shopper.noRouteToAlipay();
        Activity wallet = wallet().get();
        Shopper.clickText(wallet, "充值");
        Activity recharge = App.next(wallet);
        Shopper.clickText(recharge, "其他金额");
        Shopper.typeInto(recharge, R.id.et_other_money, "12.5");
        // The typed "12.5" shows with two decimals and becomes totalAmount 1250 cents.
        assertEquals("￥12.50", text(recharge, R.id.txt_charge_money));
        Shopper.clickText(recharge, "立即充值");
        Shopper.clickText(recharge, "支付宝支付");
        Shopper.clickText(recharge, "确认支付");
        assertEquals("系统繁忙，请稍后再试", Shopper.awaitNewDialog());
        Shopper.confirmDialog();
        JSONObject record = last(server.state().table("recharges"));
        assertEquals(Arrays.asList(1250L, "支付宝"), Arrays.asList(record.get("totalAmount"), record.get("rechargeType")));

        // the Alipay app says paid, but Alipay has no such payment: nothing is credited
        Shopper.alipayAppAnswersPaid(recharge, record.getString("orderNo"));
        assertEquals("未查询到支付结果，请稍后再试", Shopper.dialogMessage());
        Shopper.confirmDialog();
        assertEquals(0L, user.getLongValue("balance"));

        // Alipay payments are marked paid by the recharge's orderNo, since no separate payment row
        // is read here.
        OrderApi.markPaid(server.state(), record.getString("orderNo"));
        Shopper.alipayAppAnswersPaid(recharge, record.getString("orderNo"));
        assertEquals("充值成功!", Shopper.dialogMessage());
        assertEquals(1250L, user.getLongValue("balance"));
        assertEquals(0, last(server.state().table("balanceRecords")).get("referType"));
    }

    @Test
    public void rechargeHistoryListsTheRechargesAndShowsOne() {
        // payType 2 is shown as WeChat Pay and 3 as Alipay in the detail screens. money is in
        // cents: 100000 is ￥1000.00 and 2000 is ￥20.00.
        JSONObject weChat = (JSONObject) Shopper.asUser("/api/recharge/add", "money", 100000, "payType", 2);
        OrderApi.markPaid(server.state(), weChat.getString("outTradeNo"));
        // commit/sync completes the paid recharge, so it has trade, pay and complete times for the
        // detail screen.
        Shopper.asUser("/api/recharge/commit/sync", "outTradeNo", weChat.getString("outTradeNo"),
                "outTradeNoSign", weChat.getString("outTradeNoSign"), "payType", 2);
        Shopper.asUser("/api/recharge/add", "money", 2000, "payType", 3);
        // Row 0 is the paid recharge, the first one created.
        JSONObject paid = (JSONObject) server.state().table("recharges").get(0);

        Activity wallet = wallet().get();
        Shopper.clickText(wallet, "充值");
        Activity recharge = App.next(wallet);
        Shopper.clickText(recharge, "充值记录");
        Activity history = App.next(recharge);
        assertTrue(history instanceof ChargeHistoryActivity);
        List<List<String>> rows = rows(history);
        assertEquals(2, rows.size());
        // Newest first: row 0 is the unpaid ￥20.00 recharge created last.
        assertEquals(Arrays.asList("充值", "￥20.00元"), Arrays.asList(rows.get(0).get(0), rows.get(0).get(3)));
        assertEquals(Arrays.asList("充值", paid.getString("createTimeStr"), "充值金额", "￥1000.00元"), rows.get(1));

        // Rows are opened by their amount text; the two amounts differ, so each click hits exactly
        // one row.
        Shopper.clickText(history, "￥1000.00元");
        Activity detail = App.next(history);
        assertTrue(detail instanceof ChargeHistoryDetailActivity);
        assertEquals(Arrays.asList("充值成功", "￥1000.00", paid.getString("tradeNo"), paid.getString("orderNo"), "微信支付",
                paid.getString("createTimeStr"), paid.getString("payTimeStr"), paid.getString("completeTimeStr")),
                Arrays.asList(text(detail, R.id.txt_recharge_status), text(detail, R.id.txt_recharge_money),
                        text(detail, R.id.txt_trade_no), text(detail, R.id.txt_order_no), text(detail, R.id.txt_pay_type),
                        text(detail, R.id.txt_create_time), text(detail, R.id.txt_pay_time), text(detail, R.id.txt_complete_time)));
        Shopper.clickText(history, "￥20.00元");
        detail = App.next(history);
        assertEquals(Arrays.asList("未支付", "￥20.00", "支付宝"), Arrays.asList(text(detail, R.id.txt_recharge_status),
                text(detail, R.id.txt_recharge_money), text(detail, R.id.txt_pay_type)));
    }

    @Test
    public void balanceRecordsShowTheMonthByTypeAndAnotherMonth() {
        records();
        Activity wallet = wallet().get();
        Shopper.clickText(wallet, "账户明细");
        Activity records = App.next(wallet);
        // The month label defaults to the current month, formatted like "2020年05月".
        assertEquals(new SimpleDateFormat("yyyy年MM月").format(new Date()), text(records, R.id.txt_date));
        // Sums of this month's records (see records): expenses ￥500.00 and income ￥1018.00.
        assertEquals("支出￥500.00  收入￥1018.00", text(records, R.id.txt_sum_info));
        // Newest first, one row per type from 5 down to 0. Amounts are shown without their sign.
        assertEquals(Arrays.asList("分佣收益 ￥3.00元", "提现成功 ￥300.00元", "代理商收益 ￥10.00元", "邀请好友奖励 ￥5.00元",
                "余额支付 ￥200.00元", "充值成功 ￥1000.00元"), kinds(records));

        chooseType(records, "收益");
        assertEquals("收益", text(records, R.id.txt_record_type));
        // "收益" keeps types 2 and 5 only: 500 + 300 = 800 cents gives income ￥8.00, with nothing
        // spent.
        assertEquals("支出￥0.00  收入￥8.00", text(records, R.id.txt_sum_info));
        assertEquals(Arrays.asList("分佣收益 ￥3.00元", "邀请好友奖励 ￥5.00元"), kinds(records));

        int lastYear = Calendar.getInstance().get(Calendar.YEAR) - 1;
        // Switches back to all types before changing month, so the March check sees every type.
        chooseType(records, "全部");
        chooseMonth(records, lastYear, 3);
        assertEquals(lastYear + "年03月", text(records, R.id.txt_date));
        // Only last year's March record is left: 5000 cents is ￥50.00.
        assertEquals("支出￥0.00  收入￥50.00", text(records, R.id.txt_sum_info));
        assertEquals(Arrays.asList(Arrays.asList("充值成功", lastYear + "-03-15 09:00:00", "充值金额", "￥50.00元")), rows(records));
    }

    @Test
    public void withdrawsToTheBoundAlipayAccount() {
        user.put("balance", 50000L);
        verified();
        boundAlipay("13812345678");
        Shopper.setPayPassword("123456");
        Activity withdrawal = withdrawal().get();
        // A balance of 50000 cents shows ￥500.00 withdrawable. The account and the user's mobile
        // are masked to their first three and last four digits, and three withdrawals are left
        // today.
        assertEquals(Arrays.asList("138****5678", "换绑", "可提现金额￥500.00", "每日提现上限￥50000.00", "今日还可提现3次",
                "发送验证码至139****0010"), Arrays.asList(text(withdrawal, R.id.txt_binding_info), text(withdrawal, R.id.txt_binding_status),
                text(withdrawal, R.id.txt_can_withdrawal), text(withdrawal, R.id.txt_max_withdrawal),
                text(withdrawal, R.id.txt_last_withdrawal_times), text(withdrawal, R.id.txt_send_mobile)));
        // "全部提现" fills the whole withdrawable balance.
        Shopper.clickText(withdrawal, "全部提现");
        assertEquals("500.00", text(withdrawal, R.id.et_withdrawal_money));
        // Sends the type-6 SMS, so server.smsCode can read the code on the next line.
        Shopper.clickText(withdrawal, "获取验证码");
        Shopper.typeInto(withdrawal, R.id.et_vcode, server.smsCode(MOBILE, "6"));
        Shopper.clickText(withdrawal, "确认提现");
        Activity check = App.next(withdrawal);
        assertTrue(check instanceof OrderPayPasswordCheckActivity);
        Shopper.typeInto(check, R.id.et_pwd, "123456");
        // After a right password the withdrawal screen finishes and opens the result screen.
        assertTrue(withdrawal.isFinishing());

        Activity result = App.next(withdrawal);
        assertTrue(result instanceof WithdrawalResultActivity);
        assertEquals(Arrays.asList("提现申请成功", "138****5678", "￥500.00", "提现申请已提交，请耐心等待到账"), Arrays.asList(
                text(result, R.id.txt_tip), text(result, R.id.txt_alipay_account), text(result, R.id.txt_amount), text(result, R.id.txt_success_tip)));
        Shopper.clickText(result, "完成");
        assertTrue(result.isFinishing());
        assertEquals(0L, user.getLongValue("balance"));
        JSONObject record = last(server.state().table("balanceRecords"));
        // The withdrawal is a balance record of -50000 with referType 4, the type the records
        // screen lists as "提现成功".
        assertEquals(Arrays.asList(-50000L, 4), Arrays.asList(record.get("amount"), record.get("referType")));
    }

    @Test
    public void verifiesTheRealNameAndBindsAnAlipayAccount() {
        ActivityController<? extends Activity> wallet = wallet();
        Shopper.clickText(wallet.get(), "实名认证");
        Activity auth = App.next(wallet.get());
        App.type(auth, R.id.et_name, "张三");
        App.type(auth, R.id.et_id_no, "330102199001011234");
        Shopper.clickText(auth, "提交");
        assertEquals("实名认证成功！", Shopper.dialogMessage());
        Shopper.confirmDialog();
        assertTrue(auth.isFinishing());
        assertEquals(Arrays.asList("张三", "330102199001011234"), Arrays.asList(user.get("realName"), user.get("idno")));
        returnTo(wallet);
        assertEquals("已认证", text(wallet.get(), R.id.txt_auth_status));

        Shopper.clickText(wallet.get(), "提现");
        ActivityController<? extends Activity> withdrawal = next(wallet.get());
        assertEquals(Arrays.asList("尚未绑定收款账户", "绑定"), Arrays.asList(text(withdrawal.get(), R.id.txt_binding_info),
                text(withdrawal.get(), R.id.txt_binding_status)));
        Shopper.clickText(withdrawal.get(), "绑定");
        Activity binding = App.next(withdrawal.get());
        assertTrue(binding instanceof BindingAlipayActivity);
        App.type(binding, R.id.et_account, "13812345678");
        App.type(binding, R.id.et_name, "张三");
        Shopper.clickText(binding, "获取验证码");
        App.type(binding, R.id.et_vcode, server.smsCode(MOBILE, "5"));
        Shopper.clickText(binding, "确定");
        assertEquals("支付宝绑定认证成功！", Shopper.dialogMessage());
        Shopper.confirmDialog();
        assertTrue(binding.isFinishing());
        // The withdrawal screen shows the new binding only after its resume reload.
        returnTo(withdrawal);
        assertEquals(Arrays.asList("138****5678", "换绑"), Arrays.asList(text(withdrawal.get(), R.id.txt_binding_info),
                text(withdrawal.get(), R.id.txt_binding_status)));
    }

    // ===== the rules they rest on

    @Test
    public void rechargeNeedsAnAmountOfYuanAboveZeroAndAChannel() {
        Activity wallet = wallet().get();
        Shopper.clickText(wallet, "充值");
        ActivityController<? extends Activity> screen = next(wallet);
        Activity recharge = screen.get();
        Shopper.clickText(recharge, "立即充值");
        // No preset and no typed amount: refused with a dialog, not a toast.
        assertEquals("请选择要充值的金额!", Shopper.dialogMessage());
        Shopper.confirmDialog();
        Shopper.clickText(recharge, "5000元");
        Shopper.clickText(recharge, "其他金额");
        Shopper.typeInto(recharge, R.id.et_other_money, "12.345");
        // The typed amount is shown rounded to cents (12.345 gives ￥12.35), but the same text is
        // refused on submit in the loop below.
        assertEquals("￥12.35", text(recharge, R.id.txt_charge_money));
        App.type(recharge, R.id.et_other_money, ".");
        // A lone "." is shown as zero.
        assertEquals("￥0.00", text(recharge, R.id.txt_charge_money));
        // Refused amounts: empty, zero, zero with decimals, a leading zero, and more than two
        // decimals.
        for (String amount : new String[]{"", "0", "0.00", "012", "12.345"}) {
            App.type(recharge, R.id.et_other_money, amount);
            Shopper.clickText(recharge, "立即充值");
            assertEquals(amount, "请输入正确的充值金额!", Shopper.dialogMessage());
            Shopper.confirmDialog();
        }
        // One cent is the smallest amount that passes and opens the channel sheet.
        App.type(recharge, R.id.et_other_money, "0.01");
        Shopper.clickText(recharge, "立即充值");
        assertTrue(App.texts(recharge.getWindow().getDecorView()).contains("选择支付方式"));
        Shopper.clickText(recharge, "取消");
        assertFalse(App.texts(recharge.getWindow().getDecorView()).contains("选择支付方式"));
        // Neither opening nor cancelling the channel sheet creates a recharge.
        assertTrue(server.state().table("recharges").isEmpty());

        // a recharge screen left earlier does not answer a later WeChat Pay result
        int dialogs = ShadowDialog.getShownDialogs().size();
        screen.pause().stop().destroy();
        Shopper.weChatAnswers(BaseResp.ErrCode.ERR_OK);
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void withdrawalChecksTheAccountAmountCodeAndPayPasswordFirst() {
        user.put("balance", 50000L);
        verified();
        ActivityController<? extends Activity> screen = withdrawal();
        Activity withdrawal = screen.get();
        // The password check is not typed, since the account check refuses before it.
        withdraw(withdrawal, "100", "123456", false);
        assertEquals("请先绑定支付宝账号!", ShadowToast.getTextOfLatestToast());

        boundAlipay("13812345678");
        // The binding exists on the server now; the resume reload is what lets the screen see it.
        returnTo(screen);
        // Each case fixes one check in turn: an empty amount, a malformed amount, an empty code
        // after a valid amount, and an amount under the 0.1 yuan minimum.
        String[][] cases = {{"", "123456", "金额不能为空!"}, {".5", "123456", "请输入正确的金额!"},
                {"0.05", "", "验证码不能为空!"}, {"0.05", "123456", "单笔提现金额不能少于0.1元!"}};
        for (String[] c : cases) {
            withdraw(withdrawal, c[0], c[1], false);
            assertEquals(c[0], c[2], ShadowToast.getTextOfLatestToast());
        }
        withdraw(withdrawal, "100", "123456", false);
        // Every field passes, but the user has no pay password, so a dialog offers to set one.
        assertEquals("您还没有设置支付密码，是否立即设置?", Shopper.dialogMessage());
        Shopper.confirmDialog();
        assertEquals(PayPasswordSettingActivity.class.getName(), started(withdrawal));
        // The balance is still 50000, so nothing was withdrawn on the way.
        assertEquals(50000L, user.getLongValue("balance"));

        // nothing is withdrawn before the withdrawal details load (here the login has expired)
        user.put("token", "expired");
        // Opened straight from an intent with the expired token, so its details request fails.
        Activity unloaded = App.open(new Intent(RuntimeEnvironment.getApplication(), WithdrawalActivity.class));
        withdraw(unloaded, "100", "123456", false);
        // Without loaded details the screen refuses with the "used up today" toast.
        assertEquals("今日提现次数已用完!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refusedWithdrawalsShowTheFailureScreen() {
        user.put("balance", 50000L);
        verified();
        boundAlipay("13812345678");
        Shopper.setPayPassword("123456");
        Activity withdrawal = withdrawal().get();
        Shopper.clickText(withdrawal, "获取验证码");
        // A 5-digit code the server refuses; the pay password is still typed, so the refusal comes
        // from the server.
        withdraw(withdrawal, "100", "12345", true);
        Activity result = App.next(withdrawal);
        // The result screen shows the server's message as its tip, hides the success tip
        // (INVISIBLE) and removes the account block (GONE).
        assertEquals(Arrays.asList("验证码错误或已过期", View.INVISIBLE, View.GONE), Arrays.asList(text(result, R.id.txt_tip),
                result.findViewById(R.id.txt_success_tip).getVisibility(), result.findViewById(R.id.lyout_info).getVisibility()));
        // Unlike a success, the withdrawal screen stays open.
        assertFalse(withdrawal.isFinishing());
        assertEquals(50000L, user.getLongValue("balance"));
        assertTrue(server.state().table("withdrawals").isEmpty());
    }

    @Test
    public void noWithdrawalLeftTodayAndALeftScreenDoesNotWithdrawAgain() {
        user.put("balance", 50000L);
        verified();
        boundAlipay("13812345678");
        Shopper.setPayPassword("123456");
        // Two withdrawals of ￥1.00 each leave one of the three allowed today.
        withdrawn(100);
        withdrawn(100);
        ActivityController<? extends Activity> screen = withdrawal();
        assertEquals("今日还可提现1次", text(screen.get(), R.id.txt_last_withdrawal_times));
        Shopper.clickText(screen.get(), "获取验证码");
        // The third and last one goes through the screen.
        withdraw(screen.get(), "100", server.smsCode(MOBILE, "6"), true);
        assertEquals("提现申请成功", text(App.next(screen.get()), R.id.txt_tip));
        screen.pause().stop().destroy();
        // the next pay password check (e.g. an order's) does not reach the screen left
        Shopper.typeInto(App.open(new Intent(home, OrderPayPasswordCheckActivity.class)), R.id.et_pwd, "123456");
        assertNull(shadowOf(screen.get()).getNextStartedActivity());
        // Three rows: the two requests plus the one through the screen, and none from the later
        // password check.
        assertEquals(3, server.state().table("withdrawals").size());

        Activity withdrawal = withdrawal().get();
        assertEquals("今日还可提现0次", text(withdrawal, R.id.txt_last_withdrawal_times));
        withdraw(withdrawal, "100", "123456", false);
        assertEquals("今日提现次数已用完!", ShadowToast.getTextOfLatestToast());
        // 50000 - 100 - 100 - 10000 = 39800 cents; the screen's "100" is yuan, 10000 cents.
        assertEquals(39800L, user.getLongValue("balance"));
    }

    @Test
    public void balanceRecordFiltersAndMonths() {
        records();
        Activity wallet = wallet().get();
        Shopper.clickText(wallet, "账户明细");
        Activity records = App.next(wallet);
        // Each filter keeps one type: "转入" type 0, "消费" type 1, "转出" type 4.
        String[][] filters = {{"转入", "充值成功 ￥1000.00元"}, {"消费", "余额支付 ￥200.00元"}, {"转出", "提现成功 ￥300.00元"}};
        for (String[] filter : filters) {
            chooseType(records, filter[0]);
            assertEquals(Arrays.asList(filter[1]), kinds(records));
        }
        chooseType(records, "全部");
        // "全部" is shown on the field as its longer label.
        assertEquals("全部交易类型", text(records, R.id.txt_record_type));
        assertTrue(kinds(records).contains("代理商收益 ￥10.00元"));

        // the month picker hides its day column; a month without records says so
        int year = Calendar.getInstance().get(Calendar.YEAR) - 1;
        // April of last year has no records, because the only old record is in March.
        DatePicker picker = chooseMonth(records, year, 4);
        // Under zh-rCN the picker's columns are year, month, day, so child 2 of the column row is
        // the day spinner, checked by its framework id.
        ViewGroup columns = (ViewGroup) ((ViewGroup) picker.getChildAt(0)).getChildAt(0);
        assertEquals(Resources.getSystem().getIdentifier("day", "id", "android"), columns.getChildAt(2).getId());
        assertEquals(View.GONE, columns.getChildAt(2).getVisibility());
        assertEquals(Arrays.asList(), kinds(records));
        assertEquals("支出￥0.00  收入￥0.00", text(records, R.id.txt_sum_info));
        assertEquals(View.VISIBLE, records.findViewById(R.id.txt_no_data).getVisibility());
    }

    @Test
    public void verificationNeedsNameAndIdNumberAndBindingTheRightCode() {
        Activity wallet = wallet().get();
        Shopper.clickText(wallet, "实名认证");
        Activity auth = App.next(wallet);
        App.type(auth, R.id.et_id_no, "330102199001011234");
        Shopper.clickText(auth, "提交");
        // The name is checked before the ID number.
        assertEquals("真实姓名不能为空!", ShadowToast.getTextOfLatestToast());
        App.type(auth, R.id.et_name, "张三");
        // A single space counts as empty.
        App.type(auth, R.id.et_id_no, " ");
        Shopper.clickText(auth, "提交");
        assertEquals("身份证号不能为空!", ShadowToast.getTextOfLatestToast());
        // Neither refusal saved anything.
        assertNull(user.get("realName"));

        // Opened directly: binding does not need verification here.
        Activity binding = App.open(new Intent(home, BindingAlipayActivity.class));
        App.type(binding, R.id.et_account, "13812345678");
        App.type(binding, R.id.et_name, "张三");
        Shopper.clickText(binding, "获取验证码");
        App.type(binding, R.id.et_vcode, "12345");
        Shopper.clickText(binding, "确定");
        // A wrong code is refused by the server, the screen stays open, and no account is saved.
        assertEquals("验证码错误或已过期", ShadowToast.getTextOfLatestToast());
        assertFalse(binding.isFinishing());
        assertNull(user.get("alipayAccount"));
    }
}
