/*
 * Filters the attachments loaded for the composer's message into its attachment list. A waiting
 * reply or forward may then refresh its views and send state, and AttachmentsLoadedTask is started
 * in every case.
 */
package com.alibaba.cloudmail.activity;

import com.android.emailcommon.provider.EmailContent;

final class MessageCompose$3$1 implements MessageCompose.AttachmentLoadedCallback {
	final MessageCompose$3 this$1;

	MessageCompose$3$1(final MessageCompose$3 outer) {
		this.this$1 = outer;
	}

	@Override
	public final void onAttachmentsLoaded(final EmailContent.Attachment[] attachments) {
		boolean flagAttachments = false;
		// Bit 0x80 on the message causes bit 0x100 to be set on each attachment, unless the
		// message is read-only.
		if ((0x80 & this$1.this$0.message.flags) != 0) {
			flagAttachments = true;
		}

		for (final EmailContent.Attachment attachment : attachments) {
			if ((flagAttachments) && (!this$1.this$0.message.isReadOnly())) {
				attachment.mFlags |= 0x100;
			}

			// An attachment is kept if checkAttachmentAllowed passes, or for a reply whose message
			// is not read-only; any other attachment is dropped.
			if (MessageCompose.checkAttachmentAllowed(this$1.this$0, attachment,
					this$1.this$0.message)) {
				this$1.this$0.attachments.add(attachment);
			} else if ((this$1.this$0.isReply())
					&& (!this$1.this$0.message.isReadOnly())) {
				this$1.this$0.attachments.add(attachment);
			}
		}

		if (((this$1.this$0.isReply()) || (this$1.this$0.isForward()))
				&& (this$1.sendAfterLoad)
				&& (this$1.this$0.canAttach(this$1.this$0.account,
						this$1.this$0.attachments, true))) {
			{
				this$1.this$0.refreshAttachmentViews();
				MessageCompose.refreshSendState(this$1.this$0, true);
			}
		}

		this$1.this$0.new AttachmentsLoadedTask(this$1.this$0.context)
				.executeParallel(new Void[] { null });
	}
}
