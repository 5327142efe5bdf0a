/*
 * Shows one ImageView page per PUser in pUsers, loading each user's image URL with Picasso resized
 * to 400 by 400. Only after a successful load is the image redrawn with rounded corners, the view
 * added to the ViewPager and notifyDataSetChanged called. addUser appends a user and notifies.
 * getItemPosition reports every page as unchanged, so pages already built are kept when the count
 * grows.
 */
package com.pririlor.hlook.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pririlor.hlook.entities.PUser;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class ScreenSlidePagerAdapter extends PagerAdapter {


    Context context;
    /**
     * Read by getCount and instantiateItem; addUser appends to it, and position n shows the user
     * at index n.
     */
    public List<PUser> pUsers = new ArrayList<>();

    public  ScreenSlidePagerAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getItemPosition(Object object) {
        // Users are only appended, so a page keeps its place; ViewPager adds the new pages on
        // notifyDataSetChanged without rebuilding (and reloading) the others.
        super.getItemPosition(object);
        return POSITION_UNCHANGED;
    }

    @Override
    public int getCount() {
        return pUsers.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the ImageView itself as the page key, so an identity check is
        // enough to match a view to its page.
        return view == object;
    }

    @Override
    public Object instantiateItem(final ViewGroup container, int position) {
        Log.d("reached","instantiateItem");
        final ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

        // The load runs asynchronously, so the view is returned below before its image or rounding
        // is ready.
        Picasso.get().load(pUsers.get(position).getImageUrl())
                .resize(400, 400)
                .into(imageView, new Callback() {
                    @Override
                    public void onSuccess() {
                        //set round corners
                        Bitmap imageBitmap =  ((BitmapDrawable)imageView.getDrawable()).getBitmap();
                        RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory.
                                create(context.getResources(), imageBitmap);
                        // Radius is one eighth of the bitmap width by integer division; a
                        // 400-pixel-wide bitmap gives 400 / 8 = 50.
                        roundedBitmapDrawable.setCornerRadius(imageBitmap.getWidth() / 8);
                        imageView.setImageDrawable(roundedBitmapDrawable);
                        ((ViewPager) container).addView(imageView);
                        // Called after the view is attached, so the pager recounts; since every
                        // page reports POSITION_UNCHANGED, no existing page is rebuilt.
                        notifyDataSetChanged();
                    }

                    // On failure the view is still returned to the pager but is never added to the
                    // container.
                    @Override
                    public void onError(Exception e) {

                    }
                });


        // This ImageView is the object later passed to isViewFromObject and destroyItem.
        return  imageView;
    }

    /**
     * Duplicates are not checked, so adding the same user twice gives two pages.
     */
    public void addUser(PUser pUser){
        pUsers.add(pUser);
        notifyDataSetChanged();
    }

    /**
     * The cast is sound because instantiateItem returns an ImageView for every page.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((ImageView) object);
    }
}
