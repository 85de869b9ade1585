// Stand-in for SmartTabLayout's adapter: makes each page's fragment from FragmentPagerItems.
package com.ogaclejapan.smarttablayout.utils.v4;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class FragmentPagerItemAdapter extends FragmentPagerAdapter {

    private final FragmentPagerItems pages;

    public FragmentPagerItemAdapter(FragmentManager fm, FragmentPagerItems pages) {
        super(fm);
        this.pages = pages;
    }

    @Override
    public Fragment getItem(int position) {
        FragmentPagerItems.Item item = pages.get(position);
        return Fragment.instantiate(pages.context, item.className, item.args);
    }

    @Override
    public int getCount() {
        return pages.size();
    }
}
