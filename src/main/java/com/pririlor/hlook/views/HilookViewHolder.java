/*
 * Binds one PUser to a list row. The constructor finds the card, three image buttons, a distance
 * label and a photo, and sizes the card and photo from the static dimensions on HilookFragment. On
 * each bind, populate tags the buttons with the user and picks a banded distance label in feet or
 * metres from the current Parse user's "feet_or_meter" value. It then loads the photo with Picasso
 * and rounds it once the load succeeds.
 */
package com.pririlor.hlook.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pririlor.hlook.R;
import com.pririlor.hlook.entities.PUser;
import com.pririlor.hlook.fragments.HilookFragment;
import com.parse.ParseUser;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class HilookViewHolder extends RecyclerView.ViewHolder {

    public CardView cv;
    public ImageButton hlook;
    public ImageButton tips;
    public ImageButton no;
    public TextView distance;
    public ImageView personPhoto;

    public HilookViewHolder(View itemView) {
        super(itemView);

        cv = itemView.findViewById(R.id.cv);
        // The card is a fifth of HilookFragment.height tall, so five rows fill that height; e.g.
        // 1920 gives 384 px.
        cv.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, HilookFragment.height / 5));
        hlook = itemView.findViewById(R.id.button7);
        tips = itemView.findViewById(R.id.button8);
        no = itemView.findViewById(R.id.button18);
        distance = itemView.findViewById(R.id.textView11);
        personPhoto = itemView.findViewById(R.id.person_photo);

        // The photo is square, with a side of HilookFragment.width / 3.5 truncated to int; e.g.
        // 1080 gives 308 px.
        ViewGroup.LayoutParams params = personPhoto.getLayoutParams();
        params.width = (int) (HilookFragment.width / 3.5);
        params.height = (int) (HilookFragment.width / 3.5);
        personPhoto.setLayoutParams(params);

    }

    /**
     * Runs on every bind of a reused holder, so each view state it sets overwrites the previous
     * row's. The context is only used for resources when rounding the loaded bitmap.
     */
    public void populate(PUser user, final Context context) {
        // Each button carries the bound user as its tag, so a click on it can be resolved to the
        // PUser with getTag.
        hlook.setTag(user);
        tips.setTag(user);
        no.setTag(user);
        setDistance(user.getDistanceBetween());

        // With no image URL the photo is cleared and any pending load for this view cancelled, so
        // a reused view shows no previous picture.
        if (user.getImageUrl() != null) {
            Picasso.get().load(user.getImageUrl()).resize(400, 400).into(personPhoto,new Callback() {
                @Override
                public void onSuccess() {
                    // With the bitmap resized to 400 by 400, a corner radius of 400 / 2 = 200
                    // turns the rounded rectangle into a circle.
                    Bitmap imageBitmap = ((BitmapDrawable) personPhoto.getDrawable()).getBitmap();
                    RoundedBitmapDrawable imageDrawable = RoundedBitmapDrawableFactory.create(context.getResources(), imageBitmap);
                    imageDrawable.setCornerRadius(imageBitmap.getWidth() / 2);
                    personPhoto.setImageDrawable(imageDrawable);
                }

                @Override
                public void onError(Exception e) {

                }
            });
        } else {
            Picasso.get().cancelRequest(personPhoto);
            personPhoto.setImageDrawable(null);
        }
    }

    /**
     * Labels give an upper bound in bands 20 units wide, up to 150. A missing user, a distance
     * above 150 or NaN matches no branch, and then the label keeps its previous text. Example: 45
     * lies in [40, 60) and shows "<200ft" or "<60m".
     */
    private void setDistance(double distanceBetween) {
        ParseUser currentUser = ParseUser.getCurrentUser();
        if (currentUser != null) {
            // Comparing from the literal means a null setting does not throw; it falls to the
            // metre branch like any value other than "feet".
            if ("feet".equals(currentUser.getString("feet_or_meter"))) {
                if (distanceBetween < 20) {
                    distance.setText("<65ft");
                } else if (distanceBetween >= 20 && distanceBetween < 40) {
                    distance.setText("<130ft");
                } else if (distanceBetween >= 40 && distanceBetween < 60) {
                    distance.setText("<200ft");
                } else if (distanceBetween >= 60 && distanceBetween < 80) {
                    distance.setText("<260ft");
                } else if (distanceBetween >= 80 && distanceBetween < 100) {
                    distance.setText("<320ft");
                } else if (distanceBetween >= 100 && distanceBetween < 120) {
                    distance.setText("<400ft");
                } else if (distanceBetween >= 120 && distanceBetween < 140) {
                    distance.setText("<460ft");
                } else if (distanceBetween >= 140 && distanceBetween <= 150) {
                    distance.setText("<500ft");
                }
            } else {
                if (distanceBetween < 20) {
                    distance.setText("<20m");
                } else if (distanceBetween >= 20 && distanceBetween < 40) {
                    distance.setText("<40m");
                } else if (distanceBetween >= 40 && distanceBetween < 60) {
                    distance.setText("<60m");
                } else if (distanceBetween >= 60 && distanceBetween < 80) {
                    distance.setText("<80m");
                } else if (distanceBetween >= 80 && distanceBetween < 100) {
                    distance.setText("<100m");
                } else if (distanceBetween >= 100 && distanceBetween < 120) {
                    distance.setText("<120m");
                } else if (distanceBetween >= 120 && distanceBetween < 140) {
                    distance.setText("<140m");
                } else if (distanceBetween >= 140 && distanceBetween <= 150) {
                    distance.setText("<150m");
                }
            }
        }
    }

}
