package com.alibaba.alimei.adpater.display

import com.alibaba.alimei.sdk.displayer.AbsTagDisplayer

/**
 * Tag displayer of a third-party (IMAP) account; all behaviour comes from AbsTagDisplayer.
 */
class CommonTagDisplayer(accountName: String?) : AbsTagDisplayer(accountName) {

}
