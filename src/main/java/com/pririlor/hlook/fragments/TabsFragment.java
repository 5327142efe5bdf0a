/*
 * Runs a five-page swipeable screen whose tab strip shows only icons, switching each icon between
 * a selected and an unselected drawable and, for pages 2 to 4, picking a variant by whether a
 * server-side count is above zero. onCreateView wires the pager to the tab strip, opens the page
 * held in UserData.tabNum, and copies five first-launch preferences into flags. The page-change
 * listener then shows a full-screen tutorial image the first time each page is selected. onResume
 * restores the activity title and starts three Parse Cloud calls whose callbacks set the static
 * count booleans and refresh the matching tab icon.
 */
package com.pririlor.hlook.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.pririlor.hlook.R;
import com.pririlor.hlook.entities.UserData;
import com.pririlor.hlook.services.PrefManager2;
import com.pririlor.hlook.views.CustomViewPager;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TabsFragment extends Fragment {
    public TabLayout tabLayout;
    public CustomViewPager viewPager;
    /**
     * Page count returned by getCount; being static, a change affects every instance, and the icon
     * setup after setupWithViewPager expects at least five tabs to exist.
     */
    public static int int_items = 5;
    /**
     * Static state shared by all instances: written by the Parse callbacks in checkRequests,
     * checkMatches and checkMessages, and read by both changeIcon overloads to choose the
     * "_3"/"_4" drawables over the plain/"_2" ones.
     */
    public static boolean thereAreMatches = false;
    public static boolean thereAreRequests = false;
    static boolean thereAreMessages = false;
    LinearLayout tab;
    RelativeLayout tutorialLayout;
    ImageView tutImage;
    private PrefManager2 prefManager;
    /**
     * One flag per page position (flag1 for 0 through flag5 for 4), set from the matching
     * first-launch preference and cleared once that page's tutorial has been shown, so each
     * tutorial appears at most once per instance.
     */
    boolean flag1 = false;
    boolean flag2 = false;
    boolean flag3 = false;
    boolean flag4 = false;
    boolean flag5 = false;
    /**
     * Tutorial images indexed by page position, so ids[2] is the image for page 2.
     */
    int[] ids = {R.drawable.a1, R.drawable.a2, R.drawable.a3, R.drawable.a4, R.drawable.a5};

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tabs, container, false);
        tab = view.findViewById(R.id.tabLayout);
        tutorialLayout = view.findViewById(R.id.tutorialLayout);
        tutImage = view.findViewById(R.id.tutImage);
        tabLayout = view.findViewById(R.id.tabs);
        viewPager = view.findViewById(R.id.viewpager);
        // Pages live in the child fragment manager, so they are attached to this fragment rather
        // than to the activity.
        viewPager.setAdapter(new MyAdapter(getChildFragmentManager()));
        // UserData.tabNum is a one-time request for the starting page and is reset to 0 so a later
        // rebuild opens page 0. The change listener is only added below, so this jump reaches no
        // onPageSelected here and sets neither title nor tutorial.
        viewPager.setCurrentItem(UserData.tabNum);
        if(UserData.tabNum != 0){
            UserData.tabNum = 0;
        }
        // Default state: tab strip shown, tutorial overlay hidden, until a flag below asks for a
        // tutorial.
        tab.setVisibility(View.VISIBLE);
        tutorialLayout.setVisibility(View.GONE);
        prefManager = new PrefManager2(getActivity());
        // Preferences are read once into flags; the listener later tests the flags, not the
        // preferences.
        if (prefManager.isFirstTimeLaunch()) {
            flag1 = true;
        }
        if (prefManager.isFirstTimeLaunch2()) {
            flag2 = true;
        }
        if (prefManager.isFirstTimeLaunch3()) {
            flag3 = true;
        }
        if (prefManager.isFirstTimeLaunch4()) {
            flag4 = true;
        }
        if (prefManager.isFirstTimeLaunch5()) {
            flag5 = true;
        }
        // Tapping the tutorial image only hides the overlay and restores the tab strip; the
        // preference was already cleared when the image was shown.
        tutImage.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tab.setVisibility(View.VISIBLE);
                tutorialLayout.setVisibility(View.GONE);
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Each case passes the selected position plus a list of the other four positions
                // to changeIcon, sets the title, and shows that page's tutorial if its flag is
                // still set. Example: selecting 2 sends [0, 1, 3, 4], so tab 2 gets request or
                // request_3 and tab 3 gets matches_2 or matches_4.
                switch (position){
                    case 0:

                        List<Integer> iconsList = new ArrayList<>();
                        iconsList.add(1);
                        iconsList.add(2);
                        iconsList.add(3);
                        iconsList.add(4);

                        changeIcon(0, iconsList);
                        getActivity().setTitle(getString(R.string.my_hangouts));
                        if(flag1){
                            if(getActivity() != null) {
                                // Picasso loads the drawable resource into the overlay image in
                                // the background.
                                Picasso.get().load(ids[0]).into(tutImage);
                            }
                            tab.setVisibility(View.GONE);
                            tutorialLayout.setVisibility(View.VISIBLE);
                            // The preference is cleared as soon as the tutorial is shown, not when
                            // it is dismissed, so leaving the page without tapping still marks it
                            // as seen.
                            prefManager.setFirstTimeLaunch(false);
                            flag1 = false;
                        }
                        break;
                    case 1:

                        List<Integer> iconsList2 = new ArrayList<>();
                        iconsList2.add(0);
                        iconsList2.add(2);
                        iconsList2.add(3);
                        iconsList2.add(4);

                        changeIcon(1, iconsList2);
                        getActivity().setTitle(getString(R.string.hilook));
                        if(flag2){
                            if(getActivity() != null) {
                                Picasso.get().load(ids[1]).into(tutImage);
                            }
                            tab.setVisibility(View.GONE);
                            tutorialLayout.setVisibility(View.VISIBLE);
                            prefManager.setFirstTimeLaunch2(false);
                            flag2 = false;
                        }
                        break;
                    case 2:

                        List<Integer> iconsList3 = new ArrayList<>();
                        iconsList3.add(0);
                        iconsList3.add(1);
                        iconsList3.add(3);
                        iconsList3.add(4);

                        changeIcon(2, iconsList3);
                        getActivity().setTitle(getString(R.string.requests));
                        // Only this case turns the options menu on, and no case turns it off, so
                        // after page 2 has been selected the fragment keeps reporting a menu.
                        setHasOptionsMenu(true);
                        if(flag3){
                            if(getActivity() != null) {
                                Picasso.get().load(ids[2]).into(tutImage);
                            }
                            tab.setVisibility(View.GONE);
                            tutorialLayout.setVisibility(View.VISIBLE);
                            prefManager.setFirstTimeLaunch3(false);
                            flag3 = false;
                        }
                        break;
                    case 3:
                        List<Integer> iconsList4 = new ArrayList<>();
                        iconsList4.add(0);
                        iconsList4.add(1);
                        iconsList4.add(2);
                        iconsList4.add(4);

                        changeIcon(3, iconsList4);
                        getActivity().setTitle(getString(R.string.matches));
                        if(flag4){
                            if(getActivity() != null) {
                                Picasso.get().load(ids[3]).into(tutImage);
                            }
                            tab.setVisibility(View.GONE);
                            tutorialLayout.setVisibility(View.VISIBLE);
                            prefManager.setFirstTimeLaunch4(false);
                            flag4 = false;
                        }
                        break;
                    case 4:

                        List<Integer> iconsList5 = new ArrayList<>();
                        iconsList5.add(0);
                        iconsList5.add(1);
                        iconsList5.add(2);
                        iconsList5.add(3);

                        changeIcon(4, iconsList5);
                        getActivity().setTitle(getString(R.string.messages));
                        if(flag5){
                            if(getActivity() != null) {
                                Picasso.get().load(ids[4]).into(tutImage);
                            }
                            tab.setVisibility(View.GONE);
                            tutorialLayout.setVisibility(View.VISIBLE);
                            prefManager.setFirstTimeLaunch5(false);
                            flag5 = false;
                        }
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Setup with ViewPager
        tabLayout.setupWithViewPager(viewPager);
        // setupWithViewPager rebuilds the tabs from the adapter, so icons must be set after it.
        // Tab 0 starts with the icon changeIcon uses for a selected page 0, and the others with
        // their plain unselected icons until the onResume callbacks refine tabs 2 to 4.
        tabLayout.getTabAt(0).setIcon(R.mipmap.myhangount);
        tabLayout.getTabAt(1).setIcon(R.mipmap.hilook_2);
        tabLayout.getTabAt(2).setIcon(R.mipmap.request_2);
        tabLayout.getTabAt(3).setIcon(R.mipmap.matches_2);
        tabLayout.getTabAt(4).setIcon(R.mipmap.message_2);
        // Repeats the page 0 tutorial because the initial page never passed through
        // onPageSelected; this runs whichever page UserData.tabNum opened.
        if(flag1){
            if(getActivity() != null) {
                Picasso.get().load(ids[0]).into(tutImage);
            }
            tab.setVisibility(View.GONE);
            tutorialLayout.setVisibility(View.VISIBLE);
            prefManager.setFirstTimeLaunch(false);
            flag1 = false;
        }
        return view;
    }

    /**
     * FragmentPagerAdapter keeps the pages it creates in the child fragment manager, so getItem is
     * only asked for a position whose page does not already exist there.
     */
    class MyAdapter extends FragmentPagerAdapter {

        MyAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return new HangoutsFragment();
                case 1:
                    return new HilookFragment();
                case 2:
                    return new TabsFragment2();
                case 3:
                    return new TabsFragment3();
                case 4:
                    return new MessagesFragment();
                // Reached only if int_items is raised to 6; with the count at 5 positions run from
                // 0 to 4.
                case 5:
                    return new TabsFragment4();
            }
            // Positions not listed get no page.
            return null;
        }

        @Override
        public int getCount() {
            // Count comes from the static int_items.
            return int_items;
        }


        @Override
        public CharSequence getPageTitle(int position) {
            // Every title is empty, so setupWithViewPager gives the tabs no text and the icons set
            // in onCreateView are all the strip shows.
            switch (position) {
                case 0:
                    return "";
                case 1:
                    return "";
                case 2:
                    return "";
                case 3:
                    return "";
                case 4:
                    return "";
                case 5:
                    return "";
            }
            return null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The title is set again here because onPageSelected only runs on page changes. A position
        // of -1, meaning no selected tab, matches no case and leaves the title unchanged.
        switch (tabLayout.getSelectedTabPosition()) {
            case 0:
                getActivity().setTitle(getString(R.string.my_hangouts));
                break;
            case 1:
                getActivity().setTitle(getString(R.string.hilook));
                break;
            case 2:
                getActivity().setTitle(getString(R.string.requests));
                break;
            case 3:
                getActivity().setTitle(getString(R.string.matches));
                break;
            case 4:
                getActivity().setTitle(getString(R.string.messages));
                break;
        }
        // Each of the three background calls is handled in its own callback, and they may finish
        // in any order; each one only touches its own boolean and tab.
        checkRequests();
        checkMatches();
        checkMessages();
    }

    /**
     * Refreshes one badge tab, 2, 3 or 4, choosing the selected or unselected variant from the
     * current tab selection. Example: tab 3 not selected with thereAreMatches true gives
     * matches_4. Other positions are ignored, and a NullPointerException from a missing tab is
     * caught, leaving the icon unchanged.
     */
    private void changeIcon(int tabOfMessage){
        try {
            switch (tabOfMessage) {
                case 2:
                    if (tabLayout.getSelectedTabPosition() == 2) {

                        if (thereAreRequests) {
                            tabLayout.getTabAt(2).setIcon(R.mipmap.request_3);
                        } else
                            tabLayout.getTabAt(2).setIcon(R.mipmap.request);

                    } else {
                        if (thereAreRequests) {
                            tabLayout.getTabAt(2).setIcon(R.mipmap.request_4);
                        } else
                            tabLayout.getTabAt(2).setIcon(R.mipmap.request_2);
                    }
                    break;
                case 3:
                    if (tabLayout.getSelectedTabPosition() == 3) {

                        if (thereAreMatches) {
                            tabLayout.getTabAt(3).setIcon(R.mipmap.matches_3);
                        } else
                            tabLayout.getTabAt(3).setIcon(R.mipmap.matches);

                    } else {
                        if (thereAreMatches) {
                            tabLayout.getTabAt(3).setIcon(R.mipmap.matches_4);
                        } else
                            tabLayout.getTabAt(3).setIcon(R.mipmap.matches_2);
                    }
                    break;
                case 4:
                    if (tabLayout.getSelectedTabPosition() == 4) {

                        if (thereAreMessages) {
                            tabLayout.getTabAt(4).setIcon(R.mipmap.message_3);
                        } else
                            tabLayout.getTabAt(4).setIcon(R.mipmap.message);

                    } else {
                        if (thereAreMessages) {
                            tabLayout.getTabAt(4).setIcon(R.mipmap.message_4);
                        } else
                            tabLayout.getTabAt(4).setIcon(R.mipmap.message_2);
                    }
                    break;
            }
        }catch (NullPointerException ex){}
    }

    /**
     * Paints tabOfMessage with its selected drawable, then each position in icons with its
     * unselected one; tabs 0 and 1 have no count variant. If icons also held tabOfMessage, the
     * loop would overwrite it with the unselected icon.
     */
    private void changeIcon(int tabOfMessage, List<Integer> icons){
        try {
            switch (tabOfMessage) {
                case 0:

                    tabLayout.getTabAt(0).setIcon(R.mipmap.myhangount);
                    break;
                case 1:

                    tabLayout.getTabAt(1).setIcon(R.mipmap.hilook);
                    break;
                case 2:
                    if(thereAreRequests) {
                        tabLayout.getTabAt(2).setIcon(R.mipmap.request_3);
                    }else
                        tabLayout.getTabAt(2).setIcon(R.mipmap.request);

                    break;
                case 3:

                    if(thereAreMatches) {
                        tabLayout.getTabAt(3).setIcon(R.mipmap.matches_3);
                    }else
                        tabLayout.getTabAt(3).setIcon(R.mipmap.matches);

                    break;
                case 4:

                    if(thereAreMessages) {
                        tabLayout.getTabAt(4).setIcon(R.mipmap.message_3);
                    }else
                        tabLayout.getTabAt(4).setIcon(R.mipmap.message);

                    break;
            }

            // Later entries win, so a repeated position ends up with the drawable from its last
            // occurrence; values outside 0 to 4 are skipped.
            for (int i = 0; i < icons.size(); i++) {
                switch (icons.get(i)) {
                    case 0:

                        tabLayout.getTabAt(0).setIcon(R.mipmap.myhangount_2);
                        break;
                    case 1:

                        tabLayout.getTabAt(1).setIcon(R.mipmap.hilook_2);
                        break;
                    case 2:

                        if(thereAreRequests) {
                            tabLayout.getTabAt(2).setIcon(R.mipmap.request_4);
                        }else
                            tabLayout.getTabAt(2).setIcon(R.mipmap.request_2);

                        break;
                    case 3:

                        if(thereAreMatches) {
                            tabLayout.getTabAt(3).setIcon(R.mipmap.matches_4);
                        }else
                            tabLayout.getTabAt(3).setIcon(R.mipmap.matches_2);

                        break;
                    case 4:

                        if(thereAreMessages) {
                            tabLayout.getTabAt(4).setIcon(R.mipmap.message_4);
                        }else
                            tabLayout.getTabAt(4).setIcon(R.mipmap.message_2);

                        break;

                }
            }
        }catch (NullPointerException ex){}

    }
    /**
     * Calls the "getRequestsCount" Cloud Function with no parameters. The callback expects a
     * HashMap holding an Integer under "count", and sets thereAreRequests when it is above zero.
     * On error nothing changes, so the last known value stays.
     */
    public void checkRequests(){
        FunctionCallback<Object> requestsFunction = new FunctionCallback<Object>() {
            public void done(Object success, ParseException e) {

                if(e == null){


                    HashMap results = (HashMap) success; //result is your results from the Cloud Function
                    int count = (int)results.get("count");
                    // Both branches refresh tab 2, so the icon follows the count whether it rose
                    // or fell to zero.
                    if(count > 0){
                        thereAreRequests = true;
                        changeIcon(2);
                    }else{
                        thereAreRequests = false;
                        changeIcon(2);
                    }
                }
            }
        };

        ParseCloud.callFunctionInBackground("getRequestsCount", new HashMap(), requestsFunction);


    }

    /**
     * Same flow as checkRequests, but uses "getMatchesCount", thereAreMatches and tab 3.
     */
    public void checkMatches(){
        FunctionCallback<Object> matchesFunction = new FunctionCallback<Object>() {
            public void done(Object success, ParseException e) {

                if(e == null){


                    HashMap results = (HashMap) success; //result is your results from the Cloud Function
                    int count = (int)results.get("count");
                    // Any count above zero selects the "_3"/"_4" matches drawables; zero or a
                    // negative count selects the plain ones.
                    if(count > 0){
                        thereAreMatches = true;
                        changeIcon(3);
                    }else{
                        thereAreMatches = false;
                        changeIcon(3);
                    }
                }
            }
        };

        ParseCloud.callFunctionInBackground("getMatchesCount", new HashMap(), matchesFunction);


    }

    /**
     * Same flow again, but uses "getRoomsCount", thereAreMessages and tab 4.
     */
    private void checkMessages(){
        FunctionCallback<Object> roomsFunction = new FunctionCallback<Object>() {
            public void done(Object success, ParseException e) {

                if(e == null){


                    HashMap results = (HashMap) success; //result is your results from the Cloud Function
                    int count = (int)results.get("count");
                    // Both branches refresh tab 4 after storing the boolean, so changeIcon reads
                    // the new value.
                    if(count > 0){
                        thereAreMessages = true;
                        changeIcon(4);
                    }else{
                        thereAreMessages = false;
                        changeIcon(4);
                    }
                }
            }
        };

        ParseCloud.callFunctionInBackground("getRoomsCount", new HashMap(), roomsFunction);


    }
}
