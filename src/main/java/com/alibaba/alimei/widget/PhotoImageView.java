/*
 * Draws a framed photo: a light square tilted a few degrees sits behind an upright square, and a
 * drawable or bitmap is inset inside the upright one. init converts the dip sizes to pixels once.
 * onDraw works out the largest square that fits the padded view on every frame. The pressed state
 * changes the fill colors and darkens the bitmap.
 */
package com.alibaba.alimei.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

/**
 * Draws a photo inside a square frame with a rotated square behind it.
 */
public class PhotoImageView extends View {
	private static final String TAG = "PhotoImageView";

	private static final int COLOR_FILL = 0xfff0f0f0; // for background
	private static final int COLOR_FILL_PRESSED = 0xffe0e0e0;

	private static final int COLOR_WHITE = 0xfff9f9f9; // for white area
	private static final int COLOR_WHITE_PRESSED = 0xffe9e9e9;

	private static final int COLOR_EDGE = 0xffcccccc; // for background
	private static final int COLOR_EDGE_PRESSED = 0xffcccccc;

	// Rotation of the background square, in degrees (negative is counter-clockwise).
	private static final int ANGLE = -6;

	// Sizes are in dip
	private int roundRadius = 0;
	private Drawable mDrawable;
	/**
	 * Intrinsic size of mDrawable, or -1 for both when there is none; setImageDrawable compares it
	 * to decide whether layout must be redone.
	 */
	private int mDrawableHeight;
	private int mDrawableWidth;
	private Matrix mDrawMatrix = null;
	/**
	 * Gap between the frame edge and the image, in dip until init scales it to pixels.
	 */
	private int drawablePadding = 2;

	RectF mRect;
	Path mClipPath;
	Paint mRectPaint;
	Paint mPaint;

	/**
	 * Gap between each view edge and the frame; onDraw doubles it to cover both sides.
	 */
	private int paddingLeft = 10, paddingTop = 10;

	private Bitmap mBitmap;
	private Rect mDestRect;

	private Rect mSrcRect;

	public PhotoImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public PhotoImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PhotoImageView(Context context) {
		super(context);
		init(context);
	}

	/**
	 * Each constructor runs this once, after the field initializers, so the dip values are scaled
	 * exactly once.
	 */
	void init(Context context) {
		mRectPaint = new Paint();
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setStrokeWidth(1.0f);

		// We're going to do all of our own custom drawing.
		setWillNotDraw(false);

		DisplayMetrics metrics = context.getResources().getDisplayMetrics();

		// Compound assignment multiplies by the float density and truncates back to int; at
		// density 2.75, paddingLeft 10 becomes 27 and drawablePadding 2 becomes 5.
		paddingLeft *= metrics.density;
		paddingTop *= metrics.density;
		drawablePadding *= metrics.density;
		roundRadius *= metrics.density;

		mSrcRect = new Rect();
		mDestRect = new Rect();
		mRect = new RectF();
		mClipPath = new Path();
	}

	/**
	 * The old drawable loses its callback and pending scheduled runnables, so it can no longer
	 * invalidate this view. The new one gets the current drawable state right away.
	 */
	private void updateDrawable(Drawable who) {
		if (mDrawable != null) {
			mDrawable.setCallback(null);
			unscheduleDrawable(mDrawable);
		}
		mDrawable = who;
		if (who != null) {
			who.setCallback(this);
			if (who.isStateful()) {
				who.setState(getDrawableState());
			}
			mDrawableWidth = who.getIntrinsicWidth();
			mDrawableHeight = who.getIntrinsicHeight();
		} else {
			mDrawableHeight = -1;
			mDrawableWidth = -1;
		}
	}

	@Override
	protected boolean verifyDrawable(Drawable who) {
		return who == mDrawable || super.verifyDrawable(who);
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		// Redraws only when setState reports that the drawable's look changed.
		if (mDrawable != null && mDrawable.isStateful() && mDrawable.setState(getDrawableState())) {
			invalidate();
		}
	}

	public void setImageDrawable(Drawable drawable) {
		// Passing the same instance does nothing. Otherwise a relayout happens only if the
		// intrinsic size differs, so swapping two 48x48 drawables just redraws.
		if (mDrawable != drawable) {
			int oldWidth = mDrawableWidth;
			int oldHeight = mDrawableHeight;

			updateDrawable(drawable);

			if (oldWidth != mDrawableWidth || oldHeight != mDrawableHeight) {
				requestLayout();
			}
			invalidate();
		}
	}

	public void setImageBitmap(Bitmap bitmap) {
		setImageBitmap(bitmap, true);
	}

	public void setImageBitmap(Bitmap bitmap, boolean refresh) {
		mBitmap = bitmap;
		if (refresh) {
			invalidate();
		}
	}

	@Override
	protected void dispatchSetPressed(boolean pressed) {
		super.dispatchSetPressed(pressed);
		// Redraws so onDraw picks up the pressed or normal colors.
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// The frame is the largest square that fits inside the padding; a 200x150 px view with 10
		// px padding gives content 180x130 and squareWidth 130.
		final int contentWidth = getWidth() - (paddingLeft << 1);
		final int contentHeight = getHeight() - (paddingTop << 1);
		final int squareWidth = contentWidth > contentHeight ? contentHeight : contentWidth;

		// Center the square within the padded content area
		int left = paddingLeft;
		int top = paddingTop;
		// When the width is the limiting side the square is centered vertically, otherwise
		// horizontally; in the 180x130 case left becomes 10 + 25 = 35 and top stays 10.
		if (contentWidth == squareWidth) {
			top += (contentHeight - squareWidth) >> 1;
		} else {
			left += (contentWidth - squareWidth) >> 1;
		}

		mRect.set(0, 0, squareWidth, squareWidth);

		final boolean pressed = isPressed();

		// rotated background square
		canvas.save();
		canvas.translate(left, top);
		canvas.rotate(ANGLE, (squareWidth >> 1), (squareWidth >> 1));
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(pressed ? COLOR_FILL_PRESSED : COLOR_FILL);
		canvas.drawRoundRect(mRect, roundRadius, roundRadius, mPaint);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setColor(COLOR_EDGE);
		canvas.drawRoundRect(mRect, roundRadius, roundRadius, mPaint);
		canvas.restore();

		// white square in front
		canvas.save();
		canvas.translate(left, top);
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(pressed ? COLOR_WHITE_PRESSED : COLOR_WHITE);
		canvas.drawRoundRect(mRect, roundRadius, roundRadius, mPaint);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setColor(COLOR_EDGE);
		canvas.drawRoundRect(mRect, roundRadius, roundRadius, mPaint);
		canvas.restore();
		// done drawing background

		if (mDrawable != null) {
			canvas.save();
			canvas.translate(left + drawablePadding, top + drawablePadding);
			// Bounds are reset on every draw to the inset square, e.g. 130 - 2*2 = 126 px per
			// side.
			mDrawable.setBounds(0, 0, squareWidth - (drawablePadding << 1), squareWidth - (drawablePadding << 1));
			if (mDrawMatrix != null) {
				canvas.concat(mDrawMatrix);
			}
			mDrawable.draw(canvas);
			canvas.restore();
		}

		final int squareMarginWidth = squareWidth - (drawablePadding << 1);
		if (mBitmap != null) {
			canvas.save();

			canvas.translate(left + drawablePadding, top + drawablePadding);

			int bWidth = mBitmap.getWidth();
			int bHeight = mBitmap.getHeight();

			// The whole bitmap maps onto the inset square, so a non-square bitmap is stretched,
			// not cropped.
			mSrcRect.set(0, 0, bWidth, bHeight);

			mDestRect.set(0, 0, squareMarginWidth, squareMarginWidth);
			mRect.set(0, 0, squareMarginWidth, squareMarginWidth);

			// Above ICE_CREAM_SANDWICH_MR1 the bitmap is clipped to the rounded inset square.
			// Otherwise no clip is set, and mPaint, still in stroke style with the edge color from
			// the front square, outlines that square instead.
			if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
				mClipPath.reset();
				mClipPath.addRoundRect(mRect, roundRadius, roundRadius, Path.Direction.CW);
				mClipPath.setFillType(Path.FillType.EVEN_ODD);
				canvas.clipPath(mClipPath);
			} else {
				canvas.drawRoundRect(mRect, roundRadius, roundRadius, mPaint);
			}
			canvas.drawBitmap(mBitmap, mSrcRect, mDestRect, null);

			final RectF r = mRect;
			if (pressed) {
				// darken the photo while pressed
				mRectPaint.setColor(0xff000000);
				mRectPaint.setStyle(Paint.Style.FILL);
				// Black at alpha 0x28 (40 of 255) lays a faint dark tint over the photo.
				mRectPaint.setAlpha(0x28);
				canvas.drawRect(r, mRectPaint);
			}
			mRectPaint.setColor(COLOR_EDGE);
			mRectPaint.setStyle(Paint.Style.STROKE);
			mRectPaint.setAlpha(0xff);
			mRectPaint.setStrokeWidth(2f);
			canvas.drawRoundRect(mRect, roundRadius, roundRadius, mRectPaint);
			canvas.restore();
		}

	}

}
