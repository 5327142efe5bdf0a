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
                            Bitmap imageBitmap = ((BitmapDrawable) personPhoto.getDrawable()).getBitmap();
                            // The cast depends on the view holding a BitmapDrawable once the load
                            // has finished.
                            RoundedBitmapDrawable imageDrawable = RoundedBitmapDrawableFactory.create(context.getResources(), imageBitmap);
                            // Round corners.
                            imageDrawable.setCornerRadius(imageBitmap.getWidth() /2);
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
     * distanceBetween is bucketed in 20-unit steps as meters; the feet labels are those meter
     * bounds converted and rounded, e.g. 20m is about 65.6ft, shown as "<65ft", and 150m is about
     * 492ft, shown as "<500ft". For example, 45 shows "<60m" or "<200ft".
     */
    private void setDistance(double distanceBetween) {
        // Update distance
        ParseUser curUser = ParseUser.getCurrentUser();
        // With no logged-in user the label is left untouched.
        if(curUser != null){
            // Show the distance range in the user's chosen unit.
            String feetOrMeter = curUser.getString("feet_or_meter");
            // Any setting other than "feet", including none, shows meters.
            if("feet".equals(feetOrMeter)){
                // Negative values also land in the lowest bucket.
                if(distanceBetween < 20){
                    distance.setText("<65ft");
                }else if(distanceBetween >= 20 && distanceBetween < 40){
                    distance.setText("<130ft");
                }else if(distanceBetween >= 40 && distanceBetween < 60){
                    distance.setText("<200ft");
                }else if(distanceBetween >= 60 && distanceBetween < 80){
                    distance.setText("<260ft");
                }else if(distanceBetween >= 80 && distanceBetween < 100){
                    distance.setText("<320ft");
                }else if(distanceBetween >= 100 && distanceBetween < 120){
                    distance.setText("<400ft");
                }else if(distanceBetween >= 120 && distanceBetween < 140){
                    distance.setText("<460ft");
                }else if(distanceBetween >= 140 && distanceBetween <= 150){
                    distance.setText("<500ft");
                }
            }else{
                if(distanceBetween < 20){
                    distance.setText("<20m");
                }else if(distanceBetween >= 20 && distanceBetween < 40){
                    distance.setText("<40m");
                }else if(distanceBetween >= 40 && distanceBetween < 60){
                    distance.setText("<60m");
                }else if(distanceBetween >= 60 && distanceBetween < 80){
                    distance.setText("<80m");
                }else if(distanceBetween >= 80 && distanceBetween < 100){
                    distance.setText("<100m");
                }else if(distanceBetween >= 100 && distanceBetween < 120){
                    distance.setText("<120m");
                }else if(distanceBetween >= 120 && distanceBetween < 140){
                    distance.setText("<140m");
                }else if(distanceBetween >= 140 && distanceBetween <= 150){
                    distance.setText("<150m");
                }
            }
        }
    }
}
