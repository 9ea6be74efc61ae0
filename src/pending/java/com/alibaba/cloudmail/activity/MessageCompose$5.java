/*
 * Background task that loads the attachments stored for one message id and hands them to a
 * callback once the load succeeds.
 */
package com.alibaba.cloudmail.activity;

import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.utility.EmailAsyncTask;

final class MessageCompose$5 extends EmailAsyncTask<Void, Void, EmailContent.Attachment[]> {
	final MessageCompose compose;
	final MessageCompose.AttachmentLoadedCallback callback;
	final long messageId;

	MessageCompose$5(final MessageCompose compose,
			final EmailAsyncTask.Tracker tracker, final long messageId,
			final MessageCompose.AttachmentLoadedCallback callback) {
		super(tracker);
		this.compose = compose;
		this.messageId = messageId;
		this.callback = callback;
	}

	@Override
	protected final EmailContent.Attachment[] doInBackground(final Void... params) {
		// The composer serves as the context for the lookup.
		return EmailContent.Attachment.restoreAttachmentsWithMessageId(this.compose, this.messageId);
	}

	@Override
	protected final void onSuccess(final EmailContent.Attachment[] result) {
		EmailContent.Attachment[] loaded = result;
		// A null result becomes an empty array, so callbacks can loop over it without checking for
		// null.
		if (loaded == null) {
			loaded = new EmailContent.Attachment[0];
		}

		this.callback.onAttachmentsLoaded(loaded);
	}
}
