/*
 * Paints a rounded rectangle over a blurred, offset shadow as a background drawable. applyShadow()
 * builds it through ShadowDrawableBuilder and installs it as the view's background with a software
 * layer. setBounds() shrinks the drawing rectangle so the shadow's blur and offset stay inside the
 * view, and draw() paints the shadow and then the fill over that rectangle.
 */
package com.alibaba.android.calendarui.widget.monthview;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;

public class ShadowDrawable extends Drawable {
    private final Paint  colorPaint;
    private final Paint  shadowPaint;
    private RectF        bounds;
    private final int    cornerRadius;
    private final int    shadowCornerRadius;
    private final int    shadowRadius;
    private final int    shadowDx;
    private final int    shadowDy;

    /**
     * color and radius give the fill and its corner radius; shadowCorners, shadowRadius, dX and dY
     * shape the shadow. The software layer makes the paint's shadow layer render through software
     * drawing.
     */
    public static void applyShadow(@NonNull View view, int color, int radius,
                                   int shadowColor, int shadowCorners, int shadowRadius,
                                   int dX, int dY) {
        Drawable background = new ShadowDrawableBuilder()
                .setColor(color)
                .setCornerRadius(radius)
                .setShadowColor(shadowColor)
                .setShadowCornerRadius(shadowCorners)
                .setShadowRadius(shadowRadius)
                .setShadowDx(dX)
                .setShadowDy(dY)
                .build();
        view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        ViewCompat.setBackground(view, background);
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        // The shadow paint's own colour is transparent, so this pass leaves only the shadow from
        // its shadow layer; the fill pass then covers the rectangle itself.
        canvas.drawRoundRect(bounds, shadowCornerRadius, shadowCornerRadius, shadowPaint);
        canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, colorPaint);
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        super.setBounds(left, top, right, bottom);
        // Insets each side by the shadow radius and moves the rectangle against the offset so the
        // shifted shadow still fits. Example: bounds 0,0,100,50 with radius 18, dx 0 and dy 4 give
        // 18,14,82,28. The shadow, drawn 4px lower, spans 18 to 32 vertically, and its 18px blur
        // reaches 0 to 50.
        bounds = new RectF(
                left + shadowRadius - shadowDx,
                top + shadowRadius - shadowDy,
                right - shadowRadius - shadowDx,
                bottom - shadowRadius - shadowDy
        );
    }

    private ShadowDrawable(int color, int cornerRadius,
                           int shadowColor, int shadowCornerRadius, int shadowRadius,
                           int shadowDx, int shadowDy) {
        this.cornerRadius = cornerRadius;
        this.shadowCornerRadius = shadowCornerRadius;
        this.shadowRadius = shadowRadius;
        this.shadowDx = shadowDx;
        this.shadowDy = shadowDy;
        colorPaint = new Paint();
        colorPaint.setColor(color);
        colorPaint.setAntiAlias(true);
        shadowPaint = new Paint();
        shadowPaint.setColor(Color.TRANSPARENT);
        shadowPaint.setAntiAlias(true);
        shadowPaint.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
    }

    @Override
    public int getOpacity() {
        // Reported as translucent because the rounded corners and the shadow leave pixels partly
        // transparent.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setAlpha(int alpha) {
        // Alpha and the colour filter are applied to the shadow paint, while the fill paint keeps
        // its own colour.
        shadowPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        shadowPaint.setColorFilter(cf);
    }

    /**
     * Defaults are a transparent fill, corner radius 12, shadow corner and blur radius 18, and no
     * offset; each setter returns the builder for chaining.
     */
    public static class ShadowDrawableBuilder {
        private int              color               = Color.TRANSPARENT;
        private int              cornerRadius        = 12;
        private int              shadowColor         = Color.parseColor("#4d000000");
        private int              shadowCornerRadius  = 18;
        private int              shadowRadius        = 18;
        private int              shadowDx            = 0;
        private int              shadowDy            = 0;

        @NonNull
        ShadowDrawable build() {
            return new ShadowDrawable(color, cornerRadius,
                    shadowColor, shadowCornerRadius, shadowRadius,
                    shadowDx, shadowDy);
        }

        @NonNull
        ShadowDrawableBuilder setColor(int color) {
            this.color = color;
            return this;
        }

        @NonNull
        ShadowDrawableBuilder setCornerRadius(int radius) {
            this.cornerRadius = radius;
            return this;
        }

        @NonNull
        ShadowDrawableBuilder setShadowDx(int dx) {
            this.shadowDx = dx;
            return this;
        }

        @NonNull
        ShadowDrawableBuilder setShadowDy(int dy) {
            this.shadowDy = dy;
            return this;
        }

        @NonNull
        ShadowDrawableBuilder setShadowRadius(int radius) {
            this.shadowRadius = radius;
            return this;
        }

        @NonNull
        ShadowDrawableBuilder setShadowColor(int color) {
            this.shadowColor = color;
            return this;
        }

        @NonNull
        ShadowDrawableBuilder setShadowCornerRadius(int radius) {
            this.shadowCornerRadius = radius;
            return this;
        }

    }
}
