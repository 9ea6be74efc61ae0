/*
 * Drives a swipe-up guide screen: a ScrollView floats near the bottom above a bouncing arrow, and
 * dragging upward slides the two side views apart while raising the ScrollView. The state field
 * goes from IDLE to TRACKING on the first intercepted touch. On release, animateSettle either
 * slides the side views fully out and enters SETTLING, where touches go to the superclass, or the
 * views animate back and state returns to IDLE. onFinishInflate must run first, because it finds
 * the child views that every other method uses.
 */
package com.alibaba.cloudmail.guide;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.alibaba.cloudmail.R;

public class GuideLayout extends RelativeLayout {
	private static final class State {
		public static final int TRACKING=1;// 正在控制两个页面的滑动
		public static final int IDLE=2;// 关闭状态，等待再次open
		public static final int SETTLING=3;// 正在对状态做一些后续操作，例如滑出两个页面等
	}

	/**
	 * Quintic ease-out with t = input - 1: input 0 gives 0, input 1 gives 1, and input 0.5 already
	 * gives 0.96875, so most of the motion happens early.
	 */
	private static final Interpolator decelerateInterpolator=new Interpolator() {
		public float getInterpolation (float input) {
			float result;

			float t=input - 1.0f;

			result=t * t * t * t * t + 1.0f;

			return result;
		}
	};
	ScrollView scrollView;
	View leftView, rightView;
	ImageView arrowView;// 引导箭头动画
	private int state=State.IDLE; // 界面状态，默认关闭，等待打开
	private float downX, downY, density;
	private VelocityTracker velocityTracker; // 拖动速度追踪
	private static int arrowAmplitude=4;// 引导箭头的幅度
	static int bottomOffset=120;// 悬浮的ScrollView到底部的距离
	static int bottomPadding=10;// 指示线图片距离小箭头的距离
	/**
	 * Static, so the density scaling below runs once per process, and all instances share the
	 * scaled values.
	 */
	private static boolean initialized=false;
	private boolean translated=false; // 避免重复平移ScrollView

	public GuideLayout(Context context, AttributeSet attrs){
		super(context, attrs);

		if(!initialized){
			float density=context.getResources().getDisplayMetrics().density;
			// With density 2, for example, bottomOffset goes from 120 to 240 pixels.
			if(density!=1f){
				bottomOffset=(int)(density * bottomOffset);
				bottomPadding=(int)(density * bottomPadding);
				arrowAmplitude=(int)(density * arrowAmplitude);
			}

			initialized=true;
		}

		density=getContext().getResources().getDisplayMetrics().density;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int myHeight=getMeasuredHeight();
		// Measured heights of 100 or less are ignored, and translated ensures the resting offset
		// is applied only once.
		if(myHeight>100){
			if(state==State.IDLE && !translated){
				int arrowHeight=arrowView.getMeasuredHeight();
				// Resting position: with height 1000, bottomOffset 120, arrow height 30 and
				// padding 10, the ScrollView is shifted down 840.
				scrollView.setTranslationY(myHeight - bottomOffset - arrowHeight -
					bottomPadding);
				translated=true;
			}
		}
	}

	@Override
	protected void onFinishInflate(){
		super.onFinishInflate();
		// 初始化两个页面及引导箭头
		scrollView=(ScrollView)findViewById(R.id.scroll_view);
		leftView=findViewById(R.id.left_view);
		rightView=findViewById(R.id.right_view);
		arrowView=(ImageView)findViewById(R.id.arrow);
		arrowView.setBackgroundResource(R.drawable.alm_arrow1);
		// 生成箭头跳动动画
        TranslateAnimation animation=new TranslateAnimation(
			Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f, Animation.ABSOLUTE,
			0f, Animation.ABSOLUTE, arrowAmplitude);
        animation.setDuration(300);
        animation.setRepeatCount(Integer.MAX_VALUE);
        animation.setRepeatMode(Animation.REVERSE);
        arrowView.startAnimation(animation);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev){
		// 如果当前状态是IDLE的时候，则直接切换到TRACKING状态，然后由onTouchEvent接管
		if(state==State.IDLE){
			// Returning true takes every gesture that starts in IDLE, so onTouchEvent receives the
			// whole gesture, including ACTION_DOWN.
			state=State.TRACKING;
			return true;
		}else{
			return super.onInterceptTouchEvent(ev);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev){
		if(state==State.SETTLING){
			return super.onTouchEvent(ev);
		}else{
			int action=ev.getAction();
			float curX=ev.getRawX(), curY=ev.getRawY();
			int myWidth=getMeasuredWidth();
			int myHeight=getMeasuredHeight();
			int arrowHeight=arrowView.getMeasuredHeight();

			switch(action){
				case MotionEvent.ACTION_DOWN:
					if(velocityTracker==null){
						velocityTracker=VelocityTracker.obtain();
					}
					velocityTracker.clear();
					trackMovement(ev);
					arrowView.setVisibility(INVISIBLE);

					downX=curX;
					downY=curY;
					break;
				case MotionEvent.ACTION_MOVE:
					trackMovement(ev);
					// Downward motion is clamped to the start point, so a downward drag counts as
					// zero movement.
					if(curY>downY)// 只响应上滑，不响应下滑
						curY=downY;
					float transY=curY - downY;
					// 限制上滑的最大距离
					if((-transY)>myHeight - bottomOffset - arrowHeight -
						bottomPadding){ 
						// Beyond the limit, the shift is pinned at bottomOffset - myHeight, for
						// example -880 for height 1000 and offset 120.
						transY=bottomOffset - myHeight;
					}
					// The horizontal shift is proportional to the vertical one: with width 600,
					// height 1000 and transY -500, transX is -300, moving the left view left and
					// the right view right.
					float transX=myWidth * transY / myHeight;

					leftView.setTranslationX(transX);
					rightView.setTranslationX(-transX);
					scrollView.setTranslationY(transY + (myHeight - bottomOffset -
						arrowHeight - bottomPadding));
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					float maximumVelocity=density * 2000;
					// Velocity is in pixels per second (units of 1000 ms), capped at 2000 dp per
					// second.
					velocityTracker.computeCurrentVelocity(1000,
						maximumVelocity);
					float minimumVelocity=100f * density;
					float yVelocity=velocityTracker.getYVelocity();
					float xVelocity=velocityTracker.getXVelocity();
					// True once the left view has moved more than half the width away from its
					// rest position.
					boolean movedFarEnoughX=Math.abs(leftView.getTranslationX()
						)>myWidth / 2;
					// 根据速度和距离，判断是否滑出两个页面
					boolean interested=false;

					if(Math.abs(yVelocity)>minimumVelocity && Math.abs(yVelocity
						)>Math.abs(xVelocity))
						interested=true;
					// A negative Y velocity means an upward fling in screen coordinates.
					if(interested && !(yVelocity>0)){// 快速上滑时滑出两个页面
						animateSettle(yVelocity);
					}else if(!interested && movedFarEnoughX){
						animateSettle(0f);
					}else{
						// 复位到初始位置，等待再次拖动
						state=State.IDLE;
						int width=getMeasuredWidth();
						int hInit=width / 2;
						// Same duration formula as animateSettle, but driven by the Y velocity and
						// animating back to zero translation.
						int hNow=(int)(width - rightView.getTranslationX());
						float halfWidth=hInit * computeSineEase(Math.min(1.0f,
							Math.abs(hNow) * 1f / width)) + hInit;
						float speed=Math.abs(yVelocity);
						int duration=speed>0?Math.round(1000 * Math.abs(halfWidth /
							speed)) * 4:(int)((float)Math.abs(hNow) / width * 600);
						final int currentArrowHeight=arrowView.getMeasuredHeight();
						// The duration is capped at 600 ms.
						duration=Math.min(Math.abs(duration), 600);
						ObjectAnimator leftAnim=createAnimator(leftView, 1, 0f);
						ObjectAnimator rightAnim=createAnimator(rightView, 1, 0f);
						ObjectAnimator scrollAnim=createAnimator(scrollView, 0,
							getMeasuredHeight() - bottomOffset - currentArrowHeight -
							bottomPadding);
						leftAnim.setInterpolator(decelerateInterpolator);
						leftAnim.setDuration(duration);
						leftAnim.addListener(new AnimatorListenerAdapter(){
								@Override
								public void onAnimationEnd(Animator animation){
									// The end values are set explicitly so all three views land
									// exactly at rest, and only then does the arrow reappear.
									leftView.setTranslationX(0f);
									rightView.setTranslationX(0f);
									scrollView.setTranslationY(getMeasuredHeight() -
										bottomOffset - currentArrowHeight - bottomPadding);
									arrowView.setVisibility(VISIBLE);
								}
							});
						rightAnim.setInterpolator(decelerateInterpolator);
						rightAnim.setDuration(duration);
						scrollAnim.setInterpolator(decelerateInterpolator);
						scrollAnim.setDuration(duration);
						leftAnim.start();
						rightAnim.start();
						scrollAnim.start();
					}

					// The tracker is released after each gesture, and ACTION_DOWN obtains a new
					// one.
					if(velocityTracker!=null){
						velocityTracker.recycle();
						velocityTracker=null;
					}
					break;
			}

			return true;
		}
	}

	/**
	 * An edge of 0 animates translationY, and any other value animates translationX; with a single
	 * value, ObjectAnimator animates from the current property value.
	 */
	private static ObjectAnimator createAnimator(View target, int edge,
		float size){
		return ObjectAnimator.ofFloat(target, edge==0?"translationY":
			"translationX", new float[] { size });
	}

	private void trackMovement(MotionEvent ev){
		// The event is shifted to raw screen coordinates so the tracked velocity matches the
		// getRawX/getRawY values used for dragging, then shifted back so later handlers see the
		// original coordinates.
		float dx=ev.getRawX() - ev.getX(), dy=ev.getRawY() - ev.getY();
		ev.offsetLocation(dx, dy);
		velocityTracker.addMovement(ev);
		ev.offsetLocation( -dx, -dy);
	}


	// 释放手指之后将两个页面平滑滑出
	private void animateSettle(float velocity){
		// In SETTLING, onTouchEvent forwards every touch to the superclass, and nothing in this
		// class resets the state afterwards.
		state=State.SETTLING;
		final int myWidth=getMeasuredWidth();
		final int hInit=myWidth / 2;
		// Example: width 600 and right translation 300 give hNow 300, ratio 0.5, ease 0, so
		// halfWidth is 300; a velocity of 1500 then gives 4 * round(200) = 800 ms, capped to 600.
		final int hNow=(int)(myWidth - rightView.getTranslationX());
		final float distanceInfluenceForSnapDuration=computeSineEase(Math
			.min(1.0f, Math.abs(hNow) * 1f / myWidth));
		final float halfWidth=hInit * distanceInfluenceForSnapDuration + hInit;
		final float speed=Math.abs(velocity);
		int duration=0;
		if(speed>0){
			duration=4 * Math.round(1000 * Math.abs(halfWidth / speed));
		}else{
			final float pageDelta=(float)Math.abs(hNow) / myWidth;
			// With zero velocity, the duration scales with hNow: a ratio of 0.5 gives 300 ms.
			duration=(int)(pageDelta * 600);
		}
		duration=Math.min(Math.abs(duration), 600);
		final int arrowHeight=arrowView.getMeasuredHeight();
		final ObjectAnimator leftAnim=createAnimator(leftView, 1, -myWidth);
		final ObjectAnimator rightAnim=createAnimator(rightView, 1,
			myWidth);
		// The ScrollView ends above the top edge by the arrow height plus the padding.
		final ObjectAnimator scrollAnim=createAnimator(scrollView, 0,
			-arrowHeight - bottomPadding);
		leftAnim.setInterpolator(decelerateInterpolator);
		leftAnim.setDuration(duration);
		// Only leftAnim has a listener; it pins the final positions of all three views when it
		// ends.
		leftAnim.addListener(new AnimatorListenerAdapter(){
				@Override
				public void onAnimationEnd(Animator animation){
					leftView.setTranslationX( -myWidth);
					rightView.setTranslationX(myWidth);
					scrollView.setTranslationY( -arrowHeight - bottomPadding);
				}
			});
		rightAnim.setInterpolator(decelerateInterpolator);
		rightAnim.setDuration(duration);
		scrollAnim.setInterpolator(decelerateInterpolator);
		scrollAnim.setDuration(duration);
		leftAnim.start();
		rightAnim.start();
		scrollAnim.start();
	}

	/**
	 * Maps a ratio from 0 to 1 onto sin of about -0.236 to 0.236 radians, giving roughly -0.233 to
	 * 0.233, so halfWidth ranges from about 0.77 to 1.23 times hInit.
	 */
	private static float computeSineEase(float distanceRatio){
		// 按正弦曲线计算滑动距离对动画时长的影响
		return(float)Math.sin((float)(0.15f * Math.PI * (distanceRatio - 0.5f)));
	}
}
