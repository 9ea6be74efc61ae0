package com.alibaba.alimei.indicator.view.viewpager;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * 功能描述: 可复用页面View的PagerAdapter.<p/>
 * <p>
 * 将ViewHolder思想应用到ViewPager上：
 * 被销毁的页面View放入回收池，创建新页面时优先从回收池中取出复用.
 */
public abstract class RecyclingPagerAdapter extends PagerAdapter {
    private final RecycleBin recycleBin;

    public RecyclingPagerAdapter() {
        this(new RecycleBin());
    }

    /**
     * getViewTypeCount() runs inside this constructor, before any subclass fields are initialised,
     * so an override must not depend on them.
     */
    RecyclingPagerAdapter(RecycleBin recycleBin) {
        this.recycleBin = recycleBin;
        recycleBin.setViewTypeCount(getViewTypeCount());
    }

    @Override
    public void notifyDataSetChanged() {
        recycleBin.scrapActiveViews();
        super.notifyDataSetChanged();
    }

    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
        final int viewType = getItemViewType(position);
        final View view;
        // Type -1 opts out of recycling: getView gets a null convertView, and destroyItem does not
        // keep the view.
        if (viewType != -1) {
            view = recycleBin.getScrapView(position, viewType);
        } else {
            view = null;
        }

        // getView must return a non-null view; it is added to the container and also serves as the
        // page's key object.
        final View finalView = getView(position, view, container);
        container.addView(finalView);
        return finalView;
    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {
        final View view = (View) object;
        container.removeView(view);

        // The type is looked up again by position, so it must match the type used when the view
        // was created, or the view lands in the wrong pool.
        final int viewType = getItemViewType(position);
        if (viewType != -1) {
            recycleBin.addScrapView(view, position, viewType);
        }
    }

    @Override
    public final boolean isViewFromObject(View view, Object object) {
        // The key object is the view itself, which is what instantiateItem returns.
        return view == object;
    }

    /**
     * Returns the number of types of Views that will be created by
     * {@link #getView(int, View, ViewGroup)}. If the adapter always returns
     * the same type of View for all items, this method should return 1.
     *
     * @return The number of types of Views that will be created by this adapter
     */
    public int getViewTypeCount() {
        return 1;
    }

    /**
     * Get the type of View that will be created by {@link #getView} for the specified item.
     *
     * @param position The position of the item within the adapter's data set whose view type we
     * want.
     *
     * @return An integer representing the type of View. -1 means the view is not recycled.
     *
     * @see #getViewTypeCount
     */
    public int getItemViewType(int position) {
        return 0;
    }

    public abstract View getView(int position, View convertView, ViewGroup container);
}
