/*
 * Supplies a ViewPager with its pages and tab titles from two lists that the caller sets; pager
 * position n shows fragments[n] and titles[n].
 */
package com.xk.span.zutuan.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * Pager adapter over a list of fragments, with the tab titles taken from a list of the same order.
 */
public class BaseChildAdapter extends FragmentPagerAdapter {
    private ArrayList<Fragment> fragments = new ArrayList<>();
    private ArrayList<String> titles = new ArrayList<>();

    public BaseChildAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * The list itself is kept, not copied, and the page count follows its size. Changes to the
     * list show only after notifyDataSetChanged.
     */
    public void setFragments(ArrayList<Fragment> fragments) {
        this.fragments = fragments;
    }

    public void setTitles(ArrayList<String> titles) {
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    /**
     * The titles list must be at least as long as the fragments list, or looking up a tab title
     * throws IndexOutOfBoundsException.
     */
    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
