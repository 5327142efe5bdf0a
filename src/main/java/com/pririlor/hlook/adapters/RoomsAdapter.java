/*
 * Shows PRoom entries as room cards in a RecyclerView, with pagination placeholder entries drawn
 * as a loading row. When a bound card's cv view is tapped, its listener reads a PRoom from that
 * view's tag and hands it to the OnCardClicked callback given at construction. Callers fill the
 * public entities list directly.
 */
package com.pririlor.hlook.adapters;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pririlor.hlook.R;
import com.pririlor.hlook.adapters.base.BaseMessagesRecyclerAdapter;
import com.pririlor.hlook.entities.PRoom;
import com.pririlor.hlook.views.LoadingViewHolder;
import com.pririlor.hlook.views.MessagesViewHolder;

import java.util.ArrayList;

public class RoomsAdapter extends BaseMessagesRecyclerAdapter<RecyclerView.ViewHolder> implements View.OnClickListener{

    /**
     * Display order of the rooms; entries whose isPagination is true become loading rows.
     */
    public ArrayList<PRoom> entities;
    /**
     * Receives the room of each tapped card; it must be non-null once any card can be tapped.
     */
    private OnCardClicked cardClicked;

    private FragmentActivity activity;
    private LayoutInflater inflater;

    private final int VIEW_TYPE_LOADING = 111;
    private final int VIEW_TYPE_ITEM = 0;

    public RoomsAdapter(FragmentActivity activity, OnCardClicked cardClicked) {
        this.activity = activity;
        this.cardClicked = cardClicked;
        this.inflater = activity.getLayoutInflater();
        this.entities = new ArrayList<>();
    }

    @Override
    public PRoom getItem(int position) {
        // Null only for an empty list; a bad position on a non-empty list still throws.
        if (entities.size() > 0)
            return entities.get(position);

        return null;
    }

    @Override
    public int getItemViewType(int position) {
        // Only two kinds exist here: loading for placeholders, the room card for everything else.
        return entities.get(position).isPagination() ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        return entities.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        if(viewType == VIEW_TYPE_ITEM){
            // Uses the inflater taken from the activity in the constructor.
            View v = inflater.inflate(R.layout.item_room, parent, false);
            v.setOnClickListener(this);
            holder = new MessagesViewHolder(v);
        } else if (viewType == VIEW_TYPE_LOADING) {
            View v = inflater.inflate(R.layout.layout_loading_item, parent, false);
            holder = new LoadingViewHolder(v);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if ( holder instanceof MessagesViewHolder) {
            MessagesViewHolder viewHolder = (MessagesViewHolder) holder;
            // The click listener below casts the tag of cv to PRoom, so cv must carry its room as
            // the tag; this adapter never sets that tag itself.
            viewHolder.populate(entities.get(position), activity);
            // A fresh listener is attached on every bind and replaces the one left by the row this
            // recycled holder showed before.
            viewHolder.cv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PRoom room = (PRoom) v.getTag();
                    cardClicked.OnCardClicked(room);
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Callback for a tapped room card, given the PRoom read from the card's tag.
     */
    public interface OnCardClicked {
        void OnCardClicked(PRoom room);
    }

}
