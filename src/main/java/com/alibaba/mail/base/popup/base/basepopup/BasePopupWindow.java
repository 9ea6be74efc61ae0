/*
 * A PopupWindow that fills the window and holds a FrameLayout mask, with the content placed inside
 * it. Clicks on the mask outside the content and the back key close it when their flags allow.
 * configure() applies the gravity and height cap, then shows the window over the activity's decor
 * view at offsetY; showAsDropDown shows it against an anchor instead. dismiss plays the exit
 * animation first and closes the window only when it ends, and the dismissing flag stops a second
 * call from starting it again.
 */
package com.alibaba.mail.base.popup.base.basepopup;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import androidx.annotation.NonNull;

/**
 * A popup over the page: a full-window mask in the background colour with the content placed at
 * the popup gravity. Subclasses inflate their content with setContentView (initView gets the
 * view), set their options in configure() and call super.configure(), which shows the popup;
 * createEnterAnimation / createExitAnimation animate the content in and out.
 */
public class BasePopupWindow {

    /** How the gravity is read: against the anchor view, or the anchor's side. */
    public enum GravityMode {
        RELATIVE_TO_ANCHOR, ALIGN_TO_ANCHOR_SIDE
    }

    public interface OnDismissListener {
        void onDismiss();
    }

    private final Context context;
    private final int width;
    private final int height;
    /**
     * The popup window's only view; it takes the outside clicks and key events.
     */
    private final FrameLayout maskView;
    private final PopupWindow popupWindow;
    private View contentView;
    private boolean outSideDismiss = true;
    private boolean backPressEnable = true;
    private boolean popupFadeEnable;
    private int popupGravity = Gravity.CENTER;
    private GravityMode horizontalGravityMode = GravityMode.RELATIVE_TO_ANCHOR;
    private GravityMode verticalGravityMode = GravityMode.RELATIVE_TO_ANCHOR;
    private int offsetY;
    private OnDismissListener onDismissListener;
    private boolean dismissing;
    private int maxHeight;

    public BasePopupWindow(Context context, int width, int height) {
        this.context = context;
        this.width = width;
        this.height = height;
        maskView = new FrameLayout(context);
        // The content is made clickable, so only taps outside it reach the mask's listener.
        maskView.setOnClickListener(v -> {
            if (outSideDismiss) {
                dismiss();
            }
        });
        // Focusable in touch mode so that requestFocus in startEnterAnimation lets the key
        // listener see the back key.
        maskView.setFocusableInTouchMode(true);
        maskView.setOnKeyListener((v, keyCode, event) -> {
            // Dismisses on key up only.
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && backPressEnable) {
                dismiss();
                return true;
            }
            // Every back event is consumed, including the down event and back with dismissal
            // disabled, so the key never reaches the page.
            return keyCode == KeyEvent.KEYCODE_BACK;
        });
        popupWindow = new PopupWindow(maskView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        // A transparent drawable, so the colour shown is the mask's own background.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        // Runs on every close, including one the window makes itself.
        popupWindow.setOnDismissListener(() -> {
            if (onDismissListener != null) {
                onDismissListener.onDismiss();
            }
        });
    }

    public BasePopupWindow(Activity activity, int width, int height) {
        this((Context) activity, width, height);
    }

    public Context getContext() {
        return context;
    }

    public View getContentView() {
        return contentView;
    }

    public void setContentView(int layoutId) {
        // Inflated against the mask for its layout params but not attached; the View overload
        // attaches it.
        setContentView(LayoutInflater.from(context).inflate(layoutId, maskView, false));
    }

    public void setContentView(View view) {
        // Any earlier content is replaced.
        maskView.removeAllViews();
        contentView = view;
        contentView.setClickable(true);
        // Uses the constructor's size and the gravity current now. configure sets the gravity
        // again because subclasses choose it after setting the content.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height, popupGravity);
        maskView.addView(contentView, params);
        initView(contentView);
    }

    /** Finds the content's views; called once the content is inflated. */
    public void initView(@NonNull View view) {
    }

    /** Sets the options (subclasses) and shows the popup over the page. */
    public void configure() {
        if (contentView != null) {
            // The cast holds because setContentView added the content to a FrameLayout.
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) contentView.getLayoutParams();
            params.gravity = popupGravity;
            // Example: with maxHeight 600, content measuring 900 gets height 600 and content
            // measuring 400 keeps its size.
            if (maxHeight > 0) {
                // a taller content is cut to maxHeight; its list scrolls
                int widthSpec = View.MeasureSpec.makeMeasureSpec(context.getResources().getDisplayMetrics().widthPixels,
                        View.MeasureSpec.AT_MOST);
                // At most the screen width and unbounded height, so the full natural height is
                // measured.
                contentView.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                if (contentView.getMeasuredHeight() > maxHeight) {
                    params.height = maxHeight;
                }
            }
        }
        // 0 gives no window animation; the content's own animation still runs.
        popupWindow.setAnimationStyle(popupFadeEnable ? android.R.style.Animation_Dialog : 0);
        Activity activity = findActivity(context);
        // The window is never shown twice, and a missing or finishing activity shows nothing.
        if (activity == null || activity.isFinishing() || popupWindow.isShowing()) {
            return;
        }
        // Shown at (0, offsetY) over the decor view.
        popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, offsetY);
        startEnterAnimation();
    }

    /** The vertical offset of the next showing. */
    public void show(int offsetY) {
        // Only stores the offset; configure and showAsDropDown use it.
        this.offsetY = offsetY;
    }

    /** Shows the popup just below the anchor view. */
    public void showAsDropDown(View anchor) {
        if (popupWindow.isShowing()) {
            return;
        }
        // Gravity and maxHeight are not applied again here; only configure sets them.
        popupWindow.showAsDropDown(anchor, 0, offsetY);
        startEnterAnimation();
    }

    private void startEnterAnimation() {
        Animation enter = createEnterAnimation();
        if (enter != null && contentView != null) {
            contentView.startAnimation(enter);
        }
        // Focus goes to the mask so that its key listener gets back.
        maskView.requestFocus();
    }

    public boolean isShowing() {
        return popupWindow.isShowing();
    }

    public void dismiss() {
        // While the exit animation runs, further calls return, so it starts only once.
        if (!popupWindow.isShowing() || dismissing) {
            return;
        }
        Animation exit = createExitAnimation();
        // With no exit animation or content, the window closes at once.
        if (exit == null || contentView == null) {
            popupWindow.dismiss();
            return;
        }
        dismissing = true;
        exit.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                dismissing = false;
                // Posted so the window closes after the animation callback has returned.
                contentView.post(popupWindow::dismiss);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        contentView.startAnimation(exit);
    }

    protected Animation createEnterAnimation() {
        return null;
    }

    protected Animation createExitAnimation() {
        return null;
    }

    /** The tallest the content may be, in px; 0 (the default) leaves it as tall as it measures. */
    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
    }

    public BasePopupWindow setOutSideDismiss(boolean outSideDismiss) {
        this.outSideDismiss = outSideDismiss;
        return this;
    }

    public BasePopupWindow setBackPressEnable(boolean backPressEnable) {
        this.backPressEnable = backPressEnable;
        return this;
    }

    public BasePopupWindow setPopupFadeEnable(boolean popupFadeEnable) {
        this.popupFadeEnable = popupFadeEnable;
        return this;
    }

    public BasePopupWindow setPopupGravity(int popupGravity) {
        this.popupGravity = popupGravity;
        return this;
    }

    public BasePopupWindow setBackgroundColor(int color) {
        maskView.setBackgroundColor(color);
        return this;
    }

    public BasePopupWindow setPopupGravityMode(GravityMode horizontal, GravityMode vertical) {
        this.horizontalGravityMode = horizontal;
        this.verticalGravityMode = vertical;
        return this;
    }

    public BasePopupWindow setOnDismissListener(OnDismissListener listener) {
        this.onDismissListener = listener;
        return this;
    }

    private static Activity findActivity(Context context) {
        // Unwraps the ContextWrapper chain until an Activity is found. A context with no activity
        // in its chain gives null, and configure then shows nothing.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
