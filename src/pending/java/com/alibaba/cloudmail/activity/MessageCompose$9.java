/*
 * Dialog button handler that only dismisses the dialog and leaves the composer untouched.
 */
package com.alibaba.cloudmail.activity;

import android.view.View;

import com.alibaba.cloudmail.view.CustomDialog;

final class MessageCompose$9 implements View.OnClickListener {
	final MessageCompose compose;
	final CustomDialog dialog;

	MessageCompose$9(final MessageCompose compose,
			final CustomDialog dialog) {
		this.compose = compose;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(final View clicked) {
		this.dialog.dismiss();
	}
}
