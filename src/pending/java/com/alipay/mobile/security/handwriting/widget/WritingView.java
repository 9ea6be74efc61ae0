/*
 * Records a finger-drawn signature as timestamped StrokePoints and renders it into an offscreen
 * bitmap that onDraw shows. Each touch event appends points to two lists. pendingPoints holds the
 * current stroke and is drained four points at a time into cubic Bezier segments whose width
 * shrinks as the finger moves faster; points holds the whole signature. Lifting the finger
 * schedules writeCompleteTask after the configured interval, and a new touch before then cancels
 * it, so several strokes form one signature. When the task runs, listeners get the point list with
 * times made relative to the first point, then the canvas and list are cleared.
 */
package com.alipay.mobile.security.handwriting.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Join;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.alipay.mobile.security.handwriting.config.HandWritingConfig;
import com.alipay.mobile.security.handwriting.util.DebugLog;
import com.alipay.mobile.security.handwriting.util.DisplayUtils;
import com.alipay.mobile.security.handwriting.mode.BezierSegment;
import com.alipay.mobile.security.handwriting.mode.StrokePoint;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

/**
 * 绘制View重要参数
 */
public class WritingView extends View {

	private Bitmap bitmap;
	private Canvas canvas;
	private Paint paint;
	/**
	 * Holds the points of the current stroke only and is emptied on finger lift; drawIndex points
	 * to the first point of the next segment in it.
	 */
	private ArrayList<StrokePoint> pendingPoints = new ArrayList<StrokePoint>();
	/**
	 * Holds every point since the last clear, across strokes; strokeIndex tags which stroke each
	 * point came from.
	 */
	private ArrayList<StrokePoint> points = new ArrayList<StrokePoint>();
	private int drawIndex = 0;
	private StrokePoint cropTopLeft, cropBotRight;
	private int color = Color.BLACK;
	private List<PropertyChangeListener> listeners = new ArrayList<PropertyChangeListener>();
	private boolean dirty;
	private float lastX;
	private float lastY;
	private float previousWidth = 0;
	private int strokeIndex = 0;
	
	private int minStrokeWidth = 2;
	private int maxStrokeWidth = 10;
	
	/** 
	 * 抬笔停顿后通知签名完成，并清空画布
	 */
	private Runnable writeCompleteTask = new Runnable() {

		@Override
		public void run() {
			DebugLog.log("write +1");
			// Listeners receive this live list, and clear() empties it as soon as they return.
			firePropertyChange(this, "writeComplete", getPoints());
			DebugLog.log("write +3");
			clear();
		}
	};
	private final Paint guidePaint;
	private final float dashUnit;
	private final float baseWidth;

	public WritingView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public WritingView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setFocusable(true);
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(256);
		paint.setStrokeWidth(5);
		paint.setStrokeJoin(Join.ROUND);
		paint.setStrokeCap(Cap.ROUND);
		
		lastX = 0;
		
		minStrokeWidth = DisplayUtils.dpToPx(this.getContext(), 2);
		maxStrokeWidth = DisplayUtils.dpToPx(this.getContext(), 5);
		
		baseWidth = minStrokeWidth;
		dashUnit = 10;
		guidePaint = new Paint();
        guidePaint.setColor(Color.DKGRAY);
        guidePaint.setStyle(Paint.Style.STROKE);
        guidePaint.setStrokeWidth(baseWidth);
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		Bitmap newBitmap = Bitmap.createBitmap(w, h, Config.ARGB_8888);
		canvas = new Canvas(newBitmap);
		// This is the perimeter of the frame inset by the guide width; unit then divides it into
		// 4·n equal pieces, where n is the rounded count of 40-pixel blocks. Example: 400 by 400
		// with base 4 gives length 1584, n = round(39.6) = 40 and unit = 1584/160 = 9.9, so the
		// dash pattern closes exactly around the frame.
		float length = (canvas.getWidth()+canvas.getHeight() -baseWidth*2) * 2; 
		float unit =dashUnit*length / (dashUnit * 4 * Math.round( length / (dashUnit * 4)));
        guidePaint.setPathEffect(new DashPathEffect(new float[] { unit, unit }, unit / 2));
		// On resize the old drawing is scaled into the new bitmap; only the first sizing starts
		// from a cleared canvas.
		if (bitmap != null) {
			Rect rect = new Rect(0, 0, canvas.getWidth(), canvas.getHeight());
			canvas.drawBitmap(bitmap, null, rect, null);
			dirty = false;
			bitmap.recycle();
		} else {
			clear();
		}
		bitmap = newBitmap;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		
		// Starts the crop box inverted, with top-left at the far corner and bottom-right at the
		// origin, so the first in-bounds point sets both corners.
		cropTopLeft = new StrokePoint(width, height);
		cropBotRight = new StrokePoint(0f, 0f);
		
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (bitmap != null) {
			canvas.drawBitmap(bitmap, 0, 0, null);
		}
	}

	public void addPoint(StrokePoint p) {
		// Only points inside the canvas widen the crop box; points dragged off the view are still
		// recorded.
		if (p.getX() < cropTopLeft.getX() && p.getX() >= 0) {
			cropTopLeft.setX(p.getX());
		}
		if (p.getY() < cropTopLeft.getY() && p.getY() >= 0) {
			cropTopLeft.setY(p.getY());
		}
		if (p.getX() > cropBotRight.getX() && p.getX() <= canvas.getWidth()) {
			cropBotRight.setX(p.getX());
		}
		if (p.getY() > cropBotRight.getY() && p.getY() <= canvas.getHeight()) {
			cropBotRight.setY(p.getY());
		}
		pendingPoints.add(p);
		points.add(p);
		drawPendingSegments();
	}

	public void drawPendingSegments() {
		if (pendingPoints.size() < 4) {
			return;
		}
		if (drawIndex + 4 > pendingPoints.size()) {
			return;
		}
		StrokePoint p1 = pendingPoints.get(drawIndex);
		StrokePoint p2 = pendingPoints.get(drawIndex + 1);
		StrokePoint p3 = pendingPoints.get(drawIndex + 2);
		StrokePoint p4 = pendingPoints.get(drawIndex + 3);
		BezierSegment segment = new BezierSegment(p1, p2, p3, p4);
		segment.setWidthRange(maxStrokeWidth, maxStrokeWidth);
		segment.setColor(getColor());
		// Width falls as the gap between segment ends grows: a 4px span gives 8/4 = 2 before
		// clamping, and a zero span gives infinity, which clamps to the maximum.
		float width = 8f / p4.distanceTo(p1);
		width = clampWidth(width);
		drawSegment(segment, previousWidth, width);
		invalidate();
		
		previousWidth = width;
		// Advancing by 3 makes the next segment start at this one's last point, e.g. points 0–3
		// then 3–6, and previousWidth carries the end width over so that widths join smoothly.
		drawIndex += 3;
		dirty = false;
	}

	public void drawSegment(BezierSegment segment, float startWidth, float endWidth) {
		// clear() drops the bitmap, so the first segment drawn after it creates a fresh one at the
		// view's size.
		if (bitmap == null) {
			bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Config.ARGB_8888);
			canvas = new Canvas(bitmap);
		}
		segment.draw(canvas, paint, startWidth, endWidth);
	}
	
	public float clampWidth(float f) {
		if (f > maxStrokeWidth) {
			f = maxStrokeWidth;
		} else if (f < minStrokeWidth) {
			f = minStrokeWidth;
		}
		return f;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (isEnabled()){
		int action = event.getAction() & MotionEvent.ACTION_MASK;
		
			switch(action){
			case MotionEvent.ACTION_DOWN:
				// A new stroke inside the wait cancels the pending completion, so it joins the
				// same signature.
				removeCallbacks(writeCompleteTask);
				break;
			case MotionEvent.ACTION_UP:
				postDelayed(writeCompleteTask,HandWritingConfig.getInstance().getWriteInterval());
				break;
			}
		
		if (action ==  MotionEvent.ACTION_DOWN) {
			lastX = event.getX();
			lastY = event.getY();
			addPoint(new StrokePoint(((int) lastX), ((int) lastY), event.getEventTime(), strokeIndex));
			this.getParent().requestDisallowInterceptTouchEvent(true);
		} else if (action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP) {
			int pastSize = event.getHistorySize();
			// MOVE and UP events may batch earlier samples; these are added in order before the
			// event's current position.
			for (int i = 0; i < pastSize; i++) {
				addPoint(new StrokePoint(((int) event.getHistoricalX(i)), ((int) event
						.getHistoricalY(i)), event.getHistoricalEventTime(i), strokeIndex));
			}
			addPoint(new StrokePoint(((int) event.getX()), ((int) event.getY()), event.getEventTime(), strokeIndex));
		}
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			lastX = 1;
			pendingPoints.clear();
			// Ends the stroke: later points get the next stroke number, and the next segment
			// starts from a fresh pendingPoints list.
			strokeIndex++;
			drawIndex = 0;
			this.getParent().requestDisallowInterceptTouchEvent(false);
		}
		if (pendingPoints.size() >= 4 && drawIndex + 4 <= pendingPoints.size()) {
			while (drawIndex + 1 <= pendingPoints.size()) {
				drawPendingSegments();
			}
		}
		}
		// Returns true even when disabled, so this view consumes every touch it receives.
		return true;
	}

	public void clear() {
		removeCallbacks(writeCompleteTask);
		// Does nothing before the first sizing creates a canvas; pendingPoints and drawIndex are
		// left untouched here.
		if(canvas != null) {
			if (bitmap != null) {
				bitmap.recycle();
				bitmap = null;
			}
			strokeIndex = 0;
			canvas.drawColor(0, PorterDuff.Mode.CLEAR);
			points.clear();
			dirty = true;
			invalidate();
		}
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void addChangeListener(PropertyChangeListener listener) {
		listeners.add(listener);
	}

	private void firePropertyChange(Object source, String propertyName, List<StrokePoint> points) {
		for (PropertyChangeListener listener : listeners) {
			listener.propertyChange(new PropertyChangeEvent(this, propertyName, 0, points));
		}
	}

	public StrokePoint getCropTopLeft() {
		return cropTopLeft;
	}

	public StrokePoint getCropBotRight() {
		return cropBotRight;
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}
	/**
	 * 设置笔画宽度（dp）
	 * @param strokenWidth
	 */
	public void setStrokenWidth(int strokenWidth){
		minStrokeWidth=DisplayUtils.dpToPx(getContext(), strokenWidth);
		// The maximum is 1.5 times the minimum in integer dp, e.g. 3 gives 3*3/2 = 4 dp before
		// conversion.
		maxStrokeWidth=DisplayUtils.dpToPx(getContext(), strokenWidth*3/2);
	}
	
	public int getStrokenWidth() {
		// Reports the minimum width converted back to dp.
		return DisplayUtils.pxToDp(getContext(), minStrokeWidth);
	}

	public List<StrokePoint> getPoints() {
		// Rebases times in place; the first point becomes 0, so repeated calls change nothing
		// further.
		long base = points.get(0) != null ? points.get(0).getTime() : 0;
		for (StrokePoint point : points) {
			point.setTime(point.getTime() - base);
		}
		return points;
	}
}
