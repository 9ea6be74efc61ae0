/*
 * Base displayer for an InvisibleWaterMarkModel whose load and release do nothing, exposing the
 * model subclasses store.
 */
package com.alibaba.alimei.sdk.displayer

import com.alibaba.alimei.framework.displayer.Displayer
import com.alibaba.alimei.sdk.model.InvisibleWaterMarkModel

abstract class AbsInvisibleWaterMarkDisplayer(displayerId: String?) :
    Displayer<InvisibleWaterMarkModel>(displayerId) {

    /**
     * Stays null until a subclass assigns it, so getWaterMarkModel can return null before loading.
     */
    protected var mWaterMarkModel: InvisibleWaterMarkModel? = null

    override fun onRelease() {
    }

    override fun executeLoad() {
    }

    fun getWaterMarkModel(): InvisibleWaterMarkModel? {
        return mWaterMarkModel
    }
}
