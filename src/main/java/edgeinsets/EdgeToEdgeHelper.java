package edgeinsets;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Insets;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;

import app.resource.ColorRes2;
import com.alibaba.android.dingtalk.app.DialogHost;

import java.util.WeakHashMap;

/**
 * A utility class that lays out a view edge-to-edge.
 * <p>
 * This helper class adjusts a view's padding to account for system bars (status bar and navigation bar)
 * and display cutouts by applying {@link android.view.WindowInsets} to the view. When the view has no
 * background of its own, it fills the inset areas with a color taken from the view hierarchy.
 * <p>
 * The helper handles various scenarios such as:
 * <ul>
 *     <li>Setting padding on a view to account for system bars</li>
 *     <li>Filling the inset areas with a color matching the underlying view</li>
 *     <li>Including the keyboard height in the bottom padding in adjustResize mode</li>
 *     <li>Properly restoring original view state when no longer needed</li>
 * </ul>
 * <p>
 * Usage example:
 * <pre>
 * EdgeToEdgeHelper helper = new EdgeToEdgeHelper(view, window, callback);
 * // View will now be laid out edge-to-edge with appropriate padding
 * // ...
 * // When done:
 * helper.restore(); // Restores original view state
 * </pre>
 *
 * @see android.view.WindowInsets
 * @see android.view.View.OnApplyWindowInsetsListener
 */
@TargetApi(Build.VERSION_CODES.R)
public final class EdgeToEdgeHelper implements View.OnApplyWindowInsetsListener,
        View.OnAttachStateChangeListener {
    /** WeakHashMap for tracking all edge-to-edge enabled views */
    private static final WeakHashMap<View, Boolean> edgeToEdgeViews = new WeakHashMap<>();

    /** The view being modified to be edge-to-edge */
    private final View view;

    /** Drawable for filling the inset areas, null if view already has background */
    private final ScrimDrawable scrimBackground;

    /** The window containing the view */
    private final Window window;

    /** Callback notified of the status bar inset height */
    private final StatusBarTint callback;

    /** Whether to apply inset to the top of the view  */
    private final boolean applyStatusBarInset;

    /** Whether the helper has been restored to original state */
    private boolean restored;

    /** Original left padding of the view */
    private final int paddingLeft;

    /** Original top padding of the view */
    private final int paddingTop;

    /** Original right padding of the view */
    private final int paddingRight;

    /** Original bottom padding of the view */
    private final int paddingBottom;

    /** Original fitsSystemWindows state of the view */
    private final boolean fitsSystemWindows;

    /** Current insets applied to the view */
    private Insets insets = Insets.NONE;

    /**
     * Creates an EdgeToEdgeHelper for the specified view and window.
     * <p>
     * This constructor initializes the helper and applies edge-to-edge configuration
     * to the view, adjusting its padding based on system bar insets.
     *
     * @param view     The view to configure for edge-to-edge display
     * @param window   The window containing the view
     * @param callback A callback notified of the status bar inset height
     */
    public EdgeToEdgeHelper(View view, Window window, StatusBarTint callback) {
        // By default the top is padded for the status bar and the view counts for isEdgeToEdge.
        this(view, window, callback, true);
    }

    /**
     * Creates an EdgeToEdgeHelper for the specified view and window.
     * <p>
     * This constructor initializes the helper and applies edge-to-edge configuration
     * to the view, adjusting its padding based on system bar insets.
     *
     * @param view                The view to configure for edge-to-edge display
     * @param window              The window containing the view
     * @param callback            A callback notified of the status bar inset height
     * @param applyStatusBarInset Whether to apply inset to the top of the view
     */
    public EdgeToEdgeHelper(View view, Window window, StatusBarTint callback, boolean applyStatusBarInset) {
        this.view = view;
        this.window = window;
        this.callback = callback;
        this.applyStatusBarInset = applyStatusBarInset;

        // Save original view properties for restoration
        paddingLeft = view.getPaddingLeft();
        // These originals stay fixed. Every later padding is original plus inset, so repeated
        // inset dispatches replace earlier ones rather than adding up.
        paddingTop = view.getPaddingTop();
        paddingRight = view.getPaddingRight();
        paddingBottom = view.getPaddingBottom();
        fitsSystemWindows = view.getFitsSystemWindows();

        // Create scrim background if view doesn't already have a background
        scrimBackground = view.getBackground() == null ? new ScrimDrawable() : null;
        if (scrimBackground != null) {
            view.setBackground(scrimBackground);
        }

        // Configure view for edge-to-edge display
        view.setFitsSystemWindows(false);
        view.setOnApplyWindowInsetsListener(this);
        // The constructor's refresh does nothing on a detached view, so insets are requested again
        // once it is attached.
        view.addOnAttachStateChangeListener(this);

        // A false value still registers the view, but isEdgeToEdge ignores it, so a subtree
        // without the top inset does not count. Weak keys let a discarded view drop out without
        // restore().
        edgeToEdgeViews.put(view, applyStatusBarInset);

        // Apply any existing insets
        refreshInsets();
    }

    /**
     * Searches for an opaque color in the view hierarchy.
     * <p>
     * This method recursively searches for a non-transparent color by:
     * <ol>
     *   <li>Checking if the view has a background with an opaque color</li>
     *   <li>If no opaque color found, checking visible, fully opaque, match-parent child views</li>
     * </ol>
     *
     * @param view The view to examine for an opaque color
     * @return The first opaque color found, or 0 if none found
     */
    private int findOpaqueColor(View view) {
        // Check if view has a background with an opaque color
        Drawable background = view.getBackground();
        // Only a plain ColorDrawable at full alpha counts. Gradients, images and translucent
        // colors fall through to the children.
        if (background instanceof ColorDrawable) {
            int backgroundColor = ((ColorDrawable) background).getColor();
            if (Color.alpha(backgroundColor) == 255) return backgroundColor;
        }

        // If view is a ViewGroup, recursively check child views
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                View child = viewGroup.getChildAt(i);
                ViewGroup.LayoutParams lp = child.getLayoutParams();
                // Only a child that covers the whole parent and is drawn fully opaque can show its
                // color at the edges. The first such child by index wins.
                if (child.getVisibility() == View.VISIBLE &&
                        child.getAlpha() == 1.0f &&
                        lp != null &&
                        lp.width == ViewGroup.LayoutParams.MATCH_PARENT &&
                        lp.height == ViewGroup.LayoutParams.MATCH_PARENT) {
                    int color = findOpaqueColor(child);
                    if (Color.alpha(color) == 255) return color;
                }
            }
        }

        // 0 has zero alpha, so callers' alpha == 255 checks reject it.
        return 0;
    }

    /**
     * Checks if the specified view is part of an edge-to-edge enabled view hierarchy.
     * <p>
     * This method traverses up the view hierarchy to determine if the view or any ancestor
     * was registered with the status bar inset applied.
     *
     * @param view The view to check
     * @return true if the view is part of an edge-to-edge enabled hierarchy, false otherwise
     */
    public static boolean isEdgeToEdge(View view) {
        View current = view;
        while (current != null) {
            // The check is false both for unregistered views (null) and for views registered
            // without the status bar inset.
            if (Boolean.TRUE.equals(edgeToEdgeViews.get(current))) return true;
            ViewParent viewParent = current.getParent();
            current = viewParent instanceof View ? (View) viewParent : null;
        }
        return false;
    }

    /**
     * Checks if edge-to-edge is enabled for the specified activity.
     * <p>
     * This method determines if the activity is eligible for edge-to-edge mode
     * based on Android version, target SDK version, window properties, and theme settings.
     *
     * @param activity The activity to check
     * @return true if edge-to-edge is enabled for the activity, false otherwise
     */
    public static boolean isEdgeToEdgeEnabled(Activity activity) {
        if (activity == null) return false;

        // Only applies from API 36 on
        if (Build.VERSION.SDK_INT < 36 /* Build.VERSION_CODES.BAKLAVA, not in SDK 35 */) {
            // Earlier releases always return false, whatever the window or theme.
            return false;
        }

        // The app must also target API 36 or higher
        if (activity.getApplicationInfo().targetSdkVersion < 36 /* Build.VERSION_CODES.BAKLAVA, not in SDK 35 */) {
            return false;
        }

        Window window = activity.getWindow();
        // Windows of this type never count as edge-to-edge.
        if (window == null || window instanceof DialogHost.DialogWindow) {
            return false;
        }

        // Check if activity is fullscreen
        if (hasFullscreenFlags(window)) {
            return false;
        }

        // Check if activity is floating
        boolean isFloating;
        // This reads the activity's theme. A missing attribute is treated as not floating.
        TypedArray a = activity.obtainStyledAttributes(new int[]{android.R.attr.windowIsFloating});
        try {
            isFloating = a.getBoolean(0, false);
        } finally {
            a.recycle();
        }
        return !isFloating;
    }

    /**
     * Restores the view to its original state.
     * <p>
     * This method removes all edge-to-edge modifications made to the view,
     * restoring its original padding, background, and window insets behavior.
     * Later calls have no effect.
     */
    public void restore() {
        // Later calls return here, so the listeners and padding are undone once only.
        if (restored) return;
        restored = true;

        edgeToEdgeViews.remove(view);
        view.removeOnAttachStateChangeListener(this);
        view.setOnApplyWindowInsetsListener(null);

        // Remove scrim background if we added it
        if (scrimBackground != null && view.getBackground() == scrimBackground) {
            view.setBackground(null);
        }

        // Restore original view properties
        view.setFitsSystemWindows(fitsSystemWindows);
        view.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
    }

    /**
     * Requests a new dispatch of window insets for the view.
     * <p>
     * The request is only made if the helper hasn't been restored and the view is attached.
     */
    public void refreshInsets() {
        // A request from a detached view would not reach it. The attach listener makes the request
        // again later.
        if (!restored && view.isAttachedToWindow()) view.requestApplyInsets();
    }

    /**
     * Applies window insets to the view.
     * <p>
     * This method:
     * <ol>
     *  <li>Extracts system bar, display cutout and keyboard insets</li>
     *  <li>Applies padding to the view to avoid overlap with system bars</li>
     *  <li>Redraws the scrim background and reports the status bar height to the callback</li>
     *  <li>Includes the keyboard height in the bottom padding in adjustResize mode</li>
     * </ol>
     * If the window has fullscreen flags, insets are cleared instead.
     *
     * @param view     The view receiving the insets
     * @param insets   The window insets to apply
     * @return The modified insets to be passed to child views
     */
    @Override
    public WindowInsets onApplyWindowInsets(View view, WindowInsets insets) {
        // If the helper has been restored, pass insets unchanged
        if (restored) return insets;

        if (hasFullscreenFlags(window)) {
            // Clear insets for fullscreen windows
            this.insets = Insets.NONE;
            // Resetting to the originals undoes insets applied before the window went fullscreen.
            view.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
            // The next draw sees Insets.NONE and paints nothing.
            if (scrimBackground != null) scrimBackground.invalidateSelf();
            if (applyStatusBarInset && callback != null) {
                // Reporting 0 tells the callback there is no status bar area to tint.
                callback.onStatusBarHeight(0);
            }
            // The insets are passed on unconsumed, so children still see them.
            return insets;
        }

        // Extract system bar and display cutout insets
        Insets systemBarsInsets = insets.getInsets(
                WindowInsets.Type.systemBars() | WindowInsets.Type.displayCutout());
        int bottomInsets = systemBarsInsets.bottom;

        // In adjustResize mode the bottom padding also covers the keyboard
        if ((window.getAttributes().softInputMode & WindowManager.LayoutParams.SOFT_INPUT_MASK_ADJUST) == WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE) {
            int keyBoardBottomInsets = insets.getInsets(WindowInsets.Type.ime()).bottom;
            // The keyboard inset is measured from the window's bottom edge and already covers the
            // navigation bar, so the larger value is taken rather than the sum. Example: nav bar
            // 48, keyboard 800 gives a bottom of 800, not 848.
            bottomInsets = Math.max(bottomInsets, keyBoardBottomInsets);
        }
        // When false, the top is not padded, not filled by the scrim and not consumed, so children
        // still receive the status bar inset.
        int topInsets = applyStatusBarInset ? systemBarsInsets.top : 0;

        // Store the calculated insets
        this.insets = Insets.of(systemBarsInsets.left, topInsets, systemBarsInsets.right, bottomInsets);

        // Apply padding to avoid system bars (and keyboard if visible)
        view.setPadding(paddingLeft + systemBarsInsets.left,
                paddingTop + topInsets,
                paddingRight + systemBarsInsets.right,
                paddingBottom + bottomInsets);

        // Update scrim background
        if (scrimBackground != null) scrimBackground.invalidateSelf();
        if (applyStatusBarInset && callback != null) {
            // This reports the status bar alone, while the top padding also includes the display
            // cutout and may be larger.
            callback.onStatusBarHeight(insets.getInsets(WindowInsets.Type.statusBars()).top);
        }

        // Propagate remaining insets
        return insets.inset(systemBarsInsets.left, topInsets, systemBarsInsets.right, bottomInsets);
    }

    /**
     * Checks if the window has the layout-no-limits or fullscreen flag set.
     * <p>
     * Such windows get no system bar insets applied.
     *
     * @param window The window to check
     * @return true if the window has fullscreen flags, false otherwise
     */
    private static boolean hasFullscreenFlags(Window window) {
        // Either flag alone is enough to drop all insets.
        return (window.getAttributes().flags & (WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_FULLSCREEN)) != 0;
    }

    /**
     * Called when the view is attached to the window.
     * Refreshes insets to apply edge-to-edge configuration.
     *
     * @param view The view that was attached
     */
    @Override
    public void onViewAttachedToWindow(View view) {
        // Insets are asked for again each time the view is re-attached.
        refreshInsets();
    }

    /**
     * Called when the view is detached from the window.
     * No action required.
     *
     * @param view The view that was detached
     */
    @Override
    public void onViewDetachedFromWindow(View view) {
    }

    /**
     * Background drawable that fills the inset areas around the view's content.
     */
    public final class ScrimDrawable extends Drawable {
        /**
         * Paint used for drawing the scrim.
         */
        private final Paint paint = new Paint();

        /**
         * Current alpha value for the scrim.
         */
        private int alpha = 255;

        /**
         * Only the helper creates the scrim, and only when the view has no background.
         */
        private ScrimDrawable() {
        }

        /**
         * Draws the scrim background on the canvas.
         * <p>
         * The scrim is drawn only if:
         * <ul>
         *   <li>The helper has not been restored</li>
         *   <li>The insets are not empty (NONE)</li>
         * </ul>
         * <p>
         * The method finds an appropriate color for the scrim by:
         * <ol>
         *   <li>Looking for an opaque color in the view hierarchy</li>
         *   <li>Falling back to a default color resource if no opaque color is found</li>
         * </ol>
         * <p>
         * It then clips out the non-inset area of the drawing region and fills the
         * inset areas with the determined color.
         *
         * @param canvas The canvas to draw on
         */
        @Override
        public void draw(Canvas canvas) {
            // Skip drawing if the helper has been restored or if insets are empty
            if (restored || insets.equals(Insets.NONE)) {
                return;
            }

            // The color is looked up again on every draw, so a new background further down takes
            // effect at the next redraw.
            int color = findOpaqueColor(view);

            // If no opaque color is found, use the default color resource
            if (Color.alpha(color) != 255) {
                color = view.getResources().getColor(ColorRes2.defaultBackground);
            }

            // Configure paint with found color and current alpha
            paint.setColor(color);
            // setColor also sets the paint's alpha from the color, so the scrim alpha must be
            // applied after it.
            paint.setAlpha(alpha);

            Rect bounds = getBounds();
            // If the insets are at least as wide or as tall as the bounds, no clip is made and the
            // whole bounds is filled. Example: with bounds 1080×2400 and insets top 100, bottom
            // 48, the rect from y=100 to y=2352 stays unpainted.
            int saveCount = canvas.save();

            // If there's enough space after padding, fill only the inset areas
            if (bounds.width() > insets.left + insets.right && bounds.height() > insets.top + insets.bottom) {
                // Clip out the content area from the drawing region
                // This ensures we only draw in the insets areas
                canvas.clipOutRect(
                        bounds.left + insets.left,
                        bounds.top + insets.top,
                        bounds.right - insets.right,
                        bounds.bottom - insets.bottom
                );
            }

            // Fill the entire bounds with the selected color
            // Only the areas not clipped out will be filled
            canvas.drawRect(bounds.left, bounds.top, bounds.right, bounds.bottom, paint);

            // Restore canvas to its original state
            canvas.restoreToCount(saveCount);
        }

        /**
         * Sets the alpha (transparency) of the scrim.
         *
         * @param alpha The alpha value (0-255)
         */
        @Override
        public void setAlpha(int alpha) {
            // The alpha is stored rather than set on the paint, because draw() calls setColor,
            // which would overwrite it.
            this.alpha = alpha;
            invalidateSelf();
        }

        /**
         * Sets the color filter for the paint.
         *
         * @param colorFilter The color filter to apply
         */
        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
            invalidateSelf();
        }

        /**
         * Returns the opacity/transparency of this Drawable.
         *
         * @return The opacity class of the Drawable
         */
        @Override
        public int getOpacity() {
            // The content area is left unpainted and the alpha may be below 255, so the result is
            // never fully opaque.
            return PixelFormat.TRANSLUCENT;
        }
    }
}
