/*
 * Hosts exactly two children. Child 0 is laid out full size at the origin. Child 1, the menu, is
 * laid out just left of this view and slid into sight by setting its translationX between 0 and
 * its own width. onInterceptTouchEvent decides from the gesture whether a horizontal drag starts
 * and switches dragState to SCROOLING; onTouchEvent then moves the menu with the finger and, on
 * release, picks open or close from velocity or position. Opening and closing both go through
 * animateScroll, whose Scroller computeScroll reads each frame to set the translation and
 * menuOffset, and menuOffset also drives the shadow drawn in drawChild.
 */
package com.alibaba.alimei.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import com.nineoldandroids.view.ViewHelper;

public class SlideMenu extends ViewGroup {

  public static enum TouchMode { // 确定SlidingMenu是否可以拖动

    /** 可以拉出放下Menu */
    Allow,
    /** 禁止用户拖动 */
    Forbid
  }

  /** 动画滚动总时间（ms） */
  private static final int SCROLL_DURATION = 600;

  /**
   * Called from animateOpen and animateClose with the new state as soon as the animation starts,
   * not when it ends.
   */
  public interface OnMenuSwitchListener {
    /** Menu开关状态变化时的回调接口 */
    void onMenuSwitched(boolean open);
  }

  /** 速度单位：每秒像素 */
  private static final int VELOCITY = 1000;

  /**
   * Minimum horizontal speed in px/s for a release to count as a fling; slower releases go to
   * settle.
   */
  private final static int MIN_FLING_SPEED = 1000;

  /**
   * Raw screen X. onTouchEvent updates it on every MOVE, so its deltas are per event, while
   * onInterceptTouchEvent keeps the DOWN position to measure total travel.
   */
  private float lastTouchX;

  /**
   * Only used for the touch-slop check in onInterceptTouchEvent.
   */
  private float lastTouchY;

  private int touchSlop; // 系统滑动时最短距离

  private ViewGroup slidingView; // 菜单所在的View
  private OnMenuSwitchListener menuSwitchListener;

  private VelocityTracker velocityTracker;

  private Drawable shadowDrawable;

  /**
   * Starts as a dp value and is converted to px once in init; a closed menu only starts a drag
   * when the DOWN lands within this many px of the left edge.
   */
  private int edgeSize = 20; // 能够滑动出menu的区域 dp

  public static final int NONE = 0; // 停止，不动

  public static final int SCROOLING = 1; // 滑动

  /**
   * Set to SCROOLING by onInterceptTouchEvent once a qualifying drag passes touchSlop;
   * onTouchEvent only moves or flings the menu in that state.
   */
  public int dragState = NONE; // 默认是静止

  private boolean isDragging;

  private TouchMode touchMode = TouchMode.Allow; // 拖动模式，是否可以拖动

  /**
   * Target state, set at the start of animateOpen or animateClose, so it is already true while the
   * opening animation still runs.
   */
  private boolean menuOpen = false; // menu打开状态

  private Scroller scroller;

  /**
   * Last translation applied to the menu, from 0 when closed up to the menu width when open.
   */
  private float menuOffset = 0;

  /**
   * Quintic ease-out f(t) = (t - 1)^5 + 1, so f(0) = 0, f(0.5) = 0.96875 and f(1) = 1: fast at
   * first, slow at the end.
   */
  private final Interpolator scrollInterpolator = new Interpolator() {
    @Override
    public float getInterpolation(float t) {
      t -= 1.0f;
      return t * t * t * t * t + 1;
    }
  };

  public SlideMenu(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init(context);
  }

  public SlideMenu(Context context, AttributeSet attrs) {
    this(context, attrs, 0);

  }

  private void init(Context context) {
    touchSlop = ViewConfiguration.get(context).getScaledTouchSlop(); // 此方法得到的滑动距离最小单位为px
    scroller = new Scroller(context, scrollInterpolator);
    final float density = context.getApplicationContext().getResources().getDisplayMetrics().density;
    // Example: 20 dp at density 3 becomes 60 px.
    edgeSize = (int) (edgeSize * density);
  }

  /** 设置可以拖拽的模式 */
  public void setTouchMode(TouchMode mode) {
    this.touchMode = mode;
  }



  public void setMenuSwitchListener(OnMenuSwitchListener menuSwitchListener) {
    this.menuSwitchListener = menuSwitchListener;
  }

  /** 设置阴影 */
  public void setShadowDrawble(int resource) {
    setShadowDrawable(getContext().getResources().getDrawable(resource));

  }

  public void setShadowDrawable(Drawable d) {
    // May be null, and drawChild then draws no shadow.
    shadowDrawable = d;
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    measureMenus(widthMeasureSpec, heightMeasureSpec);

  }

  /** 测量Menu */
  public void measureMenus(int widthMeasureSpec, int heightMeasureSpec) {

    View menuView = getChildAt(1);
    // Before the first layout getLeft and getRight are 0, so only the layout width counts.
    int measureWidth = menuView.getLayoutParams().width + menuView.getLeft() + menuView.getRight();
    menuView.measure(measureWidth, heightMeasureSpec);

    View slideView = getChildAt(0);
    slideView.measure(widthMeasureSpec, heightMeasureSpec);
  }

  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {
    // Any child count other than two is rejected here.
    if (getChildCount() != 2) {
      throw new IllegalStateException("The childCount of SlidingMenu must be 2");
    }
    View v1 = getChildAt(1);
    // The menu spans x from -width to 0, fully hidden; a translationX equal to its width brings it
    // to 0..width.
    v1.layout(-v1.getMeasuredWidth(), 0, 0, v1.getMeasuredHeight());
    View v2 = getChildAt(0);
    v2.layout(0, 0, v2.getMeasuredWidth(), v2.getMeasuredHeight());
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();

    // 可以获得焦点，可以点击，以确保所有View接受到事件
    ViewGroup view = this;
    final int childCount = view.getChildCount();
    for (int i = 0; i < childCount; i++) {
      final View child = view.getChildAt(i);
      child.setFocusable(true);
      child.setClickable(true);
    }
    // Child 1 must be a ViewGroup or this cast fails.
    slidingView = (ViewGroup) getChildAt(1);
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev) {
    // Stays true when an open menu is closed by a DOWN, so the whole gesture is taken from the
    // children.
    boolean intercept = true;

    if (TouchMode.Allow != touchMode) { // 静止拖拽模式
      intercept = super.onInterceptTouchEvent(ev);
    } else {
      final int action = ev.getAction();
      // Raw screen coordinates, the same frame that onTouchEvent and trackVelocity use.
      final float x = ev.getRawX();
      final float y = ev.getRawY();

      switch (action) {
        case MotionEvent.ACTION_DOWN: {
          lastTouchX = x;
          lastTouchY = y;
          isDragging = true;
          dragState = NONE;
          // A DOWN right of the open menu's width starts the close, and the content under it never
          // gets the tap.
          if (isMenuOpen() && x > slidingView.getWidth()) { // 打开状态下点击菜单右侧区域时关闭菜单
            animateClose(0);
            return intercept;
          }
          break;
        }
        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_UP:
          // 在up和cancel的时候，恢复滚动状态
          disableChildDrawingCache();
          dragState = NONE;
          isDragging = false;
          break;

        case MotionEvent.ACTION_MOVE: {

          // 如果有任何指针到最小距离的移动，尝试拖拽
          final int offsetX = (int) Math.abs(x - lastTouchX);
          final int offsetY = (int) Math.abs(y - lastTouchY);
          boolean xMoved = offsetX > touchSlop;
          boolean yMoved = offsetY > touchSlop;

          if (!xMoved && !yMoved) {
            break;
          }

          // A drag starts only when mostly horizontal and either the menu is closed, the finger
          // moves right and the DOWN was within edgeSize px, or the menu is open and the finger
          // moves left. Example with edgeSize 60 and slop 16: closed, DOWN at 30, MOVE to 50 with
          // little vertical travel starts a drag; a DOWN at 100 never does.
          if (offsetX > offsetY
              && ((!isMenuOpen() && x - lastTouchX > 0 && lastTouchX <= edgeSize) || (isMenuOpen() && x
                  - lastTouchX < 0))) {


            // Keeps an enclosing scroller from taking the rest of the gesture.
            this.getParent().requestDisallowInterceptTouchEvent(true); // 不允许父控件拦截事件

            if (xMoved) {
              dragState = SCROOLING;
              enableChildDrawingCache(); // 启动一个x轴移动的状态， 则开启绘制缓存
            }
          }

          break;
        }

        default:
          break;
      }
      // Once this is true the child gets CANCEL and later events go to onTouchEvent.
      intercept = dragState != NONE;

      return intercept;
    }
    return intercept;
  }

  /**
   * Menu开关状态
   */
  public boolean isMenuOpen() {
    return menuOpen;
  }

  /**
   * 绘制缓存
   */
  void enableChildDrawingCache() {
    // Turned on when a drag starts in onInterceptTouchEvent.
    for (int i = 0, count = getChildCount(); i < count; i++) {
      final View layout = getChildAt(i);
      layout.setDrawingCacheEnabled(true);
    }
  }

  void disableChildDrawingCache() {
    // Called from onInterceptTouchEvent on up or cancel.
    for (int i = 0, count = getChildCount(); i < count; i++) {
      final View layout = getChildAt(i);
      layout.setDrawingCacheEnabled(false);
    }
  }

  /**
   * 记录触摸事件的速度
   */
  private void trackVelocity(MotionEvent ev) {
    // We will perform velocity tracking relative to absolute coordinates
    float offX = ev.getRawX() - ev.getX();
    float offY = ev.getRawY() - ev.getY();
    // Shifts the event to raw coordinates for the tracker and back again, because onTouchEvent
    // keeps reading the same event.
    ev.offsetLocation(offX, offY);
    velocityTracker.addMovement(ev);
    ev.offsetLocation(-offX, -offY);
  }

  @Override
  @SuppressLint("ClickableViewAccessibility")
  public boolean onTouchEvent(MotionEvent ev) {
    boolean retVal = false;
    if (TouchMode.Allow != touchMode) { // 静止拖拽模式
      retVal = super.onTouchEvent(ev);
    } else {
      // Obtained on demand and released after each fling, so every drag tracks only its own
      // events.
      if (velocityTracker == null) {
        velocityTracker = VelocityTracker.obtain();
      }
      trackVelocity(ev);

      final int action = ev.getAction();
      final float x = ev.getRawX();

      Log.d("SlideMenu", "onTouchEvent action = " + action);

      switch (action) {
        case MotionEvent.ACTION_DOWN:
          lastTouchX = x;
          break;
        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_UP: {
          // Fling
          if (dragState == SCROOLING) {
            final VelocityTracker v = velocityTracker;
            // Units of VELOCITY give px per second.
            v.computeCurrentVelocity(VELOCITY);
            final int initialVelocity = (int) v.getXVelocity();

            // Example: 1500 opens, -1500 closes, and 400 falls to settle, which decides by
            // position.
            if (initialVelocity > MIN_FLING_SPEED) {
              animateOpen(initialVelocity);
            } else if (initialVelocity < -MIN_FLING_SPEED) {
              animateClose(initialVelocity);
            } else {
              settle(initialVelocity);
            }

            Log.d("SlideMenu", "velocityX = " + initialVelocity);

            // recycle velocityTracker
            if (velocityTracker != null) {
              velocityTracker.recycle();
              velocityTracker = null;
            }
          } else if (dragState == NONE) {
            // No drag: a menu stopped part way (0 < translation < width) is animated back to the
            // state menuOpen already holds.
            float translateX = ViewHelper.getTranslationX(slidingView);

            Log.d("SlideMenu", "translateX = " + translateX);
            if (0 < translateX && (slidingView.getWidth() > translateX)) {

              if (isMenuOpen()) {
                openMenu();
              } else {
                closeMenu();
              }
            }
          }
          dragState = NONE;
          break;
        }
        case MotionEvent.ACTION_MOVE: {
          if (dragState == SCROOLING) {
            // Positive when the finger moves left. Example: lastTouchX 200 and x 180 give 20, so
            // the translation drops by 20 px.
            final float deltaX = lastTouchX - x;
            lastTouchX = x;

            final float oldScrollX = ViewHelper.getTranslationX(slidingView);
            float newScrollX = oldScrollX - deltaX;

            Log.d("SlideMenu", "onTouch transX = " + newScrollX);

            // Keeps the menu between fully hidden (0) and fully shown (its width).
            final float max = slidingView.getWidth();
            final float min = 0;
            if (newScrollX >= max) {
              newScrollX = max;
            } else if (newScrollX <= min) {
              newScrollX = min;
            }

            ViewHelper.setTranslationX(slidingView, newScrollX);
            setMenuOffset(newScrollX);
          }
          break;
        }
        default:
          break;
      }
      retVal = true;
    }
    return retVal;
  }

  /** 设置菜单偏移 */
  private void setMenuOffset(float offset) {
    // Redraws only when the offset actually changes.
    if (this.menuOffset != offset) {
      this.menuOffset = offset;
      invalidate();
    }
  }

  @Override
  protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
    boolean retVal = super.drawChild(canvas, child, drawingTime);
    if (child == slidingView) {
      // 菜单上不绘制阴影

    } else if (menuOffset > 0 && shadowDrawable != null) {
      // Covers the part of the content not covered by the menu, from the menu's right edge to this
      // view's right edge.
      shadowDrawable.setBounds((int) menuOffset, 0, getWidth(), getHeight());

      // Alpha grows linearly with how far the menu is out, up to 180 when fully open; width 300 at
      // offset 150 gives 90.
      int alpha = ((int) menuOffset) * 180 / slidingView.getWidth();
      shadowDrawable.setAlpha(alpha);
      shadowDrawable.draw(canvas);
    }
    return retVal;
  }

  /**
   * 正弦缓动值
   */
  float sineEase(float e) {
    // Zero at e = 0.5, negative below it and positive above it; callers pass values from 0 to 1.
    return (float) Math.sin((float) ((e - 0.5f) * 0.4712389167638204));
  }

  /** 打开menu */
  public void openMenu() {
    animateOpen(0);
  }

  /** 打开动画，确定速度和方向，开始进行动画 */
  private void animateOpen(int openVel) {
    menuOpen = true;

    // Remaining distance to fully open. Example: width 300 at translation 100 gives 200.
    final int dx = slidingView.getWidth() - (int) ViewHelper.getTranslationX(slidingView);
    animateScroll(slidingView, dx, (int) ViewHelper.getTranslationX(slidingView), openVel);

    if (menuSwitchListener != null) {
      menuSwitchListener.onMenuSwitched(true);
    }
  }

  /** 关闭menu */
  public void closeMenu() {
    animateClose(0);
  }

  private void animateClose(int openVelocity) {
    menuOpen = false;
    // Brings the translation back to 0 from wherever it is.
    final int dx = -(int) ViewHelper.getTranslationX(slidingView);
    animateScroll(slidingView, dx, (int) ViewHelper.getTranslationX(slidingView), openVelocity);

    if (menuSwitchListener != null) {
      menuSwitchListener.onMenuSwitched(false);
    }
  }

  private void animateScroll(View view, int dX, int startX, int velocity) {

    final int width = view.getWidth();
    final int halfWidth = width / 2;
    // Share of the width already out, capped at 1 and eased. Example: startX 150 of width 300
    // gives 0.5, an ease of 0, and a distance of 150.
    float distanceInfluenceForSnapDuration = sineEase(Math.min(1.0f, Math.abs(startX) * 1.0f / width));
    float distance = halfWidth + halfWidth * distanceInfluenceForSnapDuration;

    int duration = 0;
    velocity = Math.abs(velocity);
    if (velocity > 0) {
      // Example: velocity 2000 with distance 150 gives 4 × round(75) = 300 ms.
      duration = 4 * Math.round(1000 * Math.abs(distance / velocity));
    } else {
      // Based on the start translation, not dX. Example: startX 150 of 300 gives 300 ms, while
      // startX 0 gives 0 and falls back to 600 below.
      final float pageDelta = (float) Math.abs(startX) / width;
      duration = (int) (pageDelta * SCROLL_DURATION);
    }
    duration = Math.min(duration, SCROLL_DURATION);
    if (duration <= 0) {
      duration = SCROLL_DURATION;
    }

    if (!scroller.isFinished()) {
      // A running animation is dropped so the new one starts from the current translation.
      scroller.abortAnimation();
    }

    scroller.startScroll(startX, 0, dX, 0, duration);
    // The redraw leads to computeScroll, which applies each frame.
    postInvalidate();
  }

  @Override
  public void computeScroll() {
    // True while the scroll runs, so the frames stop once it ends.
    if (scroller.computeScrollOffset()) {
      int x = scroller.getCurrX();
      // Each frame of a running scroll asks for the next one, also when x stays the same.
      ViewHelper.setTranslationX(slidingView, x);
      float newOffset = x;
      setMenuOffset(newOffset);
      invalidate();
    }
  }

  /** 松手时候判断，到底是哪种状态 ,根据手指速度和松手时的位置 */
  private void settle(int velocity) {
    float translateX = ViewHelper.getTranslationX(slidingView);
    // Example: width 300 gives a threshold of 150, so 160 opens and 150 closes.
    if (translateX > (slidingView.getWidth() >> 1)) {
      animateOpen(velocity);
    } else {
      animateClose(velocity);
    }
  }
}
