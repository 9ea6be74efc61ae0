/*
 * Declares a mail store session: a message part that can check itself through validate, which may
 * throw MessagingException.
 */
package com.alibaba.alimei.emailcommon.mail.store;

import com.alibaba.alimei.emailcommon.mail.MessagePart;
import com.alibaba.alimei.emailcommon.mail.MessagingException;

public interface MailStoreSession extends MessagePart {

	void validate() throws MessagingException;

}
