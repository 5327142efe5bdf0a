package com.pririlor.hlook.videoCalls.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.preference.ListPreference;
import android.text.TextUtils;
import android.util.AttributeSet;

public class ListPreferenceCompat extends ListPreference {

    /**
     * ListPreference gains this constructor only from API 21, so older devices must use the one-
     * or two-argument forms.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ListPreferenceCompat(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ListPreferenceCompat(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ListPreferenceCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ListPreferenceCompat(Context context) {
        super(context);
    }

    /**
     * In Jelly Bean and prior, call <code>notifyChanged()</code> when the value is changed
     * and the value is different than the previous one.
     * The preferences framework on these versions doesn't automatically notify when
     * <code>setValue(...)</code> is called.
     */
    @Override
    public void setValue(String newValue) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // KitKat and newer, the preference framework calls notifyChanged() for us.
            super.setValue(newValue);
        } else {
            // The old value must be read before super.setValue, which would otherwise make it
            // equal to the new one.
            String oldValue = getValue();
            super.setValue(newValue);
            // TextUtils.equals treats two nulls as equal, so clearing an already-null value sends
            // no notification.
            if (!TextUtils.equals(newValue, oldValue)) {
                notifyChanged();
            }
        }
    }

}
