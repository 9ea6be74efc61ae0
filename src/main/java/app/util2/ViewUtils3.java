/*
 * Detaches a global layout listener from the view tree observer of an activity's decor view. A
 * null activity or null listener is ignored. A missing window throws only when
 * ArtifactRegistry.isModeFirst() is true; otherwise the call does nothing.
 */
package app.util2;

import android.annotation.TargetApi;
import android.app.Activity;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.Window;

import app.context2.ArtifactRegistry;

import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

public class ViewUtils3 {
    private static transient IpChange $ipChange;

    public static void removeLayoutListener(Activity activity, OnGlobalLayoutListener listener) {
        if (AndroidInstantRuntime.support($ipChange, "412574645")) {
            $ipChange.ipc$dispatch("412574645", new Object[]{activity, listener});
        } else if (activity != null && listener != null) {
            Window window = activity.getWindow();
            if (window != null) {
                removeObserverListener(window.getDecorView().getViewTreeObserver(), listener);
            } else if (ArtifactRegistry.isModeFirst()) {
                throw new RuntimeException("Window is null.");
            }
        }
    }

    /**
     * removeOnGlobalLayoutListener exists only from API level 16. The annotation declares that
     * requirement to lint, and this method does no version check of its own.
     */
    @TargetApi(16)
    private static void removeObserverListener(ViewTreeObserver observer, OnGlobalLayoutListener listener) {
        if (AndroidInstantRuntime.support($ipChange, "-2034462052")) {
            $ipChange.ipc$dispatch("-2034462052", new Object[]{observer, listener});
        } else if (!(observer == null || listener == null)) {
            observer.removeOnGlobalLayoutListener(listener);
        }
    }
}
