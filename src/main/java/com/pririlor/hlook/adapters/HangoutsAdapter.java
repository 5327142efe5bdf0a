/*
 * Feeds a RecyclerView from the public entities list of PUser objects. Entries flagged as
 * pagination become a loading row, and every other entry becomes a hangouts card. getItemCount,
 * getItemViewType and onBindViewHolder all read that one list, so callers who change it must tell
 * the adapter through the usual RecyclerView notify calls. A tap on a card goes to onClick, which
 * passes the card's PUser tag to the OnCardClicked listener given at construction.
 */
package com.pririlor.hlook.adapters;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pririlor.hlook.R;
import com.pririlor.hlook.adapters.base.BaseHangoutsRecyclerAdapter;
import com.pririlor.hlook.entities.PUser;
import com.pririlor.hlook.views.HangoutsViewHolder;
import com.pririlor.hlook.views.LoadingViewHolder;

import java.util.ArrayList;

public class HangoutsAdapter extends BaseHangoutsRecyclerAdapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    //Listeners
    private OnCardClicked listener;

    /**
     * Code for pagination placeholder rows. It only has to differ from VIEW_TYPE_ITEM, because
     * onCreateViewHolder compares the view type with both.
     */
    private final int VIEW_TYPE_LOADING = 111;
    private final int VIEW_TYPE_ITEM = 0;
    private LayoutInflater inflater;
    private FragmentActivity activity;

    /**
     * Public backing list that every adapter method reads. Position n in the RecyclerView is
     * entities.get(n).
     */
    public ArrayList<PUser> entities;

    public HangoutsAdapter(FragmentActivity activity,
                           OnCardClicked listener) {
        super();
        this.activity = activity;
        this.listener = listener;
        this.inflater = activity.getLayoutInflater();
        entities = new ArrayList<>();
    }

    /**
     * Returns null instead of throwing when the list is empty. On a non-empty list the position
     * goes straight to ArrayList.get, so it must be in range.
     */
    public PUser getItem(int position) {
        if (entities.size() > 0) {
            return entities.get(position);
        } else {
            return null;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // For example, a pagination entry at index 5 reports type 111 and is later inflated with
        // the loading layout.
        if (entities.get(position).isPagination()) {
            return VIEW_TYPE_LOADING;
        } else {
            return VIEW_TYPE_ITEM;
        }
    }

    // inflates the row layout from xml when needed
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if (viewType == VIEW_TYPE_ITEM) {
            View view = inflater.inflate(R.layout.item_hangouts, parent, false);
            // The adapter itself handles card taps, so onClick receives the whole card view and
            // reads its tag.
            view.setOnClickListener(this);
            return new HangoutsViewHolder(view);
        } else if (viewType == VIEW_TYPE_LOADING) {
            View view = inflater.inflate(R.layout.layout_loading_item, parent, false);
            return new LoadingViewHolder(view);
        }

        return null;
    }

    // binds the data from the model to items in the list
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder baseHolder, int position) {
        // Loading rows hold no user data, so only hangouts holders are populated.
        if (baseHolder instanceof HangoutsViewHolder) {
            HangoutsViewHolder holder = (HangoutsViewHolder) baseHolder;
            holder.populate(entities.get(position), activity);
        }
    }

    @Override
    public void onClick(View v) {
        // The instanceof check also rejects a null tag, so the listener only ever receives a real
        // PUser.
        if (v.getTag() instanceof PUser) {
            PUser item = (PUser) v.getTag();

            listener.OnCardClicked(item);
        }
    }

    // count the number of items which is used by the layout manager to know
    // how to position the recycler view
    @Override
    public int getItemCount() {
        return entities.size();
    }

    //Callbacks
    public interface OnCardClicked {
        public void OnCardClicked(PUser user);
    }
}
