/*
 * Builds oval GradientDrawables whose intrinsic size is a square of the given diameter, either as
 * a stroked ring or as a solid disc of one color.
 */
package app.ui;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import androidx.annotation.NonNull;

import calendar.data.ColorRes2;

import app.context2.ArtifactRegistry;

public class DrawableFactory {

    @NonNull
    public static Drawable createStrokedCircle(int stockColor, int diameter, int strokeWidth) {
        // The fill always comes from ColorRes2.CIRCLE_FILL and only the ring uses stockColor; it
        // needs ArtifactRegistry to hold a context.
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.OVAL);
        // Width and height both take diameter, so the oval is drawn as a circle.
        gradientDrawable.setSize(diameter, diameter);
        gradientDrawable.setStroke(strokeWidth, stockColor);
        gradientDrawable.setColor(ArtifactRegistry.getContext().getResources().getColor(ColorRes2.CIRCLE_FILL));
        return gradientDrawable;
    }

    @NonNull
    public static Drawable createFilledCircle(int color, int diameter) {
        // Needs no context, unlike createStrokedCircle; color is used directly as the fill and no
        // stroke is set.
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.OVAL);
        gradientDrawable.setColor(color);
        gradientDrawable.setSize(diameter, diameter);
        return gradientDrawable;
    }
}
