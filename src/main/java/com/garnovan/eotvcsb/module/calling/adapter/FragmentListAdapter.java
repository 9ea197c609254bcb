/*
 * Pager adapter that serves the fragments of a list passed in by the caller. The page count is the
 * list size, and getItem returns the list's own instances instead of creating new fragments.
 */
package com.garnovan.eotvcsb.module.calling.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class FragmentListAdapter extends FragmentPagerAdapter {

    /**
     * Held by reference, so the caller's later changes to the list show up here.
     */
    private List<Fragment> fragments;


    public FragmentListAdapter(FragmentManager fm, List<Fragment> list) {
        super(fm);
        fragments = list;
    }

    @Override
    public Fragment getItem(int position) {

        return fragments.get(position);
    }

    @Override
    public int getCount() {

        return fragments.size();
    }

}
