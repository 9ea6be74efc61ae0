/*
 * Wraps a ListView child in a frame and draws a draggable thumb at the right edge that follows and
 * controls the list position. When the list is added as a child, the view becomes its scroll
 * listener and reads section data from the adapter. Each scroll then moves the thumb, shows it at
 * full opacity and schedules a FadeTask that slides and fades it out. A down event on the thumb is
 * intercepted, starts a drag and cancels the list's own touch; each move turns the thumb offset
 * into a fraction and scrolls the list, interpolating between sections when there are more than
 * one. Scroll callbacks are also forwarded to an optional OnCustomFastScrollListener.
 */
package com.alibaba.alimei.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.alibaba.alimei.AttrStyleables;
import com.alibaba.alimei.activity.ActivityUtils;
import com.alibaba.cloudmail.R;

public class CustomFastScrollView extends FrameLayout implements ViewGroup.OnHierarchyChangeListener, AbsListView.OnScrollListener
{

     private Paint paint;
	private int overlayPaddingX;
	private int overlayPaddingY;
	private String sectionLabel;
	 private Drawable thumb;
	 private Drawable thumbPressed;
    private int thumbWidth;
    private int thumbHeight;
	private FadeTask fadeTask;
	 /**
	  * True from a down on the thumb until up or cancel; it stops onScroll from moving the thumb
	  * and stops fades from being scheduled.
	  */
	 private boolean dragging;
    /**
     * Set by scrollToFraction; during a drag with a label, draw skips its fade and redraw step.
     */
    private boolean hasLabel;
    private boolean showing;
    /**
     * Cleared by scrollToFraction and set again by onScroll, so a drag issues at most one new
     * scroll per scroll callback from the list.
     */
    private boolean ready;
    private boolean pressed;
    /**
     * Marks that the thumb bounds were changed outside onScroll, so onScroll resets them to the
     * right edge.
     */
    private boolean boundsDirty;
	private float textSize;
    private ListView listView;
    /**
     * Y offset of the thumb's top edge, kept in the range 0 to height minus thumbHeight.
     */
    private int thumbTop;
    /**
     * Only a change of first visible item shows the thumb and restarts the fade delay.
     */
    private int lastFirstVisible;
    /**
     * Added to every computed position because section positions exclude header rows.
     */
    private int headerCount;
    private int overlayPaddingBottom;
    private Handler handler = new Handler();
    private Object[] sections;
    private RectF bounds;
    private BaseAdapter sectionAdapter;
    private OnCustomFastScrollListener scrollListener;
	
	/**
	 * Receives the list's scroll callbacks, since this view replaces any scroll listener on the
	 * list.
	 */
	public static interface OnCustomFastScrollListener {
		void onFastScrollStateChanged(AbsListView view, int scrollState);
		void onFastScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
	}
	
	public CustomFastScrollView(Context context) {
		super(context);
		init(context, null);
	}
	
	public CustomFastScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}
	
	public CustomFastScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}
	
	public void setOnCustomFastScrollListener(OnCustomFastScrollListener listener) {
		scrollListener = listener;
	}
	
	
	private void init(Context context, AttributeSet attrs) {
		
		if (attrs != null) {
			// Dimension attributes are read by index; any one missing stays 0.
			TypedArray ta = context.obtainStyledAttributes(attrs, AttrStyleables.AnimationStyles.CustomFastScrollView);
			overlayPaddingY = ta.getDimensionPixelSize(1, 0);
			overlayPaddingX = ta.getDimensionPixelSize(0, 0);
			textSize = ta.getDimensionPixelSize(2, 0);
			overlayPaddingBottom = ta.getDimensionPixelSize(3, 0);
			ta.recycle();
		}
		Resources r = context.getResources();
		setThumbs(r.getDrawable(R.drawable.fastscroll_bar), r.getDrawable(R.drawable.fastscroll_bar_pressed));
		ready = true;
		// A FrameLayout otherwise skips draw, and the overridden draw would never paint the thumb.
		setWillNotDraw(false);
		setOnHierarchyChangeListener(this);
		bounds = new RectF();
		fadeTask = new FadeTask();
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(textSize);
		paint.setColor(Color.WHITE);
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
	}
	
	private void setThumbs(Drawable thumb, Drawable thumbPressed) {
		this.thumbPressed = thumbPressed;
		this.thumb = thumb;
		// The thumb size is fixed at 42 by 36 dp, whatever the drawables' intrinsic size.
		thumbWidth = ActivityUtils.dpToPx(getContext(), 42.0F);
		thumbHeight = ActivityUtils.dpToPx(getContext(), 36.0F);
		boundsDirty = true;
	}
	
    private void hideThumb() {
        showing = false;
        invalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (showing) {
            int y = thumbTop;
            int w = getWidth();
            FadeTask ft = fadeTask;
            int alpha = -1;
            // alpha stays -1 when no fade runs or while dragging, so the thumb keeps its full
            // width.
            if (ft.active && !dragging) {
                alpha = ft.getAlpha();
                if (alpha < 127) {
                    thumb.setAlpha(alpha * 2);
                    thumbPressed.setAlpha(alpha * 2);
                }
                // The thumb slides off the right edge as alpha falls: with thumbWidth 84 and alpha
                // 128, x = w - 42. Below 127 it also becomes more transparent.
                int x = (w - (thumbWidth * alpha / 255));
                thumb.setBounds(x, 0, w, thumbHeight);
                thumbPressed.setBounds(x, 0, w, thumbHeight);
                boundsDirty = true;
            } else {
                thumb.setBounds(w - thumbWidth, 0, w, thumbHeight);
                thumbPressed.setBounds(w - thumbWidth, 0, w, thumbHeight);
                boundsDirty = true;
            }
            canvas.translate(0, y);
            if (pressed) {
                thumbPressed.draw(canvas);
            } else {
                thumb.draw(canvas);
            }
            canvas.translate(0, -y);
            if (!dragging || !hasLabel) {
                if (alpha == 0) {
                    ft.active = false;
                    hideThumb();
                } else {
                    // Redraws just the thumb strip so the next frame advances the fade.
                    invalidate(w - thumbWidth, y, w, y + thumbHeight);
                }
            }
        }
    }
	
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (thumb != null) {
            thumb.setBounds(w - thumbWidth, 0, w, thumbHeight);
        }
        if (thumbPressed != null) {
        	thumbPressed.setBounds(w - thumbWidth, 0, w, thumbHeight);
        }
    }
    
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
		if (scrollListener != null) {
			scrollListener.onFastScrollStateChanged(view, scrollState);
		}
	}

	 @Override
	 public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		 if(scrollListener != null) {
			 scrollListener.onFastScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		 }
		 if (totalItemCount - visibleItemCount > 0 && !dragging) {
			 // Maps the first visible item onto the free track height. Example: height 1000,
			 // thumbHeight 100, first 20, total 110, visible 10 gives 900 * 20 / 100 = 180.
			 thumbTop = (getHeight() - thumbHeight) * firstVisibleItem / (totalItemCount - visibleItemCount);
			 if (boundsDirty) {
				 int width = getWidth();
				 thumb.setBounds(width - thumbWidth, 0, width, thumbHeight);
				 thumbPressed.setBounds(width - thumbWidth, 0, width, thumbHeight);
				 boundsDirty = false;
			 }
		 }
		 ready = true;
		 if (firstVisibleItem != lastFirstVisible) {
			 lastFirstVisible = firstVisibleItem;
			 FadeTask ft = fadeTask;
			 if (!showing || ft.active) {
				 showing = true;
				 thumb.setAlpha(255);
				 thumbPressed.setAlpha(255);
			 }
			 
			 // Any pending or running fade is cancelled and restarted 1500 ms after the last
			 // scroll.
			 handler.removeCallbacks(ft);
			 ft.active = false;
			 
			 if (!dragging) {
				 handler.postDelayed(ft, 1500);
			 }
		 }
	 }

	/**
	 * Unwraps a header wrapper to reach the real adapter and counts its headers. An adapter
	 * implementing the nested SectionIndexer must also be a BaseAdapter because of the cast;
	 * otherwise sections stay unchanged.
	 */
	private void getSections() {
		ListAdapter adapter = listView.getAdapter();
        if (adapter instanceof HeaderViewListAdapter) {
        	headerCount = ((HeaderViewListAdapter) adapter).getHeadersCount();
        	adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        if (adapter instanceof SectionIndexer) {
        	sectionAdapter = (BaseAdapter)adapter;
        	sections = ((SectionIndexer)sectionAdapter).getSections2();
        }
    }
    
    @Override
    public void onChildViewAdded(View parent, View child) {
        if (child instanceof ListView) {
        	listView = (ListView)child;
        	listView.setOnScrollListener(this);
        	getSections();
        }
    }

    
    @Override
    public void onChildViewRemoved(View parent, View child) {
        if (child == listView) {
            listView = null;
            sectionAdapter = null;
            sections = null;
        }
    }
    
    
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
    	// Intercepting the down sends it and the rest of the gesture to this view's onTouchEvent
    	// instead of to the list.
    	if (showing && ev.getAction() == MotionEvent.ACTION_DOWN
    			&& ev.getX() > getWidth() - thumbWidth
    			&& ev.getY() >= thumbTop
    			&& ev.getY() <= thumbTop + thumbHeight) {
    		dragging = true;
    		return true;
    	}
    	return false;
    }
    
    
    private void scrollToFraction(float fraction) {
        int total = listView.getCount();
        int position;
        ready = false;
        Object[] sections = this.sections;
        int section = -1;
        // With no sections or just one, the fraction maps linearly: total 200 and fraction 0.25
        // select position 50 plus headerCount.
        if (sections == null || sections.length <= 1) {
        	position = (int)(total * fraction);
        	listView.setSelectionFromTop(position + headerCount, 0);
        } else {
        	int nSections = sections.length;
        	// The fraction picks a section, clamped so that fraction 1.0 selects the last one.
        	int section0 = (int)(nSections * fraction);
        	if (section0 >= nSections) {
        		section0 = nSections - 1;
        	}
        	SectionIndexer baseIndexer = (SectionIndexer)sectionAdapter;
        	int position0 = baseIndexer.getPositionForSection(section0);
        	int nextSection = section0 + 1;
        	int position1;
        	if (section0 < nSections - 1) {
        		position1 = baseIndexer.getPositionForSection(section0 + 1);
        	} else {
        		position1 = total;
        	}
        	int prevPosition = position0;
        	section = section0;
        	// An empty section (next start equals its own start) leaves nothing to interpolate
        	// across, so the walk moves back to an earlier section whose start differs.
        	if (position1 == position0) {
        		// Walk back to the nearest section that starts at another position
        		int i = section0;
        		while (i > 0) {
        			--i;
        			int candidate = baseIndexer.getPositionForSection(i);
        			if (candidate != position0) {
        				section = section0 = i;
        				prevPosition = candidate;
        				break;
        			}
        		}
        	}
        	int nextNextSection = nextSection + 1;

        	// Following sections that start at the same position as the next one are skipped,
        	// which widens the span the fraction is spread over.
        	while (nextNextSection < nSections
        			&& baseIndexer.getPositionForSection(nextNextSection) == position1) {
        		++nextNextSection;
        		++nextSection;
        	}
            float prevFraction = (float) section0 / nSections;
            float sectionHeight = ((float) nextSection / nSections) - prevFraction;

            // Interpolates inside the span. Example: 4 sections and fraction 0.6 give section 2;
            // with starts 100 and 150, prevFraction 0.5 and sectionHeight 0.25, position = 50 *
            // 0.1 / 0.25 + 100 = 120.
            position = (int) ((position1 - prevPosition) * (fraction - prevFraction) / sectionHeight)
                    + prevPosition;
 
            if (position > total - 1) {
                position = total - 1;
            }
        	listView.setSelectionFromTop(position + headerCount, 0);
        }

        
        if (section >= 0) {
        	sectionLabel = sections[section].toString();
        	// A label made of a single space counts as no label.
        	hasLabel = (sectionLabel.length() != 1 || sectionLabel.charAt(0) != ' ')  && section < sections.length;
        } else {
        	hasLabel = false;
        }
    }
    
    private void cancelTouch() {
    	// Sends the list a cancel so it drops any press or scroll it began from the same down
    	// event.
    	MotionEvent cancel = MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0, 0, 0);
    	listView.onTouchEvent(cancel);
    	cancel.recycle();
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent me) {
    	//Forward events on the little draggie
    	if (me.getAction() == MotionEvent.ACTION_DOWN) {
    		//If we have something to drag and we have touched it
    		if (me.getX() > getWidth() - thumbWidth
				&& me.getY() >= thumbTop
				&& me.getY() <= thumbTop + thumbHeight) {
    			dragging = true;
    			pressed = true;
    			// Sections are read again here in case the adapter was not sectioned when the list
    			// was added.
    			if (sectionAdapter == null && listView != null) {
    				getSections();
    			}
    			cancelTouch();
    			return true;
    		}
    	} else if (me.getAction() == MotionEvent.ACTION_UP || me.getAction() == MotionEvent.ACTION_CANCEL) {
    		//The draggie slipped from our grip
    		if (dragging) {
    			dragging = false;
    			pressed = false;
    			Handler handler = this.handler;
                handler.removeCallbacks(fadeTask);
                // After a drag the fade starts sooner, 1000 ms after release.
                handler.postDelayed(fadeTask, 1000);
                return true;
    		}
    	} else if (me.getAction() == MotionEvent.ACTION_MOVE) {
    		//Drag the draggie
    		if (dragging) {
    			int viewHeight = getHeight();
    			// Places the thumb's bottom edge 10 px below the finger. Example: y 460 and
    			// thumbHeight 100 give thumbTop 370, and with height 1000 a fraction of 370 / 900,
    			// about 0.41.
    			thumbTop = (int)me.getY() - thumbHeight + 10;
    			
    			// Keep the thumb inside the view
    			if (thumbTop < 0) {
    				thumbTop = 0;
    			} else if (thumbTop + thumbHeight > viewHeight) {
    				thumbTop = viewHeight - thumbHeight;
    				
    			}
    			
    			if(ready) {
    				scrollToFraction((float)thumbTop / (viewHeight - thumbHeight));
    			}
    			return true;
    		}
    	}
    	return super.onTouchEvent(me);
    }
    
	
	
	/**
	 * Drives the 200 ms fade-out. run is posted once after the delay; later frames come from draw,
	 * which reads getAlpha and invalidates the thumb until alpha reaches 0 and the thumb is
	 * hidden.
	 */
	public class FadeTask implements Runnable {
		
		long startTime;
		long duration;
		boolean active;
		
		void start() {
			duration = 200;
			startTime = SystemClock.uptimeMillis();
			active = true;
		}
		
		int getAlpha() {
			if (!active) {
				return 255;
			}
			long now = SystemClock.uptimeMillis();
			if (now > startTime + duration) {
				return 0;
			}
			// Linear from 255 to 0: 50 ms in gives 255 - 12750 / 200 = 255 - 63 = 192.
			return (int)(255 - (255 * (now - startTime) / duration));
		}

		@Override
		public void run() {
			if (!active) {
				start();
				invalidate();
			}
			if (getAlpha() > 0) {
				int top = thumbTop;
				int right = getWidth();
				invalidate(right - thumbWidth, top, right, top + thumbHeight);
			} else {
				active = false;
				hideThumb();
			}
		}
	}
	

	/**
	 * getPositionForSection is treated as the first list position of a section, not counting
	 * headers, and each section's toString becomes its label.
	 */
	public static interface SectionIndexer {

		  Object[] getSections2();

		  
		  int getPositionForSection(int section);
	}

	
}
