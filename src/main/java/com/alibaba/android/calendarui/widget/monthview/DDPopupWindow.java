/*
 * Popup window that shows only when the Activity behind its content view is reported alive. It
 * catches and logs exceptions from most show calls and from dismiss. After each show it registers
 * itself with a lazily created PopupHelper, and on dismiss it unregisters. The single framework
 * dismiss listener is installed by every constructor and fans out to the two stored listeners, so
 * setOnDismissListener only swaps the stored one.
 */
package com.alibaba.android.calendarui.widget.monthview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

import app.calendar.CalendarHolder;
import app.util3.DisplayUtils;

public class DDPopupWindow extends PopupWindow implements PopupHelper.PopupHelperCallback {
    private PopupHelper popupHelper = null;

    /**
     * Returns null when there is no content view or its context is not an Activity.
     */
    private Activity getHostActivity() {
        View content = getContentView();
        if (content != null) {
            Context c = content.getContext();
            if (c != null && c instanceof Activity) {
                return (Activity) c;
            }
        }

        return null;
    }

    private void ensureHelper() {
        if (popupHelper == null) {
            // One helper is created on the first show and reused for later shows and dismisses.
            popupHelper = new PopupHelper();
        }
    }

    @Override
    public void dismiss() {
        // Errors from the framework dismiss are logged rather than thrown, so the helper is still
        // unregistered below.
        try {
            super.dismiss();
        } catch (Exception e) {
            CalendarHolder.getEventCallbackValue().logError("dismiss failed, error=", e.getMessage());
        }

        if (popupHelper != null) {
            popupHelper.unregister();
        }
    }

    @Override
    public void showAsDropDown(View anchor) {
        if (!isActivityValid()) {
            return;
        }

        try {
            super.showAsDropDown(anchor);
        } catch (Exception e) {
            CalendarHolder.getEventCallbackValue().logError("showAtLocation failed, error=", e.getMessage());
        }

        ensureHelper();
        popupHelper.register(getHostActivity(), this);
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        if (!isActivityValid()) {
            return;
        }
        try {
            super.showAtLocation(parent, gravity, x, y);
        } catch (Exception e) {
            CalendarHolder.getEventCallbackValue().logError("showAtLocation failed, error=", e.getMessage());
        }

        ensureHelper();
        popupHelper.register(getHostActivity(), this);
    }

    public DDPopupWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
        installDismissListener();
    }

    public DDPopupWindow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        installDismissListener();
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff) {
        if (!isActivityValid()) {
            return;
        }
        super.showAsDropDown(anchor, xoff, yoff);

        ensureHelper();
        popupHelper.register(getHostActivity(), this);
    }

    public DDPopupWindow() {
        installDismissListener();
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff, int gravity) {
        if (!isActivityValid()) {
            return;
        }

        // Only on API level 24 and when gravity is not START|TOP, the height is set to the space
        // below the anchor's visible bounds plus the top system inset: screen 2000 px, anchor
        // bottom 300 and inset 60 give 1760 px. The height stays set for later shows.
        if ((Build.VERSION.SDK_INT == Build.VERSION_CODES.N) && gravity != (Gravity.START | Gravity.TOP)) {
            Rect r = new Rect();
            //get anchor visible bounds
            anchor.getGlobalVisibleRect(r);
            //get screen height
            int screenHeight = anchor.getResources().getDisplayMetrics().heightPixels;
            //space below the anchor
            int anchorHeight = screenHeight - r.bottom;

            //add top system window inset
            if (anchor.getRootWindowInsets() != null) {
                anchorHeight += anchor.getRootWindowInsets().getSystemWindowInsetTop();
            }

            this.setHeight(anchorHeight);
        }

        super.showAsDropDown(anchor, xoff, yoff, gravity);

        ensureHelper();
        popupHelper.register(getHostActivity(), this);
    }

    private boolean isActivityValid() {
        return DisplayUtils.isActivityAlive(getHostActivity());
    }

    @Override
    public final void release() {
        // Goes straight to the framework dismiss, skipping the logging and helper unregistering in
        // dismiss.
        super.dismiss();
    }

    protected void installDismissListener() {
        // Registered through super, because this class's override of setOnDismissListener only
        // stores the listener in a field.
        super.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                if (dismissListener != null) {
                    dismissListener.onDismiss();
                }
                if (extraDismissListener != null) {
                    extraDismissListener.onDismiss();
                }
            }
        });
    }

    @Override
    public void setOnDismissListener(OnDismissListener onDismissListener) {
        // The listener is stored, not passed to the framework; the listener installed by the
        // constructors calls it on dismiss.
        this.dismissListener = onDismissListener;
    }

    private OnDismissListener dismissListener;
    /**
     * Called after dismissListener whenever it is non-null.
     */
    private OnDismissListener extraDismissListener;
}
