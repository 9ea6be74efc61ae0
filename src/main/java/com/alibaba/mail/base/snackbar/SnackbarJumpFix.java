/*
 * Keeps a view in a CoordinatorLayout clear of a Snackbar by lifting it by the visible part of the
 * Snackbar while the Snackbar moves, and putting it back when the Snackbar is removed.
 * CoordinatorLayout calls layoutDependsOn to pick the Snackbar, onDependentViewChanged on each of
 * its moves, and onDependentViewRemoved when it leaves.
 */
package com.alibaba.mail.base.snackbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;
import com.google.android.material.snackbar.Snackbar;

public class SnackbarJumpFix extends CoordinatorLayout.Behavior<View> {
    // Hot-patch hook: when set, calls are dispatched to the installed patch.
    private static transient IpChange $ipChange;

    /**
     * The (Context, AttributeSet) constructor lets CoordinatorLayout create this behavior from a
     * layout_behavior attribute.
     */
    public SnackbarJumpFix(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean layoutDependsOn(@NonNull CoordinatorLayout parent, @NonNull View child, @NonNull View dependency) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "378177907")) {
            return (Boolean) change.ipc$dispatch("378177907", new Object[]{this, parent, child, dependency});
        }

        return dependency instanceof Snackbar.SnackbarLayout;
    }

    @Override
    public boolean onDependentViewChanged(@NonNull CoordinatorLayout parent, @NonNull View child, @NonNull View dependency) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "979218820")) {
            return (Boolean) change.ipc$dispatch("979218820", new Object[]{this, parent, child, dependency});
        }

        // The shift is the Snackbar's translation minus its height, capped at 0 so the view never
        // moves down. For example, height 120 and translationY 40 give -80. A translation of
        // exactly 0 skips the update, which keeps the view's last offset.
        float translationY = Math.min(0, dependency.getTranslationY() - dependency.getHeight());
        if(dependency.getTranslationY() != 0) {
            child.setTranslationY(translationY);
        }
        return true;
    }

    @Override
    public void onDependentViewRemoved(@NonNull CoordinatorLayout parent, @NonNull View child, @NonNull View dependency) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "1275515436")) {
            change.ipc$dispatch("1275515436", new Object[]{this, parent, child, dependency});
            return;
        }

        super.onDependentViewRemoved(parent, child, dependency);
        // Clearing the offset returns the view to its laid-out position once no Snackbar covers
        // it.
        child.setTranslationY(0);
    }
}
