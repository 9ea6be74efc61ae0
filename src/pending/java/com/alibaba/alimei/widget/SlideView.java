/*
 * Frame layout holding one content child that the user drags to the right, starting inside a
 * left-edge region, to dismiss it. When sliding is enabled, onInterceptTouchEvent watches for a
 * down inside that region and claims the gesture once rightward motion passes the paging touch
 * slop. onTouchEvent then moves the child by translationX. On release it picks dismissView or
 * snapChild based on fling velocity or on how far the child has moved. mOffsetPixel mirrors the
 * child's translation and places a drop shadow just left of it in dispatchDraw. The Callback
 * decides whether a slide may start and is told when a drag begins and when the view is dismissed.
 */
package com.alibaba.alimei.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;

import com.alibaba.alimei.l.a.a;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;

/**
 * 滑动controller
 * 
 */
public class SlideView extends FrameLayout implements ViewGroup.OnHierarchyChangeListener {

	/**
	 * Exit modes read by dismissView: with NO_ANIMATION_MODE the callback fires at once, and any
	 * other value animates the child off to the right first.
	 */
	public static final int ANIMATION_MODE = 1;

	public static final int NO_ANIMATION_MODE = 2;

	public static final int WRAP_CONTENT = ViewGroup.LayoutParams.WRAP_CONTENT;

	public static final int MATCH_PARENT = ViewGroup.LayoutParams.MATCH_PARENT;

	@SuppressWarnings("deprecation")
	@Deprecated
	public static final int FILL_PARENT = ViewGroup.LayoutParams.FILL_PARENT;

	private static final String TAG = "SlideView";

	private static final boolean DEBUG = false;

	private static final boolean DEBUG_INVALIDATE = false;

	/**
	 * In dp; init converts it to mSlideDragDistance, the dead zone applied to edge drags.
	 */
	private static final int SLIDE_DRAG_DISTANCE = 60;

	/**
	 * Fallback animation duration in milliseconds.
	 */
	private static final int DEFAULT_ANIMATE_TIME = 300;

	private static final int MAX_MENU_OVERLAY_ALPHA = 0xB9;

	/**
	 * Width of the drop shadow in dp.
	 */
	private static final int DEFAULT_DROP_SHADOW_DP = 12;

	/**
	 * Default width in dp of the edge region where a slide may start.
	 */
	private static final int DEFAULT_SLIDE_EDGE_REGION = 15;

	/**
	 * Upper limit of the snap and dismiss animation duration.
	 */
	private static final int MAX_ESCAPE_ANIMATION_DURATION = 600;

	/**
	 * Minimum horizontal fling velocity in dp per second.
	 */
	private static final float SWIPE_ESCAPE_VELOCITY = 100f;

	/**
	 * Quintic ease-out, (t-1)^5+1, which moves fast and then settles: at t=0.5 it already returns
	 * 0.96875.
	 */
	private static final Interpolator sInterpolator = new Interpolator() {
		public float getInterpolation(float t) {
			t -= 1.0f;
			return t * t * t * t * t + 1.0f;
		}
	};

	/**
	 * In dp per second; multiplied by density to cap the velocity the tracker reports.
	 */
	private static final int MAX_DISMISS_VELOCITY = 2000;

	/**
	 * True once a horizontal drag has been claimed. Only then does intercept return true and
	 * onTouchEvent move the child.
	 */
	private boolean mDragging;

	/**
	 * Set on a down when the callback agrees and the touch lies in the edge region; cleared by
	 * vertical motion or when the gesture ends.
	 */
	private boolean mCanSlider;

	/**
	 * Raw screen coordinates of the down. Once a drag starts, mDownX is shifted by the child's
	 * translation so that later offsets continue from the child's position.
	 */
	private float mDownX;
	private float mDownY;

	private float mTouchSlop;

	private VelocityTracker mVelocityTracker;
	private float mDensityScale;
	private int mSlideDragDistance;

	/* The left overlay view's widget */
	private Drawable mLeftOverlay;

	/** The offset in pixel for child */
	private float mOffsetPixel;

	private int mExitMode = NO_ANIMATION_MODE;

	/**
	 * Largest raw screen x at which a down may start a slide, in pixels.
	 */
	private int mSlideEdgeRegion = DEFAULT_SLIDE_EDGE_REGION;

	/**
	 * Master switch: when false, every touch event goes straight to FrameLayout handling.
	 */
	private boolean mSliderSwitcher = false;

	private int mDropDrawableSize;

	private Drawable mDropShadowDrawable;

	/**
	 * The default allows every slide and ignores the notifications. setCallback may replace it
	 * with null, and every call site checks for null first.
	 */
	private Callback mCallback = new Callback() {

		@Override
		public boolean canSlide(float downX, float downY) {
			return true;
		}

		@Override
		public void onViewDissmissed(View accessoryViewContainer) {

		}

		@Override
		public void onDragBegin() {
		}
	};

	public SlideView(Context context) {
		super(context);
		init();
	}

	public SlideView(Context context, AttributeSet attrs) {
		this(context, attrs, -1);
	}

	public SlideView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray typedArray = context.obtainStyledAttributes(attrs, a.k.SlideView);
		mSliderSwitcher = typedArray.getBoolean(a.k.SlideView_canSlider, false);
		mExitMode = typedArray.getInt(a.k.SlideView_exitMode, NO_ANIMATION_MODE);
		// getLayoutDimension returns wrap_content or match_parent as their special values and any
		// other dimension in pixels; setSlideEdgeRegion converts only the two special values.
		mSlideEdgeRegion = typedArray.getLayoutDimension(a.k.SlideView_slideEdgeRegion,
			MATCH_PARENT);
		setSlideEdgeRegion(mSlideEdgeRegion);
		typedArray.recycle();
		init();
	}

	void init() {
		ViewConfiguration config = ViewConfiguration.get(getContext());
		mTouchSlop = config.getScaledPagingTouchSlop();
		mDensityScale = getContext().getResources().getDisplayMetrics().density;
		mLeftOverlay = new ColorDrawable(0xFF000000);
		mDropShadowDrawable = getContext().getResources().getDrawable(
			a.f.alm_slide_shadow);
		// Shadow width in pixels, from 12 dp.
		mDropDrawableSize = dpToPx(DEFAULT_DROP_SHADOW_DP);
		mSlideDragDistance = dpToPx(SLIDE_DRAG_DISTANCE);
		// Listening to its own hierarchy lets onChildViewAdded record the child that will be
		// dragged.
		setOnHierarchyChangeListener(this);
	}

	private int dpToPx(int dp) {
		float density = getResources().getDisplayMetrics().density;
		// Rounds to the nearest pixel: 15 dp at density 2.75 gives 41.25 + 0.5, truncated to 41.
		return (int) (dp * density + 0.5f);
	}

	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		// Any add while a child exists throws, so exactly one content child can be held and
		// animated.
		int childCount = getChildCount();
		if (childCount > 0) {
			throw new IllegalStateException("Can't add more than 2 views to a SlideView");
		}
		super.addView(child, index, params);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	/**
	 * Measured width of this layout, the travel range used by snap and dismiss.
	 */
	private int getSize() {
		return getMeasuredWidth();
	}

	public void setCallback(Callback callback) {
		mCallback = callback;
	}

	public boolean canSlide() {
		return mSliderSwitcher;
	}

	public void setExitMode(int mode) {
		mExitMode = mode;
	}

	public void setSlideEdgeRegion(int region) {
		if (region == WRAP_CONTENT) {
			mSlideEdgeRegion = dpToPx(DEFAULT_SLIDE_EDGE_REGION);

		} else if (region == MATCH_PARENT || region == FILL_PARENT) {
			// The full display width makes the whole screen a valid start region.
			mSlideEdgeRegion = getContext().getApplicationContext().getResources().getDisplayMetrics().widthPixels;
		}
	}

	public float getSlideRegion() {
		return mSlideEdgeRegion;
	}

	public void setCanSlide(boolean canSlider) {
		mSliderSwitcher = canSlider;
	}

	private ObjectAnimator createTranslationAnimation(final View animView, float toX) {
		return ObjectAnimator.ofFloat(animView, "translationX", toX);
	}

	public void snapChild(float velocity) {
		// Animates the child back to translation 0. With a velocity, the duration is 4 × 1000 ×
		// distance / velocity: width 1080 at offset 270 gives a distance of about 476, and 2000
		// px/s gives 952 ms, capped to 600. Without a velocity, the duration scales with the
		// offset: 270 of 1080 gives 150 ms.
		final View animView = mContentContainer;
		// 目标动画

		ObjectAnimator out = createTranslationAnimation(animView, 0);

		// 动画执行时间
		int duration = 0;

		int width = getSize();
		final int halfWidth = width / 2;
		// 当前x轴偏移
		int offsetX = (int) ViewHelper.getTranslationX(animView);

		float distanceRatio = Math.min(1.f, 1.0f * Math.abs(offsetX) / width);
		float distance = halfWidth + halfWidth * distanceInfluenceForSnapDuration(distanceRatio);

		velocity = Math.abs(velocity);
		if (velocity > 0) {
			duration = 4 * Math.round(1000 * Math.abs(distance / velocity));
		} else {
			duration = (int) (Math.abs(offsetX) / (float) width * MAX_ESCAPE_ANIMATION_DURATION);
		}
		// 最大执行时间不能超过MAX_ESCAPE_ANIMATION_DURATION
		duration = Math.min(duration, MAX_ESCAPE_ANIMATION_DURATION);
		// A negative duration appears when 4 × a very large rounded value overflows int; in that
		// case 300 ms is used.
		if (duration < 0) {
			duration = DEFAULT_ANIMATE_TIME;
		}
		out.setInterpolator(sInterpolator);
		out.setDuration(duration);
		// Each frame copies the child's translation into mOffsetPixel so the shadow follows it.
		out.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				try {
					float tx = ViewHelper.getTranslationX(animView);
					setOffsetPixel(tx);
				} catch (Exception e) {
					Log.e("SlideView", e.getMessage());
				}
			}
		});
		out.start();
	}

	/**
	 * Maps a ratio in [0,1] to sin((r-0.5)·0.15π), about -0.23 to 0.23, so the computed distance
	 * ranges from about 0.77 to 1.23 times half the width.
	 */
	float distanceInfluenceForSnapDuration(float f) {
		f -= 0.5f; // center the values about 0.
		f *= 0.3f * Math.PI / 2.0f;
		return (float) Math.sin(f);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		int top = 0;
		int bottom = getHeight();
		// The shadow is a strip mDropDrawableSize wide that ends at the child's left edge; at
		// offset 0 it lies just outside the view.
		mDropShadowDrawable.setBounds((int) (mOffsetPixel - mDropDrawableSize), top,
			(int) (mOffsetPixel), bottom);
		mDropShadowDrawable.draw(canvas);
	}

	/**
	 * Notifies the callback right away in NO_ANIMATION_MODE, otherwise animates
	 * the content off-screen and notifies the callback when done.
	 * 
	 * @param velocity
	 *            from the touch event (may be 0)
	 */
	@SuppressLint("NewApi")
	public void dismissView(float velocity) {
		if (mCallback != null && mExitMode == NO_ANIMATION_MODE) {
			mCallback.onViewDissmissed(this);
			return;
		}

		final View animView = mContentContainer;
		// 偏向方向确定目标动画
		float targetX = velocity < 0 ? -getSize() : getSize();
		if (velocity == 0) {
			if (ViewHelper.getTranslationX(animView) < 0) {
				targetX = -getSize();
			} else if (ViewHelper.getTranslationX(animView) == 0) {
				targetX = -getSize();
			}
		}
		// After this line the target is the measured width whatever the velocity's sign, so the
		// child always leaves to the right.
		targetX = Math.abs(targetX);
		// 目标动画
		int width = getSize();
		int duration = 0;
		float halfWidth = width / 2;
		// Remaining distance to the right edge: width 1080 with translation 600 leaves 480, which
		// at zero velocity gives 480/1080 × 600, about 266 ms.
		int startOffset = (int) (width - ViewHelper.getTranslationX(animView));

		float distanceRatio = Math.min(1.f, 1.0f * Math.abs(startOffset) / width);
		float distance = halfWidth + halfWidth * distanceInfluenceForSnapDuration(distanceRatio);

		velocity = Math.abs(velocity);
		if (velocity > 0) {
			duration = 4 * Math.round(1000 * Math.abs(distance / velocity));
		} else {
			duration = (int) (Math.abs(startOffset) / (float) width * MAX_ESCAPE_ANIMATION_DURATION);
		}
		// 最大执行时间不能超过MAX_ESCAPE_ANIMATION_DURATION
		duration = Math.min(duration, MAX_ESCAPE_ANIMATION_DURATION);
		final ObjectAnimator out = createTranslationAnimation(animView, targetX);

		out.setInterpolator(sInterpolator);
		out.setDuration(duration);
		// The callback is notified only when the animation ends, once the child has left the view.
		out.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				if (mCallback != null) {
					mCallback.onViewDissmissed(SlideView.this);
				}
			}
		});

		out.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float tx = ViewHelper.getTranslationX(animView);
				setOffsetPixel(tx);
			}
		});
		out.start();
	}

	private void trackMovement(MotionEvent event) {
		// Shifts the event into raw screen coordinates for the tracker, then shifts it back.
		// Velocity is then measured in screen space even while the view moves, and the caller's
		// event is left as it was.
		float dx = event.getRawX() - event.getX();
		float dy = event.getRawY() - event.getY();
		event.offsetLocation(dx, dy);
		mVelocityTracker.addMovement(event);
		event.offsetLocation(-dx, -dy);
	}

	private void stopFlingMovement() {
		if (mVelocityTracker != null) {
			mVelocityTracker.recycle();
			mVelocityTracker = null;
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean result = false;
		if (!mSliderSwitcher) {
			result = super.onInterceptTouchEvent(ev);
		} else {
			final int action = ev.getAction();
			final float x = ev.getRawX();
			final float y = ev.getRawY();

			switch (action) {
			case MotionEvent.ACTION_DOWN:
				mDragging = false;
				mCanSlider = false;
				// Resets the per-gesture state; an existing tracker is cleared and reused rather
				// than obtained again.
				mOffsetPixel = 0;
				if (mVelocityTracker == null) {
					mVelocityTracker = VelocityTracker.obtain();
				}
				mVelocityTracker.clear();
				trackMovement(ev);
				mDownX = x;
				mDownY = y;
				// isInSlideEdgeDrag records only the region test, which later turns on the dead
				// zone; mCanSlider also needs the callback's consent.
				isInSlideEdgeDrag = mDownX <= mSlideEdgeRegion;
				mCanSlider = (mCallback == null || mCallback.canSlide(x, y)) && mDownX <= mSlideEdgeRegion;

				break;

			case MotionEvent.ACTION_MOVE:
				if (mCanSlider && !mDragging) {
					trackMovement(ev);
					float dx = x - mDownX;
					float dy = y - mDownY;
					// Dominant vertical motion beyond the slop ends the slide attempt for this
					// gesture. Only rightward motion at or over the slop claims a drag; leftward
					// motion never does.
					if (Math.abs(dy) >= mTouchSlop && Math.abs(dy) > Math.abs(dx)) {
						mCanSlider = false;
						break;
					} else if (dx >= mTouchSlop && Math.abs(dx) > Math.abs(dy)) {
						// 通知开始拖动
						if (mCallback != null) {
							mCallback.onDragBegin();
						}
						// Stops ancestors from intercepting the rest of this gesture.
						requestDisallowInterceptTouchEvent(true);
						mDragging = true;
						// Rebases the start point so the next move continues from the child's
						// current translation instead of jumping.
						mDownX = x - ViewHelper.getTranslationX(mContentContainer);
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mDragging = false;
				mCanSlider = false;
				stopFlingMovement();
				break;
			default:
				// Any other action, such as a second pointer going down, cancels slide
				// eligibility.
				mCanSlider = false;
				break;
			}

			// Intercepting once a drag is claimed routes the rest of the gesture to onTouchEvent.
			if (mDragging) {
				result = true;
			} else {
				result = super.onInterceptTouchEvent(ev);
			}

		}
		return result;
	}

	private boolean isInSlideEdgeDrag = false;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean result = false;
		if (!mSliderSwitcher) {
			result = super.onTouchEvent(event);
		} else {
			// Only a claimed drag is handled here; the tracker it uses was set up by the down in
			// onInterceptTouchEvent.
			if (mCanSlider && mDragging) {
				result = true;
				trackMovement(event);
				final int action = event.getAction();
				final float x = event.getRawX();

				switch (action) {
				case MotionEvent.ACTION_MOVE:
					float mDx = x - mDownX;
					// Clamped so the child never moves left of its rest position.
					if (mDx < 0) {
						mDx = 0;
					}

					float offset = mDx;
					// 如果不是边缘滑动，则立即响应
					if (isInSlideEdgeDrag) {
						if (mDx < mSlideDragDistance) {
							offset = 0;
						} else {
							offset = mDx - mSlideDragDistance / 2;
						}
					}

					setOffsetPixel(offset);
					ViewHelper.setTranslationX(mContentContainer, offset);

					break;

				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					// Velocity in px per second, capped at 2000 dp/s. A fling needs more than 100
					// dp/s horizontally and more horizontal than vertical speed.
					float limitMaxVelocity = MAX_DISMISS_VELOCITY * mDensityScale;
					mVelocityTracker.computeCurrentVelocity(1000, limitMaxVelocity);
					final float minFlingVelocity = SWIPE_ESCAPE_VELOCITY * mDensityScale;
					int screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
					float velocityX = mVelocityTracker.getXVelocity();
					float velocityY = mVelocityTracker.getYVelocity();
					boolean dismiss = false;
					// Without a fling, the view is dismissed once the child has moved at least
					// half the screen width, for example 540 of 1080.
					dismiss = ViewHelper.getTranslationX(mContentContainer) >= screenWidth / 2;
					// 水平方向的快速滑动
					boolean escapeUndo = false;
					if (Math.abs(velocityX) > minFlingVelocity) {
						escapeUndo = Math.abs(velocityX) > Math.abs(velocityY);
					}
					// A rightward fling dismisses at the fling's speed and a leftward one snaps
					// back. A release without a fling passes 0 to dismissView, so its duration
					// follows the remaining distance.
					if (escapeUndo) {
						if (velocityX > 0) {
							dismissView(escapeUndo ? velocityX : 0);
						} else {
							snapChild(velocityX);
						}
					} else if (dismiss) {
						dismissView(escapeUndo ? velocityX : 0);
					} else {
						snapChild(velocityX);
					}
					stopFlingMovement();
					break;
				default:
					break;
				}

			} else {
				result = super.onTouchEvent(event);
			}
		}
		return result;
	}

	private View mContentContainer;

	/**
	 * Redraws only when the offset actually changes, which repositions the shadow.
	 */
	private void setOffsetPixel(float value) {
		if (mOffsetPixel != value) {
			mOffsetPixel = value;
			invalidate();
		}
	}

	@Override
	public void onChildViewAdded(View parent, View child) {
		// The added child becomes the view that drags and animations move.
		mContentContainer = child;
	}

	@Override
	public void onChildViewRemoved(View parent, View child) {
	}

	/**
	 * canSlide receives the raw down coordinates, onViewDissmissed receives this SlideView, and
	 * onDragBegin fires once per gesture when a drag is claimed.
	 */
	public static interface Callback {

		public boolean canSlide(float downX, float downY);

		public void onViewDissmissed(View accessoryViewContainer);

		public void onDragBegin();
	}
}
