/*
 * Keeps its own copy of the uri strings and builds one ImageView per position on demand. The
 * bitmap comes from ImageCache, or else is decoded by BitmapLoader and then cached. Every touch is
 * consumed by the page, and lifting the finger reports the point to the tap listener. release
 * empties the list and drops the listener.
 */
package com.alibaba.cloudmail.widget.attchmetview;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * One page per image uri; the bitmap comes from ImageCache, else it is decoded. A tap on a page
 * goes to the OnImageTapListener with the touch point.
 */
public class AttachmentViewPagerAdapter extends PagerAdapter {

    public interface OnImageTapListener {
        void onImageTap(View view, float x, float y);
    }

    private final Context context;
    private final List<String> images = new ArrayList<String>();
    private OnImageTapListener tapListener;

    public AttachmentViewPagerAdapter(Context context) {
        this.context = context;
    }

    /**
     * The list is copied, so later changes to the caller's list don't reach the pager until this
     * method is called again.
     */
    public void setImageList(List<String> list) {
        images.clear();
        images.addAll(list);
        notifyDataSetChanged();
    }

    /** Forgets the pages (the screen calls it when it goes away). */
    public void release() {
        images.clear();
        tapListener = null;
    }

    public void setOnImageTapListener(OnImageTapListener listener) {
        this.tapListener = listener;
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * A null bitmap from an unreadable uri leaves the page empty. ImageCache.put skips null, so
     * the image is decoded again the next time this page is built.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        String path = images.get(position);
        Bitmap bitmap = ImageCache.get(path);
        if (bitmap == null) {
            bitmap = BitmapLoader.load(context, Uri.parse(path));
            ImageCache.put(path, bitmap);
        }
        final ImageView view = new ImageView(context);
        view.setScaleType(ImageView.ScaleType.FIT_CENTER);
        view.setImageBitmap(bitmap);
        // Every event is consumed so that this view receives the whole gesture. Only ACTION_UP
        // reports a tap, with coordinates relative to the page view.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP && tapListener != null) {
                    tapListener.onImageTap(v, event.getX(), event.getY());
                }
                return true;
            }
        });
        container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager destroy and rebuild every page after notifyDataSetChanged,
        // so a new list never shows old pages.
        return POSITION_NONE;
    }
}
