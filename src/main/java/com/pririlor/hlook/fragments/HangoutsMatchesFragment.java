/*
 * Shows the user's hangouts matches in a paged, pull-to-refresh list backed by Parse Cloud
 * functions. getHangoutsMatches fetches pages from "getMatches" and appends a PUserData row for
 * each result, plus a trailing placeholder row while the server's total exceeds what is loaded.
 * The scroll listener asks for the next page near the end of the list. Adapter callbacks for
 * block, tips and message call further cloud functions and open a chat, a tips dialog or a
 * subscription dialog. The fields count, hasPagination and isLoading are shared by the loader, the
 * scroll listener and the action handlers.
 */
package com.pririlor.hlook.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SwipeRefreshLayout;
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
import com.pririlor.hlook.adapters.HangoutsMatchesAdapter;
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

public class HangoutsMatchesFragment extends Fragment implements
        HangoutsMatchesAdapter.OnBlockClicked, HangoutsMatchesAdapter.OnTipsClicked,
        HangoutsMatchesAdapter.OnMessageClicked {

    /**
     * The adapter's entities list is changed directly throughout this class, so each change is
     * followed by a notify call to keep the RecyclerView in step.
     */
    HangoutsMatchesAdapter adapter;
    SwipeRefreshLayout mSwipeRefreshLayout;
    ProgressBar progressBar;
    /**
     * Refreshed on each scroll event; only the scroll listener reads them.
     */
    private int lastVisibleItem, totalItemCount;
    /**
     * Set when a request starts and cleared when its current reply arrives, so scrolling cannot
     * start a second page load while one is in flight.
     */
    private boolean isLoading;
    boolean visible = false;
    /**
     * How many rows from the end the last visible row may be before the next page is requested.
     */
    private int visibleThreshold = 5;
    public TextView noMatch;
    /**
     * True while the last adapter row is the placeholder added in getHangoutsMatches rather than a
     * real match.
     */
    private boolean hasPagination;
    /**
     * Total matches reported by the server, decremented locally on block and message taps; paging
     * stops once the loaded rows reach it.
     */
    int count = 0;
    /** Numbers the loads, so a reply to a load that a newer one (a refresh) replaced is dropped. */
    private int loads = 0;
    FloatingActionButton clearAllButton;

    public HangoutsMatchesFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_hangouts_matches, container, false);
        initializeViews(view);
        return view;
    }

    private void initializeViews(View view){
        RecyclerView recyclerView = view.findViewById(R.id.rv2);
        recyclerView.addOnScrollListener(onScrollListener);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        noMatch = view.findViewById(R.id.textView324);
        clearAllButton = view.findViewById(R.id.floatingActionButton);
        clearAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDialogBox();
            }
        });
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new HangoutsMatchesAdapter(getActivity(),
                this, this, this);
        recyclerView.setAdapter(adapter);
        mSwipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout2);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getHangoutsMatches(true);
            }
        });
        // Posted so the spinner is turned on after the layout is attached, showing it during the
        // first load started from onViewCreated.
        mSwipeRefreshLayout.post(new Runnable() { @Override public void run() {
            mSwipeRefreshLayout.setRefreshing(true);
        }});
        progressBar = view.findViewById(R.id.progressBar7);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The first load runs here, after initializeViews has created the adapter that
        // getHangoutsMatches fills.
        getHangoutsMatches(true);
    }

    /**
     * With isFirstTime the list is cleared and reloaded from the start; otherwise the next page is
     * appended after the rows already shown.
     */
    private void getHangoutsMatches(final boolean isFirstTime) {
        isLoading = true;
        // Each call takes a new number, and only the reply carrying the latest number is handled,
        // so a refresh makes any older request's reply a no-op.
        final int load = ++loads;
        hideEmptyViews();

        if(isFirstTime) {
            adapter.entities.clear();
            adapter.notifyDataSetChanged();
            hasPagination = false;
        }

        final HashMap<String, Object> params = new HashMap<>();

        if(!isFirstTime)
            params.put("skip", (adapter.getItemCount() - 1));
        params.put("type", "hangouts");

        ParseCloud.callFunctionInBackground("getMatches", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object result, ParseException e) {
                if (load != loads) return;
                isLoading = false;

                if (e == null) {

                    if (!isFirstTime) {
                        try{
                            // The placeholder is removed before new rows are appended so it can be
                            // added again at the new end. A failed read of the last row is ignored
                            // and the append still goes ahead.
                            if(adapter.entities.get(adapter.getItemCount() - 1).isPagination()) {
                                adapter.entities.remove(adapter.getItemCount() - 1);
                                adapter.notifyDataSetChanged();
                                hasPagination = false;
                            }
                        }catch (NullPointerException | ArrayIndexOutOfBoundsException nU){

                        }

                    }

                    HashMap<String, Object> resultMap = (HashMap<String, Object>) result;
                    // The server sends the total across all pages, not the size of this page; the
                    // cast requires an Integer value.
                    count = (int)resultMap.get("count");
                    ArrayList<ParseObject> response = (ArrayList<ParseObject>) resultMap.get("results");

                    for (int i = 0; i < response.size(); i++) {
                        adapter.entities.add(PUtils.initPUserData(response.get(i)));  // add object to array list
                        adapter.notifyItemInserted(adapter.getItemCount() - 1);  // update only the latest
                        adapter.notifyItemRangeChanged(adapter.getItemCount() - 1, 1);  // same as above
                        // Called once per appended row; it only stops the refresh spinner, so
                        // repeating it does no harm.
                        onItemsLoadComplete();  // stop refreshing
                    }
                    // The placeholder is added only when matches remain and at least one is shown;
                    // for example a count of 50 with 20 loaded adds it, making 21 rows.
                    if (count > adapter.getItemCount() && adapter.getItemCount() > 0) {
                        adapter.entities.add(new PUserData(true));  // add object to array list
                        adapter.notifyItemInserted(adapter.getItemCount() - 1);
                        adapter.notifyItemRangeChanged(adapter.getItemCount() - 1, 1);
                        hasPagination = true;  // set the boolean to true
                    }
                    // An empty result shows the empty-state text and hides the clear-all button.
                    if (adapter.getItemCount() == 0) {
                        onItemsLoadComplete();  // stop refreshing
                        showEmptyViews();
                        adapter.notifyDataSetChanged();  // force a refresh
                    }

                } else {
                    onItemsLoadComplete();  // stop refreshing
                    ParseErrors.showError(getActivity(), e);  // show this error
                    // On a failed load, earlier rows stay visible; the empty state appears only if
                    // nothing is listed.
                    if(adapter.getItemCount() == 0) {
                        showEmptyViews();
                    }
                }
            }
        });
    }

    /**
     * Once the list is empty, tells the grandparent fragment, which must be a TabsFragment or the
     * cast fails.
     */
    public void checkMatches(){
        if(adapter.entities.size() == 0){
            ((TabsFragment)getParentFragment().getParentFragment()).checkMatches();
        }
    }

    @Override
    public void OnBlockClicked(PUserData puUser) {
        // The local total drops before the server replies. showEmptyViews only changes anything if
        // the adapter has no rows left.
        count--;
        showEmptyViews();
        if(puUser != null){
            final HashMap<String, Object> params = new HashMap<>();
            params.put("objectId", puUser.getOtherUser().getObjectId());

            ParseCloud.callFunctionInBackground("blockRequest", params,
                    new FunctionCallback<Object>() {
                        @Override
                        public void done(Object o, ParseException e) {
                            // A reply that arrives after the fragment has left its activity is
                            // dropped, since the toasts, dialogs and reloads below need a Context.
                            if (getActivity() == null) return;
                            if (e != null) {
                                // The server kept the match: say why and show the list as it
                                // stands.
                                ParseErrors.showError(getActivity(), e);
                                // Reloading from the first page replaces whatever the list showed
                                // before the failed block.
                                getHangoutsMatches(true);
                            }
                            checkMatches();
                        }
                    });
        }

    }

    @Override
    public void OnTipsClicked(PUserData puUser) {
        if(puUser != null){
            // Subscribers see the tips dialog directly; everyone else gets the subscription dialog
            // with the "tips" action.
            if(isSuperUser()){
                showTips(puUser.getOtherUser());
            }else{
                showSuperFragmentforTips(puUser.getOtherUser());
            }
        }
    }

    @Override
    public void OnMessageClicked(final PUserData puUser) {
        // The local total drops as soon as the tap happens, even when puUser is null.
        count--;
        if(puUser != null){
            final HashMap<String, Object> params = new HashMap<>();
            params.put("isSuper", isSuperUser());
            params.put("type", "hilook");
            // objectId is the match entry's id, while userId is the other person's id.
            params.put("objectId", puUser.getObjectId());
            params.put("userId", puUser.getOtherUser().getObjectId());

            ParseCloud.callFunctionInBackground("createChatRoom", params, new FunctionCallback<Object>() {
                @Override
                public void done(Object object, ParseException e) {
                    if (getActivity() == null) return;
                    if(e==null){
                        // The room created on the server is fetched again by its id so a full
                        // PRoom can be built for ChatActivity.
                        getRoomById(((ParseObject)object).getObjectId());
                    }else{
                        // An error message of exactly "20" is treated as the daily message limit
                        // being reached; any other error gets a generic retry message.
                        if(e.getMessage() != null &&  e.getMessage().equals("20")){
                            Toast.makeText(getActivity(), "You have Consumed your daily " +
                                    "H!LooK messages for today", Toast.LENGTH_LONG).show();
                        }else {
                            Toast.makeText(getActivity(), "Could not create message, " +
                                    "please try again!", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
        }
    }

    private void getRoomById(String objectId){
        final HashMap<String, Object> map = new HashMap<>();
        map.put("objectId", objectId);

        ParseCloud.callFunctionInBackground("getRoomById", map, new FunctionCallback<Object>() {
            @Override
            public void done(Object object, ParseException e) {
                if (getActivity() == null) return;
                if (e == null)
                {
                    PRoom pRoomResponse = PUtils.initPRoom((ParseObject)object);

                    Intent i = new Intent(getActivity(),
                            ChatActivity.class);
                    // ChatActivity receives the room under the "room_entity" key.
                    i.putExtra("room_entity", pRoomResponse);
                    startActivity(i);

                } else {
                    Toast.makeText(getActivity(), "Could not open message, please try again!",
                            Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    private void showTips(PUser puUser) {
        Log.d("reached", "tips: "+puUser.getTips());
        FragmentManager fm = getActivity().getSupportFragmentManager();
        TipsFragment fragment = new TipsFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("pUser", puUser);
        fragment.setArguments(bundle);
        fragment.show(fm, "Dialog Fragment");
    }

    /**
     * Returns true when the inventory holds a monthly or a yearly subscription whose developer
     * payload MainActivity accepts; an IabException yields false. It requires the host activity to
     * be MainActivity.
     */
    public boolean isSuperUser(){

        List<String> additionalSkuList = new ArrayList<>();
        additionalSkuList.add(MainActivity.SKU_INFINITE_GAS_MONTHLY);
        additionalSkuList.add(MainActivity.SKU_INFINITE_GAS_YEARLY);

        try {
            Inventory inventory = ((MainActivity)getActivity()).
                    mHelper.queryInventory(true, additionalSkuList);
            Purchase monthlyPro = inventory.getPurchase(MainActivity.SKU_INFINITE_GAS_MONTHLY);
            Purchase yearlyPro = inventory.getPurchase(MainActivity.SKU_INFINITE_GAS_YEARLY);
            if((monthlyPro != null && ((MainActivity)getActivity()).verifyDeveloperPayload(monthlyPro) || ((yearlyPro != null) && ((MainActivity)getActivity()).verifyDeveloperPayload(yearlyPro)))){
                return true;
            }
            return false;
        } catch (IabException e) {
            e.printStackTrace();
        }

        return false;
    }

    private void hideEmptyViews(){
        // Checks noMatch, which initializeViews sets before clearAllButton, so that a load started
        // before the views exist does not touch them.
        if(noMatch != null) {
            noMatch.setVisibility(View.GONE);
            clearAllButton.setVisibility(View.VISIBLE);
        }
    }

    private void showEmptyViews(){
        // The empty state is shown only when the adapter holds no rows, so callers may call this
        // without checking first.
        if(noMatch != null && adapter.getItemCount() == 0) {
            noMatch.setVisibility(View.VISIBLE);
            clearAllButton.setVisibility(View.GONE);
        }
    }

    // called when we are done fetching data from server, to stop the refresh indicator
    void onItemsLoadComplete() {
        if(mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            LinearLayoutManager linearLayoutManager =
                    (LinearLayoutManager)recyclerView.getLayoutManager();
            totalItemCount = linearLayoutManager.getItemCount();
            lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
            // Fires when no load is running and the last visible row is within visibleThreshold of
            // the end; for example 21 rows with row 16 visible gives 21 <= 21.
            if (!isLoading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                int adapterCount = adapter.getItemCount();
                // The placeholder row is left out of the count compared with the server total, so
                // 20 matches plus the placeholder against a count of 50 requests another page.
                if(hasPagination)
                    adapterCount -= 1;
                if(count > adapterCount)
                    getHangoutsMatches(false);
            }
        }
    };

    public void showSuperFragmentforTips(PUser puUser){
        FragmentManager fm = getActivity().getSupportFragmentManager();
        SuperFragment fragment = new SuperFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("pUser", puUser);
        bundle.putString("action", "tips");
        fragment.setArguments(bundle);
        fragment.show(fm, "Dialog Fragment");
    }

    private void showDialogBox(){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("");
        builder.setMessage(getString(R.string.clear_matches_dialog));
        // The positive button carries the "no" text and only dismisses; the negative button
        // carries "yes" and clears the matches.
        builder.setPositiveButton(getString(R.string.no),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.setNegativeButton(getString(R.string.yes),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        clearAll();
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    /**
     * The local list and totals are cleared before the server is asked, so the list empties at
     * once. Setting count to zero keeps the scroll listener from requesting further pages.
     */
    private void clearAll() {
        adapter.entities.clear();
        totalItemCount = 0;
        count = 0;
        adapter.notifyDataSetChanged();

        final HashMap<String, Object> params = new HashMap<>();
        params.put("type", "hangouts");

        ParseCloud.callFunctionInBackground("clearMatches", params,
                new FunctionCallback<Object>() {
                    @Override
                    public void done(Object o, ParseException e) {
                        if (getActivity() == null) return;
                        if(e==null){
                            // On success the empty state is shown and the parent tabs are told
                            // that no matches remain.
                            showEmptyViews();
                            checkMatches();
                            Toast.makeText(getActivity(),
                                    "Matches Cleared!", Toast.LENGTH_SHORT).show();
                        } else {
                            ParseErrors.showError(getActivity(), e);
                            // If the server did not clear the matches, the list is reloaded from
                            // the first page so it shows what the server still holds.
                            getHangoutsMatches(true);
                        }
                    }
                });
    }
}
