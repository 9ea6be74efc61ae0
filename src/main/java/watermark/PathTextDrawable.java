/*
 * Paints a background and then tiles one text string across the bounds along short rising diagonal
 * paths. setText stores the text and widens the column spacing according to its length. draw reads
 * the bounds, works out how many columns and rows of segments fit, and passes those counts to
 * drawTiledText, which reuses one Path for every segment. Setters only store values and do not
 * invalidate, so a change shows at the next draw.
 */
package watermark;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.alibaba.mail.base.BaseComponent;

import app.util2.ViewUtils2;

import app.resource.ColorRes2;
import app.resource.DimenRes;

public class PathTextDrawable extends Drawable {
    private Point origin;
    private Path path;
    private Paint paint;
    private String text;
    private String suffix;
    private boolean fixedPosition = false; //绘制原点是否固定在屏幕左上角
    private int backgroundColor;
    private int textColor;
    private boolean useGradient;
    private int gradientStart;
    private int gradientEnd;
    private int columnSpacing; //同一行之间的文字间距
    /**
     * Spacing before any widening for text length; setText always adds onto this value, so
     * repeated calls do not accumulate.
     */
    private int baseColumnSpacing;
    private int rowSpacing; //行间距离(实际间隔是这条两倍)
    private int margin;

    public PathTextDrawable(Context context) {
        this(context, false);
    }

    public PathTextDrawable(Context context, boolean useGradient) {
        columnSpacing = ViewUtils2.dpToPx(context, 60);
        baseColumnSpacing = columnSpacing;
        rowSpacing = ViewUtils2.dpToPx(context, 60);
        margin = ViewUtils2.dpToPx(context, 12);
        backgroundColor = ContextCompat.getColor(context, ColorRes2.watermark_background);
        // The gradient fades from gradientStart at the top to the initial background colour at the
        // bottom; setBackgroundColor later affects only the flat-colour case.
        gradientEnd = backgroundColor;
        gradientStart = ContextCompat.getColor(context, ColorRes2.watermark_gradient_start);
        this.useGradient = useGradient;
        origin = new Point();
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTextSize(context.getResources().getDimension(DimenRes.watermark_text_size));
        paint.setAlpha(70);
        path = new Path();
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    /*
        以 column 列、row 行的网格沿斜线铺满文字;
     */
    private void drawTiledText(Canvas canvas, int column, int row) {
        // Segments are anchored at origin, which draw sets to the bounds' top-left unless
        // fixedPosition is true.
        Point p = origin;
        //逐列绘制
        for (int i = 0; i < column; ++i) {
            for (int k = 0; k < row; ++k) {
                // Rows are 2 × rowSpacing apart and start one step below origin: with origin.y 0
                // and rowSpacing 150, rows sit at y 300, 600, 900.
                int y = p.y + rowSpacing * (k + 1) * 2;
                if (y < 0) {
                    //如果原点在屏幕上方, 那有一些行应该跳过, 不画到屏幕
                    continue;
                }
                path.reset();
                path.moveTo(p.x + columnSpacing * i, y);
                // Each segment runs columnSpacing to the right and rowSpacing up, so the text
                // rises toward the upper right.
                path.rLineTo(columnSpacing, -rowSpacing);
                if (!TextUtils.isEmpty(text)) {
                    //绘制此行
                    canvas.drawTextOnPath(text, path, 0f, 0f, paint);
                }
            }
        }
    }

    public void setText(String text) {
        if (!TextUtils.isEmpty(suffix)) {
            // Only the last four characters of suffix are appended; for example, suffix "abcdef"
            // adds "cdef".
            if (suffix.length() > 4) {
                text += suffix.substring(suffix.length() - 4, suffix.length());
            } else {
                text += suffix;
            }
        }
        // Null or empty text leaves the previous columnSpacing in place.
        if (!TextUtils.isEmpty(text)) {
            // Spacing widens by 5 dp per character and is added onto the base spacing.
            columnSpacing = baseColumnSpacing + text.length() * ViewUtils2.dpToPx(BaseComponent.getContext(), 5);
        }

        this.text = text;
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        Rect bounds = getBounds();
        int width = bounds.right;
        int height = bounds.bottom;
        //绘制背景色
        if (useGradient) {
            Paint p = new Paint();
            p.setShader(new LinearGradient(0, 0, 0, height, gradientStart, gradientEnd, Shader.TileMode.CLAMP));
            canvas.drawRect(0, 0, width, height, p);
        } else {
            canvas.drawColor(backgroundColor);
        }
        //绘制文字
        int width2 = bounds.right - bounds.left;
        int height2 = bounds.bottom - bounds.top;
        if (!fixedPosition) {
            origin.x = bounds.left;
            origin.y = bounds.top;
        }
        // One extra column and row cover the remainder of the division: width 1000 with
        // columnSpacing 300 gives 3 + 1 = 4 columns.
        int column = width2 / columnSpacing + 1;
        // Rows are spaced at twice rowSpacing, hence the halving; |origin.y| is added so that
        // enough rows remain to reach the bottom even after the rows above the top edge are
        // skipped.
        int row = (height2 + Math.abs(origin.y)) / 2 / rowSpacing + 1;
        // textColor is 0, which is fully transparent, until setTextColor is called.
        paint.setColor(textColor);
        drawTiledText(canvas, column, row);
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {

    }
}
