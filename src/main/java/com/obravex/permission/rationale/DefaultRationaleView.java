/*
 * Adapts the confirmation dialog to the Rationale.RationaleView interface. Its setters return this
 * so calls can be chained, and showIn shows the dialog under a fixed tag.
 */
package com.obravex.permission.rationale;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

public class DefaultRationaleView extends ConfirmDialogFragment implements Rationale.RationaleView {

    @Override
    public Rationale.RationaleView setMessage(String message) {
        // The cast picks the inherited CharSequence overload; without it this method would call
        // itself.
        setMessage((CharSequence) message);
        return this;
    }


    @Override
    public Rationale.RationaleView setClickListeners(View.OnClickListener rightClickListener, View.OnClickListener leftClickListener) {
        setRightClickListener(rightClickListener);
        setLeftClickListener(leftClickListener);
        return this;
    }

    public Rationale.RationaleView withNegativeText(String negativeText) {
        setNegativeText(negativeText);
        return this;
    }

    public Rationale.RationaleView withPositiveText(String positiveText) {
        setPositiveText(positiveText);
        return this;
    }

    @Override
    public void showIn(FragmentActivity activity) {
        // A null or finishing activity is skipped, so no dialog is shown for it.
        if (activity != null && !activity.isFinishing()) {
            this.show(activity.getSupportFragmentManager(), "rationale_view");
        }
    }
}
