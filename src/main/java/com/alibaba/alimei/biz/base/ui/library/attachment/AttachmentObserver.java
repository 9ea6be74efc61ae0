/*
 * Declares no methods, so it carries no behaviour of its own.
 */
package com.alibaba.alimei.biz.base.ui.library.attachment;

public interface AttachmentObserver {

}
