/*
 * AnimationListView places a wrapper between the base list and what callers give it. Each non-null
 * adapter goes into a DelegatingAdapter, which forwards every query and relays change
 * notifications. Each scroll listener goes into a Companion, whose scroll state decides whether
 * touches are reported to the optional direction listener. The constructors install an empty
 * scroll listener, so a Companion exists before any caller sets one.
 */
package com.alibaba.mail.base.component.listview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import com.alibaba.mail.base.component.listview.swipemenulistview.SwipeMenuListView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import jb.Companion;
import jb.AnrReasonAnalyzer;

@SuppressWarnings("WeakerAccess")
public class AnimationListView extends SwipeMenuListView {

    public static class DelegatingAdapter extends BaseAdapter {


        private final ListAdapter adapter;

        /**
         * Gates only the relay of onChanged; invalidation is always forwarded. It starts true and
         * nothing here changes it.
         */
        private boolean notifyOnChange = true;

        /**
         * Registered on the inner adapter, so its data changes reach the list observing this
         * wrapper.
         */
        private final DataSetObserver dataSetObserver = new DataSetObserver() {
            @Override
            public void onChanged() {
                if (notifyOnChange) {
                    notifyDataSetChanged();
                }
            }

            @Override
            public void onInvalidated() {
                notifyDataSetInvalidated();
            }
        };

        /**
         * The adapter must be non-null, because registration happens at once; setAdapter later
         * unregisters this observer when the wrapper is replaced.
         */
        public DelegatingAdapter(ListAdapter adapter) {
            this.adapter = adapter;
            adapter.registerDataSetObserver(dataSetObserver);
        }

        /**
         * setAdapter uses this to reach the inner adapter when it unregisters the old observer.
         */
        public ListAdapter getAdapter() {
            return adapter;
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public int getItemViewType(int position) {
            return adapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        /**
         * Rows come straight from the inner adapter, so view recycling follows its own view types
         * and count.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return adapter.getView(position, convertView, parent);
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }
    }

    protected final Map<Long, Float> itemHeights = new HashMap<>();
    protected final Map<Long, Integer> itemOffsets = new HashMap<>();
    protected final Collection<Long> expandedItemIds = new HashSet<>();
    protected final Collection<Long> collapsedItemIds = new HashSet<>();
    private final List<Object> pendingViews = new ArrayList<>();

    private final List<Object> recycledViews = new ArrayList<>();
    private boolean animating = false;
    private float animationDurationFactor = 1f;
    /**
     * Default easing overshoots its target slightly, with a tension of 1.1, before settling.
     */
    private Interpolator interpolater = new OvershootInterpolator(1.1f);
    private AnimationListView.DelegatingAdapter wrappedAdapter;
    private Companion wrappedScrollListener;
    private AnrReasonAnalyzer scrollDirectionListener;


    public AnimationListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public AnimationListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }


    /**
     * A touch start is reported on DOWN and MOVE only while the list is idle, so a fling in
     * progress sends no start. UP and CANCEL always report the end. The event then goes to the
     * base class in every case, and its result is returned.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:

                if (!isScrolling() && scrollDirectionListener != null) {
                    scrollDirectionListener.onTouchStateChanged(true);
                }
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (scrollDirectionListener != null) {
                    scrollDirectionListener.onTouchStateChanged(false);
                }
                break;
            case MotionEvent.ACTION_MOVE:

                if (!isScrolling() && scrollDirectionListener != null) {
                    scrollDirectionListener.onTouchStateChanged(true);
                }

                break;
        }

        return super.onTouchEvent(event);
    }

    /**
     * Runs after the super constructor. The empty listener passes through the overridden
     * setOnScrollListener, so a Companion exists even if no caller ever sets a listener.
     */
    private void initialize() {


        setOnScrollListener(new OnScrollListener() {

            @Override
            public void onScroll(AbsListView view,
                                 int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {

            }

            @Override
            public void onScrollStateChanged(AbsListView view,
                                             int scrollState) {

            }
        });
    }

    /**
     * Returns false when there is no wrapper. Otherwise any state other than idle counts as
     * scrolling, such as a touch scroll or a fling.
     */
    private boolean isScrolling() {
        return wrappedScrollListener != null && wrappedScrollListener.getScrollState() != AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
    }


    public float getAnimationDurationFactor() {
        return animationDurationFactor;
    }

    public Interpolator getInterpolater() {
        return interpolater;
    }

    /**
     * Only stored here; the default of 1 leaves durations unchanged.
     */
    public void setAnimationDurationFactor(float animationDurationFactor) {
        this.animationDurationFactor = animationDurationFactor;
    }

    public void setInterpolater(Interpolator interpolater) {
        this.interpolater = interpolater;
    }

    public void setOnScrollDirectionListener(AnrReasonAnalyzer listener) {
        scrollDirectionListener = listener;
    }


    /**
     * The caller's listener is never given to the base list directly. Each call builds a new
     * Companion around it, and isScrolling reads the state from that latest wrapper.
     */
    @Override
    public void setOnScrollListener(OnScrollListener onScrollListener) {
        wrappedScrollListener = new Companion(onScrollListener);
        super.setOnScrollListener(wrappedScrollListener);
    }


    @Override
    public void setAdapter(ListAdapter adapter) {
        // A new wrapper is built for each non-null adapter, so the list itself holds the wrapper,
        // not the adapter passed in.
        if (wrappedAdapter != null) {
            // Detaches the old wrapper's observer, so changes in the previous adapter no longer
            // trigger notifications on a wrapper the list has dropped.
            wrappedAdapter.getAdapter().unregisterDataSetObserver(wrappedAdapter.dataSetObserver);
        }
        // A null adapter clears the wrapper, and the base list receives null.
        wrappedAdapter = adapter == null ? null : new DelegatingAdapter(adapter);
        super.setAdapter(wrappedAdapter);
    }


}
