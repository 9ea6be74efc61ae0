/*
 * A side-by-side split layout whose vertical divider the user drags sideways to resize the panes,
 * over a full-size blur view that is told the divider's x position. dispatchTouchEvent passes
 * every touch to handleTouchEvent before any child sees it. A DOWN near the divider starts a drag,
 * MOVE events shift the divider within bounds, and UP or CANCEL end it, each step reported to an
 * optional TouchResizeListener. The divider's x translation holds the offset: setOffset writes it
 * and getOffset reads it.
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
import android.widget.FrameLayout;
import android.widget.Scroller;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.res.MagicWindowLayoutAttrs;

public class MagicTouchResizeLayout extends FrameLayout {

  private Scroller scroller;
  /**
   * Set while a scroller animation runs, so computeScroll reports onScrollFinished only once when
   * it stops.
   */
  private boolean scrolling = false;
  /**
   * Reused by every hit test so a DOWN event does not allocate a new Rect.
   */
  private final Rect touchRect = new Rect();
  private MagicTouchResizeDivider divider;
  private BlurView blurView;
  /**
   * Read from the layout attribute in the constructor, defaulting to true; when false,
   * handleTouchEvent ignores every event.
   */
  private boolean draggable;

  public MagicTouchResizeLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
    this(context, attrs, 0);
  }

  private void initViews(Context context) {
    blurView = new BlurView(context);

    divider = new MagicTouchResizeDivider(context);
    divider.setMidNormalColor(Color.GRAY);
    divider.setMidPressColor(Color.BLUE);

    // divider的middle部分线宽
    int w = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,
        getResources().getDisplayMetrics());
    divider.setMidWidth(w);

    // The blur view is added first so the divider, added after it, draws on top.
    LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    addView(blurView, lp);

    // The divider's touch width is 8dp, while its middle line is 1dp.
    w = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
        getResources().getDisplayMetrics());
    lp = new LayoutParams(w, LayoutParams.MATCH_PARENT);
    addView(divider, lp);
  }

  // divider bounds widened by 15px on each side
  private boolean hitTestDivider(int x, int y) {
    // getDrawingRect gives local bounds; adding the divider's x and y moves them into this
    // layout's coordinates, and the 15px slack on left and right makes a thin divider easier to
    // grab.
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
   * Moves the divider by its x translation and keeps the blur view in step with the same value.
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

  /**
   * Reports touch mode only while a divider drag is in progress.
   */
  @Override
  public boolean isInTouchMode() {
    return dragging;
  }

  @Override
  public void computeScroll() {
    if (scroller != null) {
      // While the scroller runs, each frame moves the divider and invalidates to schedule the next
      // computeScroll.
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

  public boolean handleTouchEvent(MotionEvent ev) {
    if (!draggable) {
      return false;
    }
    if (ev == null) {
      return false;
    }
    int action = ev.getAction();
    // Only a DOWN inside the widened divider bounds can start a drag, and the listener may refuse
    // it by returning false.
    if (action == MotionEvent.ACTION_DOWN) {
      if (hitTestDivider((int) ev.getX(), (int) ev.getY())) {
        if (listener == null || listener.onResizeStart(this, getOffset())) {
          divider.setActivated(true);
          // Raw screen coordinates keep the delta independent of the divider moving under the
          // finger.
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
        // The delta is measured from the previous MOVE, not from the DOWN, because downRawX is
        // updated at the end of this case.
        int deltaX = (int) ev.getRawX() - downRawX;
        // Default bounds form an open range from a third of the width minus a ninth to two thirds
        // plus a ninth: a 900px layout gives sectionW 300 and deltaW 100, so the range is 200 to
        // 700; a listener replaces both bounds.
        int sectionW = getWidth() / 3;
        int deltaW = sectionW / 3;
        int min = sectionW - deltaW;
        int max = sectionW * 2 + deltaW;
        if (listener != null) {
          min = listener.getMinLeftWindowWidth();
          max = listener.getMaxLeftWindowWidth();
        }
        // startOffset keeps following the finger even outside the bounds, so the divider moves
        // again only once the finger comes back into range.
        startOffset += deltaX;
        if (startOffset > min && startOffset < max) {
          setOffset(startOffset);
          if (listener != null) {
            // Listeners receive the divider centre, offset plus half the divider width; an 8dp
            // divider at density 2 is 16px, so an offset of 300 is reported as 308.
            listener.onResizing(this, startOffset + (divider.getWidth() >> 1));
          }
        }
        downRawX = (int) ev.getRawX();
        break;
      }
      case MotionEvent.ACTION_CANCEL: {
        divider.setActivated(false);
        dragging = false;
        if (listener != null) {
          listener.onResizeCancel(this, getOffset() + (divider.getWidth() >> 1));
        }
        break;
      }
      case MotionEvent.ACTION_UP: {
        divider.setActivated(false);
        dragging = false;
        if (listener != null) {
          listener.onResizeEnd(this, getOffset() + (divider.getWidth() >> 1));
        }
        break;
      }
      default:
        break;
    }
    // Once a drag is active, every event is consumed, including repeated DOWNs and unknown
    // actions.
    return true;
  }

  @Override
  public boolean dispatchTouchEvent(MotionEvent ev) {
    // Divider drags take events before the children, so a consumed event never reaches the views
    // underneath.
    if (handleTouchEvent(ev)) {
      // consumed by the divider drag
      return true;
    }
    return super.dispatchTouchEvent(ev);
  }

  public void setDraggable(boolean draggable) {
    this.draggable = draggable;
    // Changing draggability during a drag ends it at once and reports a cancel with the divider's
    // offset, not its centre.
    if (dragging) {
      divider.setActivated(false);
      dragging = false;
      if (listener != null) {
        listener.onResizeCancel(this, getOffset());
      }
    }
  }

  public void setDividerNormalColor(int color) {
    divider.setMidNormalColor(color);
  }

  public void setDividerPressedColor(int color) {
    divider.setMidPressColor(color);
  }

  private TouchResizeListener listener;

  public void setTouchResizeListener(TouchResizeListener listener) {
    this.listener = listener;
  }

  /**
   * Callbacks for a divider drag; onResizeStart returns whether the drag may begin, and the two
   * width getters replace the default MOVE bounds.
   */
  public interface TouchResizeListener {

    public boolean onResizeStart(MagicTouchResizeLayout view, int offset);

    public void onResizing(MagicTouchResizeLayout tryWindowLayout, int offset);

    public void onResizeCancel(MagicTouchResizeLayout view, int offset);

    public void onResizeEnd(MagicTouchResizeLayout view, int offset);

    public void onScrollFinished(MagicTouchResizeLayout view);

    public int getMinLeftWindowWidth();

    public int getMaxLeftWindowWidth();
  }

  public MagicTouchResizeLayout(@NonNull Context context, @Nullable AttributeSet attrs,
      int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    // The draggable flag comes from the resize layout attributes and defaults to true; initViews
    // runs afterwards, so the children exist once construction finishes.
    TypedArray a = context.obtainStyledAttributes(attrs, MagicWindowLayoutAttrs.RESIZE_LAYOUT, defStyleAttr, 0);
    draggable = a.getBoolean(MagicWindowLayoutAttrs.RESIZE_LAYOUT_DRAGGABLE, true);
    a.recycle();
    initViews(context);
  }
}
