/*
 * Shows one star's orders in three swipeable tabs: all orders, orders being confirmed, and
 * completed orders. initViews builds one BeStarOrderStateListFragment per state, each given the
 * starId read from the Intent. It then binds the tab strip to the pager once the pager's adapter
 * is set. toMyBalance is a click handler that opens the balance screen.
 */
package com.xz.xsd.activity.home.mine.bestar;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.flyco.tablayout.SlidingTabLayout;
import com.jaeger.library.StatusBarUtil;
import com.xz.xsd.R;
import com.xz.xsd.activity.base.BaseActivity;
import com.xz.xsd.adapter.HomeClassifyViewPagerAdapter;
import com.xz.xsd.common.enums.OrderState;

public class BeStarOrderActivity extends BaseActivity {

    //顶部标签
    private SlidingTabLayout tabLayout;
    //内容
    private ViewPager viewPager;

    private Long starId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_be_star_order);

        // Read before initViews because every fragment takes it; 0 when the extra is absent.
        starId = getIntent().getLongExtra("starId",0);
        initViews();
    }

    @Override
    protected void setStatusBar() {
        StatusBarUtil.setColor(this, getResources().getColor(R.color.dark));
        StatusBarUtil.setLightMode(this);
        StatusBarUtil.setTransparent(this);
    }

    //跳转至我的明星余额
    public void toMyBalance(View view){

        startActivity(new Intent(activity, BeStarBalanceActivity.class));
    }

    //初始化界面
    private void initViews() {

        BeStarOrderStateListFragment fragment_0 = BeStarOrderStateListFragment.newInstance(OrderState.ALL,starId);//全部订单
        BeStarOrderStateListFragment fragment_1 = BeStarOrderStateListFragment.newInstance(OrderState.PAYING,starId);//确认中
        BeStarOrderStateListFragment fragment_2 = BeStarOrderStateListFragment.newInstance(OrderState.COMPLETE,starId);//已完成

        //内容
        viewPager = findViewById(R.id.vp_content);
        // Fragments and titles are given as parallel arrays, so the fragment at index 0 goes with
        // the first title, and so on.
        viewPager.setAdapter(new HomeClassifyViewPagerAdapter(getSupportFragmentManager(),
                new Fragment[]{fragment_0,fragment_1,fragment_2},
                new String[]{"全部订单","确认中","已完成"}));

        //顶部标签
        tabLayout = findViewById(R.id.tablyout_classify);
        // Called after the adapter is set, so the tab strip and pager are linked to pages that
        // already exist.
        tabLayout.setViewPager(viewPager);
    }
}
