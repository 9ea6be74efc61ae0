/*
 * Draws one line of text inside the horizontal padding. Text, size and color come from XML
 * attributes or from setters. The paint's ascent and descent are cached whenever the size is set,
 * and they drive both the measured height and the baseline. Measurement uses the full text width.
 * onLayout stores the result of b.a, given the text, paint, padded width and truncation mode, and
 * draw paints that stored string. Text set through setText therefore shows only after the layout
 * pass that setText requests.
 */
package com.alibaba.alimei.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.alibaba.alimei.l.a.a;
import com.alibaba.alimei.util.b;

/**
 * 轻量的单行文本View，文本超出宽度时按mEllipsize截断。
 */
public class SingleLineView extends View {

	private CharSequence mText;

	private CharSequence mFormatText;

	private TextPaint mTextPaint;

	/**
	 * Text size in pixels, 50 when no attribute supplies one.
	 */
	private int mTextSize = 50;

	private int mTextColor = 0xFF000000;

	/**
	 * Cached paint metrics: ascent is negative (above the baseline) and descent positive. They are
	 * refreshed on every size change, because measureHeight and draw read them.
	 */
	private int mAscent;
	private int mDescent;

	private boolean mFakeBoldChanged = true;

	private boolean mIsFakeBold = false;

	private TextUtils.TruncateAt mEllipsize = TextUtils.TruncateAt.END;

	private boolean mTextChanged = false;

	public SingleLineView(Context context) {
		this(context, null);
	}

	public SingleLineView(Context context, AttributeSet attrs) {
		this(context, attrs, -1);
	}

	public SingleLineView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mTextPaint = new TextPaint();
		mTextPaint.setAntiAlias(true);
		if (attrs != null) {
			TypedArray typedArray = context.obtainStyledAttributes(attrs, a.k.SingleLineView);
			mText = typedArray.getText(a.k.SingleLineView_lineText);
			mTextSize = typedArray.getDimensionPixelSize(a.k.SingleLineView_lineTextSize, 50);
			mTextColor = typedArray.getColor(a.k.SingleLineView_lineTextColor, 0xFF000000);
			typedArray.recycle();
		}
		mTextPaint.setTextSize(mTextSize);
		mTextPaint.setColor(mTextColor);
		mAscent = (int) mTextPaint.ascent();
		mDescent = (int) mTextPaint.descent();
	}

	public void setFakeBoldText(boolean value) {
		// Only a real change touches the paint. No layout or redraw is requested here, so the new
		// weight appears on the next pass.
		if (mIsFakeBold == value) {
			mFakeBoldChanged = false;
		} else {
			mIsFakeBold = value;
			mFakeBoldChanged = true;
			mTextPaint.setFakeBoldText(mIsFakeBold);
		}
	}

	public TextPaint getTextPaint() {
		return mTextPaint;
	}

	public void setText(int resId) {
		String text = getContext().getApplicationContext().getResources().getString(resId);
		this.setText(text);
	}

	/**
	 * Sets the flag that onLayout checks, because the string actually drawn is rebuilt only there;
	 * requestLayout makes that pass happen.
	 */
	public void setText(CharSequence text) {
		mTextChanged = true;
		if (mFakeBoldChanged) {
			mText = text;
			requestLayout();
			invalidate(0, 0, getWidth(), getHeight());
		} else {
			mText = text;
			requestLayout();
			invalidate(0, 0, getWidth(), getHeight());
		}
	}
	public void setTextColor(int color){
		// No invalidate is requested, so the color change shows on the next redraw.
		mTextColor = color;
		mTextPaint.setColor(mTextColor);
	}
	public void setTextSize(int size){
		// Neither layout nor redraw is requested, so callers must trigger a new measure for the
		// new height to apply.
		mTextSize = size;
		mTextPaint.setTextSize(mTextSize);
		mAscent = (int) mTextPaint.ascent();
		mDescent = (int) mTextPaint.descent();
	}
	
	public void setEllipsize(TextUtils.TruncateAt ellipsize) {
		if (mEllipsize != ellipsize) {
			mEllipsize = ellipsize;
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = measureWidth(widthMeasureSpec);
		int height = measureHeight(heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	private int measureWidth(int measureSpec) {
		int mode = MeasureSpec.getMode(measureSpec);
		int size = MeasureSpec.getSize(measureSpec);
		int result = 0;
		if (mode == MeasureSpec.EXACTLY) {
			result = size;
		} else {
			String text = "";
			if (mText != null) {
				text = mText.toString();
			}
			// Measures the whole text, not the shortened form: 180 px of text with 8 px padding on
			// each side gives 196, then capped by an AT_MOST size.
			int fontWidth = (int) mTextPaint.measureText(text);
			result = fontWidth + getPaddingLeft() + getPaddingRight();
			if (mode == MeasureSpec.AT_MOST) {
				result = Math.min(result, size);
			}
		}
		return result;
	}

	private int measureHeight(int measureSpec) {
		int mode = MeasureSpec.getMode(measureSpec);
		int size = MeasureSpec.getSize(measureSpec);
		int result = 0;

		if (mode == MeasureSpec.EXACTLY) {
			result = size;
		} else {
			// Line height is descent minus ascent: descent 10 and ascent -38 give 48, plus top and
			// bottom padding.
			result = mDescent + (-mAscent) + getPaddingTop() + getPaddingBottom();
			if (mode == MeasureSpec.AT_MOST) {
				result = Math.min(result, size);
			}
		}
		return result;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// The string is rebuilt when the bounds changed or text was set, using the width left
		// after horizontal padding.
		if (changed || mTextChanged) {
			int paddingLeft = getPaddingLeft();
			int paddingRight = getPaddingRight();
			mFormatText = b.a(mText,
				mTextPaint, getWidth() - paddingLeft - paddingRight, mEllipsize);
		}
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		Drawable bg = getBackground();
		if (bg != null) {
			bg.draw(canvas);
		}
		
		int x = 0;
		// Baseline: with content height 48, ascent -38 and descent 10, (48 - (-28)) >> 1 = 38, plus top
		// padding.
		int y = getPaddingTop() + ((getMeasuredHeight() - getPaddingTop() - getPaddingBottom()
				- (mDescent + mAscent)) >> 1);
		// Before the first layout pass no formatted string exists, so an empty string is drawn.
		CharSequence draw = "";
		if (mFormatText != null) {
			draw = mFormatText;
		}

		canvas.drawText(draw, 0, draw.length(), x + getPaddingLeft(), y, mTextPaint);
	}
}
