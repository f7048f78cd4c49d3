/*
 * Opens a star's detail screen and exercises its service chooser, both for adding to the cart and
 * for the buy-now path into OrderConfirmActivity. It checks the test server's carts and orders
 * tables along the way. The chooser is read as the last child of the screen's content view, and
 * prices are in hundredths of a yuan.
 */
package com.xz.xsd.activity.home.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONObject;
import com.xz.xsd.App;
import com.xz.xsd.R;
import com.xz.xsd.Shopper;
import com.xz.xsd.TestServer;
import com.xz.xsd.activity.user.LoginMobileActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import server.XsdServer;

/** From a star's detail: a service into the cart, or bought at once. */
@RunWith(RobolectricTestRunner.class)
public class StarDetailBuyTest {
    private XsdServer server;

    @Before
    public void setUp() {
        server = TestServer.start();
    }

    /** The star detail screen as the home, category and search lists open it. */
    private static Activity openStar(long id) {
        // The star's id is passed as the "id" extra, the only extra this screen gets here.
        return App.open(new Intent(RuntimeEnvironment.getApplication(), StarDetailActivity.class).putExtra("id", id));
    }

    /** The service chooser (a DialogPlus sheet laid over the screen's content). */
    private static View chooser(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The sheet is added over the content, so it is found as the content view's last child.
        return content.getChildAt(content.getChildCount() - 1);
    }

    @Test
    public void addsTheChosenServiceToTheCart() {
        JSONObject user = Shopper.logIn(server, "13900000001");
        Activity detail = openStar(1);

        Shopper.clickText(detail, "加入购物车");
        View chooser = chooser(detail);
        assertTrue(App.texts(chooser).containsAll(Arrays.asList("选择服务项目", "生日祝福视频", "开业祝福视频")));
        // Confirming with nothing chosen only shows a toast, and the carts table must stay empty.
        Shopper.clickText(chooser, "确定");
        assertEquals("请先选择项目", ShadowToast.getTextOfLatestToast());
        assertTrue(server.state().table("carts").isEmpty());

        Shopper.clickText(chooser, "开业祝福视频");
        Shopper.clickText(chooser, "确定");
        assertEquals("加入购物车成功!", ShadowToast.getTextOfLatestToast());
        List<Object> carts = server.state().table("carts");
        assertEquals(1, carts.size());
        JSONObject cart = (JSONObject) carts.get(0);
        assertEquals(user.get("id"), cart.get("userId"));
        assertEquals("开业祝福视频", cart.getString("starServiceName"));
        // 299900 is 2999.00 yuan. The row carries the logged-in user's id and the chosen service's
        // name and price.
        assertEquals(299900L, cart.getLongValue("starServicePrice"));
    }

    @Test
    public void loggedOutTheCartLeadsToTheLoginDialog() {
        // No logIn here, so the cart request is answered as an expired login, and confirming the
        // dialog leads to LoginMobileActivity.
        Activity detail = openStar(1);
        Shopper.clickText(detail, "加入购物车");
        Shopper.clickText(chooser(detail), "生日祝福视频");
        Shopper.clickText(chooser(detail), "确定");

        assertEquals("您的登录已失效，请重新登录！", Shopper.dialogMessage());
        Shopper.confirmDialog();
        assertEquals(LoginMobileActivity.class.getName(),
                shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        assertTrue(server.state().table("carts").isEmpty());
    }

    @Test
    public void buyNowMakesAnOrderThatTheConfirmationShows() {
        JSONObject user = Shopper.logIn(server, "13900000001");
        Activity confirm = Shopper.buyNow(1, "生日祝福视频");
        assertTrue(confirm instanceof OrderConfirmActivity);
        JSONObject order = (JSONObject) server.state().table("orders").get(0);
        assertEquals(user.get("id"), order.get("userId"));
        // A fresh order starts at payStatus 1, unpaid. In the fields checked next, the fee is 5%
        // of 199900, that is 9995, shown as ￥99.95, and the total 209895 as ￥2098.95. The balance
        // reads 0.00元 because this shopper was given none.
        assertEquals(1, order.getIntValue("payStatus"));
        // 5% service fee on ￥1999.00
        assertEquals(Arrays.asList(order.getString("outTradeNo"), order.getString("createOrderTimeStr"), "生日祝福视频",
                        "￥99.95", "￥2098.95", "明星", "林小雨", "0.00元"),
                Arrays.asList(App.text(confirm, R.id.txt_out_trade_no), App.text(confirm, R.id.txt_create_time),
                        App.text(confirm, R.id.txt_xqxm), App.text(confirm, R.id.txt_service_fee), App.text(confirm, R.id.txt_pay_money),
                        App.text(confirm, R.id.txt_classify), App.text(confirm, R.id.txt_name), App.text(confirm, R.id.txt_balance)));
        // The confirmation also shows the star's three tags in order, each in its own field.
        assertEquals(Arrays.asList("歌手", "演员", "主持"), Arrays.asList(App.text(confirm, R.id.txt_tag_1),
                App.text(confirm, R.id.txt_tag_2), App.text(confirm, R.id.txt_tag_3)));
    }
}
