/*
 * Shows the user's orders as four swipeable pages, one per order state, and each page is an
 * OrderStateListFragment. initViews builds the four fragments and hands them, with their tab
 * titles, to a HomeClassifyViewPagerAdapter. It then binds the sliding tab strip to the pager, so
 * tapping a tab or swiping a page keeps both in step.
 */
package com.xz.xsd.activity.home.mine;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.flyco.tablayout.SlidingTabLayout;
import com.jaeger.library.StatusBarUtil;
import com.xz.xsd.R;
import com.xz.xsd.activity.base.BaseActivity;
import com.xz.xsd.adapter.HomeClassifyViewPagerAdapter;
import com.xz.xsd.common.enums.OrderState;

public class OrderActivity extends BaseActivity{

    private ViewPager viewPager;
    private SlidingTabLayout tabLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order);

        initViews();
    }

    @Override
    protected void setStatusBar() {
        StatusBarUtil.setColor(this, getResources().getColor(R.color.dark));
        StatusBarUtil.setLightMode(this);
        StatusBarUtil.setTransparent(this);
    }

    private void initViews(){

        OrderStateListFragment fragment1 =OrderStateListFragment.newInstance(OrderState.ALL);
        OrderStateListFragment fragment2 =OrderStateListFragment.newInstance(OrderState.PAYING);
        OrderStateListFragment fragment3 =OrderStateListFragment.newInstance(OrderState.PRODUCING);
        OrderStateListFragment fragment4 =OrderStateListFragment.newInstance(OrderState.COMPLETE);

        viewPager = findViewById(R.id.vp_content);
        // The fragment array and the title array are matched by index. Reordering one without the
        // other would put the wrong title on a tab.
        viewPager.setAdapter(new HomeClassifyViewPagerAdapter(this.getSupportFragmentManager(),
                new Fragment[]{fragment1,fragment2,fragment3,fragment4}, new String[]{"全部订单","待支付","制作中","已完成"}));

        tabLayout = findViewById(R.id.tablyout_classify);

        // The tab strip reads its tab count and titles from the pager's adapter, so this call must
        // come after setAdapter.
        tabLayout.setViewPager(viewPager);
    }

}
