/*
 * Builds a clickable tile with equal minimum width and height and a centered TextView that shows
 * text with compound drawables. Both constructors run init, which fixes the minimum size, adds the
 * text view and prepares a paint. The attribute constructor then fills the text view from styled
 * attributes. While the tile is pressed its text turns gray, and it returns to the stored color on
 * release.
 */
package com.alibaba.alimei.dialog;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.alimei.AttrStyleables;

public class ActionItemIconView extends RelativeLayout {

	private TextView textView;
	private int iconSize;
	/**
	 * Shared by every instance: the first init multiplies defaultSize by the screen density and
	 * sets this flag, so later instances reuse the scaled value.
	 */
	private static boolean dimensionsScaled;
	private static int defaultSize = 80;
	private Paint paint;
	private int textColor;

	public ActionItemIconView(Context context) {
		super(context);
		init(context);
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	public ActionItemIconView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// attributes are read by their index in the ActionItemIconView styleable
		TypedArray ta = context.obtainStyledAttributes(attrs, AttrStyleables.AnimationStyles.ActionItemIconView);
		// Read before init, so a positive size from the attributes keeps init from substituting
		// the default; init must also run before the text view is configured below.
		iconSize = ta.getDimensionPixelSize(8, 0);
		init(context);

		Drawable left = ta.getDrawable(1);
		Drawable top = ta.getDrawable(0);
		Drawable right = ta.getDrawable(3);
		Drawable bottom = ta.getDrawable(2);
		int padding = ta.getDimensionPixelSize(4, 0);
		textColor = ta.getColor(7, Color.BLACK);
		String text = ta.getString(6);

		ta.recycle();

		textView.setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom);
		textView.setText(text);
		textView.setTextColor(textColor);
		textView.setTextSize(12);
		textView.setCompoundDrawablePadding(padding);
		textView.setGravity(Gravity.CENTER_HORIZONTAL);

		this.setClickable(true);
	}
	
	private void init(Context context) {
		// the default size is scaled to the screen density only once
		if (!dimensionsScaled) {
			float density = context.getResources().getDisplayMetrics().density;
			if (density != 1.0f) {
				// For example, a density of 2.0 turns 80 into 160 pixels, and 1.5 gives 120.
				defaultSize = (int) (density * defaultSize);
			}
			dimensionsScaled = true;
		}

		// The one-argument constructor never sets iconSize, so it always gets the scaled default
		// here.
		if (iconSize <= 0) {
			iconSize = defaultSize;
		}

		setMinimumHeight(iconSize);
		setMinimumWidth(iconSize);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		textView = new TextView(this.getContext());
		this.addView(textView, params);

		paint = new Paint();
		paint.setColor(Color.WHITE);
		paint.setAntiAlias(true);
		paint.setStrokeWidth(1f);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	public void setText(CharSequence sequence) {
		textView.setText(sequence);
	}

	public void setDrawable(Drawable drawable) {
		textView.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
	}

	public void setImageResource(int resId) {
		textView.setCompoundDrawablesWithIntrinsicBounds(0, resId, 0, 0);
	}

	@Override
	protected void dispatchSetPressed(boolean pressed) {
		super.dispatchSetPressed(pressed);
		// Forces a redraw so dispatchDraw can apply the pressed or normal text color.
		this.invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		boolean touched = isPressed();

		super.dispatchDraw(canvas);

		// The color is set after the children are drawn, so setTextColor invalidates the text view
		// and the change appears on the next frame.
		if (touched) {
			textView.setTextColor(Color.GRAY);
		} else {
			textView.setTextColor(textColor);
		}
	}
}
