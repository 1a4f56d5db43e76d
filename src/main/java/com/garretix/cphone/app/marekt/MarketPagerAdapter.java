/*
 * Serves prebuilt MarketPageFragment instances and their titles to a ViewPager by index. pages and
 * titles must have the same length and order, as MarketActivity builds them, because getPageTitle
 * indexes titles with the page position.
 */
package com.garretix.cphone.app.marekt;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

class MarketPagerAdapter extends FragmentPagerAdapter{
    private List<MarketPageFragment> pages;
    private List<String> titles;
    public MarketPagerAdapter(@NonNull FragmentManager fm,@NonNull List<MarketPageFragment>pages,@NonNull List<String>titles) {
        super(fm);
        this.pages = pages;
        this.titles = titles;
    }

    @Override
    public int getCount() {
        return this.pages.size();
    }

    @Override
    public Fragment getItem(int position) {
        // Returns the held instance. FragmentPagerAdapter calls this only when its fragment
        // manager has no fragment for that position yet.
        return this.pages.get(position);
    }
    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
