/*
 * Hosts a nested tab strip and pager inside a parent TabsFragment, building pages and tab titles
 * through the inner adapter and swapping the parent's tab icon when this fragment's visibility
 * hint changes. onCreateView inflates the layout, stores the tab layout and pager in static fields
 * that every instance shares and overwrites, attaches the adapter, and links tabs to pager after
 * layout. The title at position 2 depends on the user's stored country, or on a reverse geocode of
 * the stored location when that country is empty. The static getCountryName helper does that
 * lookup and falls back to an empty string when it fails.
 */
package com.pririlor.hlook.fragments;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.pririlor.hlook.R;
import com.pririlor.hlook.entities.UserData;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class TabsFragment4 extends Fragment {
    public static TabLayout tabLayout;
    public static ViewPager viewPager;
    /**
     * Page count reported by getCount; with the value 1 only position 0 is paged, so the other
     * getItem and getPageTitle cases are reached only if this is raised to 2 or 3.
     */
    public static int int_items = 1;
    @Override
    public @Nullable View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        /**
         * Inflate the layout and set up Views.
         */
        View view =  inflater.inflate(R.layout.fragment_tabs_fragment4,null);
        tabLayout = view.findViewById(R.id.tabs4);
        viewPager = view.findViewById(R.id.viewpager4);

        /**
         *Set an Adapter for the View Pager
         */
        viewPager.setAdapter(new MyAdapter(getChildFragmentManager()));


        // Link the tabs to the pager once the tab layout has been laid out.
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                tabLayout.setupWithViewPager(viewPager);
            }
        });

        return view;

    }


    class MyAdapter extends FragmentPagerAdapter{

        public MyAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Return fragment with respect to Position .
         */

        @Override
        public Fragment getItem(int position)
        {
            switch (position){
                case 0 : return new TwitterFragment();
                case 1 : return new YouTubeFragment();
                case 2 : return new TodayFragment();
            }
            // Positions past 2 yield null; getCount keeps requested positions below int_items.
            return null;
        }

        @Override
        public int getCount() {

            return int_items;

        }

        /**
         * This method returns the title of the tab according to the position.
         */

        @Override
        public CharSequence getPageTitle(int position) {

            switch (position){
                case 0 :
                    return getString(R.string.twitter2);
                case 1 :
                    return getString(R.string.buzzfeed);
                case 2 :
                    String countryName;
                    // A stored country wins; only an empty one triggers geocoding, which then
                    // needs UserData.location to be set. Example: myCountry is "" and the location
                    // resolves to "Italy", giving the Italy label; any other name, including ""
                    // from a failed lookup, falls to "Today".
                    if (UserData.myCountry.equals("")){
                        countryName = getCountryName(getActivity(),UserData.location.getLatitude(),UserData.location.getLongitude());
                    }else {
                        countryName = UserData.myCountry;
                    }
                    switch (countryName){
                        case "France":
                            return "Linternaute";
                        case "Italy":
                            return "Repubblica";
                        default:return "Today";
                    }

            }
            return null;
        }

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {

        super.setUserVisibleHint(isVisibleToUser);
        // The grandparent fragment must be a TabsFragment with at least six tabs; its tab at index
        // 5 shows trend while this page is visible and trend_2 otherwise.
        TabsFragment tabsFragment = (TabsFragment) getParentFragment().getParentFragment();
        if (isVisibleToUser) {

            getActivity().setTitle(getString(R.string.trends));

            tabsFragment.tabLayout.getTabAt(5).setIcon(R.mipmap.trend);
            // Options-menu participation is turned on only once the page becomes visible, which
            // lets onPrepareOptionsMenu below hide the two items.
            setHasOptionsMenu(true);
        }else {
            tabsFragment.tabLayout.getTabAt(5).setIcon(R.mipmap.trend_2);

        }
    }
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Each item is hidden only if the menu actually contains it, so a menu without these ids
        // is left as is.
        MenuItem matchesItem = menu.findItem(R.id.matches);
        if (matchesItem != null) {
            matchesItem.setVisible(false);
        }

        MenuItem requestsItem = menu.findItem(R.id.requests);
        if (requestsItem != null) {
            requestsItem.setVisible(false);
        }
    }
    /**
     * Get the country name by latitude and longitude
     * @param context
     * @param latitude
     * @param longitude
     * @return the country name, or "" on failure
     */
    public static String getCountryName(Context context, double latitude, double longitude) {
        String myCountry = "";
        try {
            Geocoder geocoder;
            List<Address> addresses;
            // The default locale means country names come back localized, so on a non-English
            // device they may not match the English cases in getPageTitle.
            geocoder = new Geocoder(context, Locale.getDefault());

            addresses = geocoder.getFromLocation(latitude, longitude, 1); // at most 1 result

            if (addresses != null && !addresses.isEmpty()) {

                myCountry = addresses.get(0).getCountryName(); // Only if available else return NULL

            }
        }
        catch (IOException e) {

        }
      catch (NullPointerException ignored){}
        // An IOException from the geocoding service or a NullPointerException leaves the initial
        // empty string, which callers treat as an unknown country.
        return myCountry;
    }

}
