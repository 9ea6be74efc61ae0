package app.display

import com.alibaba.alimei.sdk.displayer.AbsSupportTranslateDisplayer

/**
 * Keeps every inherited translate behaviour for its account.
 */
class SupportTranslateDisplayer2 protected constructor(accountName: String?) : AbsSupportTranslateDisplayer(accountName)
