package app.mail.render;

import android.view.View;

/**
 * Defines a callback for the event that the view layout has changed.
 */
public interface LayoutChangeListener {
    /**
     * Called when the view layout has changed.
     *
     * @param view The view whose layout changed.
     */
    void onLayout(View view, boolean changed , int left , int top ,int right, int bottom);
}
