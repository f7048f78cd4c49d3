/*
 * Hosts two AgentListFragment pages in a ViewPager with a sliding tab strip: the first lists
 * registered invitees (AgentTradeType.ALL), the second those who have traded
 * (AgentTradeType.TRADE). Both pages get the invite code from the launching intent, which is read
 * before initViews builds the fragments.
 */
package com.xz.xsd.activity.home.mine.agent;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.flyco.tablayout.SlidingTabLayout;
import com.jaeger.library.StatusBarUtil;
import com.xz.xsd.R;
import com.xz.xsd.activity.base.BaseActivity;
import com.xz.xsd.adapter.HomeClassifyViewPagerAdapter;
import com.xz.xsd.common.enums.AgentTradeType;

public class AgentListActivity extends BaseActivity {

    private ViewPager viewPager;
    private SlidingTabLayout tabLayout;

    private String inviteCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agent_list);
        // Must be read before initViews, because each fragment copies the code when it is created.
        inviteCode = getIntent().getStringExtra("inviteCode");
        initViews();
    }

    @Override
    protected void setStatusBar() {
        StatusBarUtil.setColor(this, getResources().getColor(R.color.dark));
        StatusBarUtil.setLightMode(this);
        StatusBarUtil.setTransparent(this);
    }

    private void initViews() {
        // Titles are matched to fragments by index, so the two arrays must keep the same order and
        // length.
        String[] titles = new String[]{"已注册", "已交易"};
        Fragment[] fragments = new Fragment[2];
        fragments[0] = AgentListFragment.newInstance(AgentTradeType.ALL, inviteCode);
        fragments[1] = AgentListFragment.newInstance(AgentTradeType.TRADE, inviteCode);

        viewPager = findViewById(R.id.vp_content);
        viewPager.setAdapter(new HomeClassifyViewPagerAdapter(getSupportFragmentManager(), fragments, titles));
        tabLayout = findViewById(R.id.tablyout_classify);
        // The pager already has its adapter here; the tab strip builds its tabs and titles from
        // that adapter.
        tabLayout.setViewPager(viewPager);
    }

}
