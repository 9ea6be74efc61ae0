package edgeinsets;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;

/**
 * The status bar area of a screen. It keeps the area's height (from the window insets, or the
 * system's status_bar_height), paints the window's status bar in the set colour and alpha while
 * enabled, and, unless drawn as an overlay, pads the given view's top by the height so the
 * content starts below the status bar.
 */
public class StatusBarTint {
    private final Activity activity;
    private final View view;
    private final int originalPaddingTop;
    private boolean enabled = true;
    private boolean overlay;
    private int topInset;
    private boolean topInsetSet;
    private int color = Color.TRANSPARENT;
    private float alpha = 1f;

    public StatusBarTint(Activity activity) {
        this(activity, null);
    }

    public StatusBarTint(Activity activity, View view) {
        this.activity = activity;
        this.view = view;
        this.originalPaddingTop = view != null ? view.getPaddingTop() : 0;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        apply();
    }

    public void setOverlay(boolean overlay) {
        this.overlay = overlay;
        apply();
    }

    public void setTopInset(int topInset) {
        this.topInset = topInset;
        this.topInsetSet = true;
        apply();
    }

    public void setStatusBarHeight(int height) {
        setTopInset(height);
    }

    /** Called by EdgeToEdgeHelper with the status bar height of the current insets. */
    public void onStatusBarHeight(int height) {
        setTopInset(height);
    }

    /** In multi-window mode a screen has no status bar of its own, so its area shrinks to none. */
    public void onMultiWindowModeChanged(Activity activity, boolean inMultiWindowMode) {
        setTopInset(inMultiWindowMode ? 0 : getSystemStatusBarHeight());
    }

    public void setColor(int color) {
        this.color = color;
        apply();
    }

    public void setColorRes(int colorRes) {
        setColor(activity.getResources().getColor(colorRes, activity.getTheme()));
    }

    public void setAlpha(float alpha) {
        this.alpha = Math.max(0f, Math.min(1f, alpha));
        apply();
    }

    public SystemBarInsets getInsets() {
        return new SystemBarInsets(topInsetSet ? topInset : getSystemStatusBarHeight());
    }

    private int getSystemStatusBarHeight() {
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id != 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
    }

    private void apply() {
        if (enabled && activity.getWindow() != null) {
            int a = Math.round(Color.alpha(color) * alpha);
            activity.getWindow().setStatusBarColor(Color.argb(a, Color.red(color), Color.green(color), Color.blue(color)));
        }
        if (view != null) {
            int top = enabled && !overlay ? originalPaddingTop + topInset : originalPaddingTop;
            view.setPadding(view.getPaddingLeft(), top, view.getPaddingRight(), view.getPaddingBottom());
        }
    }

    public static class SystemBarInsets {
        private final int statusBarHeight;

        public SystemBarInsets(int statusBarHeight) {
            this.statusBarHeight = statusBarHeight;
        }

        public int getStatusBarHeight() {
            return statusBarHeight;
        }
    }
}
