/*
 * Checks the My Orders screen. Orders are created straight through the server API as the logged-in
 * shopper, and one of them is moved to a completed state by editing its server row. The screen's
 * state tabs and one order's detail are then read back. The current tab's page is found through
 * HomeClassifyViewPagerAdapter, and names are collected from that page's list rows.
 */
package com.xz.xsd.activity.home.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.xz.xsd.App;
import com.xz.xsd.R;
import com.xz.xsd.Shopper;
import com.xz.xsd.TestServer;
import com.xz.xsd.activity.home.HomeActivity;
import com.xz.xsd.adapter.HomeClassifyViewPagerAdapter;
import com.xz.xsd.common.utils.pulltozoom.PullToZoomListViewSuperEx;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.List;

import server.XsdServer;

/** My orders: the four state tabs and one order's detail. */
@RunWith(RobolectricTestRunner.class)
public class OrderListTest {
    private XsdServer server;

    @Before
    public void setUp() {
        server = TestServer.start();
    }

    /** An order of the star's service (1 = A, 2 = B), paid from the balance when asked. */
    private static JSONObject order(long starId, int service, boolean pay) {
        // Returns the created order. Paying uses the balance channel (payType "1") with a fixed
        // pay password, so a caller that pays must first set that password and give the shopper
        // enough balance.
        JSONObject order = (JSONObject) Shopper.asUser("/api/order/add", "starId", starId, "starServiceCategory", service);
        if (pay) {
            Shopper.asUser("/api/order/pay", "orderId", order.getString("id"), "outTradeNo", order.getString("outTradeNo"),
                    "payType", "1", "payPassword", "123456", "info", "生日快乐");
        }
        return order;
    }

    /** The page of the tab now chosen. */
    private static View page(Activity orders) {
        ViewPager pager = orders.findViewById(R.id.vp_content);
        return ((HomeClassifyViewPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView();
    }

    /** The names shown by the order list of the tab now chosen. */
    private static List<String> names(Activity orders) {
        ViewGroup list = ((PullToZoomListViewSuperEx) page(orders).findViewById(R.id.list)).getPullRootView();
        List<String> names = new java.util.ArrayList<>();
        // Rows without a name field are skipped, so only order rows count, and names keep the
        // list's on-screen order.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.txt_name);
            if (name != null) names.add(name.getText().toString());
        }
        return names;
    }

    @Test
    public void showsTheOrdersByStateAndOneOrdersDetail() {
        JSONObject user = Shopper.logIn(server, "13900000005");
        // 100000 funds the two balance payments below, and the pay password matches the one
        // order() sends.
        user.put("balance", 100000L);
        Shopper.setPayPassword("123456");
        order(3, 2, false);
        JSONObject paid = order(5, 1, true);
        order(6, 1, true);
        // completing an order is the back office's work
        JSONObject completed = server.state().find("orders", "starName", "舞者琳达");
        completed.put("payStatus", 8);
        completed.put("completeTimeStr", "2024-03-02 10:00:00");
        // an order whose star has no avatar is listed too
        completed.put("starAvatar", "");

        Activity home = App.open(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
        // Child 3 of the tab bar opens Mine, which holds the My Orders entry.
        Shopper.tap(((ViewGroup) home.findViewById(R.id.tab_main)).getChildAt(3));
        Shopper.clickText(home, "我的订单");
        Activity orders = App.next(home);
        assertTrue(orders instanceof OrderActivity);
        // The first tab lists all three orders, newest first: they were created as the unpaid one,
        // then the two paid ones.
        assertEquals(Arrays.asList("舞者琳达", "王师傅", "小糖果"), names(orders));
        Shopper.clickText(orders, "待支付");
        assertEquals(Arrays.asList("小糖果"), names(orders));
        Shopper.clickText(orders, "制作中");
        assertEquals(Arrays.asList("王师傅"), names(orders));
        Shopper.clickText(orders, "已完成");
        assertEquals(Arrays.asList("舞者琳达"), names(orders));
        // Back to the in-production tab, so the paid order can be opened from its page.
        Shopper.clickText(orders, "制作中");

        Shopper.clickText(page(orders), "王师傅");
        Activity detail = App.next(orders);
        assertTrue(detail instanceof OrderDetailActivity);
        JSONObject order = server.state().find("orders", "id", paid.get("id"));
        // A paid order that is not completed shows an empty completion time. The fee of 4.95 is 5%
        // of a 99.00 price, which gives the 103.95 total.
        assertEquals(Arrays.asList(order.getString("outTradeNo"), "王师傅", "生日祝福视频", "￥4.95", "￥103.95", "达人", "生日快乐",
                        "余额支付", order.getString("createOrderTimeStr"), order.getString("payTimeStr"), ""),
                Arrays.asList(App.text(detail, R.id.txt_out_trade_no), App.text(detail, R.id.txt_name), App.text(detail, R.id.txt_xqxm),
                        App.text(detail, R.id.txt_service_fee), App.text(detail, R.id.txt_pay_money), App.text(detail, R.id.txt_classify),
                        App.text(detail, R.id.txt_require), App.text(detail, R.id.txt_pay_type), App.text(detail, R.id.txt_create_time),
                        App.text(detail, R.id.txt_pay_time), App.text(detail, R.id.txt_complete_time)));
    }

    @Test
    public void aRecreatedOrderScreenListsTheOrdersAgain() {
        Shopper.logIn(server, "13900000005");
        order(3, 2, false);
        // Started through a controller so that recreate can rebuild the activity. After the await,
        // the new instance must list the unpaid order again.
        ActivityController<? extends Activity> orders = App.start(new Intent(RuntimeEnvironment.getApplication(), OrderActivity.class));
        orders.recreate();
        TestServer.await();
        assertTrue(App.texts(orders.get().getWindow().getDecorView()).contains("小糖果"));
    }
}
