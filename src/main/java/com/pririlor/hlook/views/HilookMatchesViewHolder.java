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
import com.parse.ParseUser;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

/**
 * HilookMatchesViewHolder
 * Hook up UI elements to this class.
 * This is the view holder for Hilook fragment with matched requests.
 */
public class HilookMatchesViewHolder extends RecyclerView.ViewHolder {

    public CardView cv;
    public ImageButton tips;
    public ImageButton no;
    public ImageButton message;
    public TextView distance;
    public ImageView personPhoto;

    public HilookMatchesViewHolder(View v) {
        super(v);
        cv = v.findViewById(R.id.cv);
        tips = v.findViewById(R.id.button10);
        no = v.findViewById(R.id.button9);
        message = v.findViewById(R.id.messageButton);
        distance = v.findViewById(R.id.hilookSymbol);
        personPhoto = v.findViewById(R.id.person_photo);
    }

    /**
     * Each button carries the row's user as its tag, so a click handler can read the user back
     * from the clicked view.
     */
    public void populate(PUserData user, Context context){
        tips.setTag(user);
        no.setTag(user);
        message.setTag(user);
        setDistance(user.getDistanceBetween());

        // With no image URL the photo is cleared, so a reused row shows no earlier user's picture.
        if(user.getOtherUser().getImageUrl() != null){
            // Thumbnail for recyclerview list
            Picasso.get()
                    .load(user.getOtherUser().getImageUrl())
                    .resize(400,400)
                    .into(personPhoto, new Callback() {
                        // resize(400,400) with no crop option scales to exactly 400x400, so the
                        // radius of width/2 = 200 makes the rounded image a full circle.
                        @Override
                        public void onSuccess() {
                            // Create a rounded image
                            Bitmap mBitmap = ((BitmapDrawable) personPhoto.getDrawable()).getBitmap();
                            // The cast depends on the view holding a BitmapDrawable once the load
                            // has finished.
                            RoundedBitmapDrawable mDrawable = RoundedBitmapDrawableFactory.create(context.getResources(), mBitmap);
                            // Round corners.
                            mDrawable.setCornerRadius(mBitmap.getWidth() /2);
                            personPhoto.setImageDrawable(mDrawable);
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
     * distance2 is bucketed in 20-unit steps as meters; the feet labels are those meter bounds
     * converted and rounded, e.g. 20m is about 65.6ft, shown as "<65ft", and 150m is about 492ft,
     * shown as "<500ft". For example, 45 shows "<60m" or "<200ft".
     */
    private void setDistance(double distance2) {
        // Update distance
        ParseUser curUser = ParseUser.getCurrentUser();
        // With no logged-in user the label is left untouched.
        if(curUser != null){
            // Show the distance range in the user's chosen unit.
            String feetOrMeter = curUser.getString("feet_or_meter");
            String distance;
            // Any setting other than "feet", including none, shows meters.
            if("feet".equals(feetOrMeter)){
                // Negative values also land in the lowest bucket.
                if(distance2 < 20){
                    distance = "<65ft".toString();
                    this.distance.setText(distance);
                }else if(distance2 >= 20 && distance2 < 40){
                    distance = "<130ft".toString();
                    this.distance.setText(distance);
                }else if(distance2 >= 40 && distance2 < 60){
                    distance = "<200ft".toString();
                    this.distance.setText(distance);
                }else if(distance2 >= 60 && distance2 < 80){
                    distance = "<260ft".toString();
                    this.distance.setText(distance);
                }else if(distance2 >= 80 && distance2 < 100){
                    distance = "<320ft".toString();
                    this.distance.setText(distance);
                }else if(distance2 >= 100 && distance2 < 120){
                    distance = "<400ft".toString();
                    this.distance.setText(distance);
                }else if(distance2 >= 120 && distance2 < 140){
                    distance = "<460ft".toString();
                    this.distance.setText(distance);
                }else if(distance2 >= 140 && distance2 <= 150){
                    distance = "<500ft".toString();
                    this.distance.setText(distance);
                }
            }else{
                if(distance2 < 20){
                    distance = "<20m".toString();
                    this.distance.setText(distance);
                }else if(distance2 >= 20 && distance2 < 40){
                    distance = "<40m".toString();
                    this.distance.setText(distance);
                }else if(distance2 >= 40 && distance2 < 60){
                    distance = "<60m".toString();
                    this.distance.setText(distance);
                }else if(distance2 >= 60 && distance2 < 80){
                    distance = "<80m".toString();
                    this.distance.setText(distance);
                }else if(distance2 >= 80 && distance2 < 100){
                    distance = "<100m".toString();
                    this.distance.setText(distance);
                }else if(distance2 >= 100 && distance2 < 120){
                    distance = "<120m".toString();
                    this.distance.setText(distance);
                }else if(distance2 >= 120 && distance2 < 140){
                    distance = "<140m".toString();
                    this.distance.setText(distance);
                }else if(distance2 >= 140 && distance2 <= 150){
                    distance = "<150m".toString();
                    this.distance.setText(distance);
                }
            }
        }
    }
}
