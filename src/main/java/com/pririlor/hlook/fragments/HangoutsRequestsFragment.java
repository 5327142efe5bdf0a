/*
 * Shows the user's incoming hangouts requests in a paged RecyclerView, fetched from the
 * "getRequests" Parse cloud function. A first load or pull-to-refresh clears the list and starts
 * from the beginning. Scrolling near the end fetches the next page while the server's total, kept
 * in count, is larger than what is shown. A trailing placeholder item marks that more pages exist,
 * and hasPagination tracks whether it is present. Block, hi-back and clear-all update the local
 * list and count first, call the server, and reload everything if the server fails.
 */
package com.pririlor.hlook.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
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
import com.pririlor.hlook.activities.MainActivity;
import com.pririlor.hlook.adapters.HangoutsRequestsAdapter;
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

public class HangoutsRequestsFragment extends Fragment implements
        HangoutsRequestsAdapter.OnBlockClicked,
        HangoutsRequestsAdapter.OnHiBackClicked, HangoutsRequestsAdapter.OnTipsClicked {
    HangoutsRequestsAdapter adapter;
    SwipeRefreshLayout mSwipeRefreshLayout;
    ProgressBar progressBar;
    /**
     * Set when a load starts and cleared when the current load's reply arrives, so the scroll
     * listener does not start a second page while one is in flight.
     */
    private boolean isLoading;
    /**
     * Refreshed from the layout manager on every scroll and compared against visibleThreshold
     * there.
     */
    private int lastVisibleItem, totalItemCount;
    boolean visible = false;
    /**
     * The next page is requested once the last visible position is within this many items of the
     * end; with 20 items, seeing position 15 gives 20 <= 20 and triggers it.
     */
    private int visibleThreshold = 5;
    /**
     * Holds the empty-state text. It stays null until initializeViews runs, which is why the
     * empty-view helpers check it.
     */
    public TextView noMatch;
    FloatingActionButton clearAllButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_hangouts_requests, container, false);
        initializeViews(view);
        return view;
    }

    private void initializeViews(View view) {
        RecyclerView rv = view.findViewById(R.id.rv67);
        rv.addOnScrollListener(onScrollListener);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        noMatch = view.findViewById(R.id.textView125);
        clearAllButton = view.findViewById(R.id.floatingActionButton);
        clearAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialogBox();
            }
        });
        rv.setLayoutManager(llm);
        adapter = new HangoutsRequestsAdapter(getActivity(), this, this, this);
        rv.setAdapter(adapter);
        mSwipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout67);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getHangoutsRequests(true);
            }
        });

        // Posted so it runs after the layout is attached, making the spinner visible for the first
        // load that onViewCreated starts.
        mSwipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                mSwipeRefreshLayout.setRefreshing(true);
            }
        });

        progressBar = view.findViewById(R.id.progressBar67);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The first load, with isFirstTime set so the list starts empty.
        getHangoutsRequests(true);
    }

    /**
     * True while a PUserData(true) placeholder sits at the end of the list; the next-page and
     * scroll code subtract it from the item count.
     */
    private boolean hasPagination = false;
    /**
     * The total number of requests the server reported in its last reply. Block and hi-back
     * decrement it, and clearAll sets it to zero.
     */
    int count = 0;
    /** Numbers the loads, so a reply to a load that a newer one (a refresh) replaced is dropped. */
    private int loads = 0;

    /**
     * With isFirstTime true, clears the list and loads from the start. With false, appends the
     * page that begins after the loaded items.
     */
    private void getHangoutsRequests(final boolean isFirstTime) {

        isLoading = true;
        // The number of this load is captured so its callback can tell whether a newer load has
        // replaced it.
        final int load = ++loads;

        hideEmptyViews();

        if (isFirstTime) {
            adapter.entities.clear();
            adapter.notifyDataSetChanged();
            hasPagination = false;
        }

        final HashMap<String, Object> params = new HashMap<String, Object>();
        // Skip is the item count minus the trailing placeholder. For example, 10 requests plus the
        // placeholder give 11 items, so the skip is 10.
        if (!isFirstTime)
            params.put("skip", adapter.getItemCount() - 1);
        params.put("type", "hangouts");
        ParseCloud.callFunctionInBackground("getRequests", params, new FunctionCallback<Object>() {
            public void done(Object result, ParseException e) {
                // A stale reply is dropped without touching isLoading or the list, because the
                // newer load owns both.
                if (load != loads) return;
                isLoading = false;
                if (e == null) {

                    if (!isFirstTime) {
                        // drop the trailing pagination placeholder before appending the next page
                        try {
                            if (adapter.entities.get(adapter.getItemCount() - 1).isPagination()) {
                                adapter.entities.remove(adapter.getItemCount() - 1);
                                adapter.notifyDataSetChanged();
                                hasPagination = false;
                            }
                        } catch (NullPointerException | ArrayIndexOutOfBoundsException e1) {}
                    }

                    // The reply is a map with a "count" total and a "results" list of ParseObjects
                    // for this page.
                    HashMap<String, Object> resultMap = (HashMap<String, Object>) result;
                    count = (int) resultMap.get("count");
                    ArrayList<ParseObject> resultList = (ArrayList<ParseObject>) resultMap.get("results");
                    // Each result is converted by PUtils.initPUserData, appended, and announced as
                    // a single inserted item. The refresh spinner stops once the first item
                    // arrives.
                    for (int i=0; i<resultList.size(); i++) {
                        adapter.entities.add(PUtils.initPUserData(resultList.get(i)));
                        adapter.notifyItemInserted(adapter.getItemCount() - 1);
                        adapter.notifyItemRangeChanged(adapter.getItemCount() - 1, 1);
                        onItemsLoadComplete();
                    }

                    // The placeholder is added only when the server holds more items than are
                    // shown, and never to an empty list. For example, count 25 with 10 loaded adds
                    // it, making 11 items.
                    if (count > adapter.getItemCount() && adapter.getItemCount() > 0) {
                        adapter.entities.add(new PUserData(true));
                        adapter.notifyItemInserted(adapter.getItemCount() - 1);
                        adapter.notifyItemRangeChanged(adapter.getItemCount() - 1, 1);
                        hasPagination = true;
                    }

                    // An empty result leaves nothing to stop the spinner in the loop above, so it
                    // is stopped here and the empty state is shown.
                    if (adapter.getItemCount() == 0) {
                        onItemsLoadComplete();
                        showEmptyViews();
                        adapter.notifyDataSetChanged();
                    }

                } else {
                    // On failure, the list keeps what it had; the empty state appears only if
                    // nothing is loaded.
                    onItemsLoadComplete();
                    ParseErrors.showError(getActivity(), e);
                    if (adapter.getItemCount() == 0)
                        showEmptyViews();
                }
            }
        });
    }

    @Override
    public void OnBlockClicked(PUserData pUserData) {
        // The count is lowered so paging compares against one fewer request. The empty state
        // appears only if the adapter is already empty at this point.
        count--;
        showEmptyViews();
        if (pUserData == null)
            return;
        HashMap<String, Object> params = new HashMap<>();
        // Blocking sends the objectId of the request's getUser1 user, whereas hi-back sends the
        // request's own objectId.
        params.put("objectId", pUserData.getUser1().getObjectId());
        ParseCloud.callFunctionInBackground("blockRequest", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object o, ParseException e) {
                // The reply is ignored once the fragment has no activity, since every branch below
                // needs one.
                if (getActivity() == null) return;
                if (e != null) {
                    // The server kept the request: say why and show the list as it stands.
                    ParseErrors.showError(getActivity(), e);
                    // A full reload replaces the local list, which had already dropped the item.
                    getHangoutsRequests(true);
                }
                checkRequests();
            }
        });
    }
    
    
    /**
     * This assumes the fragment sits two levels below a TabsFragment; any other nesting fails the
     * cast. It is reached from the block and hi-back callbacks, while the fragment is attached,
     * whether or not they failed.
     */
    public void checkRequests(){
        // The parent is told only when no entries remain.
        if(adapter.entities.size() == 0){
            ((TabsFragment)getParentFragment().getParentFragment()).checkRequests();	
        }
    }
    
    

    @Override
    public void OnHiBackClicked(PUserData pUserData) {
        // The same local bookkeeping as OnBlockClicked.
        count--;
        showEmptyViews();
        if (pUserData == null)
            return;
        HashMap<String, Object> params = new HashMap<>();
        params.put("objectId", pUserData.getObjectId());
        ParseCloud.callFunctionInBackground("hiBackRequest", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object o, ParseException e) {
                if (getActivity() == null) return;
                if (e != null) {
                    ParseErrors.showError(getActivity(), e);
                    getHangoutsRequests(true);
                }
                checkRequests();
                ((TabsFragment) getParentFragment().getParentFragment()).checkMatches();
            }
        });

    }
    
    @Override
    public void OnTipsClicked(PUserData pUserData) {
        if(pUserData == null)
            return;
        // Subscribers see the tips dialog directly; everyone else gets SuperFragment with the
        // "tips" action.
        if (isSuperUser())
            showTips(pUserData.getUser1());
        else
            showSuperFragmentforTips(pUserData.getUser1());
    }
    
    
    private void showTips(PUser pUser) {
    	Log.d("reached", "tips: " + pUser.getTips());
    	FragmentManager fm = getActivity().getSupportFragmentManager();
        TipsFragment fragment = new TipsFragment();
        Bundle args = new Bundle();
        // TipsFragment receives the user as a Parcelable under the "pUser" key.
        args.putParcelable("pUser", pUser);
        fragment.setArguments(args);
        fragment.show(fm, "Dialog Fragment");
    }
    
    /**
     * Returns true when the monthly or yearly subscription has a purchase whose developer payload
     * MainActivity verifies. An IabException yields false. It requires the host activity to be a
     * MainActivity, and it queries the inventory on the calling thread.
     */
    public boolean isSuperUser(){
        List<String> additionalSkuList =  new ArrayList<String>();
        additionalSkuList.add(MainActivity.SKU_INFINITE_GAS_MONTHLY);
        additionalSkuList.add(MainActivity.SKU_INFINITE_GAS_YEARLY);
        try {
            Inventory inventory2 = ((MainActivity)getActivity()).mHelper.queryInventory(true, additionalSkuList);
            Purchase infGasMonthly = inventory2.getPurchase(MainActivity.SKU_INFINITE_GAS_MONTHLY);
            Purchase infGasYearly = inventory2.getPurchase(MainActivity.SKU_INFINITE_GAS_YEARLY);
            if ((infGasMonthly != null && ((MainActivity)getActivity()).verifyDeveloperPayload(infGasMonthly)) || (infGasYearly != null && ((MainActivity)getActivity()).verifyDeveloperPayload(infGasYearly))){
                return true;
            }
        } catch (IabException e) {
            e.printStackTrace();
        }
        return false;
    }
    
    
    

    /**
     * Runs on every scroll and asks for the next page only when no load is running, the end is
     * near, and the server total exceeds the loaded items.
     */
    RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            LinearLayoutManager layoutManager
                    = (LinearLayoutManager) recyclerView.getLayoutManager();
            totalItemCount = layoutManager.getItemCount();
            lastVisibleItem = layoutManager.findLastVisibleItemPosition();
            if(!isLoading && totalItemCount <= lastVisibleItem + visibleThreshold) {
                // The placeholder is not a request, so it is excluded. For example, with 10
                // requests plus the placeholder and count 25, loaded is 10 and the next page is
                // fetched.
                int loaded = adapter.getItemCount();
                if (hasPagination) {
                    loaded--;
                }
                if (count > loaded) {
                    getHangoutsRequests(false);
                }
            }
        }
    };

    
    
    /**
     * The user and the "tips" action travel in the arguments, so SuperFragment can act on them.
     */
    public void showSuperFragmentforTips(PUser pUser){
        FragmentManager fm = getActivity().getSupportFragmentManager();
        SuperFragment fragment = new SuperFragment();
        Bundle args = new Bundle();
        args.putParcelable("pUser", pUser);
        args.putString("action", "tips");
        fragment.setArguments(args);
        fragment.show(fm, "Dialog Fragment");
    }
    
    /**
     * Called at the start of every load, so the clear-all button returns while items are fetched.
     */
    private void hideEmptyViews() {
        if (noMatch != null) {
            noMatch.setVisibility(View.GONE);
            clearAllButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the empty state only when the adapter holds no items at all.
     */
    private void showEmptyViews() {
        if (noMatch != null && adapter.getItemCount() == 0) {
            noMatch.setVisibility(View.VISIBLE);
            clearAllButton.setVisibility(View.GONE);
        }
    }


    /**
     * The "no" label sits on the positive button and only dismisses the dialog; the "yes" label on
     * the negative button runs clearAll.
     */
    private void showDialogBox() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("");
        builder.setMessage(getString(R.string.clear_requests_dialog));
        builder.setPositiveButton(getString(R.string.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                clearAll();
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * The local list and count are reset before the server confirms; if it fails, the list is
     * loaded again. A count of zero stops the scroll listener from paging.
     */
    private void clearAll() {
        adapter.entities.clear();
        // Zeroing count and the cached total keeps the scroll listener from requesting pages of a
        // list the server is clearing.
        totalItemCount = 0;
        count = 0;
        adapter.notifyDataSetChanged();
        HashMap<String, String> params = new HashMap<>();
        // Uses the same "hangouts" type as getRequests, so only this tab's requests are cleared.
        params.put("type", "hangouts");
        ParseCloud.callFunctionInBackground("clearRequests", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object o, ParseException e) {
                if (getActivity() == null) return;
                if (e == null) {
                    // The list is already empty, so this shows the empty state and lets the parent
                    // re-check its requests.
                    showEmptyViews();
                    checkRequests();
                    Toast.makeText(getActivity(), "Requests Cleared!", Toast.LENGTH_SHORT).show();
                } else {
                    ParseErrors.showError(getActivity(), e);
                    getHangoutsRequests(true);
                }
            }
        });
    }

    /**
     * Stops the pull-to-refresh indicator. It is safe to call before the view exists because the
     * layout is checked for null.
     */
    void onItemsLoadComplete () {
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

}
