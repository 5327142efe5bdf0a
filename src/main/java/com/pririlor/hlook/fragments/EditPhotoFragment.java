package com.pririlor.hlook.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.squareup.picasso.Picasso;
import com.pririlor.hlook.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lets a Facebook user pick one of the account's photos. The picked photo's address goes back to
 * the target fragment under the extra "url".
 */
public class EditPhotoFragment extends DialogFragment {

    LinearLayout photos;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_edit_photo, container, false);
        photos = view.findViewById(R.id.photos);
        new GraphRequest(AccessToken.getCurrentAccessToken(), "/me/photos", null, HttpMethod.GET, new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                showPhotos(response.getJSONObject());
            }
        }).executeAsync();
        return view;
    }

    private void showPhotos(JSONObject answer) {
        JSONArray data = answer == null ? null : answer.optJSONArray("data");
        for (int i = 0; data != null && i < data.length(); i++) {
            final String url = data.optJSONObject(i).optJSONArray("images").optJSONObject(0).optString("source");
            ImageView image = new ImageView(getActivity());
            image.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 400));
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK,
                            new Intent().putExtra("url", url));
                    dismiss();
                }
            });
            photos.addView(image);
            Picasso.get().load(url).resize(400, 400).centerInside().into(image);
        }
    }
}
