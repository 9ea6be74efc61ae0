/*
 * Base displayer for supported translation languages whose load and release do nothing.
 */
package com.alibaba.alimei.sdk.displayer

import com.alibaba.alimei.framework.displayer.Displayer
import com.alibaba.alimei.sdk.model.SupportLanguageModel

abstract class AbsSupportTranslateDisplayer(displayerId: String?) : Displayer<SupportLanguageModel>(displayerId) {
    override fun onRelease() {
    }

    override fun executeLoad() {
    }

    /**
     * Reports no translation support unless a subclass overrides it.
     */
    open fun isSupportTranslate(): Boolean {
        return false
    }
}
