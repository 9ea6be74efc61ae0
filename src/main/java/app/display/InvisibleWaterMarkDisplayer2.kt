package app.display

import com.alibaba.alimei.sdk.displayer.AbsInvisibleWaterMarkDisplayer

/**
 * Keeps every inherited behaviour for its account.
 */
class InvisibleWaterMarkDisplayer2 protected constructor(accountName: String?) : AbsInvisibleWaterMarkDisplayer(accountName)
