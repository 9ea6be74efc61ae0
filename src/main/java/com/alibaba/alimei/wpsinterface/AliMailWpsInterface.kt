/*
 * Default file-opening service, reached through InterfaceFactory. Both open methods do nothing
 * except report failure through their callback, so callers still get an answer when no subclass
 * overrides them.
 */
package com.alibaba.alimei.wpsinterface

import android.app.Application
import android.content.Context
import android.view.View
import app.util4.Callback2
import com.alibaba.alimei.base.interfaces.BaseInterface
import com.alibaba.alimei.base.interfaces.InterfaceFactory

open class AliMailWpsInterface(flag: Boolean) : BaseInterface(flag) {

    constructor() : this(true)

    companion object {
        // Each read asks the factory for the implementation of this class.
        val instance: AliMailWpsInterface
            get() = InterfaceFactory.getInstance()
                .createImpl(AliMailWpsInterface::class.java)
    }

    override fun init(application: Application?) {
    }

    /**
     * 打开文件
     */
    open fun openFile(
        context: Context,
        filePath: String?,
        fileName: String?,
        checkHasWpsCallback: Callback2<View>?
    ) {
        // Reports code "-1" with "not impl"; with a null callback the call has no visible effect.
        checkHasWpsCallback?.onException("-1", "not impl")
    }

    /**
     * 打开文件到新页面
     */
    open fun openFileOnNewPage(
        context: Context,
        filePath: String?,
        fileName: String?,
        checkHasWpsCallback: Callback2<Boolean>?
    ) {
        checkHasWpsCallback?.onException("-1", "not impl")
    }
}
