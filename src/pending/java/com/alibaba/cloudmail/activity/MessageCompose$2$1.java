/*
 * Callback that hands each loaded attachment, in array order, to MessageCompose.addAttachment on
 * the outer composer; an empty array adds nothing.
 */
package com.alibaba.cloudmail.activity;

import com.android.emailcommon.provider.EmailContent;

final class MessageCompose$2$1 implements MessageCompose.AttachmentLoadedCallback {
	final MessageCompose$2 this$1;

	MessageCompose$2$1(final MessageCompose$2 outer) {
		this.this$1 = outer;
	}

	@Override
	public final void onAttachmentsLoaded(final EmailContent.Attachment[] attachments) {
		for (final EmailContent.Attachment attachment : attachments) {
			MessageCompose.addAttachment(this$1.this$0, attachment);
		}
	}
}
