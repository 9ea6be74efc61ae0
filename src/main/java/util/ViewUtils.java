package util;

import android.view.View;

/**
 * View helpers of the item animators.
 */
public final class ViewUtils {

    private ViewUtils() {
    }

    /**
     * Puts a view that an animation moved, faded or scaled back to its resting state.
     */
    public static void clear(View view) {
        view.setAlpha(1f);
        view.setScaleX(1f);
        view.setScaleY(1f);
        view.setTranslationX(0f);
        view.setTranslationY(0f);
        view.setRotation(0f);
        view.setRotationX(0f);
        view.setRotationY(0f);
        view.setPivotX(view.getMeasuredWidth() / 2f);
        view.setPivotY(view.getMeasuredHeight() / 2f);
        view.animate().setInterpolator(null).setStartDelay(0);
    }
}
