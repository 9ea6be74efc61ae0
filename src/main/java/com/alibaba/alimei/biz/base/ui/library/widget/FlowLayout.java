/*
 * Arranges child views left to right in lines that wrap when the next child does not fit. It can
 * also collapse them to one measured line, where the last child serves as a tips view showing a
 * "+N" count of what did not fit. onMeasure runs first: it sizes every child and the layout
 * itself. In the same loop it sets hideStartIndex, the visibility of SingleAddressBar children and
 * the tips hint through setHideTipsCount. onLayout then splits the visible children into lines
 * again from their measured widths and hides those past hideStartIndex. It places each line by the
 * layout gravity and each child by its own vertical gravity. setIsExpend switches between
 * collapsed mode and expanded mode; expanded mode wraps freely until maxLineNum wraps are reached.
 */
package com.alibaba.alimei.biz.base.ui.library.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import app.util4.StringUtils2;

import app.resource.HintProvider;

import app.webview.DimenRes;
import app.webview.FlowStyleable;

import app.log4.Logger2;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class FlowLayout extends ViewGroup {
    /**
     * Stored in normalized form, because setGravity fills in START or TOP when a direction is
     * missing. onLayout turns the horizontal part into a share of each line's spare width and the
     * vertical part into an offset for the whole block.
     */
    private int gravity = Gravity.START | Gravity.TOP;
    /**
     * Smallest width reserved for an empty tips view, and the width below which the tips view
     * stops sharing a line with other children.
     */
    private int minWidth = (int) getResources().getDimension(DimenRes.flowMinWidth);
    private int spacing = (int) getResources().getDimension(DimenRes.flowSpacing);
    /**
     * Parallel lists rebuilt on every onLayout: entry n holds the views, the height and the left
     * start of line n.
     */
    private final List<List<View>> lines = new ArrayList<List<View>>();
    private final List<Integer> lineHeights = new ArrayList<Integer>();
    private final List<Integer> lineOffsets = new ArrayList<Integer>();
    private boolean isExpend;
    /**
     * Index after which collapsed mode hides SingleAddressBar children. onMeasure resets it to
     * Integer.MAX_VALUE, which hides nothing, and sets it to i - 1 when child i is the first that
     * overflows.
     */
    private int hideStartIndex = Integer.MAX_VALUE;
    /**
     * Limit on the number of wraps counted in expanded mode; Integer.MAX_VALUE means no limit.
     */
    private int maxLineNum = Integer.MAX_VALUE;
    boolean expandable = true;
    /**
     * Working list for the line being filled in onLayout. A new list replaces it when a line
     * closes, so each entry in lines keeps its own list.
     */
    private List<View> currentLine = new ArrayList<View>();

    /**
     * Create a new FlowLayout with the given context and parameters.
     *
     * @param context Current context.
     * @param attrs Style attributes.
     */
    public FlowLayout(Context context, AttributeSet attrs) {
        // Delegates with defStyleAttr 0, so only attrs and the theme can supply flowLayoutGravity.
        this(context, attrs, 0);
    }

    /**
     * Works by index and never touches the last child. Collapsing hides every index except 0: with
     * five children, indexes 1 to 3 become GONE. Expanding makes indexes 0 to childCount - 2
     * VISIBLE. onMeasure resets SingleAddressBar children on its own, so for them this holds only
     * until the next measure pass.
     */
    public void updateChildrenVisibility(boolean isExpending) {
        if (!isExpending) {
            for (int i = 0; i < this.getChildCount() - 1; i++) {
                if (i > 0) {
                    this.getChildAt(i).setVisibility(GONE);
                }
            }
        } else {
            if (isExpending) {
                for (int i = 0; i < this.getChildCount() - 1; i++) {
                    this.getChildAt(i).setVisibility(VISIBLE);
                }
            }
        }
    }

    @Override
    protected void measureChild(View child, int parentWidthMeasureSpec, int parentHeightMeasureSpec) {
        int h = MeasureSpec.getMode(parentHeightMeasureSpec);
        // 如果我们的父控件为值传递的 EXA 或者是 UN 要切换我们的模式为 AT
        if (h == MeasureSpec.EXACTLY || h == MeasureSpec.UNSPECIFIED) {
            parentHeightMeasureSpec = MeasureSpec.makeMeasureSpec(
                    parentHeightMeasureSpec, MeasureSpec.AT_MOST);
        }
        // The height spec, now in AT_MOST mode, and the unchanged width spec go to the default
        // ViewGroup child measurement.
        super.measureChild(child, parentWidthMeasureSpec, parentHeightMeasureSpec);
    }

    /**
     * Works in two passes over the sizes from onMeasure: the first splits visible children into
     * lines by measured width plus margins, the second positions them. Horizontal gravity becomes
     * a share of each line's spare width: 0 for LEFT, 0.5 for CENTER_HORIZONTAL, 1 for RIGHT.
     * START and END reduce to LEFT and RIGHT under HORIZONTAL_GRAVITY_MASK. Example: width 300, a
     * centered line using 200 starts at 50 plus left padding.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        lines.clear();
        lineHeights.clear();
        lineOffsets.clear();
        final int width = getWidth() - getPaddingLeft() - getPaddingRight();
        final int height = getHeight();
        int lineHeight = 0;
        int t1 = getPaddingTop();
        currentLine.clear();

        final int childCount = getChildCount();
        float childSpacing = 0;
        switch (gravity&Gravity.HORIZONTAL_GRAVITY_MASK) {
            case Gravity.CENTER_HORIZONTAL:
                childSpacing = 0.5f;
                break;
            case Gravity.RIGHT:
                childSpacing = 1.f;
                break;
            case Gravity.LEFT:
            default:
                childSpacing = 0;
                break;
        }

        // Width already taken on the current line, margins included.
        int t1Rb = 0;
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            int childWidth;
            final int childHeight;
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            // A last child marked with showTips reserves the rest of the current line instead of
            // using its own width.
            if ((i == (childCount - 1)) && lp.showTips) {
                int leftMargin = lp.leftMargin;
                int rightMargin = lp.rightMargin;
                int tips = width - t1Rb - leftMargin - rightMargin;
                // Too little room is left, so the tips view claims the full line and wraps onto
                // its own line. Example: width 300, 250 used, no margins, minWidth 80; 50 <= 80,
                // so it asks for 300.
                if (tips <= minWidth) {
                    tips = width - leftMargin - rightMargin;
                }
                child.setMinimumWidth(tips);
                // A TextView that has text keeps its measured width. Any other view, or an empty
                // TextView, gets 0 here and then the reserved width tips.
                childWidth = (child instanceof TextView) && !TextUtils.isEmpty(((TextView) child).getText().toString())?
                        child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin : 0;
                childWidth = childWidth == 0?tips:childWidth;
            } else {
                childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            }
            childHeight = child.getMeasuredHeight() + lp.bottomMargin + lp.topMargin;
            if (child.getVisibility() != GONE) {
                // In collapsed mode, SingleAddressBar children after hideStartIndex become GONE
                // and join no line. Other view types are still placed.
                boolean hidden = !isExpend && i > hideStartIndex && (child instanceof SingleAddressBar);
                if (!hidden) {
                    // A child that overflows closes the current line first. A child wider than the
                    // whole line at t1Rb 0 closes an empty line of height 0 and then starts its
                    // own line.
                    if (t1Rb + childWidth > width) {
                        lineHeights.add(lineHeight);
                        lines.add(currentLine);
                        lineOffsets.add((int)((width - t1Rb) * childSpacing) + getPaddingLeft());

                        t1 += lineHeight;

                        lineHeight = 0;
                        t1Rb = 0;
                        currentLine = new ArrayList<View>();
                    }
                    t1Rb += childWidth;
                    lineHeight = Math.max(lineHeight, childHeight);
                    currentLine.add(child);
                } else {
                    child.setVisibility(GONE);
                }
            }
        }

        // The open line is always recorded, even with no children, so lines holds at least one
        // entry.
        lineHeights.add(lineHeight);
        lines.add(currentLine);
        lineOffsets.add((int)((width - t1Rb) * childSpacing) + getPaddingLeft());

        // t1 is now the top padding plus all line heights, which the vertical gravity below needs.
        t1 += lineHeight;

        int verticalGravity = gravity & Gravity.VERTICAL_GRAVITY_MASK;
        int verticalOffset;
        switch (verticalGravity) {
            case Gravity.CENTER_VERTICAL:
                verticalOffset = (height - t1) / 2;
                break;
            case Gravity.BOTTOM:
                verticalOffset = (height - t1);
                break;
            case Gravity.TOP:
            default:
                verticalOffset = 0;
                break;
        }
        // Content taller than the view gets offset 0 rather than a negative one, so it starts at
        // the top.
        verticalOffset = Math.max(verticalOffset, 0);

        final int lineNumbers = lines.size();
        t1 = getPaddingTop();

        for (int i = 0; i < lineNumbers; i++) {
            lineHeight = lineHeights.get(i);
            currentLine = lines.get(i);
            int childL = lineOffsets.get(i);
            final int pushChildNum = currentLine.size();

            for (int j = 0; j < pushChildNum; j++) {
                final View child = currentLine.get(j);
                if (child.getVisibility() == GONE) {
                    continue;
                }

                LayoutParams lp = (LayoutParams) child.getLayoutParams();
                // FILL_PARENT heights are re-measured to the final line height minus margins. The
                // wrap width spec uses the line width inside the padding, minus margins.
                if (lp.height==LayoutParams.FILL_PARENT) {
                    int childWidthSpec;
                    if (lp.width==LayoutParams.FILL_PARENT) {
                        childWidthSpec = MeasureSpec.makeMeasureSpec(child.getMeasuredWidth(), MeasureSpec.EXACTLY);
                    } else if (lp.width < 0) {
                        childWidthSpec = MeasureSpec.makeMeasureSpec(width - lp.leftMargin - lp.rightMargin, MeasureSpec.AT_MOST);
                    } else {
                        childWidthSpec = MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY);
                    }
                    child.measure(childWidthSpec, MeasureSpec.makeMeasureSpec(
                            lineHeight-lp.topMargin-lp.bottomMargin, MeasureSpec.EXACTLY));
                }

                final int cWidth = child.getMeasuredWidth();
                final int cHeight = child.getMeasuredHeight();

                int childVerticalOffset = 0;
                if (Gravity.isVertical(lp.gravity)) {
                    switch (lp.gravity) {
                        case Gravity.CENTER_VERTICAL:
                        case Gravity.CENTER:
                            childVerticalOffset = (lineHeight-cHeight-lp.topMargin-lp.bottomMargin)/2;
                            break;
                        case Gravity.BOTTOM:
                            childVerticalOffset = (lineHeight-cHeight-lp.topMargin-lp.bottomMargin);
                            break;
                        case Gravity.TOP:
                        default:
                            break;
                    }
                }
                int cl = childL + lp.leftMargin;
                // Child top = line top + top margin + its own vertical offset + the block offset
                // from the layout gravity.
                int ct = t1 + lp.topMargin + childVerticalOffset + verticalOffset;
                child.layout(cl, ct, cl + cWidth, ct + cHeight);

                // Advances by the measured width, not the width the tips view reserved in the
                // first pass; since that view is last, no later child moves.
                childL += cWidth + lp.leftMargin + lp.rightMargin;
            }
            t1 += lineHeight;
        }
    }

    /**
     * Runs before onLayout and sets the state onLayout reads. For each visible child it computes a
     * width spec from the inner width and sums widths per line. In collapsed mode it records the
     * first overflow; in expanded mode it wraps lines and applies maxLineNum.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The size set by super is replaced by setMeasuredDimension at the end.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Record reference dimensions to be used in the layout pass
        // reference dimension is basically the dimension of our parent
        int reWidth = MeasureSpec.getSize(widthMeasureSpec)
                - getPaddingLeft() - getPaddingRight();
        // Padding is not subtracted here. This value bounds child heights in AT_MOST mode and is
        // the result in EXACTLY mode.
        int reHeight = MeasureSpec.getSize(heightMeasureSpec);

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        // keep track of the max width of our line
        int lineW = 0;
        int lineH = 0;
        int rw = 0;
        int rh = getPaddingTop() + getPaddingBottom();
        // Stays true until the first overflow in collapsed mode or the maxLineNum cut in expanded
        // mode. While true, SingleAddressBar children are made VISIBLE; after that they are made
        // GONE.
        boolean isHidedTips = true;
        hideStartIndex = Integer.MAX_VALUE;
        // In expanded mode this counts wraps, that is, lines after the first.
        int hideTipsCount = 0;
        final int childCount = getChildCount();

        for (int i=0; i<childCount; i++) {
            final View child = getChildAt(i);
            if (child instanceof SingleAddressBar) {
                child.setVisibility(isHidedTips ? View.VISIBLE : View.GONE);
            }
            if (child.getVisibility() == GONE) {
                // A GONE last child skips the isLastChild step below, so the open line is added to
                // the totals here.
                if (i==childCount-1) {
                    rw = Math.max(rw, lineW);
                    rh += lineH;
                }
                continue;
            }

            // The child.measure call below replaces this result with specs built from the inner
            // width.
            measureChildWithMargins(child, widthMeasureSpec, lineW, heightMeasureSpec, rh);
            LayoutParams lp =
                    (LayoutParams) child.getLayoutParams();

            int childWidthMode, childHeightMode;
            int childWidthSize, childHeightSize;
            boolean isLastChild = i == childCount -1;

            // Width left inside padding and margins. MATCH_PARENT gets it exactly, WRAP_CONTENT
            // (negative) gets it as an upper bound, and a fixed width is used as given.
            int cWidth = reWidth - lp.leftMargin - lp.rightMargin;
            if (lp.width==LayoutParams.FILL_PARENT) {
                childWidthSize = cWidth;
                childWidthMode = MeasureSpec.EXACTLY;
            } else if (lp.width<0) {
                childWidthSize = cWidth;
                childWidthMode = MeasureSpec.AT_MOST;
            } else {
                childWidthSize = lp.width;
                childWidthMode = MeasureSpec.EXACTLY;
            }

            // A fixed height is exact. Otherwise the height is unbounded under an UNSPECIFIED
            // parent, and at most reHeight otherwise.
            if (lp.height>=0) {
                childHeightSize = lp.height;
                childHeightMode = MeasureSpec.EXACTLY;
            } else if (heightMode==MeasureSpec.UNSPECIFIED) {
                childHeightSize = 0;
                childHeightMode = MeasureSpec.UNSPECIFIED;
            } else {
                childHeightSize = reHeight;
                childHeightMode = MeasureSpec.AT_MOST;
            }

            child.measure(
                    MeasureSpec.makeMeasureSpec(childWidthSize, childWidthMode),
                    MeasureSpec.makeMeasureSpec(childHeightSize, childHeightMode));

            int hintWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;

            // An empty tips TextView counts as minWidth, in line with the room onLayout reserves
            // for it.
            if (lp.showTips && isLastChild && (child instanceof TextView)) {
                hintWidth = !TextUtils.isEmpty(((TextView) child).getText().toString()) ?
                        child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin : minWidth;
            }

            // While collapsed, a child before the last two must also leave room for the tips view
            // on the same line.
            int tipsWidth = 0;
            final View tips = getChildAt(getChildCount()-1);
            if ((tips instanceof AutoCompleteTextView) && i<childCount-2) {
                final AutoCompleteTextView at = (AutoCompleteTextView)tips;
                if (!isExpend) {
                    // the margins of the tips view are used for its width
                    LayoutParams tipsLp = (LayoutParams)tips.getLayoutParams();
                    at.setMinimumWidth(minWidth);
                    // The count is the number of children after i, the tips view included: 6
                    // children with i = 2 gives "+3". The tips view is measured later in this
                    // loop, so its measured width comes from its previous measure.
                    at.setHint(StringUtils2.concat("+",String.valueOf(childCount-i-1)));
                    tipsWidth = tips.getMeasuredWidth() + tipsLp.leftMargin + tipsLp.rightMargin;
                }
            }

            if (lineW + hintWidth + tipsWidth> reWidth) {
                //不能放在同一行
                if (!isExpend) {
                    // Only the first overflow is recorded. hideStartIndex = i - 1 makes onLayout
                    // hide SingleAddressBar children from index i on. For 6 children and i = 3,
                    // the hint reads "+2". lineW does not grow, so later children are tested
                    // against the same single line.
                    if (isHidedTips) {
                        isHidedTips = false;
                        hideStartIndex = i - 1;
                        setHideTipsCount(childCount - i - 1);
                    }
                } else{
                    // With maxLineNum 2, the first wrap counts 1 and the second counts 2. So the
                    // child that would open a third line becomes GONE, and later SingleAddressBar
                    // children follow.
                    hideTipsCount++;
                    if (hideTipsCount>=maxLineNum) {
                        child.setVisibility(View.GONE);
                        isHidedTips = false;
                    }

                    // Closes the line: rw keeps the widest line, rh sums the heights, and this
                    // child opens the next line.
                    rw = Math.max(rw, lineW);
                    rh += lineH;
                    lineH = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
                    //重新计算上一grplayout的width 和height
                    lineW = hintWidth;
                }
            } else {//能放在同一行
                lineW += hintWidth;
                lineH = Math.max(lineH, child.getMeasuredHeight()
                        + lp.topMargin + lp.bottomMargin);
            }

            // The last child adds the open line to the totals.
            if (isLastChild) {
                rw = Math.max(rw, lineW);
                rh += lineH;
                lineH = Math.max(lineH, child.getMeasuredHeight()
                        + lp.topMargin + lp.bottomMargin);
            }
        }
        // Nothing overflowed in collapsed mode and no cut happened in expanded mode, so the
        // counter is cleared.
        if (isHidedTips) {
            setHideTipsCount(0);
        }

        // Adds horizontal padding; vertical padding was part of rh from the start.
        rw += getPaddingLeft() + getPaddingRight();
        rh = Math.max(rh, lineH);
        // EXACTLY uses the spec size; any other mode reports the content size computed above.
        setMeasuredDimension(widthMode==MeasureSpec.EXACTLY?MeasureSpec.getSize(widthMeasureSpec):rw,
                heightMode==MeasureSpec.EXACTLY?reHeight:rh);
    }

    /**
     * Sets the default gravity. It will be used for each lines that does not fill the width or
     * height of the layout.
     *
     * @param gravity the gravity to set.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void setGravity(final int gravity) {
        // The new value is compared with the stored, normalized value; only a differing value is
        // normalized and triggers a new layout.
        if (this.gravity != gravity) {
            int newGravity = gravity;
            // A missing horizontal part becomes START and a missing vertical part becomes TOP, so
            // CENTER_HORIZONTAL is stored as CENTER_HORIZONTAL | TOP.
            if ((newGravity& Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK) == 0) {
                newGravity |= Gravity.START;
            }
            if ((newGravity & Gravity.VERTICAL_GRAVITY_MASK) == 0) {
                newGravity |= Gravity.TOP;
            }
            this.gravity = newGravity;
            requestLayout();
        }
    }

    /**
     * Acts only when the last child is an AutoCompleteTextView. A count below 1 restores the
     * normal hint, taken from HintProvider when implemented or empty otherwise, in normal face. A
     * positive count shows "+count" in bold. Exceptions are logged, not thrown, so onMeasure goes
     * on.
     */
    public void setHideTipsCount(final int count) {
        final View tips = getChildAt(getChildCount()-1);
        if (tips instanceof AutoCompleteTextView) {
            final AutoCompleteTextView at = (AutoCompleteTextView)tips;
            try {
                if (count < 1) {
                    if (at instanceof HintProvider) {
                        at.setHint(((HintProvider)at).getDisplayHint());
                    } else {
                        at.setHint("");
                    }
                    at.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
                } else {
                    at.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
                    at.setHint(StringUtils2.concat("+",String.valueOf(count)));
                }
            } catch (Exception e) {
                Logger2.error("FlowLayout", "setHideTipsCount", e);
            }

        }
    }

    /**
     * invalidate only redraws; onMeasure and onLayout read the new flag on their next pass.
     */
    public void setIsExpend(boolean isExpend) {
        this.isExpend = isExpend;
        updateChildrenVisibility(isExpend);
        invalidate();
    }

    public FlowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray a = context.obtainStyledAttributes(attrs, FlowStyleable.flowLayout, defStyleAttr, 0);
        try {
            int value = a.getInt(FlowStyleable.flowLayoutGravity, -1);
            // Applied only when positive, so an absent attribute (-1) or 0 keeps START | TOP.
            if (value > 0){
                setGravity(value);
            }
        } finally {
            // The finally block recycles the TypedArray even if setGravity throws.
            a.recycle();
        }
    }

    /**
     * Children added without params fill the inner width exactly, and onLayout re-measures their
     * height to fit their line.
     */
    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(p);
    }

    /**
     * Params of other types fail this check, and ViewGroup converts them through
     * generateLayoutParams(ViewGroup.LayoutParams).
     */
    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    /**
     * Per-child layout information associated with FlowLayout.
     */
    public static class LayoutParams extends MarginLayoutParams {

        /**
         * -1 means no gravity. onLayout acts only on exactly CENTER_VERTICAL, CENTER or BOTTOM.
         */
        public int gravity = -1;
        /**
         * Set only through setShowTips and used only for the last child, which then reserves the
         * rest of its line.
         */
        private boolean showTips;


        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
            // Only gravity is read here; size and margins come from MarginLayoutParams.
            TypedArray a = context.obtainStyledAttributes(attrs, FlowStyleable.flowLayoutParams);
            try {
                gravity = a.getInt(FlowStyleable.flowLayoutParamsGravity, -1);
            } finally {
                a.recycle();
            }
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(ViewGroup.LayoutParams params) {
            super(params);
        }

        public void setShowTips(boolean showTips) {
            this.showTips = showTips;
        }
    }

    public boolean isCollapsed() {
        return !isExpend;
    }

    public int getGravity() {
        return gravity;
    }

    /**
     * Does not request a layout. The limit applies from the next measure pass and only in expanded
     * mode.
     */
    public void setMaxLineNum(int maxLineNum) {
        this.maxLineNum = maxLineNum;
    }
}
