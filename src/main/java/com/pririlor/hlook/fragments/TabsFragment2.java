/*
 * Runs a two-page pager that TabsFragment places at its page 2, with HangoutsRequestsFragment at
 * position 0 and HilookRequestsFragment at position 1. It opens the page requested in
 * UserData.secondTabNum, then resets that request, and gives both tabs custom layouts instead of
 * text titles.
 */
package com.pririlor.hlook.fragments;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pririlor.hlook.R;
import com.pririlor.hlook.entities.UserData;

public class TabsFragment2 extends Fragment {
    public TabLayout tabLayout;
    public ViewPager viewPager;
    public static int int_items = 2;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the root's layout_ attributes are not applied against
        // the container.
        View view = inflater.inflate(R.layout.fragment_tabs_fragment2, null);
        tabLayout = view.findViewById(R.id.tabs2);
        viewPager = view.findViewById(R.id.viewpager2);
        viewPager.setAdapter(new MyAdapter(getChildFragmentManager()));
        // One-time starting page request, reset to 0 so the next creation opens position 0.
        viewPager.setCurrentItem(UserData.secondTabNum);
        if(UserData.secondTabNum != 0){
            UserData.secondTabNum = 0;
        }

        tabLayout.setupWithViewPager(viewPager);
        // Custom views must follow setupWithViewPager, which recreates the tabs. Tab 1 gets
        // custom_tab_1 and tab 0 gets custom_tab_2.
        tabLayout.getTabAt(1).setCustomView(R.layout.custom_tab_1);
        tabLayout.getTabAt(0).setCustomView(R.layout.custom_tab_2);
        return view;
    }

    /**
     * Positions outside 0 and 1 get no page, and the static int_items keeps the count at 2.
     */
    class MyAdapter extends FragmentPagerAdapter {

        public MyAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return new HangoutsRequestsFragment();
                case 1:
                    return new HilookRequestsFragment();
            }
            return null;
        }

        @Override
        public int getCount() {
            return int_items;
        }


        @Override
        public CharSequence getPageTitle(int position) {
            // Empty titles leave the tab text blank.
            switch (position) {
                case 0:
                    return "";
                case 1:
                    return "";
            }
            return null;
        }
    }
}
