/*
 * Runs a two-page pager that TabsFragment places at its page 3, with HangoutsMatchesFragment at
 * position 0 and HilookMatchesFragment at position 1. It opens the page requested in
 * UserData.thirdTabNum and then clears it. Its tab strip and pager are held in static fields, so
 * each onCreateView replaces the views seen through the class.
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

public class TabsFragment3 extends Fragment {
    /**
     * Static, so the fields point at the views of the most recently created instance.
     */
    public static TabLayout tabLayout;
    public static ViewPager viewPager;
    public static int int_items = 2;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tabs_fragment3, null);
        tabLayout = view.findViewById(R.id.tabs3);
        viewPager =  view.findViewById(R.id.viewpager3);
        viewPager.setAdapter(new MyAdapter(getChildFragmentManager()));
        // One-time starting page request, reset to 0 so the next creation opens position 0.
        viewPager.setCurrentItem(UserData.thirdTabNum);
        if(UserData.thirdTabNum != 0){
            UserData.thirdTabNum = 0;
        }

        tabLayout.setupWithViewPager(viewPager);
        // Custom views are set after setupWithViewPager, which recreates the tabs
        tabLayout.getTabAt(1).setCustomView(R.layout.custom_tab_1);
        // Uses the same pairing as TabsFragment2: tab 1 gets custom_tab_1 and tab 0 gets
        // custom_tab_2.
        tabLayout.getTabAt(0).setCustomView(R.layout.custom_tab_2);

        return view;

    }

    /**
     * Maps position 0 to HangoutsMatchesFragment and position 1 to HilookMatchesFragment; any
     * other position gets no page.
     */
    class MyAdapter extends FragmentPagerAdapter {

        public MyAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return new HangoutsMatchesFragment();
                case 1:
                    return new HilookMatchesFragment();
            }
            return null;
        }

        @Override
        public int getCount() {
            // With int_items static at 2, positions 0 and 1 are the only ones requested.
            return int_items;
        }


        @Override
        public CharSequence getPageTitle(int position) {
            // Tab text is empty for both positions.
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
