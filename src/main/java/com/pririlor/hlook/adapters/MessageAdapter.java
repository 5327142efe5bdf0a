/*
 * Turns a list of PMessage entries into RecyclerView rows of three kinds. getItemViewType makes an
 * entry a loading row if it is flagged as pagination. Otherwise it is an own-message row when its
 * user's objectId equals the current ParseUser's, and an other-message row if not.
 * onCreateViewHolder inflates one layout per kind, and onBindViewHolder fills only message rows.
 * Callers fill the public entities list directly, and nothing in the adapter calls a notify method
 * on change.
 */
package com.pririlor.hlook.adapters;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pririlor.hlook.R;
import com.pririlor.hlook.adapters.base.BasePMessageRecyclerAdapter;
import com.pririlor.hlook.entities.PMessage;
import com.pririlor.hlook.views.LoadingViewHolder;
import com.pririlor.hlook.views.MessageViewHolder;
import com.parse.ParseUser;

import java.util.ArrayList;

public class MessageAdapter extends BasePMessageRecyclerAdapter<RecyclerView.ViewHolder> {

    /**
     * Shared with callers and shown in list order, including any pagination placeholder entries;
     * every position the adapter is asked about indexes into this list.
     */
    public ArrayList<PMessage> entities;

    private FragmentActivity activity;
    private LayoutInflater inflater;

    /**
     * This code must stay distinct from VIEW_TYPE_OWN_MESSAGE and VIEW_TYPE_OTHER_MESSAGE
     * (0 and 1), or loading rows would get a message layout.
     */
    private final int VIEW_TYPE_LOADING = 111;
    private final int VIEW_TYPE_OWN_MESSAGE = 0, VIEW_TYPE_OTHER_MESSAGE = 1;

    public MessageAdapter(FragmentActivity activity) {
        this.activity = activity;
        this.inflater = activity.getLayoutInflater();
        this.entities = new ArrayList<>();
    }

    @Override
    public PMessage getItem(int position) {
        // An empty list yields null rather than an exception, but a non-empty list with an
        // out-of-range position still throws from ArrayList.get.
        if (entities.size() > 0)
            return entities.get(position);

        return null;
    }

    @Override
    public int getItemViewType(int position) {
        ParseUser currentUser = ParseUser.getCurrentUser();
        // Pagination is tested first, so placeholder entries get their kind without their user
        // being read.
        if (entities.get(position).isPagination()) return VIEW_TYPE_LOADING;
        // Ownership compares objectId strings, so two different ParseUser instances for the same
        // account still count as the current user.
        if (entities.get(position).getUser().getObjectId().equals(currentUser.getObjectId())) return VIEW_TYPE_OWN_MESSAGE;
        return VIEW_TYPE_OTHER_MESSAGE;
    }

    @Override
    public int getItemCount() {
        return entities.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        LayoutInflater inflater = LayoutInflater.from(activity);
        // Own and other messages differ only in layout (listitem2 against listitem); both are
        // bound by the same MessageViewHolder.
        if(viewType == VIEW_TYPE_OWN_MESSAGE){
            View v = inflater.inflate(R.layout.listitem2, parent, false);
            holder = new MessageViewHolder(v);
        } else if (viewType == VIEW_TYPE_OTHER_MESSAGE){
            View v = inflater.inflate(R.layout.listitem, parent, false);
            holder = new MessageViewHolder(v);
        }else if (viewType == VIEW_TYPE_LOADING) {
            View v = inflater.inflate(R.layout.layout_loading_item, parent, false);
            holder = new LoadingViewHolder(v);
        }

        // Stays null for any type code other than the three constants.
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Loading rows have nothing to bind, so the instanceof test leaves them as inflated.
        if ( holder instanceof MessageViewHolder) {
            ((MessageViewHolder) holder).populate(entities.get(position), activity);
        }
    }

}
