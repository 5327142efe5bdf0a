package com.pririlor.hlook.views;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * The row shown at the end of a list while its next page loads.
 */
public class LoadingViewHolder extends RecyclerView.ViewHolder {

    public LoadingViewHolder(View itemView) {
        super(itemView);
    }
}
