/*
 * Lets the user drag a child to the right from the left edge of this FrameLayout, then either
 * dismisses it or animates it back. onInterceptTouchEvent uses the down point, the callback and
 * the touch slop to decide whether a horizontal drag starts. From then on, onTouchEvent moves the
 * child by translationX and, on release, picks slideOut or snapBack from the fling velocity or the
 * distance dragged. The offset is shared through contentOffset, which dispatchDraw uses to paint a
 * shadow along the child's left edge.
 */
package com.alibaba.cloudmail.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;

import com.alibaba.cloudmail.ActionStyles;
import com.alibaba.cloudmail.R;
import com.alibaba.cloudmail.view.SolidColorDrawable;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;

public class SlideView extends FrameLayout implements ViewGroup.OnHierarchyChangeListener{

	protected static final String LOG_TAG = SlideView.class.getSimpleName();
	/**
	 * Set in onChildViewAdded; it stays null until a child is added, and each later add replaces
	 * it.
	 */
	private View contentView;
	// 响应slide事件的边缘区域，按下的横坐标在此范围内手势有效
	private int slideEdgeRegion = 15;
	// 是否允许slide
	private boolean slideEnabled = false;
	// view水平位移的大小
	private float contentOffset = 0;
	// 关闭的模式，为删除或者是返回。
	private int dismissMode = 2;

	// 回调函数，处理开始滑动，完成滑动事件,判断是否可以滑动
	private Callback callback = new Callback() {

		@Override
		public void onSlideStart() {

		}

		@Override
		public boolean canSlide(float down_x, float down_y) {
			return true;
		}

		@Override
		public void onViewDissmissed(View slidedView) {
		}
	};
	/**
	 * True once a MOVE passes the slop horizontally; it makes interception return true and enables
	 * onTouchEvent's drag handling.
	 */
	private boolean isDragging;
	/**
	 * Raw screen coordinate of the down event; once dragging starts it is rebased, so x minus
	 * downX is the translation to apply.
	 */
	private float downX;
	private float downY;
	private float touchSlop;
	private boolean startedInEdgeRegion = false;
	private Drawable backgroundDrawable;
	//shadow.
	private Drawable shadowDrawable;
	private int shadowWidth;
	//the slide offset to open.
	private int slideThreshold;
	
	/* 判断是否允许slide */
	private boolean canSlide;
	public SlideView(Context context, AttributeSet attrs) {
		this(context, attrs, -1);
	}
	/**
	 * Attributes are read by index: 0 enables sliding, 2 is the dismiss mode (default 2) and 1 is
	 * the edge region. For the region, MATCH_PARENT or an absent value means the full screen
	 * width, and WRAP_CONTENT means 15dp.
	 */
	public SlideView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs,
				ActionStyles.Styleables.SlideView);
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		int fullWidth = metrics.widthPixels;
		slideEnabled = a.getBoolean(0,
				false);
		dismissMode = a.getInt(2,
				2);
		slideEdgeRegion = a.getLayoutDimension(
				1, fullWidth);
		if (slideEdgeRegion == LayoutParams.MATCH_PARENT) {
			slideEdgeRegion = fullWidth;
		}else if(slideEdgeRegion == LayoutParams.WRAP_CONTENT) {
			slideEdgeRegion = dpToPx(15);
		}
	
		a.recycle();
		touchSlop = ViewConfiguration.get (getContext()).getScaledPagingTouchSlop();	
		density = getContext().getResources().getDisplayMetrics().density;
		int color = android.graphics.Color.BLACK;
		backgroundDrawable = new SolidColorDrawable(color);
		shadowDrawable = getContext().getResources().getDrawable(R.drawable.new_slider_shadow);
		shadowWidth = dpToPx(12);
		// A drag must exceed this distance before the child moves; see the MOVE case of
		// onTouchEvent.
		slideThreshold = dpToPx(60);
		setOnHierarchyChangeListener(this);
	}
	/**
	 * Rounds to the nearest pixel: at density 1.5, 15dp gives (int)(22.5 + 0.5) = 23.
	 */
	private int dpToPx(int dp) {
		float density = getResources().getDisplayMetrics().density;
		return (int) (dp * density + 0.5f);
	}
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
	}
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}
	
	public final void setCallback(Callback callback) {
		this.callback = callback;
	}

	private static ObjectAnimator createTranslationAnimator(View target,
			float value) {
		return ObjectAnimator.ofFloat(target,
				"translationX", value);
	}
	
	/**
	 * 平滑恢复之前的状态
	 * @param velocity
	 */
	private void snapBack(float velocity) {
		// Duration grows with the child's distance from 0. With a velocity it is 4 * 1000 *
		// distance / velocity ms; otherwise it is offset ratio * 600. For width 1080 and offset
		// 540, sineEase(0.5) is 0 and distance is 540, so a 2000 px/s fling gives 4 * 270 = 1080,
		// clamped to 600 ms.
		final View view = contentView;
		ObjectAnimator anim = createTranslationAnimator(contentView, 0);
		int duration = 0;
		int width = getMeasuredWidth();
		int halfWidth = width / 2;
		float distanceRatio = Math.min(1f, 1.0f * Math.abs((int) ViewHelper.getTranslationX(view)) / width);
		float distanceInfluenceForSnapDuration = sineEase(distanceRatio);
		float distance = halfWidth + distanceInfluenceForSnapDuration * halfWidth;
		int finalDuration = 0;
		velocity = Math.abs(velocity);
		if (velocity > 0) {
			duration = 4 * Math.round(1000 * Math.abs(distance / velocity));
		} else {
			float distanceRatio2 = (float) Math.abs((int) ViewHelper.getTranslationX(view)) / width;
			duration = (int) (distanceRatio2 * 600);
		}
		finalDuration = Math.max(Math.min(duration, 600), 0);
		Log.d(LOG_TAG, "snap child duration = " + finalDuration);
		anim.setInterpolator(OUT_QUINT_INTERPOLATOR);
		anim.setDuration(finalDuration);
		anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				try {
					float x = ViewHelper.getTranslationX(view);
					setContentOffset(x);
				} catch (Exception e) {
					Log.e(LOG_TAG, e.getMessage());
				}
			}
		});
		anim.start();
	}
	
	/**
	 * Returns 0 at ratio 0.5, a negative value below it and a positive value above it, so it
	 * slightly shortens or lengthens the distance used for timing.
	 */
	private static float sineEase(float ratio) {
		float mRatio = (float) ((ratio - 0.5f) * 0.4712389167638204);
		return (float)Math.sin(mRatio);
	}
	
	/**
	 * The shadow is drawn after the children so it overlays them, in a shadowWidth-wide strip
	 * ending at contentOffset, just left of the translated child; at offset 0 it lies off the left
	 * edge.
	 */
	protected void dispatchDraw(Canvas c) {
		super.dispatchDraw(c);
		int height = getHeight();
		shadowDrawable.setBounds((int) (contentOffset - shadowWidth), 0, (int) (contentOffset), height);
		shadowDrawable.draw(c);
	}
	
	/**
	 * 滑出并回调onViewDissmissed
	 * @param velocity
	 */
	@SuppressLint("NewApi")
	private void slideOut(float velocity) {
		// In dismiss mode 2 the callback is told at once and nothing animates. Other modes animate
		// translationX to the measured width and report the dismissal only when the animation
		// ends.
		if(callback != null && (dismissMode == 2)) {
			callback.onViewDissmissed(SlideView.this);
			return;
		}
		final View view = contentView;
		float x;
		if (velocity < 0 || (velocity == 0 && ViewHelper.getTranslationX(view) < 0) ||
				(velocity == 0 && ViewHelper.getTranslationX(view) == 0)) {
			x = -getMeasuredWidth();
		}else {
			x = getMeasuredWidth();
		}
		ObjectAnimator anim = createTranslationAnimator(view, Math.abs(x));
		int duration = 0;
		int width = getMeasuredWidth();
		int halfWidth = width / 2;
		// Same timing as snapBack but measured on the distance still left to the width; the result
		// is capped at 600 ms.
		float distanceRatio = Math.min(1f, 1.0f * Math.abs((int) (width - ViewHelper.getTranslationX(view))) / width);
		float distanceInfluenceForSnapDuration = sineEase(distanceRatio);
		float distance = halfWidth + distanceInfluenceForSnapDuration * halfWidth;
		int finalDuration = 0;
		velocity = Math.abs(velocity);
		if (velocity > 0) {
			duration = 4 * Math.round(1000 * Math.abs(distance / velocity));
		} else {
			float distanceRatio2 = (float) Math.abs((int) (width - ViewHelper.getTranslationX(view))) / width;
			duration = (int) (distanceRatio2 * 600);
		}
		finalDuration = Math.min(duration, 600);
		anim.setInterpolator(OUT_QUINT_INTERPOLATOR);
		anim.setDuration(finalDuration);
		anim.addListener(new AnimatorListenerAdapter() {
			
			@Override
			public void onAnimationEnd(Animator animation) {
				if(callback != null) {
					callback.onViewDissmissed(SlideView.this);
				}
			}
		});
		//add updateListener.
		anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float x = ViewHelper.getTranslationX(view);
				setContentOffset(x);
			}
		});
		anim.start();
	}
	
	private float density;
	/**
	 * Quintic ease-out, fast at first and then settling: at t = 0.5 it already returns 0.96875.
	 */
	private static final Interpolator OUT_QUINT_INTERPOLATOR = new Interpolator() {
		@Override
		public float getInterpolation(float t) {
			// 五次方缓出曲线: (t-1)^5 + 1
			t -= 1.0f;
			return t * t * t * t * t + 1.0f;
		}
	};
	private VelocityTracker velocityTracker;
	/**
	 * Shifts the event into raw screen coordinates to match the getRawX values used elsewhere,
	 * then shifts it back, because the same event object continues through dispatch.
	 */
	private void trackMovement(MotionEvent event) {
		float vx = event.getRawX() - event.getX();
		float vy = event.getRawY() - event.getY();
		event.offsetLocation(vx, vy);
		velocityTracker.addMovement(event);
		event.offsetLocation(-vx, -vy);
	}
	
	private void resetVelocityTracker() {
		if (velocityTracker != null) {
			velocityTracker.recycle();
			velocityTracker = null;
		}
	}
	/**
	 * DOWN resets the state and records the raw down point. A slide is possible only if the
	 * callback allows it and the down x lies within slideEdgeRegion. Before dragging, a MOVE of at
	 * least touchSlop that is mostly vertical cancels the slide, while one at least touchSlop
	 * rightward and mostly horizontal starts the drag. After that, returning true routes the
	 * gesture to onTouchEvent.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean handled = false;
		if(!slideEnabled) {
			Log.d(LOG_TAG, "can not slide, for slide switcher is not open!");
			//this will give the chance to the children.
			handled = super.onInterceptTouchEvent(ev);
		}else {
			int action = ev.getAction();
			Log.d(LOG_TAG, "onInterceptTouchEvent action = " + action);
			float x = ev.getRawX();
			float y = ev.getRawY();
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				isDragging = false;
				canSlide = false;
				contentOffset = 0;
				if(velocityTracker == null) {
					velocityTracker = VelocityTracker.obtain();
				}
				velocityTracker.clear();
				trackMovement(ev);
				downX = x;
				downY = y;
				startedInEdgeRegion = downX <= slideEdgeRegion;
				canSlide = callback.canSlide(x, y) && downX <= slideEdgeRegion;
				Log.d(LOG_TAG, "X = " + x + " mSlideEdgeRegion = " + slideEdgeRegion + " mCallback.canSlide("+x+","+y+")="+callback.canSlide(x, y));
				Log.d(LOG_TAG, "mDownX = " + downX + " mSlideEdgeRegion = "+ slideEdgeRegion +" mCanSlider = " + canSlide + " mTouchSlop = " + touchSlop);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				isDragging = false;
				canSlide = false;
				resetVelocityTracker();
				break;
			case MotionEvent.ACTION_MOVE:
				if (canSlide && !isDragging) {
					trackMovement(ev);
					float dx = x - downX;
					float dy = y - downY;
					if (Math.abs(dy) >= touchSlop && Math.abs(dy) > Math.abs(dx)) {
						canSlide = false;
						Log.d(LOG_TAG, "mCanSlider = false); for deltaY > deltaX");
					} else if (dx >= touchSlop && Math.abs(dx) > Math.abs(dy)) {
						if (callback != null) {
							callback.onSlideStart();
						}
						requestDisallowInterceptTouchEvent(true);
						isDragging = true;
						Log.d(LOG_TAG, "mDragging = " + isDragging);
						// Rebasing by the current translation lets the child continue from where
						// it is instead of jumping.
						downX = x - ViewHelper.getTranslationX(contentView);
					}
				}
				break;
			default:
				// Any other action value, such as an extra pointer going down, abandons the slide
				// for this gesture.
				canSlide = false;
				Log.d(LOG_TAG, "can only process event" + MotionEvent.ACTION_DOWN + ", "+ MotionEvent.ACTION_MOVE + ", "
						+ MotionEvent.ACTION_UP + ", " + MotionEvent.ACTION_CANCEL+ ". current event is " + action +", not process!!!");
				break;
			}
			handled = isDragging || super.onInterceptTouchEvent(ev);
		}
		return handled;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean handled = true;
		if (!slideEnabled || !canSlide || !isDragging) { 
			handled = super.onTouchEvent(event);  
		} else {
			trackMovement(event);
			int action = event.getAction();
			Log.d(LOG_TAG, "onTouchEvent action = " + action);
			float x = event.getRawX();
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL: {
				// Velocity is in pixels per second, capped at 2000dp/s. A fling needs more than
				// 100dp/s, with the horizontal part larger than the vertical. At density 3 the cap
				// is 6000 px/s and the minimum is 300 px/s.
				final float maxVelocity = MAX_SLIDE_VELOCITY * density;
				velocityTracker.computeCurrentVelocity(1000, maxVelocity);
				final float escapeVelocity =  (SLIDE_ESCAPE_THRESHOLD_MINIMUM_MIL * density);
				final float velocity = velocityTracker.getXVelocity();
				final float perpendicularVelocity = velocityTracker.getYVelocity();
				final int width = getContext().getResources() .getDisplayMetrics().widthPixels / 2;
				final boolean translationMoreThanHalfWidth = ViewHelper.getTranslationX(contentView) >= width;
				boolean yAndXIncompatible = (Math.abs(perpendicularVelocity) >= Math.abs(velocity));
				Log.d(LOG_TAG, "mContentContainer.getTranslationX() = " + ViewHelper.getTranslationX(contentView)
						+ " velocity = " + velocity + " escapeVelocity = " + escapeVelocity + " perpendicularVelocity = " +perpendicularVelocity);
				boolean dismissBySwipe= Math.abs(velocity) > escapeVelocity && !yAndXIncompatible;
				// A rightward fling dismisses and a leftward one returns. Without a fling, a drag
				// of at least half the screen width, not the view width, dismisses.
				if (dismissBySwipe) {
					if(velocity > 0) {
						slideOut(velocity);
					}else {
						snapBack(velocity);
					}
				} else if(translationMoreThanHalfWidth){
					slideOut(0);
				}else {
					//回复到原来的状态
					snapBack(velocity);
				}
				resetVelocityTracker();
				break;
			}
			case MotionEvent.ACTION_MOVE:
				float deltaX = x - downX;
				Log.v(LOG_TAG, "deltaX = " + deltaX);
				
				// Leftward motion is clamped to 0. A drag always starts in the edge region, so the
				// child stays put until deltaX reaches slideThreshold, then moves by deltaX minus
				// half the threshold. At density 2 the threshold is 120 px: 100 gives 0, and 200
				// gives 140.
				if (deltaX < 0) {
					deltaX = 0;
				}
				if(startedInEdgeRegion) {
					if(deltaX < slideThreshold) {
						deltaX = 0;
					}else{
						deltaX = deltaX - slideThreshold /2;
					}
				}
				setContentOffset(deltaX);
				ViewHelper.setTranslationX(contentView, deltaX);
				break;

			default:
				break;
			}
		}
		return handled;
	}
	private void setContentOffset(float f) {
		if(contentOffset != f) {
			contentOffset = f;
			invalidate();
		}
	};
	
	static final float SLIDE_ESCAPE_THRESHOLD_MINIMUM_MIL = 100.f;
	static final int MAX_SLIDE_VELOCITY = 2000;
	
	/**
	 * Implemented by the owner to veto slides by raw down position, to learn that a drag began and
	 * to remove the view on dismissal.
	 */
	public interface Callback {
		
		/**
		* 判断是否可以拖拽
		* @param x
		* @param y
		* @return
		*/
		public boolean canSlide(float x, float y);
		
		/**
		* 已经开始拖拽
		*/
		public void onSlideStart();

		public void onViewDissmissed(View dismissedView);
	}
	/**
	 * Each added child becomes the dragged view; removing a child leaves contentView unchanged.
	 */
	@Override
	public void onChildViewAdded(View parent, View child) {
		contentView = child;
	}
	@Override
	public void onChildViewRemoved(View parent, View child) {	
	}
}
