/*
 * Draws a fixed 3 by 3 grid of small circles as a preview of a drawn pattern, filled red for cells
 * marked active and outlined white otherwise. The constructor scales shared defaults by screen
 * density once per process, then reads radius, spacing and gravity from styled attributes.
 * onMeasure asks for the grid size, onSizeChanged records the padded content area, and onDraw
 * places the grid according to gravity. setActiveCells replaces the marked cells and triggers a
 * redraw.
 */
package com.alibaba.cloudmail.guesturelock;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.alibaba.cloudmail.ActionStyles;

public class LockSmartView extends View {
	private float radius; // 圆点半径
	private float spacing; // 圆点之间的距离，水平和垂直方向相同
	private int gravity;

	private static float baseStrokeWidth = 1;

	/**
	 * default attribute values, scaled by density once
	 */
	private static int defaultRadius = 4;
	private static int defaultSpacing = 5;
	private static int defaultHeightOffset = 6;

	private Paint activePaint;
	private Paint inactivePaint;
	
	private boolean[][] activeCells = new boolean[3][3];
	private int contentWidth;
	private int contentHeight;
	
	private static boolean densityApplied = false;

	public LockSmartView(Context context, AttributeSet attrs) {
		this(context, attrs, -1);
	}

	public LockSmartView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// The defaults are static, so this flag keeps every new view from scaling them again. Int
		// fields truncate after scaling: at density 1.5, radius 4 becomes 6, spacing 5 becomes 7
		// (from 7.5) and the height offset 6 becomes 9.
		if (!densityApplied) {
			DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
			float density = metrics.scaledDensity;
			if (density != 1) {
				baseStrokeWidth *= density;
				defaultRadius *= density;
				defaultSpacing *= density;
				defaultHeightOffset *= density;
			}
			densityApplied = true;
		}

		activePaint = new Paint();
		activePaint.setAntiAlias(true);
		activePaint.setColor(Color.RED);
		activePaint.setStrokeWidth(baseStrokeWidth);
		activePaint.setStyle(Paint.Style.FILL_AND_STROKE);

		inactivePaint = new Paint();
		inactivePaint.setAntiAlias(true);
		inactivePaint.setColor(Color.WHITE);
		inactivePaint.setStrokeWidth(baseStrokeWidth);
		inactivePaint.setStyle(Paint.Style.STROKE);

		TypedArray typedArray = context.obtainStyledAttributes(attrs, ActionStyles.Styleables.LockSmartView);
		// Attribute index 1 is spacing, 0 is radius and 2 is gravity, whose default of 16 centres
		// the grid.
		spacing = typedArray.getFloat(1, defaultSpacing);
		radius = typedArray.getFloat(0, defaultRadius);
		gravity = typedArray.getInt(2, 16);
		typedArray.recycle();
	}
	
	/**
	 * Copies the values into the view's own array, so later edits to the caller's array don't
	 * show; the argument needs at least 3 rows of 3.
	 */
	public final void setActiveCells(boolean[][] activeCells){
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 3; j++) {
				this.activeCells[i][j] = activeCells[i][j];
			}
		}
		invalidate();
	}

	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		contentWidth = w - this.getPaddingLeft() - this.getPaddingRight();
		contentHeight = h - this.getPaddingTop() - this.getPaddingBottom();
	}

	protected int getSuggestedMinimumWidth() {
		// Grid width is three diameters plus two gaps, 6r + 2s; with r = 6 and s = 7 that is 50
		// pixels plus padding.
		return (int) (radius * 2 * 3 + spacing * 2) + getPaddingLeft() + getPaddingRight();
	}

	protected int getSuggestedMinimumHeight() {
		// Height adds defaultHeightOffset to the same grid size, giving 59 pixels plus padding in
		// the example above.
		return (int) (radius * 2 * 3 + spacing * 2) + defaultHeightOffset + getPaddingTop() + getPaddingBottom();
	}

	/**
	 * AT_MOST caps the wanted size at the spec size, UNSPECIFIED keeps the wanted size, and
	 * EXACTLY or any other mode takes the spec size.
	 */
	private static int measureDimension(int measureSpec, int size) {
		int specSize = MeasureSpec.getSize(measureSpec);
		switch (MeasureSpec.getMode(measureSpec)) {
		case MeasureSpec.AT_MOST:
			size = Math.min(specSize, size);
			break;
		case MeasureSpec.UNSPECIFIED:
			break;
		case MeasureSpec.EXACTLY:
		default:
			size = specSize;
			break;
		}

		return size;
	}

	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int wanted_width = getSuggestedMinimumWidth();
		int wanted_height = getSuggestedMinimumHeight();
		setMeasuredDimension(measureDimension(widthMeasureSpec, wanted_width),
				measureDimension(heightMeasureSpec, wanted_height));
	}

	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// 指定view的对齐方式（1:左 4:右 2:上 8:下 16:居中）
		int left = 0;
		int top = 0;
		if ((gravity & 1) != 0) {
			left = getPaddingLeft();
		} else if ((gravity & 4) != 0) {
			left = (int) (this.getWidth() - this.getPaddingRight() - radius * 2 * 3 - spacing * 2);
		}

		if ((gravity & 2) != 0) {
			top = this.getPaddingTop();
		} else if ((gravity & 8) != 0) {
			top = (int) (this.getHeight() - this.getPaddingBottom() - radius * 2 * 3 - spacing * 2);
		}

		// The centre bit overrides both axes. With contentWidth 100, r = 6 and s = 7, left is
		// paddingLeft + 50 − 18 − 7 = paddingLeft + 25, which leaves 25 pixels on each side of the
		// 50-pixel grid.
		if ((gravity & 0x10) != 0) {
			left = (int) (getPaddingLeft() + contentWidth / 2 - radius * 3 - spacing);
			top = (int) (getPaddingTop() + contentHeight / 2 - radius * 3 - spacing);
		}

		// The step from one circle to the next is one diameter plus one gap, 19 pixels in the
		// example.
		int deltaX = (int) (radius * 2 + spacing);
		int deltaY = deltaX;

		for (int i = 0; i < 3; i++) {
			int x = left;
			for (int j = 0; j < 3; j++) {
				// Row i of activeCells is the i-th row from the top, and column j is the j-th
				// circle from the left.
				Paint paint = activeCells[i][j] ? activePaint : inactivePaint;
				canvas.drawCircle(x + radius, top + radius, radius, paint);
				x += deltaX;
			}
			top += deltaY;
		}
	}
	
}
