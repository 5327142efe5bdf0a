/*
 * Base for RecyclerView adapters whose rows are PUserData entries, requiring getItem for a row's
 * data.
 */
package com.pririlor.hlook.adapters.base;

import android.support.v7.widget.RecyclerView;

import com.pririlor.hlook.entities.PUserData;

public abstract class BaseMatchesRecyclerAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    public abstract PUserData getItem(int position);
}
