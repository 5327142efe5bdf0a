/*
 * Lists the user's rooms from the "getRooms" cloud function in a RecyclerView, a page at a time.
 * Each call of getRooms either starts over, clearing the adapter, or asks for the next page by
 * skipping the rooms already shown. After each reply, one placeholder PRoom(true) is kept at the
 * list's end while the server's count says more rooms exist. Scrolling near that end asks for the
 * next page. The fields isLoading, hasPagination, count and loads are shared between the loader,
 * its reply and the scroll listener.
 */
package com.pririlor.hlook.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.pririlor.hlook.R;
import com.pririlor.hlook.activities.ChatActivity;
import com.pririlor.hlook.adapters.RoomsAdapter;
import com.pririlor.hlook.entities.PRoom;
import com.pririlor.hlook.utils.PUtils;
import com.pririlor.hlook.utils.ParseErrors;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The messages page: my open chat rooms with the time each has left. A card opens its room in
 * ChatActivity. The list is loaded again each time the page comes back, so closed rooms go.
 */
public class MessagesFragment extends Fragment implements RoomsAdapter.OnCardClicked {
    RoomsAdapter adapter;
    SwipeRefreshLayout mSwipeRefreshLayout;
    TextView noRooms;
    /**
     * Total rooms the server reported in its last reply; scrolling loads more only while this
     * exceeds the rooms held.
     */
    int count = 0;
    /**
     * True from the start of a load until its own reply arrives, so scrolling does not start a
     * second page load meanwhile.
     */
    private boolean isLoading;
    /** Numbers the loads, so a reply to a load that a newer one (a refresh) replaced is dropped. */
    private int loads = 0;
    /**
     * True while the adapter's last entry is the placeholder row rather than a room, so every
     * count of loaded rooms must leave it out.
     */
    private boolean hasPagination;
    /**
     * How many rows from the end the last visible row may be before the next page is asked for.
     */
    private int visibleThreshold = 5;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_messages, container, false);
        RecyclerView rv = v.findViewById(R.id.rv);
        noRooms = v.findViewById(R.id.noRooms);
        rv.setLayoutManager(new LinearLayoutManager(getActivity()));
        rv.addOnScrollListener(onScrollListener);
        adapter = new RoomsAdapter(getActivity(), this);
        rv.setAdapter(adapter);
        mSwipeRefreshLayout = v.findViewById(R.id.swipeRefreshLayout);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getRooms(true);
            }
        });
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on first show too, so this is also the initial load.
        getRooms(true);
    }

    /**
     * @param isFirstTime true for the first page or a refresh, false for the next page
     */
    private void getRooms(final boolean isFirstTime) {
        isLoading = true;
        final int load = ++loads;
        // Clearing at once drops the placeholder as well, so hasPagination has to go false with
        // it.
        if (isFirstTime) {
            adapter.entities.clear();
            adapter.notifyDataSetChanged();
            hasPagination = false;
        }
        HashMap<String, Object> params = new HashMap<>();
        if (!isFirstTime) {
            // Item count minus the trailing placeholder: with 10 rooms plus the placeholder, skip
            // is 10.
            params.put("skip", adapter.getItemCount() - 1);
        }
        ParseCloud.callFunctionInBackground("getRooms", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object object, ParseException e) {
                // A reply to a superseded load leaves isLoading and the list to the newer load.
                if (load != loads) return;
                isLoading = false;
                mSwipeRefreshLayout.setRefreshing(false);
                if (e == null) {
                    if (hasPagination) {
                        // The placeholder comes out before new rooms are appended, so it stays
                        // last.
                        adapter.entities.remove(adapter.getItemCount() - 1);
                        hasPagination = false;
                    }
                    HashMap<String, Object> map = (HashMap) object;
                    count = (Integer) map.get("count");
                    ArrayList<ParseObject> objects = (ArrayList<ParseObject>) map.get("results");
                    for (ParseObject o : objects) {
                        adapter.entities.add(PUtils.initPRoom(o));
                    }
                    // For example, count 25 and 10 rooms held gives a placeholder and 11 items; an
                    // empty result never gets one.
                    if (count > adapter.getItemCount() && adapter.getItemCount() > 0) {
                        adapter.entities.add(new PRoom(true));
                        hasPagination = true;
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    ParseErrors.showError(getActivity(), e);
                }
                // Runs after failures too, so a failed first load shows the empty notice.
                noRooms.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
            }
        });
    }

    RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            int loaded = hasPagination ? adapter.getItemCount() - 1 : adapter.getItemCount();
            // True within five rows of the end: 11 items with the last visible at index 6 gives 11
            // <= 11.
            if (!isLoading && layoutManager.getItemCount() <= layoutManager.findLastVisibleItemPosition() + visibleThreshold
                    && count > loaded) {
                getRooms(false);
            }
        }
    };

    @Override
    public void OnCardClicked(PRoom room) {
        Intent intent = new Intent(getActivity(), ChatActivity.class);
        // ChatActivity reads the room from the "room_entity" extra.
        intent.putExtra("room_entity", room);
        startActivity(intent);
    }
}
