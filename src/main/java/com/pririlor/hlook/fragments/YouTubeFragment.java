/*
 * Loads the YouTube home page into a WebView whenever the fragment's view is created. No
 * navigation or state is kept, so each new view starts afresh.
 */
package com.pririlor.hlook.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.pririlor.hlook.R;

/**
 * A page of TabsFragment4 showing the app's videos in a web view.
 */
public class YouTubeFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_youtube, container, false);
        WebView webView = rootView.findViewById(R.id.webview);
        // Scripts on the loaded page run only with this enabled.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl("https://www.youtube.com/");
        return rootView;
    }
}
