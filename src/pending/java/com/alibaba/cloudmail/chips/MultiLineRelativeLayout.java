/*
 * Flows its children left to right in rows inside a RelativeLayout. horizontalSpace and
 * verticalSpace are added to child margins, layoutChildren turns measured widths into
 * RelativeLayout rules, and onLayout then places visible children itself in a wrapping flow. While
 * layoutMode is WRAP, children that do not fit in a single row are set GONE; hiddenViews keeps
 * their earlier visibility so each recompute first restores them and then hides again.
 */
package com.alibaba.cloudmail.chips;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.HashMap;

public class MultiLineRelativeLayout extends RelativeLayout {

    /**
     * Pixels added to each child's right margin; it only affects children spaced after it is set.
     */
    private int horizontalSpace = 0;
    private int verticalSpace = 0;
    /**
     * Maps each view hidden by hideOverflowViews to the visibility it had before; null while
     * nothing is hidden.
     */
    private HashMap<View, Integer> hiddenViews;
    private int layoutMode = LayoutMode.NO_WRAP;

    public MultiLineRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MultiLineRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The spacing is added on top of margins from XML. A child without params gets
        // WRAP_CONTENT params so the margins have somewhere to go.
        for (int i = 0; i < this.getChildCount(); i++) {
            View child = this.getChildAt(i);
            LayoutParams params = (LayoutParams) child.getLayoutParams();
            if (params == null) {
                params = new RelativeLayout.LayoutParams(
                        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                child.setLayoutParams(params);
            }
            params.rightMargin += horizontalSpace;
            params.bottomMargin += verticalSpace;
        }

    }

    /**
     * Accepts only a positive value and only once. Example: setHorizontalSpace(8) then
     * setHorizontalSpace(12) keeps 8; setHorizontalSpace(0) is ignored.
     */
    public final void setHorizontalSpace(int horizontalSpace) {
        if (horizontalSpace <= 0) {
            Log.i("MultiLineRelativeLayout",
                    "Horizontal space value to set should > 0 !");
            return;
        }

        if (this.horizontalSpace != 0) {
            Log.i("MultiLineRelativeLayout",
                    "Horizontal space has been set already !");
            return;
        }

        this.horizontalSpace = horizontalSpace;
    }

    public final void setVerticalSpace(int verticalSpace) {
        if (verticalSpace <= 0) {
            Log.i("MultiLineRelativeLayout",
                    "Vertical space value to set should > 0 !");
            return;
        }

        if (this.verticalSpace != 0) {
            Log.i("MultiLineRelativeLayout",
                    "Vertical space has been set already !");
            return;
        }

        this.verticalSpace = verticalSpace;
    }

    public final boolean isWrapping() {
        return LayoutMode.WRAP == this.layoutMode;
    }

    private void clearHiddenViews() {
        if (hiddenViews != null) {
            hiddenViews.clear();
            hiddenViews = null;
        }
    }

    /**
     * Unlike onFinishInflate, this also adds verticalSpace to the top margin, so two rows end up 2
     * × verticalSpace apart. Default params here are MATCH_PARENT wide.
     */
    public final void addSpacedView(View child, int index) {
        this.addView(child, index);
        if (child != null) {
            // Hidden views are restored before recounting, so a child hidden earlier can be shown
            // again when the new child changes which views fit.
            if (isWrapping()) {
                this.restoreHiddenViews();
                this.hideOverflowViews();
            }
            LayoutParams params = (LayoutParams) child.getLayoutParams();
            if (params == null) {
                params = new RelativeLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                child.setLayoutParams(params);
            }
            params.rightMargin += horizontalSpace;
            params.bottomMargin += verticalSpace;
            params.topMargin += verticalSpace;
            // Passing true measures the layout first, so the new child's measured width is known
            // when its row is chosen.
            this.layoutChildren(true);
        }
    }

    @Override
    public void removeView(View view) {
        // Every removal path ends in refreshLayout, so the hidden set and row rules are rebuilt
        // from the remaining children.
        if (view != null) {
            super.removeView(view);
            this.refreshLayout();
        }
    }

    @Override
    public void removeViewAt(int index) {
        super.removeViewAt(index);
        this.refreshLayout();
    }

    @Override
    public void removeViews(int start, int count) {
        super.removeViews(start, count);
        this.refreshLayout();
    }

    /**
     * Order matters: hidden views are restored before hideOverflowViews recounts, otherwise views
     * hidden earlier would be skipped or kept hidden.
     */
    private void refreshLayout() {
        if (isWrapping()) {
            this.restoreHiddenViews();
            this.hideOverflowViews();
        }
        this.layoutChildren(true);
    }

    private void restoreHiddenViews() {
        if (hiddenViews != null) {
            for (View view : hiddenViews.keySet()) {
                view.setVisibility(hiddenViews.get(view));
            }
            this.clearHiddenViews();
        }
    }

    /**
     * Hides every child from the first one that no longer fits in the remaining content width.
     * Example: content width 300 and children 120, 120, 100 wide with margins: after two, 60
     * remain, which is less than 100, so index 2 and every later child become GONE. Before the
     * first layout, getWidth() is 0, so a first child of any nonzero width hides all children.
     */
    private void hideOverflowViews() {
        this.clearHiddenViews();
        int firstHideIndex = -1;
        if (getChildCount() != 0) {
            this.measure(0, 0);
            int width = this.getWidth() - this.getPaddingLeft()
                    - this.getPaddingRight();
            for (int i = 0; i < getChildCount(); i++) {
                View view = this.getChildAt(i);
                // A spec of 0 is UNSPECIFIED with size 0, so each child reports its natural width.
                view.measure(0, 0);
                LayoutParams lp = (LayoutParams) view
                        .getLayoutParams();
                int measuredWidth = view.getMeasuredWidth() + lp.leftMargin
                        + lp.rightMargin;

                if (width < measuredWidth) {
                    firstHideIndex = i;
                    break;
                }
                width -= measuredWidth;
            }
        }
        if (firstHideIndex >= 0) {
            hiddenViews = new HashMap<View, Integer>();
            for (int i = firstHideIndex; i < getChildCount(); i++) {
                View view = this.getChildAt(i);
                hiddenViews.put(view, view.getVisibility());
                view.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Assigns RelativeLayout rules row by row. A new row starts when the width left in the current
     * row is below a third of the bounding width; this is checked before the current child's width
     * is subtracted, so one child may run past the edge. Example: bounding width 300, a third is
     * 100; widths 150, 120, 80: the first goes top-left with 150 left, the second goes right of it
     * with 30 left, and the third starts a row below the first with 220 left. A rule value of -1
     * is RelativeLayout.TRUE and 0 clears a rule. Rules build up on the same params across calls
     * unless cleared.
     */
    private void layoutChildren(boolean isAddSpaceView) {
        if (getChildCount() != 0) {
            Log.d("xxx", "count = " + getChildCount());
            if (isAddSpaceView)
                measure(0,0);
            final int boundingWidth = getWidth() - getPaddingLeft()
                    - getPaddingRight();
            // With no width yet, such as before the first layout, no rules are assigned.
            if (boundingWidth > 0) {
                int childrenInRow = -1;
                int rows = -1;
                int remainWidth = boundingWidth;
                int prevRows = -1;
                for (int i = 0; i < this.getChildCount(); i++) {
                    View child = this.getChildAt(i);
                    LayoutParams params = (LayoutParams) child.getLayoutParams();
                    int measuredWidth = child.getMeasuredWidth()
                            + params.leftMargin + params.rightMargin;
                    if (remainWidth < boundingWidth / 3) {
                        // i - childrenInRow - 1 is the first child of the row being left, because
                        // childrenInRow holds the previous child's 0-based position in that row.
                        if (prevRows == -1) {
                            if (rows == -1)
                                params.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
                            else
                                params.addRule(RelativeLayout.BELOW, getChildAt(i - childrenInRow - 1).getId());
                        } else {
                            params.addRule(RelativeLayout.BELOW,
                                    getChildAt(i - childrenInRow - 1).getId());
                        }
                        // A child at least as wide as the bounding width fills its row by itself:
                        // childrenInRow -1 and full remainWidth make the next child start a fresh
                        // row below it.
                        if (measuredWidth >= boundingWidth) {
                            rows++;
                            childrenInRow = -1;
                            remainWidth = boundingWidth;
                        } else {
                            childrenInRow = 0;
                            remainWidth = boundingWidth - measuredWidth;
                        }
                        prevRows = childrenInRow + 1;
                        rows++;
                        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
                    } else {
                        if (prevRows == -1) {
                            if (rows == -1) {
                                rows = 0;
                                params.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
                                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
                            } else {
                                params.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
                                params.addRule(RelativeLayout.RIGHT_OF, getChildAt(i - 1).getId());
                            }
                        } else {
                            // childrenInRow -1 means the previous child filled a whole row, so
                            // this one starts at the left under it.
                            if (childrenInRow == -1) {
                                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
                                params.addRule(RelativeLayout.BELOW, getChildAt(i - prevRows - 1).getId());
                            } else {
                                params.addRule(RelativeLayout.RIGHT_OF, getChildAt(i - 1).getId());
                                params.addRule(RelativeLayout.BELOW, getChildAt(i - childrenInRow - 2).getId());
                            }
                        }
                        childrenInRow++;
                        remainWidth -= measuredWidth;
                    }

                    // the editor's alignment depends on its row and position in the row
                    if (child instanceof RecipientsEditor) {
                        // The editor drops the parent-top rule once past the first row, takes the
                        // left edge only when first in its row, and drops RIGHT_OF when it follows
                        // a full-width child.
                        if (rows > 0) {
                            params.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
                        } else if (childrenInRow == 0) {
                            params.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
                        }
                        if (childrenInRow > 0) {
                            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
                        } else if (childrenInRow == 0) {
                            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
                        } else {
                            params.addRule(RelativeLayout.RIGHT_OF, 0);
                        }
                    }
                }
            }
        }
    }

    /**
     * super places children by the current rules, then layoutChildren(false) re-derives the rules
     * from existing measurements without remeasuring. The loop then overrides each visible child's
     * position with a simple flow at its current size.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        Log.d("MultiLineRelativeLayout", "onLayout " + changed + " " + l + " "
                + t + " " + r + " " + b);
        super.onLayout(changed, l, t, r, b);

        this.layoutChildren(false);

        if (isWrapping()) {
            this.restoreHiddenViews();
            this.hideOverflowViews();
        }

        int childLeft = this.getPaddingLeft();
        int childTop = this.getPaddingTop();
        int lineHeight = 0;

        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (View.GONE == child.getVisibility())
                continue;
            LayoutParams params = (LayoutParams) child.getLayoutParams();

            int child_width = child.getWidth() + params.leftMargin
                    + params.rightMargin;
            int child_height = child.getHeight() + params.bottomMargin
                    + params.topMargin;
            Log.d("xxx", i + "child:view_width =" + child_width
                    + " view_height =" + child_height);
            // Wraps when the child would cross getWidth(); right padding is not subtracted.
            // Example: padding 0, width 300, children 140, 140, 100 wide with margins: the third
            // would reach 380, so it moves to a new line lowered by the first line's tallest
            // height.
            if (childLeft + child_width > this.getWidth()) {
                childLeft = this.getPaddingLeft();
                childTop += lineHeight;
                lineHeight = 0;
            }
            Log.d("xxx", i + "child:left =" + (childLeft + params.leftMargin)
                    + " top =" + (childTop + params.topMargin) + " right="
                    + (childLeft + params.leftMargin + child.getWidth())
                    + " bottom = "
                    + (childTop + params.topMargin + child.getHeight()));
            child.layout(childLeft + params.leftMargin, childTop
                            + params.topMargin, childLeft + params.leftMargin
                            + child.getWidth(), childTop + params.topMargin
                            + child.getHeight()
            );

            childLeft += child_width;
            lineHeight = lineHeight > child_height ? lineHeight : child_height;

        }
    }

    @Override
    protected void measureChild(View child, int parentWidthMeasureSpec,
                                int parentHeightMeasureSpec) {
        int heightMode = MeasureSpec.getMode(parentHeightMeasureSpec);
        // EXACTLY is turned into AT_MOST, so a child is capped by the parent's height and not
        // forced to it. UNSPECIFIED has no height to cap by and is passed on as it is.
        if (heightMode == MeasureSpec.EXACTLY) {
            parentHeightMeasureSpec = MeasureSpec.makeMeasureSpec(
                    MeasureSpec.getSize(parentHeightMeasureSpec), MeasureSpec.AT_MOST);
        }
        super.measureChild(child, parentWidthMeasureSpec,
                parentHeightMeasureSpec);
    }

    /**
     * Each child's current pixel width and height are passed directly as specs. Small positive
     * ints carry mode bits 0, which is UNSPECIFIED, so children measure to their natural size
     * before RelativeLayout measures them again by its rules.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        for (int i = 0; i < this.getChildCount(); i++) {
            int childWidth = getChildAt(i).getWidth();
            int childHeight = getChildAt(i).getHeight();
            getChildAt(i).measure(childWidth, childHeight);
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    /**
     * Integer constants for layoutMode; VALUES lists both.
     */
    private static final class LayoutMode {
        public static final int WRAP = 1;
        public static final int NO_WRAP = 2;

        private static final int[] VALUES = new int[]{WRAP, NO_WRAP};

        protected LayoutMode() {
        }

    }

}
