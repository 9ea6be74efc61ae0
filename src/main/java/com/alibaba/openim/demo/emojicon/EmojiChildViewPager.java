/*
 * Lets an inner ViewPager and an outer one, set through setViewPager, share one horizontal
 * gesture. On ACTION_DOWN it records the start x and re-arms allowDrag. On each move it keeps
 * blocking the outer pager from intercepting, unless the drag pulls past the first or last inner
 * page. setViewPager must be called before any move or up event arrives, because mViewPager is
 * used without a null check.
 */
package com.alibaba.openim.demo.emojicon;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

//Nested ViewPager that shares horizontal drags with its parent viewPager:
//while allowDrag is true this viewPager keeps the drag itself,
//once it is at its first or last page the drag is handed to the parent viewPager.
public class EmojiChildViewPager extends ViewPager {
	
	private static final String TAG = "EmojiChildViewPager";
	
	public EmojiChildViewPager(Context context) {
		super(context);
	}

	public EmojiChildViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	private ViewPager mViewPager;
	
	public void setViewPager(ViewPager viewPager) {
		mViewPager = viewPager;
	}
	
	public ViewPager getViewPager() {
		return mViewPager;
	}

	//decides before any child handles the event whether the parent viewPager may intercept the drag
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
	       // getAction keeps the pointer-index bits, so multi-touch actions such as a second
	       // finger going down match none of the cases below.
	       int action = ev.getAction();
	       Log.d(TAG, "action = " + action);
	         switch(action)
	         {
	                case MotionEvent.ACTION_DOWN:
	                	allowDrag = true;
	                	// Raw screen coordinates are used so the reference point does not move
	                	// while this pager scrolls its own content.
	                	startX = ev.getRawX();
	                       break;

	                case MotionEvent.ACTION_MOVE:
	                       if (allowDrag) {
	                    	   Log.d(TAG, "X-startX = " + (ev.getRawX()  - startX) + ", getCurrentItem = " + getCurrentItem() + ", getAdapter().getCount() = " + getAdapter().getCount());
	                               // Example: a drag starting at x=100 that reaches x=108 gives
	                               // +8, which is more than 5, so on page 0 the gesture goes to
	                               // the outer pager. The threshold is in pixels.
	                               if ((ev.getRawX() - startX >  5) && (getCurrentItem() == 0)) {
	                            	   
	                            	   Log.d(TAG, "not allow drag1");
	                            	   
	                            	   allowDrag = false;
	                            	   
	                            	   Log.d(TAG, "not allow sub viewPager drag1");
	                            	   mViewPager.requestDisallowInterceptTouchEvent(false);
	                            	   
	                               } else if ((ev.getRawX() - startX < -5) && ((getAdapter().getCount() - 1) == getCurrentItem())) {
	                            	   // Once cleared, allowDrag stays false for the rest of the
	                            	   // gesture, so the outer pager keeps the drag even if the
	                            	   // finger turns back.
	                            	   allowDrag = false;
	                            	   
	                            	   Log.d(TAG, "not allow sub viewPager drag2");
	                            	   mViewPager.requestDisallowInterceptTouchEvent(false);
	                            	   
	                               } else {
	                                   // Repeated on every move while the inner pager owns the
	                                   // drag, keeping the outer pager from stealing it mid-swipe.
	                                   mViewPager.requestDisallowInterceptTouchEvent(true);
	                               }
	                       }
	                       
	                       break;
	                case MotionEvent.ACTION_UP:
	                case MotionEvent.ACTION_CANCEL:
	                       // Clears the block on both pagers at gesture end, so the next gesture
	                       // starts with normal interception.
	                       requestDisallowInterceptTouchEvent(false);
	                       mViewPager.requestDisallowInterceptTouchEvent(false);
	                       break;
	        }

	        return super.dispatchTouchEvent(ev);
	 }
	
	 private boolean allowDrag;
	 private float startX;
	 private float mTouchSlop;
	  
	 @Override
	 public boolean onInterceptTouchEvent(MotionEvent ev) {
		 return super.onInterceptTouchEvent(ev);
	 }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return super.onTouchEvent(ev);
    }

}
