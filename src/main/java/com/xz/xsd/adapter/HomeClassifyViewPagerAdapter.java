/*
 * Feeds a ViewPager a fixed array of fragments with one tab title per page, both read by position.
 * The fragment array alone decides the page count, and a null array gives none. The titles must
 * cover every page index that the fragments produce.
 */
package com.xz.xsd.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class HomeClassifyViewPagerAdapter extends FragmentPagerAdapter {
    private Fragment[] fragmentArray;
    private String[] titleArray;

    public HomeClassifyViewPagerAdapter(FragmentManager fm, Fragment[] fragmentArray, String[] titleArray) {
        super(fm);
        this.fragmentArray = fragmentArray;
        this.titleArray = titleArray;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titleArray[position];
    }

    @Override
    public int getCount() {
        return fragmentArray == null ? 0 : fragmentArray.length;
    }

    @Override
    public Fragment getItem(int position) {
        return fragmentArray[position];
    }
}
