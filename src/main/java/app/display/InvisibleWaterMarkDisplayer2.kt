package app.display

import com.alibaba.alimei.sdk.displayer.AbsInvisibleWaterMarkDisplayer

/**
 * Passes null to the base constructor and keeps every inherited behaviour.
 */
class InvisibleWaterMarkDisplayer2 protected constructor() : AbsInvisibleWaterMarkDisplayer(null)
