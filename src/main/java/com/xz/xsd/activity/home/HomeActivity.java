/*
 * Hosts the app's four main tabs and reacts to app-wide events around them. onCreate builds the
 * four fragments and matching tab entries, and gives both lists to the tab bar, which switches the
 * fragments in the fl_main container. It then registers with EventBus, runs an update check and
 * adds a push receiver. The fragment list is used by position throughout: the tab listener and the
 * event handlers cast index 0 to the main fragment, 2 to the cart and 3 to the mine fragment. Back
 * presses go through a two-press exit, and onDestroy removes the push receiver and the EventBus
 * registration.
 */
package com.xz.xsd.activity.home;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.jaeger.library.StatusBarUtil;
import com.mob.pushsdk.MobPush;
import com.mob.pushsdk.MobPushCustomMessage;
import com.mob.pushsdk.MobPushNotifyMessage;
import com.mob.pushsdk.MobPushReceiver;
import com.xz.xsd.R;
import com.xz.xsd.activity.base.BaseActivity;
import com.xz.xsd.common.enums.LoadType;
import com.xz.xsd.common.events.LoadDataEvent;
import com.xz.xsd.common.events.LoginTransitionEvent;
import com.xz.xsd.common.events.LogoutEvent;
import com.xz.xsd.common.utils.tablayout.TabEntity;
import com.xz.xsd.common.utils.tablayout.ViewFindUtils;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomeActivity extends BaseActivity {

    private CommonTabLayout tabLayout;
    /**
     * The order must match mTitles and both icon arrays, because tab i shows fragment i and the
     * handlers cast by fixed index.
     */
    private ArrayList<Fragment> fragmentList = new ArrayList<>();
    private ArrayList<CustomTabEntity> tabEntityList = new ArrayList<>();

    /**
     * These three arrays are read in parallel by index and must each hold at least four entries
     * for the loop in onCreate.
     */
    private String[] mTitles = {"首页", "分类", "购物车", "我的"};
    private int[] mIconUnselectIds = {R.mipmap.tab_home,
            R.mipmap.tab_classify, R.mipmap.tab_cart, R.mipmap.tab_mine};
    private int[] mIconSelectIds = {R.mipmap.tab_home_highlight,
            R.mipmap.tab_classify_highlight, R.mipmap.tab_cart_highlight,
            R.mipmap.tab_min_highlight};

    private View decorView;
    /**
     * The time of the last back press that showed the exit hint; 0 means no back press yet.
     */
    private long exitTime = 0;
    private MobPushReceiver receiver = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        fragmentList.add(HomeMainFragment.newInstance());
        fragmentList.add(HomeClassifyFragment.newInstance());
        fragmentList.add(HomeCartFragment.newInstance());
        fragmentList.add(HomeMineFragment.newInstance());

        // The bound of 4 is fixed, so adding a tab means changing this loop as well as the arrays
        // and the fragment list.
        for (int i = 0; i < 4; i++) {
            tabEntityList.add(
                    new TabEntity(mTitles[i], mIconSelectIds[i], mIconUnselectIds[i]));
        }

        decorView = getWindow().getDecorView();
        tabLayout = ViewFindUtils.find(decorView, R.id.tab_main);
        tabLayout.setTabData(tabEntityList, this, R.id.fl_main, fragmentList);
        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                // Tab 0 gets dark status bar mode and every other tab gets light mode, each time a
                // tab is selected.
                if (position == 0) {
                    StatusBarUtil.setDarkMode(HomeActivity.this);
                } else {
                    StatusBarUtil.setLightMode(HomeActivity.this);
                }

                if (position == 2) {//购物车
                    HomeCartFragment fg = (HomeCartFragment)fragmentList.get(2);
                    // Each time the cart tab is selected, its edit status is reset.
                    fg.resetEditStatus();
                }

                if (position == 3) {//我的
                    HomeMineFragment fg = (HomeMineFragment)fragmentList.get(3);
                    // Each time the mine tab is selected, the balance is loaded again.
                    fg.toLoadBalance();
                }
            }

            @Override
            public void onTabReselect(int position) {
            }
        });
        tabLayout.setCurrentTab(0);

        EventBus.getDefault().register(this);
        toCheckUpdate(false);
        addPushReceiver();
    }

    @Override
    protected void setStatusBar() {
        StatusBarUtil.setTranslucentForImageViewInFragment(this, 0, null);
    }

    /**
     * 加载数据
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(LoadDataEvent event) {
        // Only COLLECT_LIST and CART_LIST cause a reload, of the main and the cart fragment
        // respectively; other load types are ignored here.
        if (event.loadType == LoadType.COLLECT_LIST)
            ((HomeMainFragment)fragmentList.get(0)).toLoadData();
        else if (event.loadType == LoadType.CART_LIST)
            ((HomeCartFragment)fragmentList.get(2)).toLoadData();
    }

    /**
     * 登录成功
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventLoginSuccess(LoginTransitionEvent event) {
        ((HomeMainFragment)fragmentList.get(0)).toLoadData();
        ((HomeCartFragment)fragmentList.get(2)).toLoadData();
    }

    /**
     * 登出事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventLogout(LogoutEvent event) {
        ((HomeMainFragment)fragmentList.get(0)).toLoadData();
        ((HomeCartFragment)fragmentList.get(2)).toLoadData();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back never reaches super.onKeyDown and goes to exit() instead; all other keys get the
        // base behaviour.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            exit();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void exit() {
        // The first press always shows the hint, because exitTime starts at 0. With a press at
        // 10000 ms, exitTime becomes 10000. A second press at 11500 gives 1500, which is not above
        // 2000, so the process ends. A press at 12500 instead shows the hint again and restarts
        // the window.
        if ((System.currentTimeMillis() - exitTime) > 2000) {
            Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
            exitTime = System.currentTimeMillis();
        } else {
            System.exit(0);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver is the same instance that addPushReceiver registered, and unregistering
        // matches the register call in onCreate.
        MobPush.removePushReceiver(receiver);
        EventBus.getDefault().unregister(this);
    }

    /**
    *@description: 增加推送监听
    */
    private void addPushReceiver() {
        // The receiver is kept in a field so that onDestroy can remove this same instance.
        receiver = new MobPushReceiver() {
            @Override
            public void onCustomMessageReceive(Context context, MobPushCustomMessage mobPushCustomMessage) {
            }

            @Override
            public void onNotifyMessageReceive(Context context, MobPushNotifyMessage mobPushNotifyMessage) {
            }

            @Override
            public void onNotifyMessageOpenedReceive(Context context, MobPushNotifyMessage mobPushNotifyMessage) {
            }

            @Override
            public void onTagsCallback(Context context, String[] strings, int i, int i1) {
            }

            @Override
            public void onAliasCallback(Context context, String s, int i, int i1) {
            }
        };
        MobPush.addPushReceiver(receiver);
    }
}
