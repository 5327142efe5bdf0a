/*
 * Feeds a RecyclerView of PUser profiles from the public entities list. Pagination entries show a
 * loading row and the others show a card with hlook, no and tips buttons. Binding attaches
 * per-button listeners. The hlook and no buttons remove the tapped row from entities, notify the
 * RecyclerView, and pass the button's PUser tag to the hilook or block listener. The tips button
 * forwards its tag to the tips listener and keeps the row.
 */
package com.pririlor.hlook.adapters;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pririlor.hlook.R;
import com.pririlor.hlook.adapters.base.BaseHilookRecyclerAdapter;
import com.pririlor.hlook.entities.PUser;
import com.pririlor.hlook.fragments.HilookFragment;
import com.pririlor.hlook.views.HilookViewHolder;
import com.pririlor.hlook.views.LoadingViewHolder;

import java.util.ArrayList;

public class HilookAdapter extends BaseHilookRecyclerAdapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    //Listeners
    private OnHilookClicked hilookListener;
    /**
     * The listener references are set once in the constructor and used by the button handlers for
     * every row.
     */
    private OnBlockClicked blockListener;
    private OnTipsClicked tipsListener;

    Context context;
    HilookFragment fragmentContext;

    /**
     * Loading-row type code. onCreateViewHolder maps 111 to the loading layout and 0 to the
     * profile card.
     */
    private final int VIEW_TYPE_LOADING = 111;
    private final int VIEW_TYPE_ITEM = 0;
    private LayoutInflater inflater;
    private FragmentActivity activity;

    /**
     * Public list shared by getItem, getItemViewType, binding and getItemCount. The button
     * handlers also remove entries from it.
     */
    public ArrayList<PUser> entities;

    String userName = "";
    
    public HilookAdapter(FragmentActivity activity,
                         OnHilookClicked hilookListener,
                         OnBlockClicked blockListener,
                         OnTipsClicked tipsListener) {
        super();
        this.activity = activity;
        this.hilookListener = hilookListener;
        this.blockListener = blockListener;
        this.tipsListener = tipsListener;
        this.inflater = activity.getLayoutInflater();
        entities = new ArrayList<>();
    }

    /**
     * An empty list yields null. A non-empty list still needs an in-range position.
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
        // A pagination flag on the entry decides the layout. For example, a list of 10 users plus
        // a trailing pagination entry shows 11 rows, the last one loading.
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
            View view = inflater.inflate(R.layout.item, parent, false);
            // Whole-card taps go to this adapter's empty onClick, so only the buttons act.
            view.setOnClickListener(this);
            return new HilookViewHolder(view);
        } else if (viewType == VIEW_TYPE_LOADING) {
            View view = inflater.inflate(R.layout.layout_loading_item, parent, false);

            return new LoadingViewHolder(view);
        }

        return null;
    }

    // binds the data from the model to items in the list
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder baseHolder, int position) {
        if (baseHolder instanceof HilookViewHolder) {
            final HilookViewHolder holder = (HilookViewHolder) baseHolder;
            // The button listeners are replaced on each bind because the recycled holder now
            // belongs to this row.
            holder.populate(entities.get(position), activity);

            holder.hlook.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click-time position accounts for rows removed since binding. A card
                    // bound at 4 is at 3 once a row above it has been removed.
                    int position = holder.getAdapterPosition();
                    // NO_POSITION means the holder is leaving the list or awaiting layout.
                    // Removing at that value would throw, so the tap does nothing.
                    if (position != RecyclerView.NO_POSITION) {
                        // Removal and notification happen before the callback, so by the time the
                        // listener runs the row is already gone from entities.
                        entities.remove(position);
                        notifyItemRemoved(position);
                        PUser item = (PUser) v.getTag();
                        hilookListener.OnHilookClicked(item);
                    }
                }
            });

            holder.no.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The no button follows the same guard and removal order as hlook, but calls
                    // the block listener.
                    int position = holder.getAdapterPosition();

                    if (position != RecyclerView.NO_POSITION) {
                        entities.remove(position);
                        notifyItemRemoved(position);

                        PUser item = (PUser) v.getTag();
                        blockListener.OnBlockClicked(item);
                    }
                }
            });

            holder.tips.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Nothing is removed here, so no position check is needed. The listener gets
                    // the tips button's tag.
                    PUser item = (PUser) v.getTag();
                    tipsListener.OnTipsClicked(item);
                }
            });
        }
    }

    /**
     * Required by View.OnClickListener. Taps on the whole card do nothing.
     */
    @Override
    public void onClick(View v) {
    }

    // count the number of items which is used by the layout manager to know
    // how to position the recycler view
    @Override
    public int getItemCount() {
        return entities.size();
    }

    //Callbacks
    public interface OnHilookClicked {
        public void OnHilookClicked(PUser user);
    }
    public interface OnBlockClicked {
        public void OnBlockClicked(PUser user);
    }
    public interface OnTipsClicked {
        public void OnTipsClicked(PUser user);
    }
}
