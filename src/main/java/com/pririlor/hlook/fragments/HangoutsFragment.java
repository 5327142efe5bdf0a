package com.pririlor.hlook.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.pririlor.hlook.R;
import com.pririlor.hlook.adapters.HangoutsAdapter;
import com.pririlor.hlook.entities.PUser;
import com.pririlor.hlook.utils.PUtils;
import com.pririlor.hlook.utils.ParseErrors;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The "My hangouts" page: people who share one of my four hangouts. Tapping a card sends that
 * person a hangouts request and takes the card off the list.
 */
public class HangoutsFragment extends Fragment implements HangoutsAdapter.OnCardClicked {
    HangoutsAdapter adapter;
    SwipeRefreshLayout mSwipeRefreshLayout;
    TextView noUsers;
    /**
     * Total on the server, so the scroll listener knows whether another page exists.
     */
    int count = 0;
    private boolean isLoading;
    /** Numbers the loads, so a reply to a load that a newer one (a refresh) replaced is dropped. */
    private int loads = 0;
    private boolean hasPagination;
    private int visibleThreshold = 4;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_hangouts, container, false);
        RecyclerView rv = v.findViewById(R.id.rv);
        noUsers = v.findViewById(R.id.noUsers);
        rv.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        rv.addOnScrollListener(onScrollListener);
        adapter = new HangoutsAdapter(getActivity(), this);
        rv.setAdapter(adapter);
        mSwipeRefreshLayout = v.findViewById(R.id.swipeRefreshLayout);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getHangouts(true);
            }
        });
        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getHangouts(true);
    }

    /**
     * @param isFirstTime true for the first page or a refresh, false for the next page
     */
    private void getHangouts(final boolean isFirstTime) {
        isLoading = true;
        final int load = ++loads;
        noUsers.setVisibility(View.GONE);
        if (isFirstTime) {
            adapter.entities.clear();
            adapter.notifyDataSetChanged();
            hasPagination = false;
        }
        HashMap<String, Object> params = new HashMap<>();
        if (!isFirstTime) {
            params.put("skip", adapter.getItemCount() - 1);
        }
        ParseCloud.callFunctionInBackground("getHangouts", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object object, ParseException e) {
                if (load != loads) return;
                isLoading = false;
                mSwipeRefreshLayout.setRefreshing(false);
                if (e == null) {
                    // The placeholder is taken off before the next page is appended.
                    if (hasPagination) {
                        adapter.entities.remove(adapter.getItemCount() - 1);
                        hasPagination = false;
                    }
                    HashMap<String, Object> map = (HashMap) object;
                    count = (Integer) map.get("count");
                    ArrayList<ParseObject> objects = (ArrayList<ParseObject>) map.get("results");
                    for (ParseObject o : objects) {
                        adapter.entities.add(PUtils.initPUser(o));
                    }
                    if (count > adapter.getItemCount() && adapter.getItemCount() > 0) {
                        adapter.entities.add(new PUser(true));
                        hasPagination = true;
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    ParseErrors.showError(getActivity(), e);
                }
                showEmptyView();
            }
        });
    }

    RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
            int loaded = hasPagination ? adapter.getItemCount() - 1 : adapter.getItemCount();
            if (!isLoading && layoutManager.getItemCount() <= layoutManager.findLastVisibleItemPosition() + visibleThreshold
                    && count > loaded) {
                getHangouts(false);
            }
        }
    };

    /**
     * Sends the person a hangouts request; they then find me under their hangouts requests.
     */
    @Override
    public void OnCardClicked(PUser user) {
        int position = adapter.entities.indexOf(user);
        if (position >= 0) {
            adapter.entities.remove(position);
            adapter.notifyItemRemoved(position);
            count--;
        }
        showEmptyView();
        HashMap<String, Object> params = new HashMap<>();
        params.put("objectId", user.getObjectId());
        ParseCloud.callFunctionInBackground("hangoutsRequest", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object object, ParseException e) {
                if (getActivity() == null) return;
                if (e == null) {
                    Toast.makeText(getActivity(), getString(R.string.request_sent), Toast.LENGTH_SHORT).show();
                } else {
                    ParseErrors.showError(getActivity(), e);
                }
            }
        });
    }

    private void showEmptyView() {
        noUsers.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
    }
}
