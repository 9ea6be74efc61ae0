/*
 * A split layout with a plain vertical bar that the user drags sideways, over a full-size blur
 * view that tracks the bar's x position and can be pointed at other views to blur.
 * dispatchTouchEvent routes every event through handleTouchEvent first. A DOWN near the bar starts
 * a drag, MOVE events shift it within a fixed range of the layout width, and UP or CANCEL finish
 * it, each reported to an optional TouchResizeListener. animateOffset moves the bar with a
 * Scroller that computeScroll drives frame by frame, ending with onScrollFinished.
 */
package com.alibaba.android.dingtalk.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.Scroller;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.res.MagicWindowLayoutAttrs;

public class MagicTouchResizeLayoutV2 extends FrameLayout {

  private Scroller scroller;
  /**
   * Marks an animation started by animateOffset, so onScrollFinished fires once, on the first
   * computeScroll after the scroller stops.
   */
  private boolean scrolling = false;
  private final Rect touchRect = new Rect();
  private View divider;
  private BlurView blurView;
  private boolean draggable;

  public MagicTouchResizeLayoutV2(@NonNull Context context, @Nullable AttributeSet attrs) {
    this(context, attrs, 0);
  }

  private void initViews(Context context) {
    blurView = new BlurView(context);
    // The divider is a plain 5dp black view, added after the blur view so it draws above it.
    divider = new View(context);
    divider.setBackgroundColor(Color.BLACK);
    LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
            LayoutParams.MATCH_PARENT);
    addView(blurView, lp);
    int w = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5,
            getResources().getDisplayMetrics());
    lp = new LayoutParams(w, LayoutParams.MATCH_PARENT);
    addView(divider, lp);
  }

  // divider bounds widened by 15px on each side
  private boolean hitTestDivider(int x, int y) {
    // The local drawing bounds, shifted by the divider's x and y and widened by 15px on each side,
    // form the grab area in layout coordinates.
    divider.getDrawingRect(touchRect);
    int dividerX = (int) divider.getX();
    int dividerY = (int) divider.getY();
    touchRect.left += dividerX - 15;
    touchRect.top += dividerY;
    touchRect.right += dividerX + 15;
    touchRect.bottom += dividerY;
    return touchRect.contains(x, y);
  }

  public View getDividerView() {
    return divider;
  }

  /**
   * The divider's x translation stores the offset, and the blur view gets the same value.
   */
  public void setOffset(int offset) {
    divider.setX(offset);
    if (blurView != null) {
      blurView.setDividerX(offset);
    }
  }

  public int getOffset() {
    return (int) divider.getX();
  }

  protected int downRawX;
  private int startOffset;
  private boolean dragging = false;

  @Override
  public boolean isInTouchMode() {
    return dragging;
  }

  @Override
  public void computeScroll() {
    if (scroller != null) {
      // Each frame while the scroller runs, the divider takes the scroller's current x, and
      // invalidate schedules the next computeScroll.
      if (scroller.computeScrollOffset()) {
        setOffset(scroller.getCurrX());
        invalidate();
      } else {
        if (scrolling) {
          scrolling = false;
          if (listener != null) {
            listener.onScrollFinished(this);
          }
        }
      }
    }
    super.computeScroll();
  }

  public void animateOffset(int from, int to) {
    Interpolator interpolator;
    // The scroller is created on the first animation with an overshoot curve, so the bar briefly
    // passes the target before settling; later calls stop any running animation before starting a
    // new one.
    if (scroller == null) {
      interpolator = new OvershootInterpolator();
      scroller = new Scroller(getContext(), interpolator);
    } else {
      scroller.abortAnimation();
      scroller.forceFinished(true);
    }
    scrolling = true;
    // Only x moves, over 200ms; animateOffset(300, 500) scrolls by 200 starting at 300.
    scroller.startScroll(from, 0, to - from, 0, 200);
    invalidate();
  }

  @Override
  public boolean dispatchTouchEvent(MotionEvent ev) {
    // Events go to the divider drag before any child, so a consumed event never reaches the views
    // underneath.
    if (handleTouchEvent(ev)) {
      // consumed by the divider drag
      return true;
    }
    return super.dispatchTouchEvent(ev);
  }

  /**
   * Hands both views to the blur view; nothing happens if it is absent.
   */
  public void setBlurTarget(View frameRoot, View frameContent) {
    if (blurView == null) {
      return;
    }
    blurView.setBlurViews(frameRoot, frameContent);
  }

  public void refreshBlur() {
    if (blurView == null) {
      return;
    }
    blurView.clearBlur();
  }

  public boolean handleTouchEvent(MotionEvent ev) {
    if (!draggable) {
      return false;
    }
    if (ev == null) {
      return false;
    }
    int action = ev.getAction();
    if (action == MotionEvent.ACTION_DOWN) {
      // A drag starts only on a DOWN inside the grab area, and the listener can refuse it by
      // returning false from onResizeStart.
      if (hitTestDivider((int) ev.getX(), (int) ev.getY())) {
        if (listener == null || listener.onResizeStart(this, getOffset())) {
          downRawX = (int) ev.getRawX();
          startOffset = getOffset();
          dragging = true;
          return true;
        } else {
          // A refused start leaves the DOWN to the normal dispatch to the children.
          return false;
        }
      }
    }
    if (!dragging) {
      return false;
    }
    switch (action) {
      case MotionEvent.ACTION_DOWN: {
        break;
      }
      case MotionEvent.ACTION_MOVE: {
        // downRawX is reset at the end of each MOVE, so the delta is relative to the previous
        // event, in raw screen coordinates.
        int deltaX = (int) ev.getRawX() - downRawX;
        // The open range runs from a third of the width minus a ninth to two thirds plus a ninth;
        // a 900px layout gives 200 to 700.
        int sectionW = getWidth() / 3;
        int deltaW = sectionW / 3;
        int min = sectionW - deltaW;
        int max = sectionW * 2 + deltaW;
        startOffset += deltaX;
        if (startOffset > min && startOffset < max) {
          setOffset(startOffset);
        }
        // onResizing gets the tracked offset even when it is out of range and the divider did not
        // move, so the listener may see values past the divider's position.
        if (listener != null) {
          listener.onResizing(this, startOffset);
        }
        downRawX = (int) ev.getRawX();
        break;
      }
      case MotionEvent.ACTION_CANCEL: {
        dragging = false;
        if (listener != null) {
          // Cancel and end report the divider's actual position rather than the tracked offset.
          listener.onResizeCancel(this, getOffset());
        }
        break;
      }
      case MotionEvent.ACTION_UP: {
        dragging = false;
        if (listener != null) {
          listener.onResizeEnd(this, getOffset());
        }
        break;
      }
      default:
        break;
    }
    // While a drag is active, every event is consumed, including unknown actions.
    return true;
  }

  public void setDraggable(boolean draggable) {
    this.draggable = draggable;
    // Setting draggability either way during a drag stops the drag and reports a cancel.
    if (dragging) {
      dragging = false;
      if (listener != null) {
        listener.onResizeCancel(this, getOffset());
      }
    }
  }

  private TouchResizeListener listener;

  public void setTouchResizeListener(TouchResizeListener listener) {
    this.listener = listener;
  }

  public interface TouchResizeListener {

    /**
     * Returning false refuses the drag and leaves the DOWN to the children.
     */
    boolean onResizeStart(MagicTouchResizeLayoutV2 view, int offset);

    void onResizing(MagicTouchResizeLayoutV2 tryWindowLayout, int offset);

    void onResizeCancel(MagicTouchResizeLayoutV2 view, int offset);

    void onResizeEnd(MagicTouchResizeLayoutV2 view, int offset);

    void onScrollFinished(MagicTouchResizeLayoutV2 view);

  }

  public MagicTouchResizeLayoutV2(@NonNull Context context, @Nullable AttributeSet attrs,
                                  int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    // draggable defaults to true when the attribute is absent; initViews runs afterwards, so the
    // children exist once construction finishes.
    TypedArray a = context.obtainStyledAttributes(attrs, MagicWindowLayoutAttrs.RESIZE_LAYOUT, defStyleAttr, 0);
    draggable = a.getBoolean(MagicWindowLayoutAttrs.RESIZE_LAYOUT_DRAGGABLE, true);
    a.recycle();
    initViews(context);
  }
}
