package com.alibaba.alimei.biz.base.ui.library.attachment;

import com.alibaba.mail.base.cache.MemoryCacheRegistry;

/**
 * 附件缓存
 *
 */
public class AttachmentCache extends MemoryCacheRegistry {

}
