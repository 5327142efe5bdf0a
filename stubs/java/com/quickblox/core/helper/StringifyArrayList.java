/*
 * Stand-in for the QuickBlox SDK's StringifyArrayList: a list that also reads as one
 * comma-separated text (how user tags travel).
 */
package com.quickblox.core.helper;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collection;

public class StringifyArrayList<E> extends ArrayList<E> {

    public StringifyArrayList() {
    }

    public StringifyArrayList(Collection<? extends E> items) {
        super(items);
    }

    public String getItemsAsString() {
        return TextUtils.join(",", this);
    }
}
