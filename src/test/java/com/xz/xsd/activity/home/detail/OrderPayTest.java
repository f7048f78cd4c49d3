/*
 * Drives the order confirmation screen through Robolectric against an in-process test server, and
 * checks both what the screens show and what ends up in the server's tables. Each test logs in one
 * shopper, buys a service with Shopper.buyNow, picks a channel and presses the confirm-pay button.
 * Balance payments continue into OrderPayPasswordCheckActivity. WeChat Pay and Alipay replies are
 * simulated, and they only count once OrderApi.markPaid has recorded the payment on the server.
 * Amounts are integers in hundredths of a yuan; the tests read payStatus 1 as unpaid and 2 as
 * paid, and payType 1, 2 and 3 as balance, WeChat and Alipay.
 */
package com.xz.xsd.activity.home.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.xz.xsd.App;
import com.xz.xsd.R;
import com.xz.xsd.Shopper;
import com.xz.xsd.TestServer;
import com.xz.xsd.activity.home.mine.PayPasswordSettingActivity;
import com.xz.xsd.common.utils.UserUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import server.OrderApi;
import server.XsdServer;

/** The order confirmation: paying by balance (with the pay password), WeChat Pay and Alipay. */
@RunWith(RobolectricTestRunner.class)
public class OrderPayTest {
    private XsdServer server;
    /**
     * The shopper's row as the server holds it. The tests put a balance on it before opening
     * screens and read the balance back after paying, so changes pass both ways through this
     * object.
     */
    private JSONObject user;

    @Before
    public void setUp() {
        server = TestServer.start();
        user = Shopper.logIn(server, "13900000003");
    }

    @After
    public void tearDown() {
        // Runs after every test, including the Alipay test that calls Shopper.noRouteToAlipay.
        Shopper.alipayRouteBack();
    }

    private JSONObject order() {
        // First row of the orders table. It only picks the right order in tests that create a
        // single one, since each further buyNow adds another row.
        return (JSONObject) server.state().table("orders").get(0);
    }

    @Test
    public void setsThePayPasswordFromTheConfirmation() {
        // No pay password is set in this test, so confirming on the balance channel asks for one
        // to be set first instead of opening the password check.
        user.put("balance", 300000L);
        Activity confirm = Shopper.buyNow(1, "生日祝福视频");
        Shopper.clickText(confirm, "余额支付");
        Shopper.clickText(confirm, "确认支付");
        assertEquals("您还没有设置支付密码，是否立即设置?", Shopper.dialogMessage());
        Shopper.confirmDialog();

        Activity setting = App.next(confirm);
        assertTrue(setting instanceof PayPasswordSettingActivity);
        Shopper.typeInto(setting, R.id.et_pay_pwd, "123456");
        Shopper.typeInto(setting, R.id.et_pay_pwd_confirm, "123456");
        Shopper.clickText(setting, "确定");
        assertEquals("支付密码设置成功！", Shopper.dialogMessage());
        Shopper.confirmDialog();
        assertTrue(setting.isFinishing());
        // Checked both on the server row and in the copy the app keeps through UserUtil, before
        // confirm-pay is pressed again on the same confirmation.
        assertEquals("1", user.getString("balancePayState"));
        assertEquals("1", UserUtil.getBalancePayState(confirm));

        Shopper.clickText(confirm, "确认支付");
        assertEquals(OrderPayPasswordCheckActivity.class.getName(),
                shadowOf(confirm).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void paysFromTheBalanceWithThePayPassword() {
        user.put("balance", 300000L);
        Shopper.setPayPassword("123456");
        Activity confirm = Shopper.buyNow(1, "生日祝福视频");
        // 300000 hundredths is shown as 3000.00 yuan.
        assertEquals("3000.00元", ((TextView) confirm.findViewById(R.id.txt_balance)).getText().toString());
        ((EditText) confirm.findViewById(R.id.et_require)).setText("祝我妈妈生日快乐");
        Shopper.clickText(confirm, "余额支付");
        Shopper.clickText(confirm, "确认支付");

        Activity check = App.next(confirm);
        assertTrue(check instanceof OrderPayPasswordCheckActivity);
        // Typing the six digits is enough: no button is pressed before the check screen is
        // asserted to be finishing.
        Shopper.typeInto(check, R.id.et_pwd, "123456");
        assertTrue(check.isFinishing());
        assertEquals("支付成功!", Shopper.dialogMessage());
        Shopper.confirmDialog();
        assertTrue(confirm.isFinishing());

        JSONObject order = order();
        assertEquals(Arrays.asList(2, 1, "祝我妈妈生日快乐"),
                Arrays.asList(order.get("payStatus"), order.get("payType"), order.get("info")));
        // 209895 is the service's 199900 plus its 5% fee of 9995 (the amounts StarDetailBuyTest
        // shows), so 90105 remains.
        assertEquals(300000L - 209895L, user.getLongValue("balance"));
        // The balance record logs the charge as a negative amount with referType 1, tied to the
        // order's id.
        JSONObject record = (JSONObject) server.state().table("balanceRecords").get(0);
        assertEquals(Arrays.asList(user.get("id"), -209895L, 1, order.get("id")),
                Arrays.asList(record.get("userId"), record.get("amount"), record.get("referType"), record.get("referId")));
    }

    @Test
    public void balancePaymentNeedsAChannelEnoughBalanceAndTheRightPayPassword() {
        // 200000 is below the 209895 total, so the balance channel is refused before any password
        // is asked, and no activity is started.
        user.put("balance", 200000L);
        Shopper.setPayPassword("123456");
        Activity confirm = Shopper.buyNow(1, "生日祝福视频");
        Shopper.clickText(confirm, "确认支付");
        assertEquals("请选择支付方式！", Shopper.dialogMessage());

        Shopper.clickText(confirm, "余额支付");
        Shopper.clickText(confirm, "确认支付");
        assertEquals("余额不足，请先充值或选择其他支付方式!", Shopper.dialogMessage());
        assertNull(shadowOf(confirm).getNextStartedActivity());

        // Retrying needs a fresh confirmation, which creates a second order; the loop at the end
        // checks that both orders stayed unpaid.
        user.put("balance", 300000L);
        Activity confirmAgain = Shopper.buyNow(1, "生日祝福视频");
        Shopper.clickText(confirmAgain, "余额支付");
        Shopper.clickText(confirmAgain, "确认支付");
        Activity check = App.next(confirmAgain);
        // A wrong password clears the field and keeps the check screen open for another try, and
        // the balance is untouched.
        Shopper.typeInto(check, R.id.et_pwd, "654321");
        assertEquals("密码输入错误, 请重新输入!", Shopper.dialogMessage());
        Shopper.confirmDialog();
        assertEquals("", ((EditText) check.findViewById(R.id.et_pwd)).getText().toString());
        assertTrue(!check.isFinishing());
        assertEquals(300000L, user.getLongValue("balance"));
        for (Object order : server.state().table("orders")) assertEquals(1, ((JSONObject) order).get("payStatus"));
    }

    @Test
    public void aConfirmationLeftEarlierDoesNotPayItsOrder() {
        user.put("balance", 600000L);
        Shopper.setPayPassword("123456");
        // Built through an ActivityController instead of Shopper.buyNow, so the screen can be
        // taken through pause, stop and destroy after its back arrow is pressed.
        ActivityController<OrderConfirmActivity> left =
                Robolectric.buildActivity(OrderConfirmActivity.class, Shopper.buyNowIntent(1, "生日祝福视频")).setup();
        // Awaited before leaving, so the first order, read below as row 0, already exists.
        TestServer.await();
        Shopper.clickText(left.get(), "<");
        assertTrue(left.get().isFinishing());
        left.pause().stop().destroy();

        Activity confirm = Shopper.buyNow(1, "开业祝福视频");
        Shopper.clickText(confirm, "余额支付");
        Shopper.clickText(confirm, "确认支付");
        Shopper.typeInto(App.next(confirm), R.id.et_pwd, "123456");
        assertEquals("支付成功!", Shopper.dialogMessage());
        // Row 0, from the confirmation that was left, stays at payStatus 1 and only row 1 is paid.
        // The balance drops by 314895, which is the other service's 299900 plus its 5% fee of
        // 14995.
        assertEquals(Arrays.asList(1, 2), Arrays.asList(((JSONObject) server.state().table("orders").get(0)).get("payStatus"),
                ((JSONObject) server.state().table("orders").get(1)).get("payStatus")));
        assertEquals(600000L - 314895L, user.getLongValue("balance"));
    }

    @Test
    public void paysByWeChatOnceWeChatPayHasThePayment() {
        Activity confirm = Shopper.buyNow(1, "生日祝福视频");
        Shopper.clickText(confirm, "微信支付");
        Shopper.clickText(confirm, "确认支付");
        // Confirming with WeChat creates a payment row on the server that carries the order's
        // outTradeNo, before any answer comes back from WeChat.
        JSONObject payment = (JSONObject) server.state().table("payments").get(0);
        assertEquals(order().get("outTradeNo"), payment.get("outTradeNo"));

        // Cancel and communication errors only show toasts, and the same confirmation can still
        // take the next answer.
        Shopper.weChatAnswers(BaseResp.ErrCode.ERR_USER_CANCEL);
        assertEquals("取消支付!", ShadowToast.getTextOfLatestToast());
        Shopper.weChatAnswers(BaseResp.ErrCode.ERR_COMM);
        assertEquals("支付失败!", ShadowToast.getTextOfLatestToast());
        // WeChat says paid, but WeChat Pay has no such payment: the order stays unpaid
        Shopper.weChatAnswers(BaseResp.ErrCode.ERR_OK);
        assertEquals("未查询到支付结果，请稍后再试", Shopper.dialogMessage());
        Shopper.confirmDialog();
        assertEquals(1, order().get("payStatus"));

        // Once the server holds the payment as paid, the same ERR_OK answer completes the order
        // with payType 2 and copies the payment's tradeNo onto it.
        OrderApi.markPaid(server.state(), payment.getString("outTradeNo"));
        Shopper.weChatAnswers(BaseResp.ErrCode.ERR_OK);
        assertEquals("支付成功!", Shopper.dialogMessage());
        Shopper.confirmDialog();
        assertTrue(confirm.isFinishing());
        assertEquals(Arrays.asList(2, 2, payment.get("tradeNo")),
                Arrays.asList(order().get("payStatus"), order().get("payType"), order().get("tradeNo")));
    }

    /** The served Alipay SDK answers unpaid (Shopper.noRouteToAlipay). */
    @Test
    public void paysByAlipayOnceAlipayHasThePayment() throws Exception {
        Shopper.noRouteToAlipay();
        Activity confirm = Shopper.buyNow(1, "生日祝福视频");
        Shopper.clickText(confirm, "支付宝");
        Shopper.clickText(confirm, "确认支付");
        // The served SDK answers unpaid, as the method's comment says, so confirming ends in this
        // dialog, but the payment row has already been created.
        assertEquals("系统繁忙，请稍后再试", Shopper.awaitNewDialog());
        Shopper.confirmDialog();
        JSONObject payment = (JSONObject) server.state().table("payments").get(0);
        assertEquals(order().get("outTradeNo"), payment.get("outTradeNo"));

        // the Alipay app says paid, but Alipay has no such payment: the order stays unpaid
        Shopper.alipayAppAnswersPaid(confirm, order().getString("outTradeNo"));
        assertEquals("未查询到支付结果，请稍后再试", Shopper.dialogMessage());
        Shopper.confirmDialog();
        assertEquals(1, order().get("payStatus"));

        // Same shape as the WeChat test: after markPaid, the same app answer completes the order
        // with payType 3 and the payment's tradeNo.
        OrderApi.markPaid(server.state(), payment.getString("outTradeNo"));
        Shopper.alipayAppAnswersPaid(confirm, order().getString("outTradeNo"));
        assertEquals("支付成功!", Shopper.dialogMessage());
        Shopper.confirmDialog();
        assertTrue(confirm.isFinishing());
        assertEquals(Arrays.asList(2, 3, payment.get("tradeNo")),
                Arrays.asList(order().get("payStatus"), order().get("payType"), order().get("tradeNo")));
    }
}
