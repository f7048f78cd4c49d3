package com.xz.xsd.activity.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.xz.xsd.App;
import com.xz.xsd.R;
import com.xz.xsd.Shopper;
import com.xz.xsd.TestServer;
import com.xz.xsd.activity.common.CommonWebActivity;
import com.xz.xsd.activity.home.detail.StarDetailActivity;
import com.xz.xsd.activity.home.mine.bestar.BeStarStep2Activity;
import com.xz.xsd.activity.home.mine.setting.SettingProtocolActivity;
import com.xz.xsd.activity.home.search.StarSearchActivity;
import com.xz.xsd.common.constants.URLConstant;
import com.xz.xsd.common.utils.SharePreferenceUtil;
import com.xz.xsd.common.utils.UserUtil;
import com.xz.xsd.common.utils.pulltozoom.PullToZoomListViewSuperEx;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import server.XsdServer;

/** Browsing: the home page, categories, search and the web pages. */
@RunWith(RobolectricTestRunner.class)
public class HomeBrowseTest {
    private XsdServer server;

    @Before
    public void setUp() {
        server = TestServer.start();
    }

    @Test
    public void homeShowsBannerNoticeAndStarsLoggedOut() {
        // a star without a banner shows no preview
        server.state().find("stars", "id", 6L).put("banner", "");
        HomeActivity home = openHome();
        List<String> header = App.texts(home.getWindow().getDecorView());
        assertTrue(header.containsAll(Arrays.asList("平台上线公告", "明星、网红和达人入驻招募中", "推荐明星")));
        List<List<String>> rows = App.rows(list(home));
        assertEquals(6, rows.size());
        assertEquals(Arrays.asList("林小雨", "歌手", "+ 添加收藏", "人气歌手，为你送上生日祝福"), rows.get(0));
        assertEquals("舞者琳达", rows.get(5).get(0));
        assertTrue(SharePreferenceUtil.getString(home, "PRE_KEY_SHARE_URL").endsWith("/files/share.html"));
        // the header row of the list is no star
        Shopper.clickText(home, "推荐明星");
        // A null next activity means the tap on the header text started nothing.
        assertNull(shadowOf(home).getNextStartedActivity());

        // Position 0 of the adapter is the header, so position 2 is the second star row.
        App.clickRow(list(home), 2);
        StarDetailActivity detail = (StarDetailActivity) App.next(home);
        assertEquals("陈一鸣", ((TextView) detail.findViewById(R.id.txt_name)).getText().toString());
    }

    @Test
    public void noticeRowOpensNothingWhenTheHomeDidNotLoad() {
        System.setProperty("xsd.url.prefix", "http://127.0.0.1:1");
        HomeActivity home = openHome();
        Shopper.tap(home.findViewById(R.id.clyout_notice));
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void pullRefreshesTheHomeAndThePullZoomsTheHeader() {
        HomeActivity home = App.login("13900000001", "abc123");
        // The user collects a star elsewhere (another device).
        TestServer.post("/api/collect/add", "userId", UserUtil.getId(home), "token", UserUtil.getToken(home), "starId", 1L).data();
        SwipeRefreshLayout swipe = home.findViewById(R.id.swipe_lyout);
        // This pull is lifted, so it starts a refresh. drag waits for its requests, and by then
        // the row shows the collect and the spinner has stopped.
        drag(swipe, 100, 400, true);
        assertEquals("- 已收藏", App.rows(list(home)).get(0).get(2));
        assertTrue(!swipe.isRefreshing());

        PullToZoomListViewSuperEx zoomList = home.findViewById(R.id.list);
        View header = list(home).getChildAt(0);
        int height = header.getLayoutParams().height;
        // This drag of 200 px is not lifted, and the header grows by 100 px. The next drag has no
        // movement and is lifted, which lets the header go back to its original height.
        drag(zoomList, 100, 300, false);
        assertEquals(height + 100, header.getLayoutParams().height);
        drag(zoomList, 300, 300, true);
        assertEquals(height, header.getLayoutParams().height);
    }

    @Test
    public void categoriesListStarsWithTagsAndTheLowerPrice() {
        HomeActivity home = openHome();
        ViewGroup tabs = home.findViewById(R.id.tab_main);
        // performClick returns before the category data arrives, so await lets those requests call
        // back before the tabs are read.
        tabs.getChildAt(1).performClick();
        TestServer.await();
        ViewGroup classifyTabs = home.findViewById(R.id.tablyout_classify);
        assertEquals(Arrays.asList("明星", "网红/KOL", "达人"), App.texts(classifyTabs));
        // Each row holds the name, the tags, then the lower price with "起".
        assertEquals(Arrays.asList(Arrays.asList("林小雨", "歌手", "演员", "主持", "￥1999起"),
                Arrays.asList("陈一鸣", "演员", "歌手", "￥999起")), App.rows(pageList(home)));

        App.tap(home, "达人");
        assertEquals(Arrays.asList(Arrays.asList("王师傅", "美食", "厨艺", "￥99起"),
                Arrays.asList("舞者琳达", "舞蹈", "健身", "￥88起")), App.rows(pageList(home)));
        // Position 2 gives the second row, because this list also counts its header as position 0.
        App.clickRow(pageList(home), 2);
        StarDetailActivity detail = (StarDetailActivity) App.next(home);
        assertEquals("舞者琳达", ((TextView) detail.findViewById(R.id.txt_name)).getText().toString());
    }

    @Test
    public void categoriesKeepTheirStarsWhenTheHomeIsRecreated() {
        // App.start gives back the controller, not just the activity, so the test can recreate the
        // home.
        ActivityController<? extends Activity> home = App.start(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
        ((ViewGroup) home.get().findViewById(R.id.tab_main)).getChildAt(1).performClick();
        TestServer.await();
        home.recreate();
        TestServer.await();
        // After recreate, the restored fragments belong to the new activity. So the loop looks for
        // the visible category fragment rather than trusting views held from before.
        for (Fragment fragment : ((HomeActivity) home.get()).getSupportFragmentManager().getFragments()) {
            if (fragment instanceof HomeClassifyFragment && !fragment.isHidden()) {
                ViewPager pager = fragment.getView().findViewById(R.id.vp_content);
                pager.setCurrentItem(1);
                TestServer.await();
                // Page 1 shows 小糖果 only if the recreated category fragment still has its stars.
                assertTrue(App.texts(pager).contains("小糖果"));
                return;
            }
        }
        throw new AssertionError("no category tab shows");
    }

    @Test
    public void searchShowsResultsWhileTypingAndNoneForAnEmptyQuery() {
        HomeActivity home = openHome();
        App.click(home, R.id.shadow_view_search);
        StarSearchActivity search = (StarSearchActivity) App.next(home);
        EditText query = search.findViewById(R.id.et_search);
        ListView results = search.findViewById(R.id.listview);

        // Unlike Shopper.typeInto, this sets the whole text at once, then waits for the search
        // request it sets off.
        type(query, "小");
        assertEquals(Arrays.asList(Arrays.asList("林小雨", "歌手", "人气歌手，为你送上生日祝福"),
                Arrays.asList("小糖果", "美妆", "美妆博主，真诚分享")), App.rows(results));
        type(query, "小糖");
        assertEquals(1, App.rows(results).size());
        type(query, "无此人");
        assertEquals(0, App.rows(results).size());
        type(query, "小糖");
        // Tapping "×" clears the query, and the results must empty with it.
        App.tap(search, "×");
        assertEquals(0, App.rows(results).size());
        // A query of only spaces must list nothing.
        type(query, "   ");
        assertEquals(0, App.rows(results).size());

        type(query, "阿杰");
        // The results list has no header, so position 0 is the first result.
        App.clickRow(results, 0);
        StarDetailActivity detail = (StarDetailActivity) App.next(search);
        assertEquals("阿杰说车", ((TextView) detail.findViewById(R.id.txt_name)).getText().toString());
    }

    @Test
    public void protocolPagesComeFromTheServerRoot() throws IOException {
        Activity launcher = App.launch();
        App.tap(launcher, "注册");
        Activity regist = App.next(launcher);
        App.tap(regist, "《用户协议》");
        CommonWebActivity web = (CommonWebActivity) App.next(regist);
        assertEquals("用户协议", ((TextView) web.findViewById(R.id.txt_title)).getText().toString());
        assertTrue(page(web).contains("<h3>用户协议</h3>"));

        HomeActivity home = openHome();
        ((ViewGroup) home.findViewById(R.id.tab_main)).getChildAt(3).performClick();
        // The fourth tab is clicked first because its screen holds the settings entry.
        App.click(home, R.id.lyout_setting);
        Activity setting = App.next(home);
        App.tap(setting, "关于我们");
        Activity about = App.next(setting);
        App.tap(about, "用户协议");
        SettingProtocolActivity protocol = (SettingProtocolActivity) App.next(about);
        assertTrue(page(protocol).contains("<h3>用户协议</h3>"));

        // The star application's second step (its way there belongs to the star application).
        BeStarStep2Activity step2 = (BeStarStep2Activity) App.open(new Intent(RuntimeEnvironment.getApplication(), BeStarStep2Activity.class));
        App.tap(step2, "《入驻服务协议》");
        assertTrue(page(App.next(step2)).contains("<h3>入驻服务协议</h3>"));
    }

    @Test
    public void collectOnTheHomeListKeepsOnlyForALoggedInUser() {
        HomeActivity guestHome = openHome();
        collectRow(list(guestHome), 1);
        // For a guest, the collect shows on that list only. A new home shows the star as not
        // collected, so nothing was stored for the guest.
        assertEquals("- 已收藏", App.rows(list(guestHome)).get(0).get(2));
        assertEquals("+ 添加收藏", App.rows(list(openHome())).get(0).get(2));

        HomeActivity home = App.login("13900000001", "abc123");
        collectRow(list(home), 1);
        HomeActivity again = openHome();
        // Logged in, the collect survives into a freshly opened home, while the next star is left
        // untouched.
        assertEquals("- 已收藏", App.rows(list(again)).get(0).get(2));
        assertEquals("+ 添加收藏", App.rows(list(again)).get(1).get(2));
    }

    /** Home as HomeShellTest opens it (as the login screens do; logged out, as after a logout). */
    private static HomeActivity openHome() {
        return (HomeActivity) App.open(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
    }

    private static ListView list(HomeActivity home) {
        // The rows live in the inner ListView, not in the pull-to-zoom wrapper itself.
        return ((PullToZoomListViewSuperEx) home.findViewById(R.id.list)).getPullRootView();
    }

    /** The list of the category page shown. */
    private static ListView pageList(HomeActivity home) {
        ViewPager pager = home.findViewById(R.id.vp_content);
        // The list is read from the page at the pager's current item, so after a category tab
        // switch it follows the page now shown.
        Fragment page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());
        return ((PullToZoomListViewSuperEx) page.getView().findViewById(R.id.list)).getPullRootView();
    }

    private static void collectRow(ListView list, int position) {
        // getView with a null convertView builds a fresh row for the position, and the click goes
        // to that row's collect button. Position 1 maps to rows index 0, as the collect test
        // checks.
        list.getAdapter().getView(position, null, list).findViewById(R.id.txt_collect).performClick();
        TestServer.await();
    }

    private static void type(EditText editText, String text) {
        editText.setText(text);
        TestServer.await();
    }

    /** The URL the screen's web view loaded, checked to be under the server root, and the page it serves. */
    private static String page(Activity activity) throws IOException {
        String url = shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl();
        // The URL must start with the prefix followed by "/", and must contain ".html?l=". The
        // failure message is the URL itself.
        assertTrue(url, url.startsWith(URLConstant.getUrlPrefix() + "/") && url.contains(".html?l="));
        try (InputStream in = new URL(url).openStream()) {
            // The bytes are decoded as UTF-8 so the Chinese headings compare correctly.
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * A finger dragged down over the view, then lifted or not. Robolectric draws no frames by itself;
     * the frames drawn here run the swipe spinner's animation, at whose end the refresh starts.
     */
    private static void drag(View view, float fromY, float toY, boolean lift) {
        long t = SystemClock.uptimeMillis();
        // All events share the down time t. The moves come 10 ms apart in ten equal steps; for
        // example, from 100 to 400 the finger goes to 130, 160 and so on up to 400 at t+100.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, fromY + (toY - fromY) * i / 10, 0));
        }
        // The lift comes at t+120, after the last move, and at the final position.
        if (lift) view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 100, toY, 0));
        View root = view.getRootView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 10; i++) {
            // Each frame's drawing time is set to the looper-advanced clock, so animations see the
            // time pass. Ten frames 100 ms apart cover one second.
            ReflectionHelpers.setField(ReflectionHelpers.getField(root, "mAttachInfo"), "mDrawingTime", SystemClock.uptimeMillis());
            root.draw(canvas);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        // A refresh that started at the end of the animation sends requests, and these are waited
        // for before any assertion.
        TestServer.await();
    }
}
