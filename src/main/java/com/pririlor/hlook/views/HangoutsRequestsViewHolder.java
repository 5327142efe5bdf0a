package com.pririlor.hlook.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.pririlor.hlook.R;
import com.pririlor.hlook.entities.PUserData;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

/**
 * HangoutsRequestsViewHolder
 * Hook up UI elements to this class.
 * This is the view holder for Hangouts fragment with requested UI elements.
 */
public class HangoutsRequestsViewHolder extends RecyclerView.ViewHolder {

    public CardView cv;
    public ImageButton approach;
    public ImageButton tips;
    public ImageButton no;
    public TextView distance;
    public ImageView personPhoto;

    public HangoutsRequestsViewHolder(View v) {
        super(v);
        cv = v.findViewById(R.id.cv);
        approach = v.findViewById(R.id.button7);
        tips = v.findViewById(R.id.button10);
        no = v.findViewById(R.id.button9);
        distance = v.findViewById(R.id.hilookSymbol);
        personPhoto = v.findViewById(R.id.person_photo);
    }

    /**
     * Each button carries the row's user as its tag, so a click handler can read the user back
     * from the clicked view.
     */
    public void populate(PUserData user, Context context){
        approach.setTag(user);
        tips.setTag(user);
        no.setTag(user);

        // With no image URL the photo is cleared, so a reused row shows no earlier user's picture.
        // The distance view is found but never set here.
        if(user.getUser1().getImageUrl() != null){
            // Thumbnail for recyclerview list
            Picasso.get()
                    .load(user.getUser1().getImageUrl())
                    .resize(400,400)
                    .into(personPhoto, new Callback() {
                        // resize(400,400) with no crop option scales to exactly 400x400, so the
                        // radius of width/2 = 200 makes the rounded image a full circle.
                        @Override
                        public void onSuccess() {
                            // Create a rounded image
                            Bitmap imageBitmap = ((BitmapDrawable) personPhoto.getDrawable()).getBitmap();
                            // The cast depends on the view holding a BitmapDrawable once the load
                            // has finished.
                            RoundedBitmapDrawable imageDrawable = RoundedBitmapDrawableFactory.create(context.getResources(), imageBitmap);
                            // Round corners.
                            imageDrawable.setCornerRadius(imageBitmap.getWidth() /2);
                            personPhoto.setImageDrawable(imageDrawable);
                        }

                        // A failed load is ignored and leaves the view as it was.
                        @Override
                        public void onError(Exception e) {

                        }
                    });
        } else {
            Picasso.get().cancelRequest(personPhoto);
            personPhoto.setImageDrawable(null);
        }
    }
}
