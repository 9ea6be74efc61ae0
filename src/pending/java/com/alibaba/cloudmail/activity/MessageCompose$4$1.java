/*
 * Same filtering as the other attachment callback, but it reaches the composer through val$b.
 */
package com.alibaba.cloudmail.activity;

import com.android.emailcommon.provider.EmailContent;

final class MessageCompose$4$1 implements MessageCompose.AttachmentLoadedCallback {
	final MessageCompose$4 this$0;

	MessageCompose$4$1(final MessageCompose$4 outer) {
		this.this$0 = outer;
	}

	@Override
	public final void onAttachmentsLoaded(final EmailContent.Attachment[] attachments) {
		boolean flagAttachments = false;
		// When the message has bit 0x80 and is not read-only, each attachment gets bit 0x100 in
		// mFlags.
		if ((0x80 & this$0.val$b.message.flags) != 0) {
			flagAttachments = true;
		}

		for (final EmailContent.Attachment attachment : attachments) {
			if ((flagAttachments) && (!this$0.val$b.message.isReadOnly())) {
				attachment.mFlags |= 0x100;
			}

			// An attachment that fails checkAttachmentAllowed is still kept for a reply on a
			// message that is not read-only.
			if (MessageCompose.checkAttachmentAllowed(
					this$0.val$b, attachment, this$0.val$b.message)) {
				this$0.val$b.attachments.add(attachment);
			} else if ((this$0.val$b.isReply())
					&& (!this$0.val$b.message.isReadOnly())) {
				this$0.val$b.attachments.add(attachment);
			}
			
		}

			// All three must hold: a reply or forward, sendAfterLoad set, and canAttach accepting
			// the current list.
			if (((this$0.val$b.isReply()) || (this$0.val$b.isForward()))
					&& (this$0.sendAfterLoad)
					&& (this$0.val$b.canAttach(this$0.val$b.account,
							this$0.val$b.attachments, true))) {
				{
					this$0.val$b.refreshAttachmentViews();
					MessageCompose.refreshSendState(this$0.val$b, true);
				}
			}

		// Started whether or not the condition above held.
		this$0.val$b.new AttachmentsLoadedTask(this$0.val$b.context)
				.executeParallel(new Void[] { null });
	}
}
