/*
 * A SwipeMenuListView that wraps any adapter it is given in ObservingListAdapter. It also wraps
 * any scroll listener in a ScrollStateTracker so it can tell whether the list is scrolling. On
 * each touch it tells an optional OnScrollDirectionListener: down or move while the list is idle
 * reports true, and up or cancel reports false. The event then continues to the swipe-menu
 * handling in the superclass. It also stores an animation duration factor and an interpolator,
 * which callers can set and read back.
 */
package com.alibaba.alimei.note.view;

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

import com.alibaba.alimei.note.view.swipemenulistview.SwipeMenuListView;
import com.alibaba.alimei.view.OnScrollDirectionListener;
import com.alibaba.alimei.view.ScrollStateTracker;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class AnimationListView extends SwipeMenuListView {
	
	private OnScrollDirectionListener scrollDirectionListener;

    public void setOnScrollDirectionListener(OnScrollDirectionListener l) {
        scrollDirectionListener = l;
    }

    protected final Map<Long, Float> itemScales = new HashMap<Long, Float>();
    protected final Map<Long, Integer> itemPositions = new HashMap<Long, Integer>();
    
    protected final Collection<Long> animatingIds = new HashSet<Long>();
    protected final Collection<Long> pendingIds = new HashSet<Long>();
    private final List<Manipulator> manipulators = new ArrayList<Manipulator>();
    private final List<Manipulator> queuedManipulators = new ArrayList<Manipulator>();
    
    private boolean animating = false;

    // Configuration for this animation process.
    private float durationFactor = 1.0f;
    /**
     * A tension of 1.1 gives a mild overshoot past the end value before settling.
     */
    private Interpolator interpolater = new OvershootInterpolator(1.1f);
    
    // Wrapped adapter and listener
    private ObservingListAdapter wrappedAdapter;
    private ScrollStateTracker scrollListener;

    /**
     * Standard constructor
     */
    public AnimationListView(Context context) {
        super(context);
        initMenu();
    }

    /**
     * Standard constructor
     */
    public AnimationListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initMenu();
    }

    /**
     * Standard constructor
     */
    public AnimationListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initMenu();
    }
    
	/**
	 * Installing an empty listener goes through the overridden setOnScrollListener, so from
	 * construction on scrollListener holds a tracker and isScrolling reads a real state. This
	 * method is separate from the superclass's private initMenu, which has already run inside
	 * super(...).
	 */
	private void initMenu() {
		setOnScrollListener(new OnScrollListener() {
			public void onScrollStateChanged(AbsListView arg0, int arg1) {
			}
			
			public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
			}
		});
	}

    /**
     * Sets how fast or slow to make the animations.
     */
    public void setAnimationDurationFactor(float value) {
        // The value is stored as given, with no range check, so zero or negative values are
        // accepted.
        durationFactor = value;
    }

    /**
     * Returns how fast or slow the animations are made.
     */
    public float getAnimationDurationFactor() {
        return durationFactor;
    }
    
    /**
     * Sets the Interpolator to use on animations.
     */
    public void setInterpolater(Interpolator interpolater) {
        this.interpolater = interpolater;
    }

    /**
     * Returns the Interpolator used on animations.
     */
    public Interpolator getInterpolater() {
        return interpolater;
    }

    /**
     * Wrapping the provided adapter for our own internal purposes.
     */
    @Override
    public void setAdapter(ListAdapter adapter) {
        // The old wrapper's observer is detached from its source adapter so that adapter stops
        // notifying a wrapper the list no longer uses.
        if (wrappedAdapter != null) {
            wrappedAdapter.getWrappedAdapter().unregisterDataSetObserver(wrappedAdapter.observer);
        }
        // The adapter must be non-null, because the wrapper's constructor registers an observer on
        // it straight away.
        wrappedAdapter = new ObservingListAdapter(adapter);
        // This calls SwipeMenuListView.setAdapter, which wraps this wrapper again in its own
        // SwipeMenuAdapter.
        super.setAdapter(wrappedAdapter);
    }

    /**
     * Wrapping the provided listener to track the scroll state.
     */
    @Override
    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
    	// Every listener passed here, including the empty one from initMenu, is replaced by a
    	// tracker built around it, and only the tracker reaches AbsListView.
    	scrollListener = new ScrollStateTracker(listener);
        super.setOnScrollListener(scrollListener);
    }

    /**
     * Returns if the list is currently scrolling.
     */
    private boolean isScrolling() {
        // Any state other than SCROLL_STATE_IDLE counts as scrolling, which covers touch scrolling
        // and flinging.
        return (scrollListener != null && (scrollListener.getScrollState() != OnScrollListener.SCROLL_STATE_IDLE));
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
    	switch (ev.getAction()) {
			// Down and move report true only while the list is idle, so a touch made during a
			// fling reports nothing.
			case MotionEvent.ACTION_DOWN:
				if (!isScrolling()) {
					if (scrollDirectionListener != null)
	            		scrollDirectionListener.onDirectionChanged(true);
	            }
				break;
			// Cancel and up always report false, whether or not the list is scrolling.
			case MotionEvent.ACTION_CANCEL :
			case MotionEvent.ACTION_UP:
				if (scrollDirectionListener != null)
            		scrollDirectionListener.onDirectionChanged(false);
				break;
			case MotionEvent.ACTION_MOVE:
				if (!isScrolling()) {
					if (scrollDirectionListener != null)
	            		scrollDirectionListener.onDirectionChanged(true);
	            }
				break;
		}
        // The superclass receives every event whatever was reported, so swipe handling is
        // unchanged.
        return super.onTouchEvent(ev);
    }

    public interface Manipulator<T extends ListAdapter> {
    }

    /**
     * Wraps a list adapter and forwards its data set changes.
     */
    public static class ObservingListAdapter extends BaseAdapter {

    	private final ListAdapter adapter;
        private boolean notifyEnabled = true;

        // Forwards the wrapped adapter's data set changes
        private final DataSetObserver observer = new DataSetObserver() {
            @Override
            public void onChanged() {
                // Only onChanged is gated by notifyEnabled. Invalidation is always forwarded.
                if(notifyEnabled) {
                    notifyDataSetChanged();
                }
            }
            @Override
            public void onInvalidated() {
                notifyDataSetInvalidated();
            }
        };
        
        /**
         * The wrapper registers on the source adapter at once, so it relays changes before any
         * list uses it. The outer setAdapter is what later unregisters it.
         */
        public ObservingListAdapter(ListAdapter adapter) {
            this.adapter = adapter;
            adapter.registerDataSetObserver(observer);
        }
        
        public ListAdapter getWrappedAdapter() {
            return adapter;
        }
        
        /**
         * This and the methods below delegate with the same position, so counts, ids, view types
         * and views all come unchanged from the wrapped adapter.
         */
        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public int getItemViewType(int position) {
            return adapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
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
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return adapter.getView(position, convertView, parent);
        }
    }
}
