/*
 * Base for RecyclerView adapters whose rows are PUser entries, requiring getItem to return the
 * user at a position.
 */
package com.pririlor.hlook.adapters.base;

import android.support.v7.widget.RecyclerView;

import com.pririlor.hlook.entities.PUser;

public abstract class BaseHangoutsRecyclerAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    public abstract PUser getItem(int position);
}
