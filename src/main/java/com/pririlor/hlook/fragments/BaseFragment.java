package com.pririlor.hlook.fragments;

import android.support.v4.app.Fragment;

/**
 * Base of the full-screen pages that MainActivity and LoginActivity show over their content.
 */
public class BaseFragment extends Fragment {
}
