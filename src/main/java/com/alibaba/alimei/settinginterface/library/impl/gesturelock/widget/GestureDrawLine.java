/*
 * Transparent overlay that turns a drag across the 3x3 grid into a string of point numbers and
 * reports it through PatternCallback when the finger lifts. Moves hit-test the shared GesturePoint
 * list, mark points selected, insert any skipped middle point, and record segments in lines and in
 * the optional OverlayRenderer. The track is drawn into an offscreen bitmap that onDraw copies to
 * the screen. After each attempt the caller calls showResult, which can paint the error state and
 * lock input, then later runs ResetRunnable to clear everything.
 */
package com.alibaba.alimei.settinginterface.library.impl.gesturelock.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import com.alibaba.alimei.settinginterface.library.impl.gesturelock.vo.ConfigGestureVO;

import app.ui.widget.DisplayUtils;
import app.ui.widget.OverlayRenderer;
import app.ui.widget.VibratorUtils;

import gesture.GesturePoint;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GestureDrawLine extends View {

    /**
     * 位图
     */
    private Bitmap bitmap;
    /**
     * 画布
     */
    private Canvas canvas;

    /**
     * 画笔
     */
    private Paint paint;

    /**
     * points
     */
    private List<GesturePoint> points;

    /**
     * 线段
     */
    private List<Pair<GesturePoint, GesturePoint>> lines;

    /**
     * 屏幕大小
     */
    private int[] screenSize;

    /**
     * 当前点
     */
    private GesturePoint currentPoint;

    /**
     * 选择颜色
     */
    private int selectedColor;

    /**
     * 错误颜色
     */
    private int errorColor;

    /**
     * 初始X
     */
    private int downX;
    /**
     * 初始Y
     */
    private int downY;

    /**
     * 中间点
     */
    private Map<String, GesturePoint> midPoints;

    private PatternCallback callback;
    private boolean verifyMode;
    private StringBuilder pattern;
    private String[] password;
    private boolean touchEnabled = true;
    private OverlayRenderer listener;
    private int strokeType;
    private boolean showTrack = true;

    public GestureDrawLine(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public GestureDrawLine(Context context, List<GesturePoint> points, boolean verifyMode, String[] password,
            PatternCallback callback, OverlayRenderer listener, int strokeType, ConfigGestureVO config) {
        super(context);
        this.strokeType = strokeType;
        screenSize = DisplayUtils.getScreenSize(context);

        paint = new Paint(Paint.DITHER_FLAG);
        // The backing bitmap is square, with the screen width as both sides; all track drawing
        // goes into it through the canvas field.
        bitmap = Bitmap.createBitmap(screenSize[0], screenSize[0], Bitmap.Config.ARGB_8888);

        canvas = new Canvas();
        canvas.setBitmap(bitmap);

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(5);
        paint.setColor(selectedColor);
        paint.setAntiAlias(true);

        this.points = points;
        lines = new ArrayList<>();
        // Must follow the points assignment above, because the middle-point table is built by
        // searching that list.
        initMidPoints();
        this.callback = callback;
        this.verifyMode = verifyMode;
        pattern = new StringBuilder();
        this.password = password;
        this.listener = listener;
        this.selectedColor = config.getSelectedThemeColor();
        this.errorColor = config.getErrorThemeColor();
        this.showTrack = config.isShowTrack();
    }

    /**
     * 重置界面
     */
    public final class ResetRunnable implements Runnable {
        /**
         * Empties the pattern and segments, wipes the bitmap, returns every point to state 0 and
         * only then re-enables touch and clears the renderer.
         */
        @Override
        public void run() {
            pattern = new StringBuilder();
            lines.clear();
            redrawLines();
            for (GesturePoint point : points) {
                point.setPointState(0);
            }
            invalidate();
            touchEnabled = true;
            if (listener != null) {
                listener.clear();
            }
        }
    }

    /**
     * Callback to return the pattern to the listener.
     */
    public interface PatternCallback {
        /**
         * Called when a pattern was successfully finished.
         *
         * @param password the entered pattern
         */
        void onPatternFinished(String password);

        void onVerifySuccess();

        void onSecondVerify();

        void onVerifyFailed();
    }

    /**
     * 重绘线
     */
    private void redrawLines() {
        // Clearing first lets each move redraw only the committed segments, so the previous line
        // to the finger does not pile up on the bitmap.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        if (showTrack) {
            for (Pair<GesturePoint, GesturePoint> l : lines) {
                canvas.drawLine(l.first.getCenterX(), l.first.getCenterY(), l.second.getCenterX(), l.second.getCenterY(), paint);
            }
        }
    }

    /**
     * 显示验证错误线
     */
    private void showErrorLines() {
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        if (listener != null) {
            listener.draw();
        }
        this.paint.setColor(errorColor);
        // Every point in a segment is marked state 2 even when the track is hidden; a single-point
        // pattern has no segments, so its point is not marked.
        for (int i = 0; i < lines.size(); i++) {
            Pair<GesturePoint, GesturePoint> l = lines.get(i);
            //点设置为错误
            l.first.setPointState(2);
            l.second.setPointState(2);
            canvas.drawLine(l.first.getCenterX(), l.first.getCenterY(), l.second.getCenterX(), l.second.getCenterY(), paint);
        }
        invalidate();
    }

    /**
     * 寻找中间点
     */
    private GesturePoint findMidPoint(GesturePoint point1, GesturePoint point2) {
        //寻找中间点

        int pointId1 = point1.getNum();
        int pointId2 = point2.getNum();
        String key;
        // The smaller number goes first so either drag direction finds the same entry: 9 then 1
        // gives "1,9", which maps to point 5; adjacent pairs such as 1 and 2 have no entry and
        // yield null.
        if (pointId1 < pointId2) {
            key = pointId1 + "," + pointId2;
        } else {
            key = pointId2 + "," + pointId1;
        }

        return midPoints.get(key);
    }

    /**
     * 查找同ID点
     */
    private GesturePoint findPointById(int id) {
        for (GesturePoint point : points) {
            if (point.getNum() == id) {
                return point;
            }
        }

        return null;
    }

    /**
     * 查找经过的接触点
     */
    private GesturePoint findPointAt(int x, int y) {
        // Bounds are half-open, and gaps between circles match no point, so a finger in a gap
        // returns null.
        for (GesturePoint point : points) {
            if (x >= point.getLeftX() && x < point.getRightX() && y >= point.getTopY()
                    && y < point.getBottomY()) {
                return point;
            }
        }

        return null;
    }

    /**
     * 初始化中间点
     */
    private void initMidPoints() {
        //口的字型，且各个点顺序固定：定义9个点为123456789
        midPoints = new HashMap<>();
        //2点
        midPoints.put("1,3", findPointById(2));

        // With the 1,3 entry, these eight pairs are every pair with a point between them in
        // row-major numbering: rows 1-3 and 7-9, columns 1-7 and 3-9, middle row 4-6, middle
        // column 2-8, and diagonals 1-9 and 3-7.
        midPoints.put("1,7", findPointById(4));
        midPoints.put("1,9", findPointById(5));
        midPoints.put("2,8", findPointById(5));

        midPoints.put("3,7", findPointById(5));
        midPoints.put("3,9", findPointById(6));

        midPoints.put("4,6", findPointById(5));

        //8点
        midPoints.put("7,9", findPointById(8));
    }

    public void showResult(long delay, boolean errorFlag) {
        if (errorFlag) {
            touchEnabled = false;
            showErrorLines();
        }
        // A success only schedules the reset. new Handler() binds to the calling thread's Looper,
        // so this must run on a thread that has one, normally the UI thread.
        new Handler().postDelayed(new ResetRunnable(), delay);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While an error is on display, every event is consumed and ignored until ResetRunnable
        // runs.
        if (!touchEnabled) {
            return true;
        }

        // Each event resets the paint to the selected colour, undoing the error colour set by
        // showErrorLines.
        paint.setColor(selectedColor);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                //记录按下点，其实在这里可以判断此点是否是一个有效点
                downX = (int) event.getX();
                downY = (int) event.getY();

                // A press outside any circle leaves currentPoint null; the first point entered
                // during the move then starts the pattern.
                GesturePoint dp = findPointAt(downX, downY);
                currentPoint = dp;
                if (currentPoint != null) {
                    currentPoint.setPointState(1);
                    pattern.append(currentPoint.getNum());
                    VibratorUtils.vibrate(getContext(), 30);
                }
                this.invalidate();
                break;
            case MotionEvent.ACTION_MOVE:

                // The bitmap is rebuilt from committed segments on each move, and the line to the
                // finger is drawn fresh below.
                redrawLines();

                int moveX = (int) event.getX();
                int moveY = (int) event.getY();
                GesturePoint mp = findPointAt(moveX, moveY);

                if (currentPoint == null && mp == null) {
                    break;
                } else if (currentPoint == null) {
                    //第一个
                    currentPoint = mp;
                    currentPoint.setPointState(1);
                    pattern.append(currentPoint.getNum());
                    VibratorUtils.vibrate(getContext(), 30);
                }
                //找到两点间的中间点
                if (mp == null || currentPoint.equals(mp) || 1 == mp.getPointState()) {
                    if (showTrack) {
                        canvas.drawLine(currentPoint.getCenterX(), currentPoint.getCenterY(), event.getX(), event.getY(),
                                paint);
                    }

                } else {
                    if (showTrack) {
                        canvas.drawLine(currentPoint.getCenterX(), currentPoint.getCenterY(), mp.getCenterX(), mp.getCenterY(), paint);
                    }
                    mp.setPointState(1);
                    //只有在先后不同的情况下，进行中间点拦截
                    GesturePoint mip = findMidPoint(currentPoint, mp);
                    // Worked case: moving from point 1 to point 3 with 2 unselected adds segments
                    // 1-2 and 2-3 and appends "23"; if 2 was already selected, only segment 1-3 is
                    // added and "3" appended.
                    if (mip == null || (1 == mip.getPointState())) {
                        Pair<GesturePoint, GesturePoint> line = new Pair<>(currentPoint, mp);
                        if (this.listener != null) {
                            this.listener.addSegment(currentPoint, mp, strokeType);
                        }
                        lines.add(line);
                        pattern.append(mp.getNum());
                        VibratorUtils.vibrate(getContext(), 30);
                        currentPoint = mp;
                    } else {
                        Pair<GesturePoint, GesturePoint> line1 = new Pair<>(currentPoint, mip);
                        if (this.listener != null) {
                            this.listener.addSegment(currentPoint, mip, strokeType);
                        }
                        lines.add(line1);
                        pattern.append(mip.getNum());
                        VibratorUtils.vibrate(getContext(), 30);
                        Pair<GesturePoint, GesturePoint> line2 = new Pair<>(mip, mp);
                        if (this.listener != null) {
                            this.listener.addSegment(mip, mp, strokeType);
                        }
                        lines.add(line2);
                        pattern.append(mp.getNum());
                        VibratorUtils.vibrate(getContext(), 30);
                        mip.setPointState(1);
                        currentPoint = mp;
                    }
                }

                this.invalidate();
                break;
            case MotionEvent.ACTION_UP:
                if (verifyMode) {
                    // The pattern is compared first with password[0], then with password[1] if
                    // present: with {"1235", "789"}, drawing 789 calls onSecondVerify, and
                    // anything else calls onVerifyFailed.
                    if (password != null && password[0] != null && password[0].equals(pattern.toString())) {
                        callback.onVerifySuccess();
                        return true;
                    }
                    if (password != null && password.length > 1 && password[1].equals(pattern.toString())) {
                        callback.onSecondVerify();
                        return true;
                    }
                    callback.onVerifyFailed();
                } else {
                    // The pattern is not cleared on release; it stays until ResetRunnable runs, so
                    // without a showResult call the next drag appends to it.
                    callback.onPatternFinished(pattern.toString());
                }
                break;
            default:
                break;

        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The bitmap is copied at the origin; segments reach the screen only when an invalidate
        // triggers this.
        canvas.drawBitmap(bitmap, 0, 0, null);
    }
}
