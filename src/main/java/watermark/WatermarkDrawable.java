/*
 * Fills the bounds with a flat or vertically graded colour, then repeats a block of up to three
 * text lines in a staggered grid rotated about the centre. getLines builds the block from the line
 * parts whose show flags are on. draw measures that block and sizes each grid cell as the text
 * plus a gap chosen by ratio, and drawLines paints one copy per cell. Every setter stores its
 * value and calls invalidateSelf so the next draw uses it; angle and ratio are clamped as they are
 * set.
 */
package watermark;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.util2.ViewUtils2;

import java.util.ArrayList;
import java.util.List;

import app.resource.DimenRes;

public class WatermarkDrawable extends Drawable {
    private String line1Start, line1End, line1Middle;
    private String line2Start, line2Middle, line2End;
    private String line3;
    private Context context;
    private int textColor = Color.parseColor("#66000000");
    private Paint paint;
    private int backgroundColor = Color.WHITE;
    private boolean useGradient = false;
    private int gradientStart, gradientEnd;
    /**
     * Rotation in degrees, applied around the centre of the bounds; setAngle keeps it within [-45,
     * 45].
     */
    private float angle = -25;
    private int ratio = 2;// 范围: [0, 10]
    /**
     * The start sizes are the gap added around the text in each cell at ratio 0; the end sizes are
     * the gap at ratio 10.
     */
    private int startWidth, startHeight;
    private int endWidth, endHeight;
    private boolean showLine1Start = false;
    private boolean showLine1End = false;
    private boolean showLine1Middle = false;
    private boolean showLine2Start = false;
    private boolean showLine2Middle = false;
    private boolean showLine2End = false;
    private boolean showLine3 = true;

    public WatermarkDrawable(Context context) {
        this.context = context;
        this.startWidth = ViewUtils2.dpToPx(context, 220);
        this.startHeight = ViewUtils2.dpToPx(context, 180);
        this.endWidth = ViewUtils2.dpToPx(context, 80);
        this.endHeight = ViewUtils2.dpToPx(context, 40);
        this.gradientStart = backgroundColor;
        this.gradientEnd = gradientStart;
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTextSize(context.getResources().getDimension(DimenRes.watermark_text_size));
        paint.setAlpha(20);
        paint.setColor(textColor);
    }

    private String[] getLines() {
        List<String> lines = new ArrayList<>();
        StringBuilder sb = new StringBuilder();
        if (showLine1Start && !TextUtils.isEmpty(line1Start)) {
            sb.append(line1Start);
            sb.append("  ");
        }
        if (showLine1Middle && !TextUtils.isEmpty(line1Middle)) {
            sb.append(line1Middle);
            sb.append("  ");
        }
        if (showLine1End && !TextUtils.isEmpty(line1End)) {
            sb.append(line1End);
        }
        if (sb.length() > 0) lines.add(sb.toString().trim());
        sb = new StringBuilder();
        if (showLine2Start && !TextUtils.isEmpty(line2Start)) {
            sb.append(line2Start);
            sb.append("  ");
        }
        if (showLine2Middle && !TextUtils.isEmpty(line2Middle)) {
            sb.append(line2Middle);
            sb.append("  ");
        }
        if (showLine2End && !TextUtils.isEmpty(line2End)) {
            sb.append(line2End);
        }
        if (sb.length() > 0) lines.add(sb.toString().trim());
        if (showLine3 && !TextUtils.isEmpty(line3)) lines.add(line3.trim());
        return lines.toArray(new String[0]);
    }

    private void drawLines(Canvas canvas, float x, float y, String[] lines, float lineHeight, float lineSpacing) {
        for (int i = 0; i < lines.length; i++) {
            // y is the top of the current line; subtracting the negative ascent moves it down to
            // the baseline, so the top edge of the block lands exactly at the given y.
            canvas.drawText(lines[i], x, y - paint.getFontMetrics().ascent, paint);
            y += lineHeight;
            // Spacing goes only between lines, which matches how draw measures textHeight.
            if (i < lines.length - 1) y += lineSpacing;
        }
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
        // With a gradient the background colour is not drawn, so no redraw is needed.
        if (!useGradient) {
            invalidateSelf();
        }
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        Rect bounds = getBounds();
        int width = bounds.width();
        int height = bounds.height();

        if (useGradient) {
            Paint p = new Paint();
            p.setShader(new LinearGradient(0, 0, 0, height, gradientStart, gradientEnd, Shader.TileMode.CLAMP));
            canvas.drawRect(0, 0, width, height, p);
        } else {
            canvas.drawColor(backgroundColor);
        }

        String[] lines = getLines();
        // With nothing to show, only the background is painted.
        if (lines.length == 0) return;

        paint.setTextAlign(Paint.Align.LEFT);
        // Each line takes descent − ascent pixels; the loop below adds these heights plus
        // lineSpacing between lines to get the block height.
        float lineHeight = paint.getFontMetrics().descent - paint.getFontMetrics().ascent;
        float lineSpacing = ViewUtils2.dpToPx(context, 5);
        float textWidth = 0, textHeight = 0;
        for (int i = 0; i < lines.length; i++) {
            textWidth = Math.max(textWidth, paint.measureText(lines[i]));
            textHeight += lineHeight;
            if (i < lines.length - 1) textHeight += lineSpacing;
        }

        // ratio/10 interpolates the gap linearly: at the default ratio 2, the horizontal gap is
        // 220 − (220 − 80) × 0.2 = 192 and the vertical gap is 180 − (180 − 40) × 0.2 = 152, both
        // in the units passed to dpToPx.
        float spangle = (float) ratio / 10;
        float spx = startWidth - (startWidth - endWidth) * spangle;
        float spy = startHeight - (startHeight - endHeight) * spangle;

        float dw = textWidth + spx, dh = textHeight + spy;
        canvas.save();
        // Translating before rotating makes the rotation pivot on the centre of the bounds, so the
        // grid coordinates below are centred on 0.
        canvas.translate(width / 2f, height / 2f);
        canvas.rotate(angle);

        // The diagonal is the widest extent the bounds can have under any rotation, so a square of
        // side r around the centre, padded by three cells on each side, keeps every corner covered
        // by the rotated grid.
        float r = (float) Math.sqrt(width * width + height * height);
        float startX = -r / 2 - dw * 3, startY = -r / 2 - dh * 3;
        float endX = r / 2 + dw * 3, endY = r / 2 + dh * 3;
        for (float y = startY; y < endY; y += dh) {
            // Alternate rows shift by half a cell to give a brick-like stagger; the row index is
            // the distance from startY divided by dh.
            boolean odd = (int) ((y - startY) / dh) % 2 == 1;
            float xx = odd ? dw / 2 : 0;
            for (float x = startX; x < endX; x += dw) {
                drawLines(canvas, x + xx, y, lines, lineHeight, lineSpacing);
            }
        }
        // Restores the unrotated canvas so the translate and rotate do not carry into later
        // drawing.
        canvas.restore();
    }

    /**
     * Values outside [0, 10] are clamped, which keeps ratio/10 within [0, 1] so the gap stays
     * between the start and end sizes.
     */
    public void setRatio(int ratio) {
        if (ratio < 0) ratio = 0;
        if (ratio > 10) ratio = 10;
        this.ratio = ratio;
        invalidateSelf();
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
        // Paint.setColor replaces the alpha as well as the RGB, so this overrides any earlier
        // setAlpha.
        paint.setColor(textColor);
        invalidateSelf();
    }

    public void setAngle(float angle) {
        if (angle < -45) angle = -45;
        if (angle > 45) angle = 45;
        this.angle = angle;
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        // The filter goes on the text paint only; the background is drawn without it.
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    public void setLine3(String line3) {
        this.line3 = line3;
        invalidateSelf();
    }

    public void setLine2Start(String line2Start) {
        this.line2Start = line2Start;
        invalidateSelf();
    }

    public void setLine1Start(String line1Start) {
        this.line1Start = line1Start;
        invalidateSelf();
    }

    public void setLine1End(String line1End) {
        this.line1End = line1End;
        invalidateSelf();
    }

    public void setLine1Middle(String line1Middle) {
        this.line1Middle = line1Middle;
        invalidateSelf();
    }

    public void setLine2Middle(String line2Middle) {
        this.line2Middle = line2Middle;
        invalidateSelf();
    }

    public void setShowLine2Start(boolean showLine2Start) {
        this.showLine2Start = showLine2Start;
        invalidateSelf();
    }

    public void setShowLine1Start(boolean showLine1Start) {
        this.showLine1Start = showLine1Start;
        invalidateSelf();
    }

    public void setShowLine1End(boolean showLine1End) {
        this.showLine1End = showLine1End;
        invalidateSelf();
    }

    public void setShowLine1Middle(boolean showLine1Middle) {
        this.showLine1Middle = showLine1Middle;
        invalidateSelf();
    }

    public void setShowLine2Middle(boolean showLine2Middle) {
        this.showLine2Middle = showLine2Middle;
        invalidateSelf();
    }

    public void setShowLine2End(boolean showLine2End) {
        this.showLine2End = showLine2End;
        invalidateSelf();
    }

    public void setLine2End(String line2End) {
        this.line2End = line2End;
        invalidateSelf();
    }
}
