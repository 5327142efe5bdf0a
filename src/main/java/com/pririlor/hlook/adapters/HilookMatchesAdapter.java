/*
 * Feeds a RecyclerView of matches from the public entities list of PUserData, using a layout and
 * holder distinct from the hangouts matches list. Pagination entries show a loading row and the
 * others show a match card with no, tips and message buttons. The no and message buttons remove
 * the tapped row from entities, notify the RecyclerView, and hand the button's PUserData tag to
 * the block or message listener. The tips button only forwards its tag.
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
import com.pririlor.hlook.views.HilookMatchesViewHolder;
import com.pririlor.hlook.views.LoadingViewHolder;

import java.util.ArrayList;

/**
 * Project: HLook
 * Includes: HilookMatchesAdapter
 * <p/>
 * Class description:
 * HilookMatchesAdapter - Adapter for Matches list for Hilook columns
 */
public class HilookMatchesAdapter extends BaseMatchesRecyclerAdapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    //Listeners
    private OnBlockClicked blockListener;
    /**
     * Listeners are supplied once through the constructor and called from the per-button handlers
     * created in onBindViewHolder.
     */
    private OnTipsClicked tipsListener;
    private OnMessageClicked messageListener;

    /**
     * The loading type 111 and the item type 0 must match between getItemViewType and
     * onCreateViewHolder.
     */
    private final int VIEW_TYPE_LOADING = 111;
    private final int VIEW_TYPE_ITEM = 0;
    private LayoutInflater inflater;
    private FragmentActivity activity;

    /**
     * Public list behind the adapter. The no and message buttons remove entries from it, so
     * outside code should not keep positions from before a tap.
     */
    public ArrayList<PUserData> entities;

    public HilookMatchesAdapter(FragmentActivity activity,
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
     * Returns null for an empty list and otherwise delegates to ArrayList.get, which needs a valid
     * index.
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
        // Entries flagged as pagination get the loading row instead of a match card.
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
            View view = inflater.inflate(R.layout.item_hilook_matches, parent, false);
            // Row taps reach the empty onClick below, so all actions are on the buttons.
            view.setOnClickListener(this);
            return new HilookMatchesViewHolder(view);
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
        if (baseHolder instanceof HilookMatchesViewHolder) {
            final HilookMatchesViewHolder holder = (HilookMatchesViewHolder) baseHolder;
            // Holders are reused across positions, so each bind replaces the button listeners to
            // act on this row.
            holder.populate(entities.get(position), activity);

            holder.no.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the live adapter position because rows removed after binding shift
                    // this one up.
                    int position = holder.getAdapterPosition();

                    // Guards against NO_POSITION, which getAdapterPosition returns while the
                    // holder is being removed. remove(-1) would throw.
                    if (position != RecyclerView.NO_POSITION) {
                        // With entries [A, B] and a tap on A, the list becomes [B] and
                        // notifyItemRemoved(0) animates B into the first slot.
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
                    // Tips keeps the row, so it needs no position and simply forwards the tag.
                    PUserData item = (PUserData)v.getTag();
                    tipsListener.OnTipsClicked(item);
                }
            });

            holder.message.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same order as the no button: guard, remove, notify, then call back with the
                    // message button's tag.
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
     * Required by View.OnClickListener. Card-level taps are registered but ignored.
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
