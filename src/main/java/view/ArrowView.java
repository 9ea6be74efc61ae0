package view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.alibaba.alimei.settinginterface.library.impl.gesturelock.vo.ConfigGestureVO;

import gesture.TrailPoint;

/**
 * One arrow of a gesture trail: a line from start to end, turned by the given angle (degrees)
 * around end, drawn in the selected colour of the gesture configuration.
 */
public class ArrowView extends View {

    private final TrailPoint start;

    private final TrailPoint end;

    private final float angle;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ArrowView(Context context, TrailPoint start, TrailPoint end, float angle, int strokeWidth,
            ConfigGestureVO config) {
        super(context);
        this.start = start;
        this.end = end;
        this.angle = angle;
        ConfigGestureVO c = config != null ? config : ConfigGestureVO.defaultConfig();
        paint.setColor(c.getSelectedThemeColor());
        paint.setStrokeWidth(Math.max(1, strokeWidth));
        paint.setStyle(Paint.Style.STROKE);
    }

    /** Draws the arrow again. */
    public void refresh() {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        canvas.rotate(angle, end.getX(), end.getY());
        canvas.drawLine(start.getX(), start.getY(), end.getX(), end.getY(), paint);
        canvas.restore();
    }
}
