package com.xz.xsd.activity.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.xz.xsd.App;
import com.xz.xsd.R;
import com.xz.xsd.TestServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** The program's start and the home shell with its four tabs. */
@RunWith(RobolectricTestRunner.class)
public class HomeShellTest {

    @Before
    public void setUp() {
        TestServer.start();
    }

    @Test
    public void homeShowsFourTabsEachWithItsFragment() {
        HomeActivity home = (HomeActivity) App.open(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
        ViewGroup tabs = home.findViewById(R.id.tab_main);
        assertEquals(Arrays.asList("首页", "分类", "购物车", "我的"), App.texts(tabs));

        Class<?>[] expected = {HomeMainFragment.class, HomeClassifyFragment.class, HomeCartFragment.class,
                HomeMineFragment.class};
        for (int i = 3; i >= 0; i--) {
            tabs.getChildAt(i).performClick();
            TestServer.await();
            Fragment shown = null;
            for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
                if (Arrays.asList(expected).contains(fragment.getClass()) && !fragment.isHidden()) {
                    assertEquals("only one fragment shows", null, shown);
                    shown = fragment;
                }
            }
            assertEquals(expected[i], shown.getClass());
            assertEquals(R.id.fl_main, ((ViewGroup) shown.getView().getParent()).getId());
        }
    }

    @Test
    public void firstBackOnlyShowsTheExitHint() {
        HomeActivity home = (HomeActivity) App.open(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertTrue(!home.isFinishing());
    }
}
