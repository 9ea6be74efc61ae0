/*
 * Extends Body with a flush step that may throw MessagingException.
 */
package com.alibaba.alimei.emailcommon.mail.store;

import com.alibaba.alimei.emailcommon.mail.Body;
import com.alibaba.alimei.emailcommon.mail.MessagingException;

public interface CompositeBody extends Body {

    void flush() throws MessagingException;
}
