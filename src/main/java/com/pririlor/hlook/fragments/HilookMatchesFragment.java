/*
 * Shows the user's "hilook" matches in a paged RecyclerView, loaded from the Parse cloud function
 * getMatches, with swipe-to-refresh and loading of the next page on scroll. getHilookMatches is
 * the hub: a first load or refresh empties the list, and a later load asks for the next page with
 * a skip offset. A placeholder item stays at the end of the list while the server's count is
 * larger than the number of items shown. The adapter's block, tips and message callbacks call
 * other cloud functions and share the count field with the scroll listener. isSuperUser reads the
 * billing inventory and decides whether tips open directly or through an upsell dialog.
 */
package com.pririlor.hlook.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.pririlor.hlook.R;
import com.pririlor.hlook.activities.ChatActivity;
import com.pririlor.hlook.activities.MainActivity;
import com.pririlor.hlook.adapters.HilookMatchesAdapter;
import com.pririlor.hlook.entities.PRoom;
import com.pririlor.hlook.entities.PUser;
import com.pririlor.hlook.entities.PUserData;
import com.pririlor.hlook.inAppBilling.IabException;
import com.pririlor.hlook.inAppBilling.Inventory;
import com.pririlor.hlook.inAppBilling.Purchase;
import com.pririlor.hlook.utils.PUtils;
import com.pririlor.hlook.utils.ParseErrors;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The same instance is passed to the adapter three times, once for each callback interface it
 * implements.
 */
public class HilookMatchesFragment extends Fragment implements HilookMatchesAdapter.OnBlockClicked, HilookMatchesAdapter.OnTipsClicked, HilookMatchesAdapter.OnMessageClicked{

    /**
     * Its entities list is changed directly from here, and each change is followed by the matching
     * notify call.
     */
    HilookMatchesAdapter adapter;
    boolean visible = false;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the framework attaches the view that onCreateView returns.
        View view = inflater.inflate(R.layout.fragment_hilook_matches , container , false);
        initializeViews(view);
        return view;
    }
    /**
     * Wires the views and creates the adapter; this must run before the first getHilookMatches
     * call, which uses the adapter and the empty-state views.
     */
    private void initializeViews(View v) {
        RecyclerView recyclerView = v.findViewById(R.id.rv2);
        recyclerView.addOnScrollListener(onScrollListener);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        noMatch = v.findViewById(R.id.textView324);
        clearAllButton = v.findViewById(R.id.floatingActionButton);
        clearAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDialogBox();
            }
        });
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new HilookMatchesAdapter(getActivity(), this, this, this);
        recyclerView.setAdapter(adapter);

        mSwipeRefreshLayout = v.findViewById(R.id.swipeRefreshLayout2);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getHilookMatches(true);
            }
        });
        // Posting waits until the layout is attached, so the refresh indicator shows during the
        // first load started in onViewCreated.
        mSwipeRefreshLayout.post(new Runnable() {
                                     @Override
                                     public void run() {
                                         mSwipeRefreshLayout.setRefreshing(true);
                                     }
                                 }
        );

        progressBar = v.findViewById(R.id.progressBar7);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The initial load runs once the views exist, and it clears whatever the adapter holds.
        getHilookMatches(true);
    }

     /**
      * With isFirstTime true the list is reset and the first page is requested; with false the
      * next page is appended after the items already loaded.
      */
     private void getHilookMatches(final boolean isFirstTime) {
        isLoading = true;
        // Takes a ticket for this load; for example, if a refresh raises loads from 1 to 2, the
        // reply to load 1 sees 1 != 2 and is discarded.
        final int load = ++loads;
        hideEmptyViews();
        if(isFirstTime) {
            adapter.entities.clear();
            adapter.notifyDataSetChanged();
            hasPagination = false;
        }

        HashMap<String , Object> params = new HashMap<>();
        if(!isFirstTime) {
            // One is subtracted because the last item is the pagination placeholder: with 20
            // matches plus the placeholder, getItemCount is 21 and skip is 20.
            params.put("skip", adapter.getItemCount() - 1);
        }
        params.put("type", "hilook");

        ParseCloud.callFunctionInBackground("getMatches", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object o, ParseException e) {
                // A stale reply returns before clearing isLoading, because the newer load still
                // owns that flag.
                if (load != loads) return;
                isLoading = false;
                if (e == null) {
                    if (!isFirstTime) {
                        // drop the trailing pagination item before appending the next page
                        try {
                            // The catch also covers an empty list, where there is no last item to
                            // look at.
                            if (adapter.entities.get(adapter.getItemCount() - 1).isPagination()) {
                                adapter.entities.remove(adapter.getItemCount() - 1);
                                adapter.notifyDataSetChanged();
                                hasPagination = false;
                            }
                        } catch (NullPointerException | ArrayIndexOutOfBoundsException exception) {

                        }
                    }

                    // The reply is a map with "count" (the server total), "results" (match
                    // objects) and "extras", which lines up with "results" by index.
                    HashMap<String, Object> result = (HashMap<String, Object>) o;
                    count = (Integer) result.get("count");
                    final ArrayList<HashMap<String, Object>> extras = (ArrayList<HashMap<String, Object>>) result.get("extras");
                    final ArrayList<ParseObject> list = (ArrayList<ParseObject>) result.get("results");
                    for (int i = 0; i < list.size(); i++) {
                        PUserData puserData = PUtils.initPUserData(list.get(i));
                        // Going through String.valueOf lets the distance parse whether it arrives
                        // as an integer or a floating-point value.
                        puserData.setDistanceBetween(Double.parseDouble(String.valueOf(extras.get(i).get("distance_between"))));
                        adapter.entities.add(puserData);
                        adapter.notifyItemInserted(adapter.getItemCount() - 1);
                        adapter.notifyItemRangeChanged(adapter.getItemCount() - 1,1);

                        // Stops the refresh indicator; it runs for each appended item, and again
                        // below if nothing was loaded.
                        onItemsLoadComplete();
                    }

                    // Adds the placeholder only when more matches remain and the list is not
                    // empty; for example, count 45 with 20 shown gives 21 items, the last being
                    // the placeholder.
                    if(count > adapter.getItemCount() && adapter.getItemCount()>0) {
                        adapter.entities.add(new PUserData(true));
                        adapter.notifyItemInserted(adapter.getItemCount() - 1);
                        adapter.notifyItemRangeChanged(adapter.getItemCount() - 1, 1);
                        hasPagination = true;
                    }
                    // An empty result shows the empty-state text and hides the clear-all button.
                    if (adapter.getItemCount() == 0) {
                        onItemsLoadComplete();
                        showEmptyViews();
                        adapter.notifyDataSetChanged();
                    }

                } else {
                    // On failure the spinner stops and the error is shown; the empty state appears
                    // only if nothing is listed.
                    onItemsLoadComplete();
                    ParseErrors.showError(getActivity(), e);
                    if (adapter.getItemCount() == 0) {
                        showEmptyViews();
                    }
                }
            }
        });
    }

    /**
     * True while the last entity is the pagination placeholder; the scroll listener leaves that
     * item out of its count.
     */
    private boolean hasPagination;
    /**
     * Set while a getMatches request is running, so scrolling does not start a second page load.
     */
    private boolean isLoading;
    /**
     * Lets the grandparent TabsFragment react when this list is empty; the cast requires this
     * fragment to sit two levels below a TabsFragment.
     */
    public void checkMatches() {
        if(adapter.entities.size() == 0) {
            ((TabsFragment)getParentFragment().getParentFragment()).checkMatches();
        }
    }
    /**
     * The server total from the last reply, lowered locally on block and message so the scroll
     * listener stops asking for rows that are no longer there.
     */
    int count = 0;
    /** Numbers the loads, so a reply to a load that a newer one (a refresh) replaced is dropped. */
    private int loads = 0;

    /**
     * Decrements count even when userData is null; showEmptyViews only acts once the adapter is
     * empty.
     */
    @Override
    public void OnBlockClicked(PUserData userData) {
        count--;
        showEmptyViews();
        if(userData != null) {
            HashMap<String, Object> params = new HashMap<>();
            params.put("objectId", userData.getOtherUser().getObjectId());
            ParseCloud.callFunctionInBackground("blockRequest", params, new FunctionCallback<Object>() {
                @Override
                public void done(Object o, ParseException e) {
                    if (getActivity() == null) return;
                    if (e != null) {
                        // The server kept the match: say why and show the list as it stands.
                        ParseErrors.showError(getActivity(), e);
                        // A failed block reloads the list from the start, so the list matches what
                        // the server kept.
                        getHilookMatches(true);
                    }
                    // Runs after success and after failure alike.
                    checkMatches();
                }
            });
        }

    }

    /**
     * Subscribers open the tips dialog directly; other users get SuperFragment with action "tips".
     */
    @Override
    public void OnTipsClicked(PUserData userData) {
        if(userData != null) {
            if(isSuperUser()) {
                showTips(userData.getOtherUser());
            }
            else {
                showSuperFragmentforTips(userData.getOtherUser());
            }
        }

    }

    /**
     * Sends the subscription state with the request; on success the returned room's id is passed
     * to getRoomById to open the chat.
     */
    @Override
    public void OnMessageClicked(PUserData userData) {
        count--;
        if(userData != null) {
            HashMap<String, Object> params = new HashMap<>();
            params.put("isSuper", isSuperUser());
            params.put("type", "hilook");
            params.put("objectId", userData.getObjectId());
            params.put("userId", userData.getOtherUser().getObjectId());

            ParseCloud.callFunctionInBackground("createChatRoom", params, new FunctionCallback<Object>() {
                @Override
                public void done(Object o, ParseException e) {
                    if (getActivity() == null) return;
                    if (e == null) {
                        getRoomById(((ParseObject) o).getObjectId());
                    } else {
                        // A failure whose message is exactly "20" gets the daily-limit toast; any
                        // other failure gets the generic retry toast.
                        if(e.getMessage() != null && e.getMessage().equals("20"))
                        {
                            Toast.makeText(getActivity() , "You have Consumed your daily H!LooK messages for today" , Toast.LENGTH_LONG).show();
                        }
                        else
                        {
                            Toast.makeText(getActivity(), "Could not create message, please try again!", Toast.LENGTH_SHORT).show();
                        }

                    }

                }
            });

        }

    }
    /**
     * Fetches the full room and opens ChatActivity, passing it as the "room_entity" extra.
     */
    private void getRoomById(String roomId) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("objectId", roomId);
        ParseCloud.callFunctionInBackground("getRoomById", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object o, ParseException e) {
                if (getActivity() == null) return;
                if (e == null) {
                    PRoom pRoom = PUtils.initPRoom((ParseObject) o);
                    Intent intent = new Intent(getActivity(), ChatActivity.class);
                    intent.putExtra("room_entity", pRoom);
                    startActivity(intent);
                } else {
                    Toast.makeText(getActivity(), "Could not open message, please try again!", Toast.LENGTH_SHORT).show();

                }

            }
        });

    }
    /**
     * The user goes to TipsFragment as the "pUser" parcelable argument.
     */
    private void showTips(PUser user) {
        Log.d("reached", "tips: " + user.getTips());
        FragmentManager fm = getActivity().getSupportFragmentManager();
        TipsFragment tipsDialog = new TipsFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("pUser", user);
        tipsDialog.setArguments(bundle);
        tipsDialog.show(fm, "Dialog Fragment");
    }

    /**
     * Queries the inventory with details for both subscription SKUs and returns true if either
     * purchase exists and its payload verifies; an IabException returns false.
     */
    public boolean isSuperUser() {
        // check whether a verified monthly or yearly subscription exists
        List<String> additionalSkuList = new ArrayList<>();
        additionalSkuList.add(MainActivity.SKU_INFINITE_GAS_MONTHLY);
        additionalSkuList.add(MainActivity.SKU_INFINITE_GAS_YEARLY);
        Inventory inv;
        Purchase monthlyPurchase;
        Purchase yearlyPurchase;
        try {
            inv = ((MainActivity)getActivity()).mHelper.queryInventory(true, additionalSkuList);

            monthlyPurchase = inv.getPurchase(MainActivity.SKU_INFINITE_GAS_MONTHLY);
            yearlyPurchase = inv.getPurchase(MainActivity.SKU_INFINITE_GAS_YEARLY);

            // The nested checks return false only when both the monthly and the yearly purchase
            // are missing or fail verification.
            if (monthlyPurchase == null || !((MainActivity)getActivity()).verifyDeveloperPayload(monthlyPurchase)) {
                if (yearlyPurchase == null || !((MainActivity)getActivity()).verifyDeveloperPayload(yearlyPurchase)) {
                    return false;
                }
            }
        } catch (IabException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Opens the upsell dialog, telling it through the "action" argument that tips were requested.
     */
    public void showSuperFragmentforTips(PUser user) {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        SuperFragment superFragment = new SuperFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("pUser", user);
        bundle.putString("action", "tips");
        superFragment.setArguments(bundle);
        superFragment.show(fm, "Dialog Fragment");
    }
    /**
     * Requests the next page once the last visible row is within visibleThreshold of the end, no
     * load is running, and count exceeds the real items.
     */
    RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            final LinearLayoutManager layoutManager = ((LinearLayoutManager) recyclerView.getLayoutManager());
            totalItemCount = layoutManager.getItemCount();
            lastVisibleItem = layoutManager.findLastVisibleItemPosition();
            // Example: 21 items with row 16 the last visible gives 21 <= 16 + 5, so a load may
            // start.
            if (!isLoading && (totalItemCount <= lastVisibleItem + visibleThreshold)) {
                int loaded = adapter.getItemCount();
                // The placeholder is not a match, so it is left out before comparing with count.
                if(hasPagination)
                    loaded=loaded-1;
                if(count>(loaded))
                    getHilookMatches(false);
            }
        }
    };
    /**
     * How many rows before the end the next page is requested.
     */
    private int visibleThreshold = 5;
    private int lastVisibleItem, totalItemCount;
    public TextView noMatch;
    FloatingActionButton clearAllButton;
    /**
     * Does nothing before initializeViews has set noMatch.
     */
    private void hideEmptyViews() {
        if(noMatch!=null)
        {
            noMatch.setVisibility(View.GONE);
            clearAllButton.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Acts only when the adapter is empty, so callers such as OnBlockClicked can call it after any
     * change.
     */
    private void showEmptyViews() {
        if(noMatch!=null && adapter.getItemCount() ==0)
        {
            noMatch.setVisibility(View.VISIBLE);
            clearAllButton.setVisibility(View.GONE);
        }
    }

    SwipeRefreshLayout mSwipeRefreshLayout;
    ProgressBar progressBar;

    /**
     * The button labelled with the "yes" string is the one that triggers clearAll, even though it
     * is set as the negative button.
     */
    private void showDialogBox() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        // set title
        alertDialogBuilder.setTitle("");
        // set dialog message
        alertDialogBuilder
                .setMessage(getString(R.string.clear_matches_dialog))
                .setPositiveButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // just close the dialog box and do nothing
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // clear all matches, then close the dialog box
                        clearAll();
                        dialog.dismiss();
                    }
                });

        // create alert dialog and show it
        alertDialogBuilder.create().show();
    }

    /**
     * Empties the local list and count first, then asks the server; on failure the list is
     * reloaded from the server.
     */
    private void clearAll() {
        adapter.entities.clear();
        totalItemCount = 0;
        count = 0;
        adapter.notifyDataSetChanged();
        HashMap<String, Object> params = new HashMap<>();
        params.put("type", "hilook");
        ParseCloud.callFunctionInBackground("clearMatches", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object o, ParseException e) {
                if (getActivity() == null) return;
                if (e == null) {
                    showEmptyViews();
                    checkMatches();
                    Toast.makeText(getActivity(), "Matches Cleared!", Toast.LENGTH_SHORT).show();
                } else {
                    ParseErrors.showError(getActivity(), e);
                    getHilookMatches(true);
                }
            }
        });
    }

    /**
     * The null check covers calls made before the refresh layout has been found.
     */
    void onItemsLoadComplete() {
        if(mSwipeRefreshLayout != null)
            mSwipeRefreshLayout.setRefreshing(false);
    }

}
