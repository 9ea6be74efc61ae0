/*
 * Draws one circle of the gesture grid as a square view: always a stroked ring, plus a filled
 * centre dot whose presence and colour follow the state passed to setCurrentState. The three
 * colours and the track flag are fixed at construction. setCurrentState picks the current colour
 * and invalidates, and onDraw paints from that colour and state.
 */
package com.alibaba.alimei.settinginterface.library.impl.gesturelock.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import androidx.appcompat.widget.AppCompatImageView;

public class CircleImageView extends AppCompatImageView {

    /**
     * 圆的大小
     */
    private int size;
    /**
     * 画笔
     */
    private Paint paint = null;

    /**
     * 正常颜色
     */
    private int normalColor;
    /**
     * 选择颜色
     */
    private int selectedColor;
    /**
     * 错误颜色
     */
    private int errorColor;

    /**
     * 当前颜色
     */
    private int currentColor;

    /**
     * 当前状态
     */
    private int currentState;

    private int radius;

    private boolean showTrack = true;

    public CircleImageView(Context context, int size, int normalColor, int selectedColor, int errorColor, boolean showTrack) {
        super(context);
        paint = new Paint();
        paint.setAntiAlias(true);
        this.normalColor = normalColor;
        this.selectedColor = selectedColor;
        this.errorColor = errorColor;
        this.currentColor = normalColor;
        this.size = size;
        // Integer half of the side, so an odd size such as 61 gives 30; both the ring and the dot
        // radius are derived from it.
        radius = size / 2;
        this.showTrack = showTrack;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4);
        paint.setColor(currentColor);
        // The ring radius is three less than the half-size so the 4-pixel stroke, which spreads 2
        // pixels each side of the path, stays inside the view: size 60 gives a ring at 27 reaching
        // out to 29.
        canvas.drawCircle(size / 2, size / 2, radius - 3, paint);
        switch (currentState) {
            case 0:
                break;
            // State 1 falls through to the dot drawing only when the track is shown; unknown
            // states also get the dot.
            case 1:
                if (!showTrack) {
                    return;
                }
            case 2:
            default:
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(currentColor);
                canvas.drawCircle(size / 2, size / 2, radius / 2, paint);
                break;
        }

    }

    /**
     * 当前的选择状态
     *
     * @param currentState 0:普通,1:选择中,2:选择错误
     */
    public void setCurrentState(int currentState) {
        this.currentState = currentState;
        switch (currentState) {
            case 0:
                currentColor = normalColor;
                break;
            case 1:
                // With the track hidden, a selected circle keeps the normal colour, so the
                // selection is not visible.
                if (showTrack) {
                    currentColor = selectedColor;
                } else {
                    currentColor = normalColor;
                }
                break;
            case 2:
                currentColor = errorColor;
                break;
            default:
                break;
        }
        this.invalidate();
    }

    public int getRadius() {
        return radius;
    }
}
