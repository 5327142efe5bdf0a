/*
 * Base for room list adapters such as RoomsAdapter, whose getItem returns the PRoom at a position.
 */
package com.pririlor.hlook.adapters.base;

import android.support.v7.widget.RecyclerView;

import com.pririlor.hlook.entities.PRoom;

public abstract class BaseMessagesRecyclerAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    public abstract PRoom getItem(int position);
}
