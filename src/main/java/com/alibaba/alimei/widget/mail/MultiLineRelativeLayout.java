/*
 * A RelativeLayout that flows its children left to right and wraps them into rows, and can
 * collapse to its first row. Adding or removing children through the overridden methods rebuilds
 * each child's RelativeLayout rules. onLayout then repositions every visible child with its own
 * row-wrapping walk. Single-line mode sets every child from the first overflowing index onward to
 * GONE and keeps their earlier visibility in a map, which is replayed when the mode or the child
 * set changes. Spacing attributes read from XML are added to child margins on inflate and on each
 * add.
 */
package com.alibaba.alimei.widget.mail;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.RelativeLayout;

import java.util.HashMap;

public class MultiLineRelativeLayout extends RelativeLayout {

  /**
   * obtainStyledAttributes reports indices into this array, so initAttribute maps each index back
   * to the attribute id through it.
   */
  private static final int[] STYLEABLE_ATTRS = new int[] {
      android.R.attr.verticalSpacing, // vertical space between rows
      android.R.attr.horizontalSpacing   // horizontal space between children
  };

  public static final String TAG = "MultiLineRelativeLayout";

  /**
   * Extra right margin, in pixels, added to each child's params; 0 means unset.
   */
  private int mHorizontalSpace = 0;

  private int mVerticalSpace = 0;

  private LayoutMode mLayoutMode = LayoutMode.DEFAULT;

  /**
   * Each hidden child mapped to the visibility it had before being set to GONE; null whenever
   * nothing is hidden.
   */
  private HashMap<View, Integer> mVisibilityCache;

  public MultiLineRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    initAttribute(context, attrs);
  }

  public MultiLineRelativeLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
    initAttribute(context, attrs);
  }

  public MultiLineRelativeLayout(Context context) {
    super(context);
    initAttribute(context, null);
  }

  /**
   * A missing dimension reads as -1, and the setters ignore values that are not positive, so
   * absent attributes leave the spacing at 0.
   */
  private void initAttribute(Context context, AttributeSet attributeSet) {
    if (attributeSet != null) {
      TypedArray typedArray = context.obtainStyledAttributes(attributeSet, STYLEABLE_ATTRS);
      for (int i = 0; i < typedArray.getIndexCount(); i++) {
        int attr = typedArray.getIndex(i);
        switch (STYLEABLE_ATTRS[attr]) {
          case android.R.attr.verticalSpacing:
            setVerticalSpacing(typedArray.getDimensionPixelSize(attr, -1));
            break;
          case android.R.attr.horizontalSpacing:
            setHorizonalSpacing(typedArray.getDimensionPixelSize(attr, -1));
            break;
          default:
            break;
        }
      }
    }
  }

  /**
   * The spacing is read in the constructor, before inflation finishes, so XML children get it
   * added to their right and bottom margins here; children without params get WRAP_CONTENT params
   * first.
   */
  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
    for (int i = 0; i < getChildCount(); i++) {
      View childView = getChildAt(i);
      RelativeLayout.LayoutParams param = (LayoutParams) childView.getLayoutParams();
      if(param == null) {
        param = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        childView.setLayoutParams(param);
      }
      param.rightMargin += mHorizontalSpace;
      param.bottomMargin += mVerticalSpace;
    }
  }

  public void setHorizonalSpacing(int space) {
    // Only the first positive value is kept; later calls, zero and negatives are ignored, and
    // children already present keep the margins they had.
    if(space > 0 && mHorizontalSpace == 0) {
      mHorizontalSpace = space;
    }
  }

  public void setVerticalSpacing(int space) {
    if(space > 0 && mVerticalSpace == 0) {
      mVerticalSpace = space;
    }
  }

  public void turnToSingleLineLayoutMode() {
    setLayoutMode(LayoutMode.SINGLE_LINE);
  }

  public void turnToMultiLineLayoutMode() {
    setLayoutMode(LayoutMode.DEFAULT);
  }

  public boolean isSingleLineLayoutMode() {
    return LayoutMode.SINGLE_LINE == mLayoutMode;
  }

  public boolean isMultiLineLayoutMode() {
    return LayoutMode.DEFAULT == mLayoutMode;
  }

  /**
   * Hidden children are set or restored before the rules are rebuilt, and the new mode is stored
   * last; asking for the current mode does nothing.
   */
  private void setLayoutMode(LayoutMode layoutMode) {
    if (layoutMode != mLayoutMode) {
      if(LayoutMode.SINGLE_LINE == layoutMode) {
        disappearChildViewsBeyondFirstLine();
      } else {
        restoreChildViewsBeyondFirstLine();
      }
      configurateChildLayoutParams(true);
      mLayoutMode = layoutMode;
    }
  }

  private void clearVisibilityCache() {
    if (mVisibilityCache != null) {
      mVisibilityCache.clear();
      mVisibilityCache = null;
    }
  }

  /**
   * True when every child, margins included, fits in the inner width on one row; an empty layout
   * returns false.
   */
  public boolean isSingleLine() {
      if (getChildCount() == 0) {
          return false;
      }
      return getSecondLineFrom() == -1;
  }

    /**
     *
     * @return -1 there is no second line , or index of the child view which is in second line
     */
  private int getSecondLineFrom() {
      if (getChildCount() == 0) {
          return -1;
      }
      // The width fed to the walk comes from getWidth(), so before the first layout it is 0 and
      // any child with a positive width yields index 0. GONE children are measured and counted
      // too.
      measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
      int maxWidth = getWidth() - getPaddingLeft() - getPaddingRight();
      int remainWidth = maxWidth - 0;
      for (int i = 0; i < getChildCount(); i++) {
          View childView = getChildAt(i);
          childView.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
          RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) childView.getLayoutParams();
          // Example: inner width 300, children 120, 120, 100 wide with margins: remaining 300,
          // then 180, then 60, and 60 < 100 returns index 2.
          int childWithMargin = layoutParams.leftMargin + childView.getMeasuredWidth() + layoutParams.rightMargin;
          if (remainWidth < childWithMargin) {
              return i;
          } else {
              remainWidth = remainWidth - childWithMargin;
          }
      }
      return -1;
  }


  /**
   * Adds through the ordinary ViewGroup path, then reapplies hiding, spacing and rules for the new
   * child.
   */
  public void addViewAccordingly(View view) {
    addView(view);
    afterAddView(view);
  }

  public void addViewAccordingly(View view, int index) {
    addView(view, index);
    afterAddView(view);
  }

  @Override
  public void removeView(View view) {
    // A null view is ignored rather than passed to the superclass.
    if (view != null) {
      super.removeView(view);
      afterRemoveView();
    }
  }

  @Override
  public void removeViewAt(int index) {
    super.removeViewAt(index);
    afterRemoveView();
  }

  @Override
  public void removeViews(int start, int count) {
    super.removeViews(start, count);
    afterRemoveView();
  }

  private void afterRemoveView() {
    // Removal shifts which children fit on the first row, so the old hidden set is restored before
    // the first overflow index is recomputed.
    if(isSingleLineLayoutMode()) {
      restoreChildViewsBeyondFirstLine();
      disappearChildViewsBeyondFirstLine();
    }
    configurateChildLayoutParams(true);
  }

  private void afterAddView(View child) {
    if (child != null) {
      if(isSingleLineLayoutMode()) {
        restoreChildViewsBeyondFirstLine();
        disappearChildViewsBeyondFirstLine();
      }
      RelativeLayout.LayoutParams lp = (LayoutParams) child.getLayoutParams();
      // Children added here without params get MATCH_PARENT width, unlike the WRAP_CONTENT used on
      // inflate, and the vertical spacing goes into both the top and the bottom margin.
      if(lp == null) {
        lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        child.setLayoutParams(lp);
      }
      lp.rightMargin += mHorizontalSpace;
      lp.bottomMargin += mVerticalSpace;
      lp.topMargin += mVerticalSpace;
      configurateChildLayoutParams(true);
    }
  }

  /**
   * Replaying the map and then dropping it makes a second call do nothing.
   */
  private void restoreChildViewsBeyondFirstLine() {
    if(mVisibilityCache != null) {
      for(View child : mVisibilityCache.keySet()) {
        child.setVisibility(mVisibilityCache.get(child));
      }
      clearVisibilityCache();
    }
  }

  private void disappearChildViewsBeyondFirstLine() {
    // The old map is dropped without being replayed, so callers restore first; otherwise the saved
    // visibilities of already-hidden children would be lost, and GONE would be recorded as their
    // original state.
    clearVisibilityCache();
    int index = getSecondLineFrom();
    if(index >= 0) {
      mVisibilityCache = new HashMap<View, Integer>();
      while(index < getChildCount()) {
        View child = getChildAt(index);
        mVisibilityCache.put(child, child.getVisibility());
        child.setVisibility(View.GONE);
        index++;
      }
    }
  }

  /**
   * With layout true the whole layout is measured first so children have measured widths. The call
   * returns early when there are no children or the inner width is not positive.
   */
  private void configurateChildLayoutParams(boolean layout) {
    if(getChildCount() == 0) {
      return;
    }
    Log.d("xxx", "count = " + getChildCount());
    if(layout) {
      this.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
    }
    int maxWidth = getWidth() - getPaddingLeft() - getPaddingRight();
    if (maxWidth <= 0) {
      return;
    }

    int firstChildIndexSinceLastRow = -1;
    int rowOffset = -1;
    int columnOffset = -1;
    int remainWidth = maxWidth - 0;
    for (int i = 0; i < getChildCount(); i++) {
      View childView = getChildAt(i);
      RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) childView.getLayoutParams();
      int childWithMargin = layoutParams.leftMargin + childView.getMeasuredWidth() + layoutParams.rightMargin;
      // A child starts a new row once less than a third of the inner width remains. Example, inner
      // width 300, threshold 100: child 0 (120) goes top-left, leaving 180; child 1 (120) goes
      // RIGHT_OF child 0, leaving 60; child 2 (100) sees 60 < 100, goes BELOW child 0 and aligned
      // left, leaving 200.
      if (remainWidth < (maxWidth / 3)) {
        if (firstChildIndexSinceLastRow == -1) {
          if (columnOffset == -1) {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
          } else {
            layoutParams.addRule(RelativeLayout.BELOW, getChildAt(i - 1 - rowOffset).getId());
          }
        } else {
          layoutParams.addRule(RelativeLayout.BELOW, getChildAt(i - 1 - rowOffset).getId());
        }
        // A child at least as wide as the inner width fills its row alone, so the full width is
        // restored and rowOffset is set to -1, which places the next child at the left below it.
        if (childWithMargin >= maxWidth) {
          columnOffset++;
          rowOffset = -1;
          remainWidth = maxWidth;
        } else {
          remainWidth = maxWidth - childWithMargin;
          rowOffset = 0;
        }
        firstChildIndexSinceLastRow = rowOffset + 1;
        columnOffset++;
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
      } else {
        if (firstChildIndexSinceLastRow == -1) {
          if (columnOffset == -1) {
            columnOffset = 0;
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
          } else {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
            layoutParams.addRule(RelativeLayout.RIGHT_OF, getChildAt(i - 1).getId());
          }
        } else {
          if (rowOffset == -1) {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
            layoutParams.addRule(RelativeLayout.BELOW, getChildAt(i - 1 - firstChildIndexSinceLastRow).getId());
          } else {
            layoutParams.addRule(RelativeLayout.RIGHT_OF, getChildAt(i - 1).getId());
            layoutParams.addRule(RelativeLayout.BELOW, getChildAt(i - 2 - rowOffset).getId());
          }
        }
        rowOffset++;
        remainWidth = remainWidth - childWithMargin;
      }

      // addRule with 0 removes a rule. For this child type, top alignment is dropped past the
      // first row, and left alignment is kept only while it is first in its row.
      if (childView instanceof AutoCompleteTextView) {
        if (columnOffset > 0) {
          layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
        } else {
          if (rowOffset == 0) {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
          }
        }
        if (rowOffset > 0) {
          layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
        } else if (rowOffset == 0) {
          layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        } else {
          layoutParams.addRule(RelativeLayout.RIGHT_OF, 0);
        }
      }
    }
  }


  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {
    super.onLayout(changed, l, t, r, b);
    // The rules are rebuilt without re-measuring and the single-line hiding is recomputed. The
    // positions the superclass just set are then overwritten by the manual walk below.
    configurateChildLayoutParams(false);
    if(isSingleLineLayoutMode()) {
      restoreChildViewsBeyondFirstLine();
      disappearChildViewsBeyondFirstLine();
    }
    int cL = getPaddingLeft();
    int cT = getPaddingTop();
    int maxRowHeight = 0;
    for(int idx = 0; idx < getChildCount(); idx++) {
      View child = getChildAt(idx);
      if(View.GONE == child.getVisibility()) {
        continue;
      }
      RelativeLayout.LayoutParams param = (LayoutParams) child.getLayoutParams();
      int childWandM = param.leftMargin + child.getWidth() + param.rightMargin;
      int childHandM = param.bottomMargin + child.getHeight() + param.topMargin;
      // Wrapping compares against the full view width, padding included; row height is the tallest
      // child in the row, margins included.
      if(cL + childWandM > getWidth()) {
        cL = getPaddingLeft();
        cT = cT + maxRowHeight;
        maxRowHeight = 0;
      }
      if (child instanceof AutoCompleteTextView) {
        // This child type is stretched to the r argument instead of its own width.
        child.layout(cL + param.leftMargin, cT + param.topMargin, r, cT + param.topMargin + child.getHeight());
      } else {
        child.layout(cL + param.leftMargin, cT + param.topMargin, cL + param.leftMargin + child.getWidth(), cT + param.topMargin + child.getHeight());
      }
      cL += childWandM;
      maxRowHeight = maxRowHeight > childHandM ? maxRowHeight : childHandM;
    }
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int count = getChildCount();
    for (int i = 0; i < count; i++) {
      int width = getChildAt(i).getWidth();
      int height = getChildAt(i).getHeight();
      // The current width and height are passed as raw measure specs; small pixel values carry no
      // mode bits, so they read as UNSPECIFIED with that size.
      getChildAt(i).measure(width, height);
    }
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
  }

  /**
   * Writes to the info log under TAG.
   */
  public static void log(String log) {
    Log.i(TAG, log);
  }

  /**
   * DEFAULT is the multi-line mode.
   */
  private enum LayoutMode {
    SINGLE_LINE,
    DEFAULT
  }
}
