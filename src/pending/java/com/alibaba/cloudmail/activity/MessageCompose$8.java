/*
 * Dialog button handler that closes the dialog and then calls finishEditing on the composer.
 */
package com.alibaba.cloudmail.activity;

import android.view.View;

import com.alibaba.cloudmail.view.CustomDialog;

final class MessageCompose$8 implements View.OnClickListener {
	final MessageCompose compose;
	final CustomDialog dialog;

	MessageCompose$8(final MessageCompose compose,
			final CustomDialog dialog) {
		this.compose = compose;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(final View clicked) {
		this.dialog.dismiss();
		this.compose.finishEditing();
	}
}
