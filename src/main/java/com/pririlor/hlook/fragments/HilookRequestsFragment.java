/*
 * Shows a paged list of "hilook" requests fetched from the Parse cloud function getRequests, and
 * lets the user block, approach, message or see tips for each one. getHilookRequests is the single
 * loader. A refresh clears the adapter and starts over, while the scroll listener asks for the
 * next page, guided by the shared fields count (the server total) and hasPagination (whether the
 * last row is a placeholder). The adapter's click callbacks call other cloud functions, then ask
 * the grandparent TabsFragment to recheck its lists, and most reload from the start on a server
 * error. initializeViews must run before any load, since every path touches adapter.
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
import com.pririlor.hlook.adapters.HilookRequestsAdapter;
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
 * Passed to the adapter for all four click interfaces. It must sit two levels below a
 * TabsFragment, because checkRequests and OnApproachClicked cast
 * getParentFragment().getParentFragment() to that type.
 */
public class HilookRequestsFragment extends Fragment implements HilookRequestsAdapter.OnBlockClicked, HilookRequestsAdapter.OnApproachClicked, HilookRequestsAdapter.OnTipsClicked, HilookRequestsAdapter.OnMessageClicked {
    HilookRequestsAdapter adapter;
    SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Last values read by the scroll listener; clearAll resets totalItemCount to 0.
     */
    private int lastVisibleItem, totalItemCount;
    /**
     * isLoading blocks a second request while one is in flight. hasPagination is true while the
     * adapter's last row is the placeholder added after a partial page, so row counts must
     * subtract it.
     */
    private boolean isLoading, hasPagination;
    /**
     * Number of rows from the end at which the next page is requested.
     */
    private int visibleThreshold = 5;
    ProgressBar progressBar;
    /**
     * Total the server reports in each getRequests reply. The click handlers lower it by one and
     * clearAll sets it to 0, so paging stops once the loaded rows reach it.
     */
    int count = 0;
    /** Numbers the loads, so a reply to a load that a newer one (a refresh) replaced is dropped. */
    private int loads = 0;
    public TextView noMatch;
    FloatingActionButton clearAllButton;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_hilook_requests, container, false);
        initializeViews(view);
        return view;
    }

    private void initializeViews(View view) {
        RecyclerView mRecyclerView = view.findViewById(R.id.rv2);
        // The listener is a field built with the fragment, so it exists here; it reads adapter
        // only once a scroll happens.
        mRecyclerView.addOnScrollListener(onScrollListener);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());

        noMatch = view.findViewById(R.id.textView324);
        clearAllButton = view.findViewById(R.id.floatingActionButton);
        clearAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialogBox();
            }
        });
        mRecyclerView.setLayoutManager(mLayoutManager);

        adapter = new HilookRequestsAdapter(getActivity(),
                this,
                this,
                this,
                this);
        mRecyclerView.setAdapter(adapter);

        mSwipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout2);
        mSwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        getHilookRequests(true);
                    }
                }
        );

        // Posted to the view's queue so the spinner turns on after this layout pass;
        // onItemsLoadComplete turns it off when a reply arrives.
        mSwipeRefreshLayout.post(new Runnable() {
            @Override public void run() {
                mSwipeRefreshLayout.setRefreshing(true);
            } });

        progressBar = view.findViewById(R.id.progressBar7);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView has returned, so adapter and the empty views already exist when
        // the first load touches them.
        getHilookRequests(true);
    }

    boolean visible = false;

    /**
     *  Loads requests; on the first load the list is reset, otherwise the next page is appended.
     */
    private void getHilookRequests(final boolean isFirstTime) {
        // Set before the request so the scroll listener does not start a second one; only the
        // current load's reply clears it.
        isLoading = true;
        final int load = ++loads;
        hideEmptyViews();
        // A refresh drops every row, including any placeholder, so hasPagination is reset along
        // with it.
        if(isFirstTime) {
            adapter.entities.clear();
            adapter.notifyDataSetChanged();
            hasPagination = false;
        }

        HashMap<String, Object> map = new HashMap<>();
        if (!isFirstTime) {
            // The skip leaves out the trailing placeholder: 10 loaded users plus the placeholder
            // make 11 rows, so the server is asked to skip 10.
            map.put("skip", adapter.getItemCount() - 1);
        }
        map.put("type", "hilook");

        ParseCloud.callFunctionInBackground("getRequests", map, new FunctionCallback<Object>() {
            @Override
            public void done(Object result, ParseException e) {
                // A stale reply returns before touching isLoading, which now belongs to the newer
                // load.
                if (load != loads) return;
                isLoading = false;

                if (e == null) {
                    if (!isFirstTime) {
                        // Before appending, the previous page's placeholder is taken off the end
                        // so new rows follow the real ones; the catch lets a null or missing last
                        // row pass.
                        try {
                            if (adapter.entities.get(adapter.getItemCount() - 1).isPagination()) {
                                adapter.entities.remove(adapter.getItemCount() - 1);
                                adapter.notifyDataSetChanged();
                                hasPagination = false;
                            }
                        } catch (NullPointerException | ArrayIndexOutOfBoundsException ignored) {
                        }
                    }

                    // The reply is read as a map with an Integer "count", a "results" list of
                    // request objects, and an "extras" list matched to results by index, each
                    // entry carrying "distance_between".
                    HashMap<String, Object> resultMap = (HashMap<String, Object>) result;

                    count = (Integer) resultMap.get("count");
                    ArrayList<HashMap<String, Object>> extras = (ArrayList<HashMap<String, Object>>) resultMap.get("extras");
                    ArrayList<ParseObject> results = (ArrayList<ParseObject>) resultMap.get("results");

                    for (int i = 0; i < results.size(); i++) {
                        PUserData userData = PUtils.initPUserData(results.get(i));

                        // String.valueOf followed by parseDouble accepts the distance whether the
                        // server sent a number or a string; a missing value becomes "null" and
                        // throws NumberFormatException.
                        userData.setDistanceBetween(Double.parseDouble(String.valueOf(extras.get(i).get("distance_between"))));
                        adapter.entities.add(userData);
                        adapter.notifyItemInserted(adapter.getItemCount() - 1);
                        adapter.notifyItemRangeChanged(adapter.getItemCount() - 1, 1);
                        onItemsLoadComplete();
                    }

                    // A placeholder is added only when the server holds more than is shown and at
                    // least one row is shown. With count 25 and 10 rows, it makes 11 rows and sets
                    // hasPagination.
                    if (count > adapter.getItemCount() && adapter.getItemCount() > 0) {
                        adapter.entities.add(new PUserData(true));
                        adapter.notifyItemInserted(adapter.getItemCount() - 1);
                        adapter.notifyItemRangeChanged(adapter.getItemCount() - 1, 1);
                        hasPagination = true;
                    }
                    // When nothing was loaded, the loop never stopped the spinner, so it is
                    // stopped here and the empty text replaces the clear-all button.
                    if (adapter.getItemCount() == 0) {
                        onItemsLoadComplete();
                        showEmptyViews();
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    // On failure the error is shown and rows already loaded stay. isLoading is
                    // already false, so a later scroll can retry.
                    onItemsLoadComplete();
                    ParseErrors.showError(getActivity(), e);
                    if (adapter.getItemCount() == 0) {
                        showEmptyViews();
                    }
                }
            }
        });
    }

    RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            LinearLayoutManager layoutManager = ((LinearLayoutManager) recyclerView.getLayoutManager());
            totalItemCount = layoutManager.getItemCount();
            lastVisibleItem = layoutManager.findLastVisibleItemPosition();
            // Fetches when the last visible row is within visibleThreshold of the end. With 20
            // rows, last visible index 15 triggers (20 <= 20) and index 14 does not.
            if (!isLoading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                int loaded = adapter.getItemCount();
                // The placeholder does not count as loaded. With 10 users plus the placeholder and
                // count 25, loaded is 10, so the next page is requested.
                if (hasPagination)
                    loaded -= 1;
                if (count > loaded) {
                    getHilookRequests(false);
                }
            }
        }
    };

    @Override
    public void OnBlockClicked(PUserData userData) {
        // The total drops at once, before the call and even when userData is null. showEmptyViews
        // changes nothing until the adapter is empty.
        count--;
        showEmptyViews();
        if (userData != null) {
            HashMap<String, Object> map = new HashMap<>();
            // Block sends the objectId of getUser1(), while approach sends the request's own
            // objectId.
            map.put("objectId", userData.getUser1().getObjectId());
            ParseCloud.callFunctionInBackground("blockRequest", map, new FunctionCallback<Object>() {
                @Override
                public void done(Object result, ParseException e) {
                    // The reply can arrive after the fragment is detached; getActivity() is then
                    // null and the reply is dropped.
                    if (getActivity() == null) return;
                    if (e != null) {
                        // The server kept the request: say why and show the list as it stands.
                        ParseErrors.showError(getActivity(), e);
                        getHilookRequests(true);
                    }
                    checkRequests();
                }
            });
        }
    }

    public void checkRequests() {
        // Reports up only when the list is empty. A parent chain that is not a TabsFragment fails
        // with ClassCastException, and a missing parent fails with NullPointerException.
        if (adapter.entities.size() == 0)
            ((TabsFragment) getParentFragment().getParentFragment()).checkRequests();
    }

    @Override
    public void OnApproachClicked(PUserData userData) {
        count--;
        showEmptyViews();
        if (userData != null) {
                HashMap<String, Object> map = new HashMap<>();
                map.put("objectId", userData.getObjectId());
                ParseCloud.callFunctionInBackground("approachRequest", map, new FunctionCallback<Object>() {
                    @Override
                    public void done(Object result, ParseException e) {
                        if (getActivity() == null) return;
                        if (e != null) {
                            ParseErrors.showError(getActivity(), e);
                            // On failure the whole list is reloaded from the server so the request
                            // shows again.
                            getHilookRequests(true);
                        }
                        // Whether the call failed or not, the parent rechecks both requests and
                        // matches, since an approach can change the matches list.
                        checkRequests();
                        ((TabsFragment) getParentFragment().getParentFragment()).checkMatches();
                    }
                });
        }
    }

    @Override
    public void OnTipsClicked(PUserData userData) {
        if (userData != null) {
            // isSuperUser queries the billing inventory on the calling thread. Subscribers see the
            // tips directly and others get SuperFragment.
            if (isSuperUser()) {
                showTips(userData.getUser1());
            } else {
                showSuperFragmentforTips(userData.getUser1());
            }
        }
    }

    @Override
    public void OnMessageClicked(PUserData userData) {
        // count is lowered even if creating the chat room later fails, and nothing here restores
        // it.
        count--;
        if (userData != null) {
            //get ChatRoom for connection
            HashMap<String, Object> map = new HashMap<>();

            // The server receives the subscriber flag along with the request id and the other
            // user's id.
            map.put("isSuper", isSuperUser());
            map.put("type", "hilook");
            map.put("objectId", userData.getObjectId());
            map.put("userId", userData.getOtherUser().getObjectId());
            ParseCloud.callFunctionInBackground("createChatRoom", map, new FunctionCallback<Object>() {
                @Override
                public void done(Object result, ParseException e) {
                    if (getActivity() == null) return;
                    if (e == null) {
                        // The result is read as a ParseObject room, and only its objectId is used;
                        // getRoomById then fetches the full room before opening the chat.
                        getRoomById(((ParseObject) result).getObjectId());

                    } else {
                        // An error whose message is exactly "20" gets the daily-limit toast. Any
                        // other failure, including one with a null message, gets the generic
                        // toast.
                        if (e.getMessage() != null && e.getMessage().equals("20")) {
                            Toast.makeText(getActivity(), "You have Consumed your daily H!LooK messages for today", Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(getActivity(), "Could not create message, please try again!", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });

        }
    }

    private void getRoomById(String roomId) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("objectId", roomId);
        ParseCloud.callFunctionInBackground("getRoomById", map, new FunctionCallback<Object>() {
            @Override
            public void done(Object result, ParseException e) {
                if (getActivity() == null) return;
                if (e == null) {
                    // The fetched room is turned into a PRoom and handed to ChatActivity under the
                    // "room_entity" extra.
                    PRoom room = PUtils.initPRoom((ParseObject) result);

                    Intent intent = new Intent(getActivity(), ChatActivity.class);
                    intent.putExtra("room_entity", room);
                    startActivity(intent);

                } else {
                    Toast.makeText(getActivity(), "Could not open message, please try again!", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void showTips(PUser user) {
        Log.d("reached", "tips: " + user.getTips());
        // Needs an attached activity, because getActivity() is null otherwise.
        FragmentManager fm = getActivity().getSupportFragmentManager();
        TipsFragment tipsFragment = new TipsFragment();
        Bundle args = new Bundle();
        args.putParcelable("pUser", user);
        tipsFragment.setArguments(args);
        // Shows TipsFragment as a dialog, with the user passed under "pUser".
        tipsFragment.show(fm, "Dialog Fragment");
    }

    /**
     * Returns true only when the monthly or yearly subscription is in the inventory and passes
     * MainActivity.verifyDeveloperPayload. An IabException is printed and gives false. The host
     * must be a MainActivity with its billing helper set.
     */
    public boolean isSuperUser() {
        boolean result = false;
        List<String> mSkus = new ArrayList<>();

        mSkus.add(MainActivity.SKU_INFINITE_GAS_MONTHLY);
        mSkus.add(MainActivity.SKU_INFINITE_GAS_YEARLY);
        try {
            Inventory inventory = ((MainActivity) getActivity()).mHelper.queryInventory(true, mSkus);
            Purchase premiumPurchase = inventory.getPurchase(MainActivity.SKU_INFINITE_GAS_MONTHLY);
            Purchase premiumPurchase1 = inventory.getPurchase(MainActivity.SKU_INFINITE_GAS_YEARLY);
            //check premium, if premium, check for dev payload
            if (((premiumPurchase != null && ((MainActivity) getActivity()).verifyDeveloperPayload(premiumPurchase)))
                    || (premiumPurchase1 != null && ((MainActivity) getActivity()).verifyDeveloperPayload(premiumPurchase1))) {
                return true;
            } else {
                return false;
            }
        } catch (IabException e) {
            e.printStackTrace();
        }
        return result;
    }

    private void hideEmptyViews() {
        // noMatch is null until initializeViews runs, so neither helper does anything before then.
        if (noMatch != null) {
            noMatch.setVisibility(View.GONE);
            clearAllButton.setVisibility(View.VISIBLE);
        }
    }

    private void showEmptyViews() {
        if (noMatch != null) {
            // The empty text appears only when the adapter has no rows; otherwise nothing changes,
            // so callers can call this after any removal.
            if (adapter.getItemCount() == 0) {
                noMatch.setVisibility(View.VISIBLE);
                clearAllButton.setVisibility(View.GONE);
            }
        }
    }
    /**
     * Called once per added row and again on errors or empty replies. Repeat calls keep the
     * spinner off, and the null check covers calls before initializeViews.
     */
    void onItemsLoadComplete() {
        // Stop refresh animation
        if(mSwipeRefreshLayout != null)
            mSwipeRefreshLayout.setRefreshing(false);

    }
    /**
     * Shown instead of tips to users who are not subscribers; it receives the user under "pUser"
     * and the action "tips".
     */
    public void showSuperFragmentforTips(PUser connectedUser) {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        SuperFragment superFragment = new SuperFragment();
        Bundle args = new Bundle();
        args.putParcelable("pUser", connectedUser);
        args.putString("action", "tips");
        superFragment.setArguments(args);
        superFragment.show(fm, "Dialog Fragment");
    }

    private void showDialogBox() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("");
        builder.setMessage(getString(R.string.clear_requests_dialog));

        // The positive button carries the "no" text and only dismisses. The negative button
        // carries "yes" and runs clearAll.
        builder.setPositiveButton(
                getString(R.string.no),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

        builder.setNegativeButton(
                getString(R.string.yes),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        clearAll();
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    private void clearAll() {
        // The list is emptied and count set to zero before the server answers, so paging stops at
        // once. On failure the list is reloaded from the server.
        adapter.entities.clear();
        totalItemCount = 0;
        count = 0;
        adapter.notifyDataSetChanged();
        HashMap<String, Object> map = new HashMap<>();
        map.put("type", "hilook");
        ParseCloud.callFunctionInBackground("clearRequests", map, new FunctionCallback<Object>() {
            @Override
            public void done(Object result, ParseException e) {
                if (getActivity() == null) return;
                if (e == null) {
                    showEmptyViews();
                    // After a successful clear the list is empty, so checkRequests reports up to
                    // the TabsFragment.
                    checkRequests();
                    Toast.makeText(getActivity(), "Requests Cleared!", Toast.LENGTH_SHORT).show();
                } else {
                    ParseErrors.showError(getActivity(), e);
                    getHilookRequests(true);
                }
            }
        });
    }

}
