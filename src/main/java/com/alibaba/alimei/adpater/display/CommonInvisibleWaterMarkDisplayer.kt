/*
 * Invisible-watermark displayer for an account that adds nothing to its base class.
 */
package com.alibaba.alimei.adpater.display

import com.alibaba.alimei.sdk.displayer.AbsInvisibleWaterMarkDisplayer

class CommonInvisibleWaterMarkDisplayer(accountName: String?) : AbsInvisibleWaterMarkDisplayer(accountName) {

}
