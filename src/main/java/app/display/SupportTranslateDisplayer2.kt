package app.display

import com.alibaba.alimei.sdk.displayer.AbsSupportTranslateDisplayer

/**
 * Passes null to the base constructor and keeps every inherited translate behaviour.
 */
class SupportTranslateDisplayer2 protected constructor() : AbsSupportTranslateDisplayer(null)
