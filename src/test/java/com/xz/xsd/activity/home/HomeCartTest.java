/*
 * Robolectric tests of the cart tab against the local test server: each test logs a user in, adds
 * cart rows through the cart-add endpoint, then opens home and switches to the cart tab. The
 * checks read the tab's list texts, the total and order-button labels, and the server's tables, so
 * they cover both what the screen shows and what it changed on the server. One test covers
 * checking and unchecking rows and deleting in edit mode. Others cover ordering a single checked
 * row, refusing zero, several rows or an expired token, and the empty cart when logged out.
 */
package com.xz.xsd.activity.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.xz.xsd.App;
import com.xz.xsd.R;
import com.xz.xsd.Shopper;
import com.xz.xsd.TestServer;
import com.xz.xsd.activity.home.detail.OrderConfirmActivity;
import com.xz.xsd.common.utils.dialog.LoadingDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

import server.XsdServer;

/** The cart tab: the user's cart rows, checked rows' total, edit mode and delete, ordering one row. */
@RunWith(RobolectricTestRunner.class)
public class HomeCartTest {
    /**
     * Started fresh for each test; its state() tables are read and edited directly to seed prices
     * and tokens and to check carts and orders.
     */
    private XsdServer server;
    /**
     * Set by openCart and needed afterwards by App.next, which finds the screen that home started.
     */
    private Activity home;

    @Before
    public void setUp() {
        server = TestServer.start();
    }

    /** Home with the cart tab chosen; returns the cart's view. */
    private View openCart() {
        // Opening home starts its fragments; the tap on the tab's third child (index 2) then
        // selects the cart tab.
        home = App.open(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
        Shopper.tap(((ViewGroup) home.findViewById(R.id.tab_main)).getChildAt(2));
        // The cart fragment is located by type rather than by position, so its root view is
        // returned whichever list slot it sits in.
        for (Fragment fragment : ((HomeActivity) home).getSupportFragmentManager().getFragments()) {
            if (fragment instanceof HomeCartFragment) return fragment.getView();
        }
        throw new AssertionError("no cart tab");
    }

    private static void addToCart(long starId, int service) {
        // Posts as the logged-in user, so it must follow Shopper.logIn; service goes into the
        // starServiceCategory field.
        Shopper.asUser("/api/cart/add", "starId", starId, "starServiceCategory", service);
    }

    private static String text(View cart, int id) {
        return ((TextView) cart.findViewById(id)).getText().toString();
    }

    private static List<String> rows(View cart) {
        // Texts of every row in display order, one flat list, so a row contributes its name, tags,
        // service name and price in turn.
        return App.texts(cart.findViewById(R.id.list));
    }

    @Test
    public void totalsTheCheckedRowsAndDeletesThemInEditMode() {
        Shopper.logIn(server, "13900000002");
        addToCart(1, 1);
        addToCart(3, 2);
        ((JSONObject) server.state().table("carts").get(1)).put("starServicePrice", 59950L);
        View cart = openCart();
        assertEquals(Arrays.asList("小糖果", "美妆", "穿搭", "旅行", "产品推荐视频", "￥599.50", "林小雨", "歌手", "演员", "主持",
                "生日祝福视频", "￥1999.00"), rows(cart));
        // Nothing is checked when the cart opens, so the total is zero and the button counts 0.
        assertEquals(Arrays.asList("￥0.00", "下单(0)"), Arrays.asList(text(cart, R.id.txt_all_money), text(cart, R.id.btn_buy)));

        // Tapping a row's name toggles its check: 599.50 + 1999.00 gives 2598.50 with two checked,
        // and unchecking one leaves 599.50.
        Shopper.clickText(cart, "小糖果");
        Shopper.clickText(cart, "林小雨");
        assertEquals(Arrays.asList("￥2598.50", "下单(2)"), Arrays.asList(text(cart, R.id.txt_all_money), text(cart, R.id.btn_buy)));
        Shopper.clickText(cart, "林小雨");
        assertEquals(Arrays.asList("￥599.50", "下单(1)"), Arrays.asList(text(cart, R.id.txt_all_money), text(cart, R.id.btn_buy)));

        // Edit mode relabels the header button and shows each row's edit layout holding the delete
        // control.
        Shopper.clickText(cart, "编辑");
        assertEquals("完成", text(cart, R.id.txt_edit));
        ViewGroup list = cart.findViewById(R.id.list);
        assertEquals(View.VISIBLE, list.findViewById(R.id.lyout_edit).getVisibility());
        // Delete removes only the checked rows, on the server as well as in the list, and resets
        // the total and count to zero.
        Shopper.clickText(cart, "删除");
        assertEquals(1, server.state().table("carts").size());
        assertEquals(Arrays.asList("林小雨", "歌手", "演员", "主持", "生日祝福视频", "￥1999.00"), rows(cart));
        assertEquals(Arrays.asList("￥0.00", "下单(0)"), Arrays.asList(text(cart, R.id.txt_all_money), text(cart, R.id.btn_buy)));

        // deleting the last row leaves the empty cart
        Shopper.clickText(cart, "林小雨");
        // The last row is checked and deleted the same way, which must switch to the empty view
        // and hide the totals bar.
        Shopper.clickText(cart, "编辑");
        Shopper.clickText(cart, "删除");
        assertTrue(server.state().table("carts").isEmpty());
        assertEquals(View.VISIBLE, cart.findViewById(R.id.txt_no_data).getVisibility());
        assertEquals(View.GONE, cart.findViewById(R.id.lyout_compute).getVisibility());
    }

    @Test
    public void ordersOneCheckedRowAndItLeavesTheCart() {
        Shopper.logIn(server, "13900000002");
        addToCart(1, 1);
        addToCart(3, 2);
        View cart = openCart();
        Shopper.clickText(cart, "林小雨");
        Shopper.clickText(cart, "下单(1)");

        // The order button creates the order on the server before the confirmation screen is read,
        // so the orders table already holds it here.
        Activity confirm = App.next(home);
        assertTrue(confirm instanceof OrderConfirmActivity);
        JSONObject order = (JSONObject) server.state().table("orders").get(0);
        assertEquals("生日祝福视频", order.getString("starServiceName"));
        // The pay amount differs from the row's ￥1999.00 list price; it is what the confirmation
        // screen shows for this service.
        assertEquals(Arrays.asList("林小雨", "生日祝福视频", "￥2098.95"), Arrays.asList(text(confirm.getWindow().getDecorView(), R.id.txt_name),
                text(confirm.getWindow().getDecorView(), R.id.txt_xqxm), text(confirm.getWindow().getDecorView(), R.id.txt_pay_money)));
        // the confirmation asks the cart to reload: the ordered row is gone
        TestServer.await();
        // The remaining row shows ￥599.00 because this test did not override its stored price.
        assertEquals(Arrays.asList("小糖果", "美妆", "穿搭", "旅行", "产品推荐视频", "￥599.00"), rows(cart));
    }

    @Test
    public void ordersExactlyOneRow() {
        Shopper.logIn(server, "13900000002");
        addToCart(1, 1);
        addToCart(3, 2);
        View cart = openCart();
        // With no row checked the button reads 下单(0) and only shows a prompt dialog.
        Shopper.clickText(cart, "下单(0)");
        assertEquals("请先选择，再进行支付！", Shopper.dialogMessage());

        Shopper.clickText(cart, "林小雨");
        Shopper.clickText(cart, "小糖果");
        Shopper.clickText(cart, "下单(2)");
        // Two checked rows are refused with a dialog and no order row is written.
        assertEquals("暂不支持同时支付多笔订单！", Shopper.dialogMessage());
        assertTrue(server.state().table("orders").isEmpty());

        // an expired login: the loading dialog closes too
        Shopper.clickText(cart, "小糖果");
        // Replacing the stored token makes the server reject the request; unchecking one row first
        // leaves exactly one checked.
        server.state().find("users", "mobile", "13900000002").put("token", "expired");
        Shopper.clickText(cart, "下单(1)");
        // Every dialog shown so far is scanned, because a failed request must not leave a loading
        // dialog open.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog instanceof LoadingDialog && dialog.isShowing());
        }
        assertTrue(server.state().table("orders").isEmpty());
    }

    @Test
    public void loggedOutTheCartIsEmpty() {
        // No login here, so the cart has no rows: the empty view shows and the totals bar is gone.
        View cart = openCart();
        assertEquals(View.VISIBLE, cart.findViewById(R.id.txt_no_data).getVisibility());
        assertEquals(View.GONE, cart.findViewById(R.id.lyout_compute).getVisibility());
    }
}
