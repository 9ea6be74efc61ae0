/*
 * Translation-support displayer for an account that adds nothing to its base class.
 */
package com.alibaba.alimei.adpater.display

import com.alibaba.alimei.sdk.displayer.AbsSupportTranslateDisplayer

class CommonSupportTranslateDisplayer(accountName: String?) : AbsSupportTranslateDisplayer(accountName) {

}
