/*
 * Draws three concentric white circles centred in the view, starting at half the shorter side and
 * shrinking by ringSpacing each step. Later, smaller circles use higher alpha, and because they
 * overlap, the centre comes out brighter than the edge.
 */
package com.alibaba.alimei.phone.call;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class WaveView extends View{

	/**
	 * Static, so ringSpacing is scaled by screen density only once per process; e.g. at density 2
	 * the 10 px spacing becomes 20 for every instance.
	 */
	private static boolean initialized;
	private static float[] alphaSteps = new float[] {0.05F, 0.12F, 0.18F};
	private static int ringSpacing = 10;
	private Paint paint;

	public WaveView(Context context) {
		super(context);
		initPaint(context);
	}

	public WaveView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint(context);
	}

	private void initPaint(Context context) {
		if (!initialized) {
			float density = context.getResources().getDisplayMetrics().density;
			if (density != 1.0F) {
				ringSpacing *= density;
			}
			initialized = true;
		}
		paint = new Paint();
		paint.setColor(Color.WHITE);
		paint.setAntiAlias(true);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		int width = getWidth();
		int height = getHeight();
		// Starts at half the shorter side, e.g. 200 by 300 gives 100, then 90 and 80 at density 1.
		int radius = width > height ? height : width;
		radius = radius >> 1;
		float viewWidth = width >> 1;
		float viewHeight = height >> 1;
		int count = alphaSteps.length;
		for (int i = 0; i < count; i++) {
			// Alphas work out to 12, 30 and 45 out of 255, truncated by the int cast.
			int alpha = (int) (255F * alphaSteps[i]);
			paint.setAlpha(alpha);
			canvas.drawCircle(viewWidth, viewHeight, radius, paint);
			radius -= ringSpacing;
		}
	}
}
