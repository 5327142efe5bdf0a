package com.pririlor.hlook.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.pririlor.hlook.R;
import com.pririlor.hlook.entities.PUser;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

/**
 * HangoutsViewHolder
 * Hook up elements in fragment to this view holder to represent a user in each view
 * This is the view holder for the hangouts fragment.
 */

public class HangoutsViewHolder extends RecyclerView.ViewHolder {

    // Hookup views in fragment in this class.
    ImageView imageView;

    public HangoutsViewHolder(View v) {
        super(v);
        imageView = v.findViewById(R.id.imageView14);
    }

    /**
     * The whole item view is tagged with the user, so a click handler can read the user back from
     * it. The URL is loaded with no null check.
     */
    public void populate(PUser user, Context context){
        itemView.setTag(user);
        Picasso.get()
                .load(user.getImageUrl())
                .resize(400,400)
                .into(imageView, new Callback() {
                    // With the bitmap at 400x400, width/8 gives a 50px corner radius: a rounded
                    // square, not a circle.
                    @Override
                    public void onSuccess() {
                        // Create a rounded image
                        Bitmap imageBitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
                        // The cast depends on the view holding a BitmapDrawable once the load has
                        // finished.
                        RoundedBitmapDrawable imageDrawable = RoundedBitmapDrawableFactory.create(context.getResources(), imageBitmap);
                        // Round corners.
                        imageDrawable.setCornerRadius(imageBitmap.getWidth() /8);
                        imageView.setImageDrawable(imageDrawable);
                    }

                    // A failed load is ignored and leaves the view as it was.
                    @Override
                    public void onError(Exception e) {

                    }
                });
    }
}
