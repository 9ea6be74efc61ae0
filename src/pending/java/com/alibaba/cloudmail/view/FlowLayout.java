/*
 * Arranges children left to right in rows, wrapping to a new row when the next child plus its
 * margins would exceed the width inside the padding. onMeasure walks the children to total the row
 * widths and heights. onLayout repeats the wrapping, records each row's views, height and
 * horizontal start offset, and then places the rows. Layout gravity shifts whole rows horizontally
 * and the whole block vertically. Each child's own vertical gravity aligns it within its row.
 * Children must carry FlowLayout.LayoutParams for the casts in measuring and layout.
 */
package com.alibaba.cloudmail.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.cloudmail.ActionStyles;

import java.util.ArrayList;
import java.util.List;

/**
 * Layout which places its children in rows, starting a new row when the next
 * child does not fit into the remaining width.
 */
@TargetApi(14)
public class FlowLayout extends ViewGroup {
    /**
     * Defaults to top plus START from API 14 on, or LEFT below it; the constructor may override
     * this from XML.
     */
    private int gravity = Gravity.TOP | ((isRtlSupported()? Gravity.START : Gravity.LEFT));
    /**
     * Parallel per-row lists rebuilt on every onLayout: entry k holds row k's views, its height
     * and its left offset including padding.
     */
    private final List<List<View>> lineViews = new ArrayList<List<View>>();
    private final List<Integer> lineHeights = new ArrayList<Integer>();
    private final List<Integer> lineOffsets = new ArrayList<Integer>();
    boolean enabled = true;
    private boolean collapsed;
    
    public static class LayoutParams extends ViewGroup.MarginLayoutParams {
        /** Vertical gravity of the child within its row, -1 if not set. */
        public int gravity = -1;
        /**
         * Built from width and height alone, gravity stays -1, so the child uses its row's top
         * edge.
         */
        public LayoutParams(int width, int height) {
            super(width, height);
        }
        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
            TypedArray a = context.obtainStyledAttributes(attrs, ActionStyles.Styleables.flowLayoutParams);
            try {
                // -1 means no per-child gravity; a value reaches the alignment switch in onLayout
                // only when it has vertical bits.
                gravity = a.getInt(0, -1);
            } finally {
                a.recycle();
            }
        }
        /**
         * Used for converted params; gravity stays at -1.
         */
        public LayoutParams(ViewGroup.LayoutParams params) {
            super(params);
        }
    }
    
    @Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
		// Children added without params fill both dimensions by default.
		return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}

	@Override
	public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new LayoutParams(getContext(), attrs);
	}
	
	@Override
	protected ViewGroup.LayoutParams generateLayoutParams(
			ViewGroup.LayoutParams p) {
		return new LayoutParams(p);
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		// When this returns false, the framework converts the child's params through
		// generateLayoutParams, which keeps the casts in onMeasure and onLayout safe.
		return p instanceof LayoutParams;
	}

	public FlowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    public FlowLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, ActionStyles.Styleables.flowLayout, defStyle, 0);
        try {
            int gravity = a.getInt(0, -1);
            // -1 (absent) and 0 are ignored; a value that lacks a horizontal part gets START or
            // LEFT, and one that lacks a vertical part gets TOP.
            if (gravity > 0 && this.gravity != gravity) {
                if ((gravity & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK) == 0) gravity |= isRtlSupported() ? Gravity.START : Gravity.LEFT;
                if ((gravity & Gravity.VERTICAL_GRAVITY_MASK) == 0) gravity |= Gravity.TOP;
                this.gravity = gravity; requestLayout();
            }
        } finally {
            a.recycle();
        }
    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = 0;
        // Row width available to children excludes horizontal padding, while parentHeight is the
        // raw spec size.
        int parentWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int parentHeight = MeasureSpec.getSize(heightMeasureSpec);
        int hsizeMode = MeasureSpec.getMode(widthMeasureSpec);
        int vsizeMode = MeasureSpec.getMode(heightMeasureSpec);
        // Vertical padding is counted up front, and each finished row's height is added to it.
        int height = getPaddingTop() + getPaddingBottom();
        int lineHeight = 0;
        int lineWidth = 0;
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View view = getChildAt(i);
            // A GONE child takes no space, but if it is the last child the open row still has to
            // be added to the totals.
            if (view.getVisibility() == GONE) {
                if (i == childCount - 1) {
                    width = Math.max(width, lineWidth);
                    height += lineHeight;
                }
                continue;
            }
            measureChildWithMargins(view, widthMeasureSpec, lineWidth, heightMeasureSpec, height);
            LayoutParams lp = (LayoutParams) view.getLayoutParams();
            int childWidthMeasureSpec;
	        // MATCH_PARENT children get exactly the row width minus their margins, fixed sizes are
	        // exact, and wrap_content is capped at the row width.
	        if(lp.width == ViewGroup.LayoutParams.MATCH_PARENT){
	        	childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(parentWidth - (lp.leftMargin + lp.rightMargin), MeasureSpec.EXACTLY);
            }else if(lp.width >=0){
            	childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY);
            }else{
            	childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(parentWidth, MeasureSpec.AT_MOST);
            }
	        
	        int childHeightMeasureSpec;
	        if(lp.height >=0){
	        	childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY);
	        }else{
	        	// With an unspecified parent height, wrap or match children may take any height;
	        	// otherwise they are capped at the parent's height.
	        	if(vsizeMode==MeasureSpec.UNSPECIFIED){
		        	childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(0,MeasureSpec.UNSPECIFIED);
	        	}else{
	        		childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(parentHeight, MeasureSpec.AT_MOST);
	        	}
	        }
	        view.measure(childWidthMeasureSpec,childHeightMeasureSpec);
            int curWidth = view.getMeasuredWidth() + lp.leftMargin;
            int totalWidth = curWidth + lp.rightMargin;
            boolean isLastChild = i == childCount - 1;
            
            // Wrap example: with parentWidth 300 and a row already 220 wide, a child 100 wide
            // gives 320 > 300, so the 220-wide row is closed into the totals and the new row
            // starts at 100.
            if (lineWidth + totalWidth > parentWidth) {
                width = Math.max(width, lineWidth);
                height += lineHeight;
                lineHeight = view.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
                lineWidth = totalWidth;
            } else {
                lineWidth += totalWidth;
                lineHeight = Math.max(lineHeight, view.getMeasuredHeight() + lp.topMargin + lp.bottomMargin);
            }
            // The last child's row is never closed by a wrap, so it is added to the totals here.
            if (isLastChild) {
                width = Math.max(width, lineWidth);
                height += lineHeight;
                lineHeight = Math.max(lineHeight, view.getMeasuredHeight() + lp.topMargin + lp.bottomMargin);
                lineWidth = totalWidth;
            }
        }
        width += getPaddingLeft() + getPaddingRight();
        height = Math.max(height, lineHeight);
        // An EXACTLY spec is reported as given; otherwise the computed content size is reported,
        // with padding included.
        setMeasuredDimension(hsizeMode == MeasureSpec.EXACTLY ? MeasureSpec.getSize(widthMeasureSpec) : width, vsizeMode == MeasureSpec.EXACTLY ? parentHeight : height);
    }
    public final void setCollapsed(boolean collapsed) {
        this.collapsed = collapsed;
        if (!this.collapsed) {
            for (int i = 0; i < getChildCount(); i++) {
                if (i > 0)
                    getChildAt(i).setVisibility(View.GONE);
            }
        } else if (this.collapsed) {
            for (int i = 0; i < getChildCount(); i++) {
                getChildAt(i).setVisibility(View.VISIBLE);
            }
        }
    }
    public final boolean isExpanded() {
        return !collapsed;
    }

	@Override
	protected void measureChild(View child, int parentWidthMeasureSpec,
			int parentHeightMeasureSpec) {
		int heightMode = MeasureSpec.getMode(parentHeightMeasureSpec);
		if (heightMode == MeasureSpec.EXACTLY
				|| heightMode == MeasureSpec.UNSPECIFIED) {
			super.measureChild(child, parentWidthMeasureSpec,
					MeasureSpec.makeMeasureSpec(parentHeightMeasureSpec, MeasureSpec.AT_MOST));
		} else {
			super.measureChild(child, parentWidthMeasureSpec,
					parentHeightMeasureSpec);
		}
	}

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Row data from the previous pass is discarded, so each layout recomputes the rows from
        // current measurements.
        lineViews.clear();
        lineHeights.clear();
        lineOffsets.clear();
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight();
        int lineHeight = 0;
        int widths = 0;
        int top = getPaddingTop();
        List<View> lineViews = new ArrayList<View>();
        float horizontalGravityFactor;
        // Masking drops the relative-direction flag, so START falls under the LEFT default and END
        // is handled by the RIGHT case.
        switch (gravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
            case Gravity.CENTER_HORIZONTAL:
                horizontalGravityFactor = .5f;
                break;
            case Gravity.RIGHT:
                horizontalGravityFactor = 1;
                break;
            default:
                horizontalGravityFactor = 0;
                break;
        }
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            LayoutParams lp = (LayoutParams) view.getLayoutParams();
            int mWidths = view.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int mHeights = view.getMeasuredHeight() + lp.bottomMargin;
            int measuredHeight = lp.topMargin + mHeights;
            // GONE children are skipped before they count toward any row, although their params
            // are read first.
            if (view.getVisibility() == GONE) continue;
            if (widths + mWidths > width) {
                lineHeights.add(lineHeight);
                this.lineViews.add(lineViews);
                // Row offset example: with center gravity, a width of 300 and a row filling 220,
                // the row starts (300 - 220) * 0.5 = 40 px after the left padding.
                lineOffsets.add((int)(horizontalGravityFactor * (width - widths)) + getPaddingLeft());
                top += lineHeight;
                
                widths = 0;
                lineHeight = 0;
                lineViews = new ArrayList<View>();
           }
            widths += mWidths;
            lineHeight = Math.max(lineHeight, measuredHeight);
            lineViews.add(view);
        }
        // The row still open after the loop is recorded here, so there is always at least one row,
        // even with no children.
        lineHeights.add(lineHeight);
        this.lineViews.add(lineViews);
        lineOffsets.add((int)(horizontalGravityFactor * (width - widths)) + getPaddingLeft());
        top += lineHeight;
        int extra = 0;
        // extra shifts every row down; with height 400 and content ending at 250, center adds 75
        // and bottom adds 150; when content overflows, the max below keeps it at 0.
        switch (gravity & Gravity.VERTICAL_GRAVITY_MASK) {
            case Gravity.CENTER_VERTICAL: extra = (height - top) / 2; break;
            case Gravity.BOTTOM: extra = height - top; break;
            default: break;
        }
        extra = Math.max(extra, 0);
        int linesLayed = this.lineViews.size();
        int childTop = getPaddingTop();
        for (int k = 0; k < linesLayed; k++) {
        	lineHeight = lineHeights.get(k);
            lineViews = this.lineViews.get(k);
            int left = lineOffsets.get(k);
            int cellCount = lineViews.size();
            for (int m = 0; m < cellCount; m++) {
                View view = lineViews.get(m);
                if (view.getVisibility() == GONE) continue;
                LayoutParams lp = (LayoutParams) view.getLayoutParams();
	        	// A MATCH_PARENT height child is re-measured to exactly the row height minus its
	        	// vertical margins, so it fills the tallest cell of its row.
	        	if(lp.height == ViewGroup.LayoutParams.MATCH_PARENT){
	        		// width falls back to the row width available inside the padding
	        		int viewWidth;
	        		int widthMode;
		        	if(lp.width == ViewGroup.LayoutParams.MATCH_PARENT){
		        		widthMode = MeasureSpec.EXACTLY;
		        		viewWidth = width - lp.leftMargin - lp.rightMargin;
		        	}else if(lp.width >= 0){
		        		widthMode = MeasureSpec.EXACTLY;
		        		viewWidth = lp.width;
		        	}else{
		        		widthMode = MeasureSpec.AT_MOST;
		        		viewWidth = width;
		        	}
            		view.measure(MeasureSpec.makeMeasureSpec(viewWidth, widthMode),
            				MeasureSpec.makeMeasureSpec(lineHeight - lp.topMargin - lp.bottomMargin, MeasureSpec.EXACTLY));
                }
	            int cellWidth = view.getMeasuredWidth();
	            int cellHeight = view.getMeasuredHeight();
	            int alignMode = 0;
	            // The switch compares the whole gravity value, so only exact CENTER_VERTICAL,
	            // CENTER or BOTTOM values shift the child; for example, row height 60 and cell
	            // height 40 give 10 for center and 20 for bottom.
	            if (Gravity.isVertical(lp.gravity)) {
	                switch (lp.gravity) {
	                	case Gravity.CENTER_VERTICAL:
	                	case Gravity.CENTER: alignMode = (lineHeight - cellHeight - lp.topMargin - lp.bottomMargin) / 2; break;
	                	case Gravity.BOTTOM: alignMode = lineHeight - cellHeight - lp.topMargin - lp.bottomMargin; break;
	                	default: break;
	                }
	            }
	            
            	view.layout(lp.leftMargin + left, lp.topMargin + childTop + alignMode + extra, 
	            			left + cellWidth + lp.leftMargin, 
	            			alignMode + (cellHeight + childTop + lp.topMargin) + extra);
            	// The next cell starts after this cell's width and both of its margins.
            	left = lp.leftMargin + cellWidth + lp.rightMargin + left;
            }
            childTop += lineHeight;
        }
    }
	/**
	 * START and END gravity constants are used only from API 14 on; below that, LEFT is used.
	 */
	private static boolean isRtlSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }
}
