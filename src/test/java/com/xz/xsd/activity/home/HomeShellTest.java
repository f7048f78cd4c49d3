/*
 * Robolectric tests of the home activity and screen lifecycles. One test taps each of the four
 * tabs and checks that exactly one tab fragment is visible, inside the main container. Another
 * checks that a first back press only shows an exit hint. The last drives screens through pause,
 * stop and destroy with an ActivityController and checks that each one registers with the default
 * EventBus while alive and unregisters on destroy.
 */
package com.xz.xsd.activity.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.xz.xsd.App;
import com.xz.xsd.R;
import com.xz.xsd.TestServer;
import com.xz.xsd.activity.home.mine.CollectActivity;
import com.xz.xsd.activity.home.mine.bestar.BeStarActivity;
import com.xz.xsd.activity.home.mine.bestar.BeStarStep2Activity;
import com.xz.xsd.activity.user.BindingMobileStep1Activity;
import com.xz.xsd.activity.user.BindingMobileStep2Activity;
import com.xz.xsd.activity.user.ForgetStep1Activity;
import com.xz.xsd.activity.user.ForgetStep2Activity;
import com.xz.xsd.activity.user.LoginMobileActivity;
import com.xz.xsd.activity.user.LoginSMSActivity;
import com.xz.xsd.activity.user.RegistActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** The program's start and the home shell with its four tabs. */
@RunWith(RobolectricTestRunner.class)
public class HomeShellTest {

    @Before
    public void setUp() {
        // No handle is kept; the server only has to answer what the home screen and its tabs load.
        TestServer.start();
    }

    @Test
    public void homeShowsFourTabsEachWithItsFragment() {
        HomeActivity home = (HomeActivity) App.open(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
        ViewGroup tabs = home.findViewById(R.id.tab_main);
        // Tab labels in order: home, categories, cart, mine.
        assertEquals(Arrays.asList("首页", "分类", "购物车", "我的"), App.texts(tabs));

        Class<?>[] expected = {HomeMainFragment.class, HomeClassifyFragment.class, HomeCartFragment.class,
                HomeMineFragment.class};
        // All four fragments exist from the start (index 3 is the mine fragment in the lifecycle
        // test), so the check is which one is visible; going from last to first ends by switching
        // back to tab 0 from another tab.
        for (int i = 3; i >= 0; i--) {
            tabs.getChildAt(i).performClick();
            TestServer.await();
            Fragment shown = null;
            for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
                // Only the four tab fragment classes count, and a second visible one fails the
                // assertion.
                if (Arrays.asList(expected).contains(fragment.getClass()) && !fragment.isHidden()) {
                    assertEquals("only one fragment shows", null, shown);
                    shown = fragment;
                }
            }
            assertEquals(expected[i], shown.getClass());
            // The shown fragment's view must sit directly inside the main frame container.
            assertEquals(R.id.fl_main, ((ViewGroup) shown.getView().getParent()).getId());
        }
    }

    @Test
    public void firstBackOnlyShowsTheExitHint() {
        HomeActivity home = (HomeActivity) App.open(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
        // The key handler is called directly with a back key-down event; one press shows the hint
        // toast but must not finish the activity.
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertTrue(!home.isFinishing());
    }

    @Test
    public void closedScreensStopHearingEvents() {
        // A controller rather than an opened activity, so the test can drive the lifecycle to
        // destroy itself.
        ActivityController<? extends Activity> home = App.start(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
        // List slot 3 is the mine fragment, which must be an EventBus subscriber while home is
        // alive.
        Fragment mine = ((HomeActivity) home.get()).getSupportFragmentManager().getFragments().get(3);
        assertTrue(EventBus.getDefault().isRegistered(mine));
        // After destroy both the activity and its mine fragment must be unregistered from
        // EventBus.
        home.pause().stop().destroy();
        assertFalse(EventBus.getDefault().isRegistered(home.get()));
        assertFalse(EventBus.getDefault().isRegistered(mine));

        // Each of these screens must register on creation and unregister on destroy; the class's
        // simple name labels any failing assertion.
        for (Class<?> type : Arrays.asList(CollectActivity.class, BeStarActivity.class, BeStarStep2Activity.class,
                BindingMobileStep1Activity.class, BindingMobileStep2Activity.class, ForgetStep1Activity.class,
                ForgetStep2Activity.class, LoginMobileActivity.class, LoginSMSActivity.class, RegistActivity.class)) {
            ActivityController<? extends Activity> screen = App.start(new Intent(RuntimeEnvironment.getApplication(), type));
            assertTrue(type.getSimpleName(), EventBus.getDefault().isRegistered(screen.get()));
            screen.pause().stop().destroy();
            assertFalse(type.getSimpleName(), EventBus.getDefault().isRegistered(screen.get()));
        }
    }
}
