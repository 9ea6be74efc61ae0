/*
 * Runnable that shows the attachment-size message as a toast with the checker's composer as
 * context; duration 0 is Toast.LENGTH_SHORT.
 */
package com.alibaba.cloudmail.activity;

import android.widget.Toast;

import com.alibaba.cloudmail.R;

final class MessageCompose$AttachmentSizeChecker$1 implements Runnable {
	final MessageCompose.AttachmentSizeChecker checker;

	MessageCompose$AttachmentSizeChecker$1(final MessageCompose.AttachmentSizeChecker checker) {
		this.checker = checker;
	}

	@Override
	public final void run() {
		Toast.makeText(this.checker.compose, R.string.message_compose_attachment_size,
				0).show();
	}
}
