/*
 * Shows a scrolling list of users fetched from the "getHilooks" cloud function, page by page, with
 * swipe-to-refresh and a placeholder row at the end while more users remain. getHilooks either
 * restarts the list or appends a page, and the scroll listener asks for the next page as the end
 * comes near. The adapter reports hilook, block and tips taps back here. Hilook and block send a
 * request and record the last action in static fields. The undo button reverts that action through
 * a second cloud call, but only for subscribers. Subscription is checked against the in-app
 * billing inventory, and a finished purchase in the dialog also runs the undo.
 */
package com.pririlor.hlook.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pririlor.hlook.R;
import com.pririlor.hlook.activities.MainActivity;
import com.pririlor.hlook.adapters.HilookAdapter;
import com.pririlor.hlook.entities.PUser;
import com.pririlor.hlook.entities.Person;
import com.pririlor.hlook.inAppBilling.IabException;
import com.pririlor.hlook.inAppBilling.IabHelper;
import com.pririlor.hlook.inAppBilling.IabResult;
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

public class HilookFragment extends Fragment implements HilookAdapter.OnBlockClicked, HilookAdapter.OnHilookClicked, HilookAdapter.OnTipsClicked {
    public HilookAdapter adapter;
    public RelativeLayout relativeLayout;
    /**
     * Static, so every instance shares it: "hilook" or "block" after a tap, or "" when there is
     * nothing to undo; both fields are reset to "" after a successful undo.
     */
    public static String lastAction = "";
    public static String lastActionId = "";
    /**
     * Display size in pixels, rewritten by initializeViews each time the view is inflated.
     */
    public static int width;
    public static int height;
    /**
     * Server-reported total of users for this list. Hilook and block lower it, a successful undo
     * raises it, and it is compared with the loaded rows to decide whether another page exists.
     */
    int count = 0;
    /**
     * Written by setUserVisibleHint, cleared by startProgressBar and set again by doUndo.
     */
    boolean visible = true;
    RecyclerView rv;
    ProgressBar progressBar;
    Person p;
    TextView tv;
    private int lastVisibleItem;
    private int totalItemCount;
    /**
     * True from the start of a getHilooks call until its current reply arrives; while set, the
     * scroll listener starts no further page.
     */
    private boolean isLoading;
    /** Numbers the loads, so a reply to a load that a newer one (a refresh) replaced is dropped. */
    private int loads = 0;
    /**
     * True while the last adapter row is the placeholder PUser(true), so row counts must subtract
     * one to get loaded users.
     */
    private boolean hasPagination;
    /**
     * Rows from the end at which the next page is requested: with 20 rows and row 15 the last
     * visible, 20 <= 15 + 5, so a load starts.
     */
    private int visibleThreshold = 5;
    FloatingActionButton fab;

    SwipeRefreshLayout mSwipeRefreshLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_home, container, false);
        initializeViews(v);
        return v;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        visible = isVisibleToUser;
        if (isVisibleToUser) {
            setHasOptionsMenu(true);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.matches);
        if (item != null) {
            item.setVisible(false);
        }
        item = menu.findItem(R.id.requests);
        if (item != null) {
            item.setVisible(false);
        }
    }

    private void initializeViews(View v) {
        // Reads the window's current display metrics into the static width and height.
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        height = metrics.heightPixels;
        width = metrics.widthPixels;
        rv = v.findViewById(R.id.rv);
        relativeLayout = v.findViewById(R.id.noUsersLayout);
        progressBar = v.findViewById(R.id.progressBar5);
        mSwipeRefreshLayout = v.findViewById(R.id.swipeRefreshLayout);
        rv.setLayoutManager(new LinearLayoutManager(getActivity()));
        rv.setHasFixedSize(true);
        rv.addOnScrollListener(onScrollListener);
        p = new Person();
        p.initializeData();
        // This fragment is passed three times because it implements all three adapter callback
        // interfaces: block, hilook and tips.
        adapter = new HilookAdapter(getActivity(), this, this, this);
        rv.setAdapter(adapter);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getHilooks(true);
            }
        });
        // Posted rather than called directly so the spinner shows once the layout is attached,
        // covering the first load that onViewCreated starts.
        mSwipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                mSwipeRefreshLayout.setRefreshing(true);
            }
        });
        tv = v.findViewById(R.id.textView35);
        // Assumes the parent fragment is a TabsFragment; the tap switches its pager to the first
        // page and throws ClassCastException under any other parent.
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((TabsFragment) getParentFragment()).viewPager.setCurrentItem(0);
            }
        });
        fab = v.findViewById(R.id.undo);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                undoButtonPressed();
            }
        });
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The first load runs here, after initializeViews has created the adapter that getHilooks
        // fills.
        getHilooks(true);
    }

    /**
     * Get hilooks for the user
     *
     * @param isFirstTime true, if the hilooks are being received for the first time
     *                    false, for paging request
     */
    private void getHilooks(final boolean isFirstTime) {
        // Bumping loads makes any reply from an earlier call fail the load != loads check. A
        // refresh during paging therefore discards the older page instead of appending it to the
        // new list.
        isLoading = true;
        final int load = ++loads;
        hideEmptyViews();
        // A first or refreshed load starts from an empty list, so any placeholder row goes with
        // it.
        if (isFirstTime) {
            adapter.entities.clear();
            adapter.notifyDataSetChanged();
            hasPagination = false;
        }
        HashMap<String, Object> params = new HashMap<>();
        // skip is the row count minus one, which leaves out the placeholder row: 10 users plus the
        // placeholder make 11 rows, giving skip 10.
        if (!isFirstTime)
            params.put("skip", adapter.getItemCount() - 1);
        ParseCloud.callFunctionInBackground("getHilooks", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object object, ParseException e) {
                // Stale reply: isLoading stays true because the newer call set it and will clear
                // it itself.
                if (load != loads) return;
                isLoading = false;
                if (e == null) {
                    // Before a page is appended, the old placeholder row is removed if it is last,
                    // so new users follow the existing ones directly.
                    if (!isFirstTime) {
                        try {
                            if (adapter.entities.get(adapter.getItemCount() - 1).isPagination()) {
                                adapter.entities.remove(adapter.getItemCount() - 1);
                                adapter.notifyDataSetChanged();
                                hasPagination = false;
                            }
                        } catch (NullPointerException | ArrayIndexOutOfBoundsException ex) {
                            //ignored
                        }
                    }
                    // The reply is cast as a map with an Integer "count", a "results" list of
                    // ParseObject and an "extras" list of maps. Extras is read by the same index
                    // as results, so it must be at least as long. Any other shape throws
                    // ClassCastException here.
                    HashMap<String, Object> map = (HashMap) object;
                    count = (Integer) map.get("count");
                    ArrayList<HashMap<String, Object>> extras = (ArrayList<HashMap<String, Object>>) map.get("extras");
                    ArrayList<ParseObject> objects = (ArrayList<ParseObject>) map.get("results");
                    for (int i = 0; i < objects.size(); i++) {
                        PUser pUser = PUtils.initPUser(objects.get(i));
                        // Going through String.valueOf lets the distance arrive as any numeric
                        // type whose text form parses as a double.
                        pUser.setDistanceBetween(Double.parseDouble(String.valueOf(extras.get(i).get("distance_between"))));
                        adapter.entities.add(pUser);
                        adapter.notifyItemInserted(adapter.getItemCount() - 1);
                        adapter.notifyItemRangeChanged(adapter.getItemCount() - 1, 1);
                        // Called once per appended user; only the first call matters, because it
                        // stops the refresh spinner.
                        onItemsLoadComplete();
                    }
                    // A placeholder row is added only when rows exist and the total is larger:
                    // count 25 with 20 users loaded gives a 21st row.
                    if (count > adapter.getItemCount() && adapter.getItemCount() > 0) {
                        adapter.entities.add(new PUser(true));
                        adapter.notifyItemInserted(adapter.getItemCount() - 1);
                        adapter.notifyItemRangeChanged(adapter.getItemCount() - 1, 1);
                        hasPagination = true;
                    }
                    // An empty reply on a first load leaves no rows, so the spinner is stopped
                    // here and the empty layout is shown.
                    if (adapter.getItemCount() == 0) {
                        onItemsLoadComplete();
                        showEmptyViews();
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    // On failure the spinner stops and the error is shown. The empty layout
                    // appears only if no rows were loaded before.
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
     * Paging trigger. loaded subtracts the placeholder, so with count 25 and 20 users plus the
     * placeholder, loaded is 20 and the next page is fetched.
     */
    RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            totalItemCount = layoutManager.getItemCount();
            lastVisibleItem = layoutManager.findLastVisibleItemPosition();
            if (!isLoading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                int loaded = adapter.getItemCount();
                if (hasPagination)
                    loaded--;
                if (count > loaded) {
                    getHilooks(false);
                }
            }
        }
    };


    /**
     * Interface callback from Adapter to indicate that user has hilooked
     * the desired person
     */
    @Override
    public void OnHilookClicked(PUser p) {
        // Records the hilook as the undoable action and lowers count. The empty layout is shown
        // only if the adapter now has no rows. The request is sent without a callback, so its
        // failure is not reported here.
        lastAction = "hilook";
        lastActionId = p.getObjectId();
        count--;
        showEmptyViews();
        if (p != null) {
            HashMap<String, String> params = new HashMap<>();
            params.put("objectId", p.getObjectId());
            ParseCloud.callFunctionInBackground("hilookRequest", params);
        }
    }

    /**
     * Interface callback from Adapter to indicate that user has rejected
     * the desired person
     */
    @Override
    public void OnBlockClicked(PUser p) {
        // Same flow as a hilook, recorded as "block" and sent to "blockRequest", again without a
        // callback.
        lastAction = "block";
        lastActionId = p.getObjectId();
        count--;
        showEmptyViews();
        if (p != null) {
            HashMap<String, String> params = new HashMap<>();
            params.put("objectId", p.getObjectId());
            ParseCloud.callFunctionInBackground("blockRequest", params);
        }
    }

    /**
     * Interface callback from Adapter to indicate that user has asked
     * for tips. Now we need to do is check if user has purchased a monthly/yearly
     * subscription. If he has, directly show Dialog with tips otherwise send
     * him off to SuperFragment to ask for purchase.
     *
     * @param p the user whose tips are needed.
     */
    @Override
    public void OnTipsClicked(PUser p) {

        // isSuperUser queries the billing inventory before it returns. Subscribers see the tips
        // dialog directly; everyone else gets the purchase dialog.
        if (p != null) {
            if (isSuperUser())
                showTips(p);
            else
                showSuperFragmentforTips(p);
        }
    }

    /**
     * Hands the user to TipsFragment as the "pUser" parcelable and shows it as a dialog.
     */
    private void showTips(PUser p) {
        Log.d("reached", "tips: " + p.getTips());
        FragmentManager manager = getActivity().getSupportFragmentManager();
        TipsFragment tipsFragment = new TipsFragment();
        Bundle b = new Bundle();
        b.putParcelable("pUser", p);
        tipsFragment.setArguments(b);
        tipsFragment.show(manager, "Dialog Fragment");
    }

    /**
     * Only ever shows the empty layout, and only when the adapter has no rows. The null check
     * covers calls before initializeViews has run.
     */
    private void showEmptyViews() {
        if (relativeLayout != null) {
            if (adapter.getItemCount() == 0)
                relativeLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hidden unconditionally; callers hide it before a load or after a restored row is inserted.
     */
    private void hideEmptyViews() {
        if (relativeLayout != null) {
            relativeLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The tips version of the purchase dialog gets no purchase listener, so buying from it does
     * not open the tips afterwards.
     */
    public void showSuperFragmentforTips(PUser p) {
        FragmentManager manager = getActivity().getSupportFragmentManager();
        SuperFragment superFragment = new SuperFragment();
        Bundle b = new Bundle();
        b.putParcelable("pUser", p);
        b.putString("action", "tips");
        superFragment.setArguments(b);
        superFragment.show(manager, "Dialog Fragment");
    }

    /**
     * The undo target's object id is stored under the "username" key. mPurchaseFinishedListener is
     * attached so that a subscription bought in this dialog runs the pending undo.
     */
    public void showSuperFragmentforUndo(String objectId) {
        FragmentManager manager = getActivity().getSupportFragmentManager();
        SuperFragment superFragment = new SuperFragment();
        Bundle b = new Bundle();
        b.putString("username", objectId);
        b.putString("action", "undo");
        superFragment.setArguments(b);
        superFragment.setPurchaseFinishedListener(mPurchaseFinishedListener);
        superFragment.show(manager, "Dialog Fragment");
    }

    /**
     * Start the progress bar and mark the fragment as not visible
     */
    public void startProgressBar() {
        // Also clears visible, but only when the progress bar exists.
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
            visible = false;
        }
    }

    /**
     * Stop the progress bar
     */
    public void stopProgressBar() {
        // Hides the bar only if it is currently visible.
        if (progressBar != null) {
            if (progressBar.getVisibility() == View.VISIBLE)
                progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Runs doUndo only after the activity's billing helper still exists, the purchase succeeded
     * and its developer payload verifies. The SKU must also be the monthly or yearly subscription,
     * and the activity's subscription flag is set before the undo.
     */
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener
            = new IabHelper.OnIabPurchaseFinishedListener() {
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            // Have we been disposed of in the meantime? If so, quit.
            if (((MainActivity) getActivity()).mHelper == null) return;

            if (result.isFailure()) {
                return;
            }
            if (!((MainActivity) getActivity()).verifyDeveloperPayload(purchase)) {
                return;
            }

            Log.d("tag", "Purchase successful.");

            if (purchase.getSku().equals(MainActivity.SKU_INFINITE_GAS_MONTHLY) || purchase.getSku().equals(MainActivity.SKU_INFINITE_GAS_YEARLY)) {
                // bought the subscription, so the pending undo can run
                Log.d("tag", "Infinite gas subscription purchased.");
                ((MainActivity) getActivity()).mSubscribedToInfiniteGas = true;
                doUndo();
            }
        }
    };


    /**
     * Undo button was pressed!
     * This button can undo only the last action,
     * either Hilook or Block. Non-subscribers are sent to SuperFragment.
     */
    private void undoButtonPressed() {
        // An empty lastAction means no tap since start or the last undo succeeded, so only a toast
        // is shown.
        if (lastAction.equals("")) {
            Toast.makeText(getActivity(), getString(R.string.no_undo), Toast.LENGTH_SHORT).show();
        } else {
            if (isSuperUser()) {
                doUndo();
            } else {
                showSuperFragmentforUndo(lastActionId);
            }
        }
    }

    /**
     * Queries the inventory with both subscription SKUs. The user counts as subscribed if either
     * purchase exists and its developer payload verifies. An IabException is printed and the
     * method returns false.
     */
    public boolean isSuperUser() {
        List<String> additionalSkuList = new ArrayList<String>();
        additionalSkuList.add(MainActivity.SKU_INFINITE_GAS_MONTHLY);
        additionalSkuList.add(MainActivity.SKU_INFINITE_GAS_YEARLY);
        boolean b = false;
        try {
            Inventory inv = ((MainActivity) getActivity()).mHelper.queryInventory(true, additionalSkuList);
            Purchase gasPurchaseMonthly = inv.getPurchase(MainActivity.SKU_INFINITE_GAS_MONTHLY);
            Purchase gasPurchaseYearly = inv.getPurchase(MainActivity.SKU_INFINITE_GAS_YEARLY);
            if (gasPurchaseMonthly != null && ((MainActivity) getActivity()).verifyDeveloperPayload(gasPurchaseMonthly))
                b = true;
            else if (gasPurchaseYearly != null && ((MainActivity) getActivity()).verifyDeveloperPayload(gasPurchaseYearly))
                b = true;
        } catch (IabException e) {
            e.printStackTrace();
        }
        return b;
    }

    private void doUndo() {
        // Any lastAction other than "hilook" or "block" leads to no request.
        visible = true;
        if (lastAction.equals("hilook")) {
            //UnHilook here
            unHilook();
        } else if (lastAction.equals("block")) {
            //Unblock here
            unNo();
        }
    }

    /**
     * Asks "unBlockRequest" to reverse the block of lastActionId, showing the progress bar while
     * it runs.
     */
    private void unNo() {
        startProgressBar();
        HashMap<String, String> params = new HashMap<>();
        params.put("objectId", lastActionId);
        ParseCloud.callFunctionInBackground("unBlockRequest", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object object, ParseException e) {
                // A reply can arrive after the fragment is detached; getActivity() is then null
                // and the reply is dropped.
                if (getActivity() == null) return;
                if (e == null) {
                    Toast.makeText(getActivity(), getString(R.string.undo_block), Toast.LENGTH_SHORT).show();
                    // The returned object is turned into the restored user through getUser2. It is
                    // put back into the list only if it has an image URL; either way the undo
                    // state is cleared.
                    PUser p = PUtils.initPUserData((ParseObject) object).getUser2();
                    if (p.getImageUrl() != null) {
                        // The restored user is inserted at the last visible row so it appears on
                        // screen. NO_POSITION means no row is laid out, so it goes to the top.
                        int pos = ((LinearLayoutManager) rv.getLayoutManager()).findLastVisibleItemPosition();
                        if (pos == RecyclerView.NO_POSITION)
                            pos = 0;
                        // Mirrors the count-- from the tap, so paging sees one more user than
                        // before.
                        count++;
                        adapter.entities.add(pos, p);
                        adapter.notifyItemInserted(pos);
                        rv.smoothScrollToPosition(pos);
                        hideEmptyViews();
                    }
                    stopProgressBar();
                    // Clearing the action makes a second press show the no-undo toast. The failure
                    // branch keeps it, so the same undo can be tried again.
                    lastAction = "";
                    lastActionId = "";
                } else {
                    Toast.makeText(getActivity(), "Unable to undo your last action!", Toast.LENGTH_SHORT).show();
                    stopProgressBar();
                }
            }
        });
    }

    /**
     * Same flow as unNo, but calling "unHilookRequest" and showing the hilook toast.
     */
    private void unHilook() {
        startProgressBar();
        HashMap<String, String> params = new HashMap<>();
        params.put("objectId", lastActionId);
        ParseCloud.callFunctionInBackground("unHilookRequest", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object object, ParseException e) {
                // Dropped when the fragment is no longer attached to an activity.
                if (getActivity() == null) return;
                if (e == null) {
                    Toast.makeText(getActivity(), getString(R.string.undo_hilook), Toast.LENGTH_SHORT).show();
                    PUser p = PUtils.initPUserData((ParseObject) object).getUser2();
                    if (p.getImageUrl() != null) {
                        // Inserted at the last visible row, or at the top when none is laid out
                        // (NO_POSITION).
                        int pos = ((LinearLayoutManager) rv.getLayoutManager()).findLastVisibleItemPosition();
                        if (pos == RecyclerView.NO_POSITION)
                            pos = 0;
                        // Restores the total lowered by OnHilookClicked.
                        count++;
                        adapter.entities.add(pos, p);
                        adapter.notifyItemInserted(pos);
                        rv.smoothScrollToPosition(pos);
                        hideEmptyViews();
                    }
                    stopProgressBar();
                    lastAction = "";
                    lastActionId = "";
                } else {
                    Toast.makeText(getActivity(), "Unable to undo your last action!", Toast.LENGTH_SHORT).show();
                    stopProgressBar();
                }
            }
        });
    }

    /**
     * Stops the swipe-refresh spinner. The null check covers calls before initializeViews has set
     * the layout.
     */
    void onItemsLoadComplete() {
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

}
