/*
 * Feeds a RecyclerView of matches from the public entities list of PUserData. Pagination entries
 * show a loading row and all others show a match card with no, tips and message buttons. Each bind
 * wires those buttons to the block, tips and message listeners passed to the constructor. The no
 * and message buttons first remove the row from entities and notify the RecyclerView, and then
 * hand the button's PUserData tag to their listener. The tips button leaves the list unchanged.
 */
package com.pririlor.hlook.adapters;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pririlor.hlook.R;
import com.pririlor.hlook.adapters.base.BaseMatchesRecyclerAdapter;
import com.pririlor.hlook.entities.PUserData;
import com.pririlor.hlook.views.HangoutsMatchesViewHolder;
import com.pririlor.hlook.views.LoadingViewHolder;

import java.util.ArrayList;

/**
 * Project: HLook
 * Includes: HangoutsMatchesAdapter
 * <p/>
 * Class description:
 * HangoutsMatchesAdapter - Adapter for Matches list for Hangouts columns
 */
public class HangoutsMatchesAdapter extends BaseMatchesRecyclerAdapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    //Listeners
    private OnBlockClicked blockListener;
    /**
     * Listeners are stored once at construction and called from the per-row button handlers set up
     * in onBindViewHolder.
     */
    private OnTipsClicked tipsListener;
    private OnMessageClicked messageListener;

    /**
     * Type code for loading rows. onCreateViewHolder must use the same two values that
     * getItemViewType returns.
     */
    private final int VIEW_TYPE_LOADING = 111;
    private final int VIEW_TYPE_ITEM = 0;
    private LayoutInflater inflater;
    private FragmentActivity activity;

    /**
     * Public backing list that the count, the view type and the binding all read. Any code that
     * edits it outside this adapter must also notify the RecyclerView.
     */
    public ArrayList<PUserData> entities;

    public HangoutsMatchesAdapter(FragmentActivity activity,
                                  OnBlockClicked blockListener,
                                  OnTipsClicked tipsListener,
                                  OnMessageClicked messageListener) {
        super();

        this.activity = activity;
        this.blockListener = blockListener;
        this.tipsListener = tipsListener;
        this.messageListener = messageListener;
        this.inflater = activity.getLayoutInflater();
        entities = new ArrayList<>();
    }

    /**
     * Gives null for an empty list. For a non-empty list the position must be a valid index.
     */
    public PUserData getItem(int position) {
        if(entities.size() > 0) {
            return entities.get(position);
        }
        else {
            return null;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // An entry whose isPagination() is true becomes a loading row, for example the last entry
        // while the next page is loading.
        if(entities.get(position).isPagination()) {
            return VIEW_TYPE_LOADING;
        }
        else {
            return VIEW_TYPE_ITEM;
        }
    }

    @Override
    public int getItemCount() {
        return entities.size();
    }

    // inflates the row layout from xml when needed
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if(viewType == VIEW_TYPE_ITEM) {
            View view = inflater.inflate(R.layout.item_hangouts_matches, parent, false);
            // Whole-row taps reach the empty onClick below, so row actions come only from the
            // buttons wired in onBindViewHolder.
            view.setOnClickListener(this);
            return new HangoutsMatchesViewHolder(view);
        }
        else if(viewType == VIEW_TYPE_LOADING) {
            View view = inflater.inflate(R.layout.layout_loading_item, parent, false);

            return new LoadingViewHolder(view);
        }

        return null;
    }

    // binds the data from the model to items in the list
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder baseHolder, int position) {
        if (baseHolder instanceof HangoutsMatchesViewHolder) {
            final HangoutsMatchesViewHolder holder = (HangoutsMatchesViewHolder) baseHolder;
            // Holders are recycled, so the button listeners below are replaced on every bind to
            // match the current row.
            holder.populate(entities.get(position), activity);

            holder.no.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the holder's position at click time, not the bound position, because
                    // earlier removals may have moved this row. For example, a row bound at 3 sits
                    // at 2 after the row above it is removed.
                    int position = holder.getAdapterPosition();

                    // getAdapterPosition gives NO_POSITION while the row is being removed or laid
                    // out. Passing that to remove would throw, so the tap is ignored.
                    if (position != RecyclerView.NO_POSITION) {
                        // With entries [A, B, C] and a tap on B, the list becomes [A, C], and
                        // notifyItemRemoved(1) animates the removal and moves C up.
                        entities.remove(position);
                        notifyItemRemoved(position);

                        // The user handed to the listener comes from the clicked button's tag, not
                        // from the list entry that was just removed.
                        PUserData item = (PUserData)v.getTag();
                        blockListener.OnBlockClicked(item);
                    }
                }
            });

            holder.tips.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tips needs no position check because nothing is removed. The listener only
                    // receives the button's tag.
                    PUserData item = (PUserData)v.getTag();
                    tipsListener.OnTipsClicked(item);
                }
            });

            holder.message.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same guard as the no button, because this handler also removes the row
                    // before calling back.
                    int position = holder.getAdapterPosition();

                    if (position != RecyclerView.NO_POSITION) {
                        entities.remove(position);
                        notifyItemRemoved(position);

                        PUserData item = (PUserData)v.getTag();
                        messageListener.OnMessageClicked(item);
                    }
                }
            });
        }
    }

    /**
     * Required by View.OnClickListener. Row taps are registered here but have no effect.
     */
    @Override
    public void onClick(View v) {
    }


    //Callbacks
    public interface OnBlockClicked {
        public void OnBlockClicked(PUserData user);
    }
    public interface OnTipsClicked {
        public void OnTipsClicked(PUserData user);
    }
    public interface OnMessageClicked {
        public void OnMessageClicked(PUserData user);
    }
}
