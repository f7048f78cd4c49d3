/*
 * Robolectric tests of the notice and star detail screens and of collecting stars, run against the
 * local test server. Screens are reached by clicking the home page's notice line, banner pages and
 * list rows. Where a detail screen loads in the background, the test joins the screen's thread
 * field, then idles the main looper so the results reach the views. Collecting is checked on three
 * screens at once: the detail's icon and toast, the home row's label, and an already-open
 * collections screen, which must reload as well. The video check waits for the cache proxy, then
 * reopens the star to see playback from a local file.
 */
package com.xz.xsd.activity.home.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.xz.xsd.App;
import com.xz.xsd.R;
import com.xz.xsd.TestServer;
import com.xz.xsd.activity.home.HomeActivity;
import com.xz.xsd.activity.home.mine.CollectActivity;
import com.xz.xsd.application.VideoApplication;
import com.xz.xsd.common.constants.URLConstant;
import com.xz.xsd.common.utils.DeviceUtil;
import com.xz.xsd.common.utils.jzvideo.MyJzvdStd;
import com.xz.xsd.common.utils.pulltozoom.PullToZoomListViewSuperEx;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/** Notice and star details, collecting and the collections. */
@RunWith(RobolectricTestRunner.class)
public class DetailTest {

    @Before
    public void setUp() {
        // No handle is kept; the seeded server data decides which notices and stars exist.
        TestServer.start();
    }

    @Test
    public void noticeLineOpensTheNoticeImageAtFullWidth() throws InterruptedException {
        HomeActivity home = openHome();
        App.click(home, R.id.clyout_notice);
        NoticeDetailActivity notice = (NoticeDetailActivity) App.next(home);
        // Joining the screen's loader thread and then idling the main looper applies the loaded
        // image before it is checked.
        notice.thread.join();
        ShadowLooper.idleMainLooper();
        ImageView image = notice.findViewById(R.id.imageview);
        assertEquals(View.VISIBLE, image.getVisibility());
        assertEquals(View.GONE, notice.findViewById(R.id.webview).getVisibility());
        assertNotNull(image.getDrawable());
        // Height is screen width × 1000 / 750 in integer maths, e.g. a 360 px width gives 480 px.
        assertEquals(DeviceUtil.screenWidth(notice) * 1000 / 750, image.getLayoutParams().height);
    }

    @Test
    public void bannerOpensTheNoticeForType0AndTheStarOtherwise() {
        HomeActivity home = openHome();
        // The banner's first child is its ViewPager, whose children are the pages.
        ViewGroup pages = (ViewPager) ((ViewGroup) home.findViewById(R.id.banner)).getChildAt(0);
        pages.getChildAt(0).performClick();
        NoticeDetailActivity notice = (NoticeDetailActivity) App.next(home);
        WebView web = notice.findViewById(R.id.webview);
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals(View.GONE, notice.findViewById(R.id.imageview).getVisibility());
        // A notice shown as web content is loaded with loadDataWithBaseURL, so the HTML is read
        // from the shadow.
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.startsWith("<h3>平台上线公告</h3>"));

        // The second page is not type 0, so it opens a star's detail.
        pages.getChildAt(1).performClick();
        StarDetailActivity detail = (StarDetailActivity) App.next(home);
        assertEquals("林小雨", ((TextView) detail.findViewById(R.id.txt_name)).getText().toString());
    }

    @Test
    public void starDetailShowsServicesPicturesAndTheVideoThroughTheCache() throws InterruptedException {
        HomeActivity home = openHome();
        // Click positions count a leading row that App.rows skips, so position 1 is the first
        // listed star.
        App.clickRow(homeList(home), 1);
        StarDetailActivity detail = (StarDetailActivity) App.next(home);
        // Texts from the whole window, since the services, tags and intro sit in different views.
        List<String> texts = App.texts(detail.findViewById(R.id.txt_name).getRootView());
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("林小雨", "歌手", "演员", "主持", "林小雨，歌手、演员，发行过多张专辑。",
                "生日祝福视频", "￥1999.00", "开业祝福视频", "￥2999.00")));
        detail.thread.join();
        ShadowLooper.idleMainLooper();
        int[] pictures = {R.id.img_detail_0, R.id.img_detail_1, R.id.img_detail_2, R.id.img_detail_3, R.id.img_detail_4, R.id.img_detail_5};
        // Only the first three picture slots are used for this star; the rest stay hidden.
        for (int i = 0; i < 6; i++) {
            ImageView picture = detail.findViewById(pictures[i]);
            assertEquals(i < 3 ? View.VISIBLE : View.GONE, picture.getVisibility());
            if (i < 3) assertNotNull(picture.getDrawable());
        }

        String video = URLConstant.getUrlPrefix() + "/files/star.mp4";
        assertEquals(video, player(detail));
        // Wait up to 10 s of real time for the proxy to finish caching the video.
        long end = System.currentTimeMillis() + 10000;
        while (!VideoApplication.getProxy(detail).isCached(video) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        App.clickRow(homeList(home), 1);
        // Once cached, a reopened detail plays from a file: URL instead of the server.
        assertTrue(player((StarDetailActivity) App.next(home)).startsWith("file:"));
    }

    @Test
    public void collectFromTheDetailReloadsHomeAndTheCollections() {
        HomeActivity home = App.login("13900000002", "abc123");
        // Collections are opened first so the test can check that an already-open list reloads
        // after collecting.
        CollectActivity collections = openCollections(home);
        App.clickRow(homeList(home), 1);
        StarDetailActivity detail = (StarDetailActivity) App.next(home);

        App.click(detail, R.id.img_collect);
        assertEquals("已添加收藏", ShadowToast.getTextOfLatestToast());
        assertEquals(R.mipmap.icon_collect_highlight, icon(detail));
        // The home row's third text is its collect label, and it changes without reopening home.
        assertEquals("- 已收藏", App.rows(homeList(home)).get(0).get(2));
        assertEquals(Arrays.asList(Arrays.asList("林小雨", "歌手", "演员", "主持", "￥1999起", "取消收藏")),
                App.rows(collectList(collections)));

        App.click(detail, R.id.img_collect);
        assertEquals("已取消收藏", ShadowToast.getTextOfLatestToast());
        assertEquals(R.mipmap.icon_collect, icon(detail));
        assertEquals("+ 添加收藏", App.rows(homeList(home)).get(0).get(2));
        // Uncollecting empties the open collections list.
        assertEquals(0, App.rows(collectList(collections)).size());
    }

    @Test
    public void collectionsOpenAndRemoveStars() {
        HomeActivity home = App.login("13900000002", "abc123");
        // Two stars are collected from their detail screens in turn.
        for (int row : new int[]{5, 2}) {
            App.clickRow(homeList(home), row);
            App.click(App.next(home), R.id.img_collect);
        }
        CollectActivity collections = openCollections(home);
        ListView list = collectList(collections);
        assertEquals("陈一鸣", App.rows(list).get(0).get(0));
        assertEquals("王师傅", App.rows(list).get(1).get(0));

        App.clickRow(list, 2);
        assertEquals("王师傅", ((TextView) App.next(collections).findViewById(R.id.txt_name)).getText().toString());
        // Position 1 of the list's adapter is its first star, since position 0 is the leading row;
        // clicking that row's remove text takes it out.
        list.getAdapter().getView(1, null, list).findViewById(R.id.txt_collect).performClick();
        TestServer.await();
        assertEquals(1, App.rows(list).size());
        // Reopening the collections reloads from the server, so only the star that was kept
        // remains.
        List<List<String>> kept = App.rows(collectList(openCollections(home)));
        assertEquals(1, kept.size());
        assertEquals("王师傅", kept.get(0).get(0));
    }

    @Test
    public void loggedOutCollectFromTheDetailChangesNothing() {
        HomeActivity home = openHome();
        App.clickRow(homeList(home), 1);
        StarDetailActivity detail = (StarDetailActivity) App.next(home);
        App.click(detail, R.id.img_collect);
        // Logged out, the icon stays unchanged and no toast is shown at all.
        assertEquals(R.mipmap.icon_collect, icon(detail));
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    /** A registered user saved as the login screens save it (until the shared login helper of the account screens is in). */
    /** Home as HomeShellTest opens it (as the login screens do). */
    private static HomeActivity openHome() {
        // Opening home also starts its fragments and the loads that fill them.
        return (HomeActivity) App.open(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
    }

    /** 我的 → 我的收藏. */
    private static CollectActivity openCollections(HomeActivity home) {
        ((ViewGroup) home.findViewById(R.id.tab_main)).getChildAt(3).performClick();
        // Tapping the collections row on the mine tab starts CollectActivity; afterwards the first
        // tab is selected again so callers continue from the home page.
        App.click(home, R.id.lyout_collect);
        CollectActivity collections = (CollectActivity) App.next(home);
        ((ViewGroup) home.findViewById(R.id.tab_main)).getChildAt(0).performClick();
        return collections;
    }

    private static ListView homeList(HomeActivity home) {
        // The pull-to-zoom wrapper holds the real ListView that rows are read from and clicked.
        return ((PullToZoomListViewSuperEx) home.findViewById(R.id.list)).getPullRootView();
    }

    private static ListView collectList(CollectActivity collections) {
        return ((PullToZoomListViewSuperEx) collections.findViewById(R.id.list)).getPullRootView();
    }

    private static int icon(StarDetailActivity detail) {
        // The resource the collect icon's drawable was created from tells collected from not
        // collected.
        return shadowOf(((ImageView) detail.findViewById(R.id.img_collect)).getDrawable()).getCreatedFromResId();
    }

    private static String player(StarDetailActivity detail) {
        // String.valueOf turns the player's current URL into text, so it can be compared with the
        // expected address.
        return String.valueOf(((MyJzvdStd) detail.findViewById(R.id.jz_video)).jzDataSource.getCurrentUrl());
    }
}
