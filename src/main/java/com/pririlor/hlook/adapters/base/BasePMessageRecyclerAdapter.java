/*
 * Base for message list adapters such as MessageAdapter, whose getItem returns the PMessage at a
 * position.
 */
package com.pririlor.hlook.adapters.base;

import android.support.v7.widget.RecyclerView;

import com.pririlor.hlook.entities.PMessage;

public abstract class BasePMessageRecyclerAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    public abstract PMessage getItem(int position);
}
