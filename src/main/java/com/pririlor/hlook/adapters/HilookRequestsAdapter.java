/*
 * Adapter that feeds a RecyclerView from the PUserData list in entities. Entries flagged as
 * pagination show the loading layout, and every other entry shows a request row with four buttons.
 * Approach, no and message each remove their row from entities, notify the removal, then pass the
 * member read from the clicked button's tag to the matching listener. Tips only forwards the
 * member. The four listeners are fixed in the constructor, and entities is public, so callers fill
 * and change it directly.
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
import com.pririlor.hlook.views.HilookRequestsViewHolder;
import com.pririlor.hlook.views.LoadingViewHolder;

import java.util.ArrayList;

/**
 * Row views use this adapter as their click listener, and its onClick is empty, so a tap on the
 * row outside the buttons does nothing here.
 */
public class HilookRequestsAdapter extends BaseRequestsRecyclerAdapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    private FragmentActivity activity;

    private OnApproachClicked approachListener;
    private OnBlockClicked blockListener;
    private OnTipsClicked tipsListener;
    private OnMessageClicked messageListener;

    private LayoutInflater inflater;
    /**
     * Adapter positions index straight into this list. Code that changes it from outside must call
     * the matching notify method, or later binds and removals will read the wrong entries.
     */
    public ArrayList<PUserData> entities;

    /**
     * The two view type values differ, which lets onCreateViewHolder pick a layout from the number
     * alone.
     */
    private final int VIEW_TYPE_LOADING	        =	111;
    private final int VIEW_TYPE_ITEM            =	0;

    public HilookRequestsAdapter(FragmentActivity activity, OnApproachClicked approachListener,
            OnBlockClicked blockListener, OnTipsClicked tipsListener, OnMessageClicked messageListener) {
        this.activity = activity;
        this.approachListener = approachListener;
        this.blockListener = blockListener;
        this.tipsListener = tipsListener;
        this.messageListener = messageListener;
        inflater = activity.getLayoutInflater();
        entities = new ArrayList<>();
    }

    @Override
    public PUserData getItem(int position) {
        // Returns null only for an empty list; otherwise the position is used as the index with no
        // range check.
        if(entities.size()>0) {
            return entities.get(position);
        }
        return null;
    }


    @Override
    public int getItemViewType(int position) {
        // A placeholder entity whose isPagination is true, for example one added at the end of the
        // list, is bound with the loading layout instead of a request row.
        if(entities.get(position).isPagination()){
            return VIEW_TYPE_LOADING;
        }else{
            return VIEW_TYPE_ITEM;
        }
    }

    @Override
    public int getItemCount() {
        return entities.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_ITEM) {
            final View view = inflater.inflate(R.layout.item_hilook_requests, parent, false);
            view.setOnClickListener(this);
            return new HilookRequestsViewHolder(view);
        }else if(viewType == VIEW_TYPE_LOADING){
            final View view = inflater.inflate(R.layout.layout_loading_item, parent, false);
            return new LoadingViewHolder(view);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if(holder instanceof HilookRequestsViewHolder){

            final HilookRequestsViewHolder requestHolder = (HilookRequestsViewHolder) holder;
            requestHolder.populate(entities.get(position), activity);

            // Each bind sets the listeners again, replacing those from the holder's earlier item,
            // so a recycled holder acts on the item it now shows.
            requestHolder.approach.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time because earlier removals shift rows. With
                    // A, B and C bound at 0, 1 and 2, approving A and then tapping C reads 1 and
                    // removes C. NO_POSITION makes the click do nothing.
                    int position = requestHolder.getAdapterPosition();
                    if(position != RecyclerView.NO_POSITION) {
                        // The entry is removed before the listener runs, so the listener sees a
                        // list that no longer holds this member.
                        entities.remove(position);
                        notifyItemRemoved(position);
                        PUserData member = (PUserData)v.getTag();
                        approachListener.OnApproachClicked(member);
                    }
                }
            });

            requestHolder.no.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = requestHolder.getAdapterPosition();
                    if(position != RecyclerView.NO_POSITION) {
                        entities.remove(position);
                        notifyItemRemoved(position);
                        PUserData member = (PUserData)v.getTag();
                        blockListener.OnBlockClicked(member);
                    }
                }
            });

            // Tips keeps the row in the list and only hands the member to its listener.
            requestHolder.tips.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PUserData member = (PUserData)v.getTag();
                    tipsListener.OnTipsClicked(member);
                }
            });

            requestHolder.message.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = requestHolder.getAdapterPosition();
                    if(position != RecyclerView.NO_POSITION) {
                        entities.remove(position);
                        notifyItemRemoved(position);
                        PUserData member = (PUserData)v.getTag();
                        messageListener.OnMessageClicked(member);
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * There is one callback per button, and each receives the member taken from that button's tag.
     */
    public interface OnApproachClicked {
        void OnApproachClicked(PUserData member);
    }

    public interface OnBlockClicked {
        void OnBlockClicked(PUserData member);
    }

    public interface OnTipsClicked {
        void OnTipsClicked(PUserData member);
    }

    public interface OnMessageClicked {
        void OnMessageClicked(PUserData member);
    }
}
