/*
 * Binds one PMessage to a chat row: the sender's photo, the message text and the send time. All
 * sizes derive from ChatActivity.width, copied into an int field when the holder is created, so
 * later changes to that static leave existing holders unchanged.
 */
package com.pririlor.hlook.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pririlor.hlook.R;
import com.pririlor.hlook.activities.ChatActivity;
import com.pririlor.hlook.entities.PMessage;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;

public class MessageViewHolder extends RecyclerView.ViewHolder {

    TextView message;
    TextView date;
    ImageView image;
    RelativeLayout layout;
    int width = ChatActivity.width;

    public MessageViewHolder(View itemView) {
        super(itemView);
        message = itemView.findViewById(R.id.textView);
        date = itemView.findViewById(R.id.textView2);
        image = itemView.findViewById(R.id.imageView7);
        layout = itemView.findViewById(R.id.relativeLayout);
    }

    public void populate(PMessage chatMessage, final Context context) {
        // Sizes are reapplied on every bind; with width 1080 the photo is 216 px square and the
        // message is kept between 540 and 720 px wide.
        ViewGroup.LayoutParams params = image.getLayoutParams();
        params.width = getImageWidth();
        params.height = getImageWidth();
        image.setLayoutParams(params);

        Picasso.get().load(chatMessage.getUser().getImageUrl()).resize(400, 400).into(image, new Callback() {
            @Override
            public void onSuccess() {
                // The bitmap is 400 by 400 after the resize, so a radius of half its width, 200,
                // makes the image circular.
                Bitmap imageBitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
                RoundedBitmapDrawable imageDrawable = RoundedBitmapDrawableFactory.create(context.getResources(), imageBitmap);
                imageDrawable.setCornerRadius(imageBitmap.getWidth() / 2);
                image.setImageDrawable(imageDrawable);
            }

            @Override
            public void onError(Exception e) {

            }
        });

        message.setMaxWidth(getMessageMaxWidth());
        message.setMinWidth(getMessageMinWidth());
        // Clearing compound drawables means a reused row shows none beside the text.
        message.setCompoundDrawables(null, null, null, null);

        message.setText(chatMessage.getText());
        // HH:mm gives 24-hour time such as 14:05 in the default time zone, dropping the day.
        String dateString = new SimpleDateFormat("HH:mm").format(chatMessage.getDate());
        date.setText(dateString);
    }

    private int getImageWidth() {
        return width / 5;
    }

    private int getMessageMaxWidth() {
        return width * 2 / 3;
    }

    private int getMessageMinWidth() {
        return width * 1 / 2;
    }
}
