/*
 * Supplies the pager's pages: getCount returns the page count given to the constructor, and
 * getItem builds a new fragment for positions 0 to 2 and returns null for any other.
 */
package com.prisanex.rainbow;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

public class MainPagerAdapter extends FragmentPagerAdapter {
    int count;

    public MainPagerAdapter(FragmentManager fm, int pages) {
        super(fm);
        count = pages;
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0: return new HomeFragment();
            case 1: return new GalleryFragment();
            case 2: return new AppsFragment();
        }
        return null;
    }
}
