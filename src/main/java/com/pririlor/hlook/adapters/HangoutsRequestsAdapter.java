/*
 * Feeds a RecyclerView of incoming requests from the public entities list of PUserData. Pagination
 * entries show a loading row and the others show a request card with approach, no and tips
 * buttons. The approach and no buttons remove the tapped row from entities, notify the
 * RecyclerView, and then pass the button's PUserData tag to the hi-back or block listener. The
 * tips button only forwards its tag to the tips listener, and the list stays as it is.
 */
package com.pririlor.hlook.adapters;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pririlor.hlook.R;
import com.pririlor.hlook.adapters.base.BaseRequestsRecyclerAdapter;
import com.pririlor.hlook.entities.PUserData;
import com.pririlor.hlook.views.HangoutsRequestsViewHolder;
import com.pririlor.hlook.views.LoadingViewHolder;

import java.util.ArrayList;

/**
 * Project: HLook
 * Includes: HangoutsRequestsAdapter
 * <p/>
 * Class description:
 * HangoutsRequestsAdapter - Adapter for Requests list for Hangouts columns
 */
public class HangoutsRequestsAdapter extends BaseRequestsRecyclerAdapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    //Listeners
    private OnHiBackClicked hiBackListener;
    /**
     * The three listeners come from the constructor and are called only from the button handlers
     * that onBindViewHolder attaches.
     */
    private OnBlockClicked blockListener;
    private OnTipsClicked tipsListener;

    /**
     * Type code for loading rows. It is distinct from VIEW_TYPE_ITEM, so each code selects a
     * different layout and holder.
     */
    private final int VIEW_TYPE_LOADING = 111;
    private final int VIEW_TYPE_ITEM = 0;
    private LayoutInflater inflater;
    private FragmentActivity activity;

    /**
     * Public list behind every adapter method. Adding or removing entries elsewhere needs a
     * matching notify call so the RecyclerView stays in step with getItemCount.
     */
    public ArrayList<PUserData> entities;

    public HangoutsRequestsAdapter(FragmentActivity activity,
                                   OnHiBackClicked hiBackListener,
                                   OnBlockClicked blockListener,
                                   OnTipsClicked tipsListener) {
        super();

        this.activity = activity;
        this.hiBackListener = hiBackListener;
        this.blockListener = blockListener;
        this.tipsListener = tipsListener;
        this.inflater = activity.getLayoutInflater();
        entities = new ArrayList<>();
    }

    /**
     * Null is returned only when the list is empty. Any other position is handed to ArrayList.get
     * unchecked.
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
        // Pagination entries occupy a real slot in entities, so they count in getItemCount and get
        // the loading type.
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
            View view = inflater.inflate(R.layout.item_hangouts_requests, parent, false);
            // Row taps go to the empty onClick of this adapter. The real actions are on the
            // individual buttons.
            view.setOnClickListener(this);
            return new HangoutsRequestsViewHolder(view);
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
        if (baseHolder instanceof HangoutsRequestsViewHolder) {
            final HangoutsRequestsViewHolder holder = (HangoutsRequestsViewHolder) baseHolder;
            // Listeners are set again on each bind because a recycled holder may now show a
            // different request.
            holder.populate(entities.get(position), activity);

            holder.approach.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is looked up at tap time, because removals made after binding
                    // shift the rows below them.
                    int position = holder.getAdapterPosition();

                    // Skips the tap when the holder has no adapter position, for example
                    // mid-removal, which would otherwise make remove(-1) throw.
                    if (position != RecyclerView.NO_POSITION) {
                        // The list shrinks first and the listener runs afterwards. For example,
                        // approaching the only request leaves entities empty and getItemCount 0.
                        entities.remove(position);
                        notifyItemRemoved(position);

                        // The listener's argument is the approach button's tag, read after the
                        // list entry is gone.
                        PUserData item = (PUserData)v.getTag();
                        hiBackListener.OnHiBackClicked(item);
                    }
                }
            });

            holder.no.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = holder.getAdapterPosition();

                    // Same guard and removal order as approach, so a double tap during the removal
                    // animation removes at most one row.
                    if (position != RecyclerView.NO_POSITION) {
                        entities.remove(position);
                        notifyItemRemoved(position);

                        PUserData item = (PUserData)v.getTag();
                        blockListener.OnBlockClicked(item);
                    }
                }
            });

            holder.tips.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tips keeps the row, so it skips the position lookup and only forwards the
                    // tag.
                    PUserData item = (PUserData)v.getTag();
                    tipsListener.OnTipsClicked(item);
                }
            });
        }
    }

    /**
     * Required by View.OnClickListener. The whole-row click registered above does nothing.
     */
    @Override
    public void onClick(View v) {
    }

    //Callbacks
    public interface OnHiBackClicked {
        public void OnHiBackClicked(PUserData user);
    }
    public interface OnBlockClicked {
        public void OnBlockClicked(PUserData user);
    }
    public interface OnTipsClicked {
        public void OnTipsClicked(PUserData user);
    }
}
