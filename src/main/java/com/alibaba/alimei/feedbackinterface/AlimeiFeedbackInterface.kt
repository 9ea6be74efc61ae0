/*
 * Base feedback extension point whose methods do nothing; callers get the concrete implementation
 * through the factory-backed instance property.
 */
package com.alibaba.alimei.feedbackinterface

import android.app.Application
import app.util4.Callback2
import com.alibaba.alimei.base.interfaces.BaseInterface
import com.alibaba.alimei.base.interfaces.InterfaceFactory

open class AlimeiFeedbackInterface : BaseInterface {

    constructor(enabled: Boolean) : super(enabled)

    constructor() : this(true)

    override fun init(application: Application?) {
    }

    open fun showFeedbackDialog(callback: Callback2<Boolean?>?) {
    }

    companion object {
        /**
         * A computed getter, so each read calls createImpl again rather than reading a stored
         * field.
         */
        val instance: AlimeiFeedbackInterface
            get() = InterfaceFactory.getInstance().createImpl(AlimeiFeedbackInterface::class.java)
    }
}
