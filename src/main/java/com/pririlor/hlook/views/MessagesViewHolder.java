/*
 * Binds one PRoom to a conversation card: a countdown of remaining hours and minutes, and the
 * photo of the room member who is not the logged-in Parse user. The card is tagged with the room.
 * The photo is loaded and rounded with Picasso, or cleared and its pending load cancelled when the
 * URL is null.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.pririlor.hlook.R;
import com.pririlor.hlook.entities.PRoom;
import com.pririlor.hlook.entities.PUser;
import com.parse.ParseUser;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class MessagesViewHolder extends RecyclerView.ViewHolder {

    public CardView cv;
    public TextView timeText;
    public ImageView personPhoto;

    public MessagesViewHolder(View itemView) {
        super(itemView);
        cv = itemView.findViewById(R.id.cv);
        timeText = itemView.findViewById(R.id.textView99);
        personPhoto = itemView.findViewById(R.id.person_photo);
    }

    public void populate(PRoom room, final Context context) {
        cv.setTag(room);
        // Word order is fixed here and only the words come from string resources; e.g. 3 hours and
        // 15 minutes left give "3 <hours> <and> 15 <minutes> <remaining>".
        String time = room.getRemainingHours() + " " + context.getString(R.string.hours) + " " + context.getString(R.string.and) + " " + room.getRemainingMinutes() + " " + context.getString(R.string.minutes) + " " + context.getString(R.string.remaining);
        timeText.setText(time);

        ParseUser currentUser = ParseUser.getCurrentUser();
        PUser otherUser;
        // When user1's object ID matches the current user's, user2 is shown; in every other case
        // user1 is shown.
        if (room.getUser1().getObjectId().equals(currentUser.getObjectId())) {
            otherUser = room.getUser2();
        } else {
            otherUser = room.getUser1();
        }

        if (otherUser.getImageUrl() != null) {
            Picasso.get().load(otherUser.getImageUrl()).resize(400, 400).into(personPhoto,new Callback() {
                @Override
                public void onSuccess() {
                    // Half the 400 px width gives a radius of 200, turning the square bitmap into
                    // a circle.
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
}
