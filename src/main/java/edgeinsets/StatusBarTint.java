package edgeinsets;

import android.app.Activity;
import android.view.View;

/**
 * Keeps the status bar area of a screen: its height (from the window insets or the system's
 * status_bar_height), and, while enabled and not drawn as an overlay, pads the given view's top
 * by that height so its content starts below the status bar.
 */
public class StatusBarTint {
    private final Activity activity;
    private final View view;
    private final int originalPaddingTop;
    private boolean enabled = true;
    private boolean overlay;
    private int topInset;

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
        apply();
    }

    /** Called by EdgeToEdgeHelper with the status bar height of the current insets. */
    public void onStatusBarHeight(int height) {
        setTopInset(height);
    }

    public SystemBarInsets getInsets() {
        int height = topInset;
        if (height <= 0) {
            int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
            height = id != 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
        }
        return new SystemBarInsets(height);
    }

    private void apply() {
        if (view == null) {
            return;
        }
        int top = enabled && !overlay ? originalPaddingTop + topInset : originalPaddingTop;
        view.setPadding(view.getPaddingLeft(), top, view.getPaddingRight(), view.getPaddingBottom());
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
