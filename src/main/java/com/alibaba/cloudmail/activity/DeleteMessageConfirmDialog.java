/*
 * Shows a bottom-anchored, untitled dialog with delete and cancel buttons, inflated from its own
 * layout. onCreateDialog styles the window, and onActivityCreated wires both buttons, each of
 * which dismisses the dialog.
 */
package com.alibaba.cloudmail.activity;

import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.alibaba.cloudmail.R;

public class DeleteMessageConfirmDialog extends DialogFragment implements
		View.OnClickListener {
	public interface OnDeleteDialogClickListener {
	}

	private OnDeleteDialogClickListener listener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.alm_fragment_delete_dialog, container,
				false);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		Window window = dialog.getWindow();
		// An empty drawable replaces the default dialog frame behind the inflated layout.
		window.setBackgroundDrawable(new BitmapDrawable());
		// The title feature is requested here because a window feature must be requested before
		// any content is set.
		window.requestFeature(Window.FEATURE_NO_TITLE);
		window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		window.setWindowAnimations(R.style.dailog_Animtion);
		// Touches outside are ignored, so only the two buttons close the dialog.
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The dialog's content view exists by this point, so the buttons can be found through it.
		this.getDialog().findViewById(R.id.delete)
				.setOnClickListener(this);
		this.getDialog().findViewById(R.id.cancel)
				.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.cancel) {
			this.getDialog().dismiss();

		} else if (v.getId() == R.id.delete) {
			this.getDialog().dismiss();
		}

	}
}
