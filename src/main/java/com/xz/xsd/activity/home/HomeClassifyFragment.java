/*
 * Builds a three-tab pager of ClassifyStarFragment pages created with 0, 1 and 2, binds a sliding
 * tab strip to it, and opens StarSearchActivity from the search icon.
 */
package com.xz.xsd.activity.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.flyco.tablayout.SlidingTabLayout;
import com.xz.xsd.R;
import com.xz.xsd.activity.home.search.StarSearchActivity;
import com.xz.xsd.adapter.HomeClassifyViewPagerAdapter;

public class HomeClassifyFragment extends Fragment {

    private HomeActivity activity;

    private ViewPager viewPager;

    private SlidingTabLayout tabLayout;

    public static HomeClassifyFragment newInstance() {
        return new HomeClassifyFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires a HomeActivity host; another host throws ClassCastException.
        this.activity = (HomeActivity) context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home_classify, container, false);
        initViews(view);

        return view;
    }

    private void initViews(View view) {

        //Fragments
        ClassifyStarFragment starFragment = ClassifyStarFragment.newInstance(0);
        // The arguments 0, 1 and 2 match the page array and the title array below by position, so
        // reordering one means reordering the others.
        ClassifyStarFragment kolFragment = ClassifyStarFragment.newInstance(1);
        ClassifyStarFragment talentFragment = ClassifyStarFragment.newInstance(2);

        viewPager = view.findViewById(R.id.vp_content);
        // The pages are nested in this fragment's child manager, so they live and are restored
        // with it.
        HomeClassifyViewPagerAdapter homeViewPagerAdapter =
            new HomeClassifyViewPagerAdapter(getChildFragmentManager(),
                new Fragment[]{starFragment, kolFragment, talentFragment},
                new String[]{"明星", "网红/KOL", "达人"});
        viewPager.setAdapter(homeViewPagerAdapter);

        tabLayout = view.findViewById(R.id.tablyout_classify);
        // setViewPager reads the pager's adapter, so it must run after setAdapter above.
        tabLayout.setViewPager(viewPager);

        ImageView searchImg = view.findViewById(R.id.img_search);
        searchImg.setOnClickListener(new ClassifyItemOnClickListener());
    }

    private class ClassifyItemOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Only the search icon uses this listener; any other id falls through the switch and
            // does nothing.
            switch (v.getId()) {
                case R.id.img_search:
                    Intent intent = new Intent(activity, StarSearchActivity.class);
                    activity.startActivity(intent);
                break;
            }
        }
    }
}
