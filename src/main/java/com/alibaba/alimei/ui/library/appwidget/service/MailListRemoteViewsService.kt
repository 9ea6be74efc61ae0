/*
 * Serves the mail list widget: the system binds this RemoteViewsService and asks it for a factory,
 * and each request gets a new MailListRemoteViewsFactory built from the application context and
 * the binding intent.
 */
package com.alibaba.alimei.ui.library.appwidget.service

import android.content.Intent
import android.widget.RemoteViewsService
import com.android.alibaba.ip.runtime.AndroidInstantRuntime
import com.android.alibaba.ip.runtime.IpChange
import app.log4.Logger2
import app.widget.MailListRemoteViewsFactory

class MailListRemoteViewsService : RemoteViewsService() {
    /**
     * Unless ipc$dispatch takes the call, the request is logged and a fresh factory is returned.
     * The factory gets the application context rather than the service, along with the intent,
     * which may be null.
     */
    override fun onGetViewFactory(intent: Intent?): RemoteViewsService.RemoteViewsFactory {
        val ipChange = ipChange
        return if (AndroidInstantRuntime.support(ipChange, "456747865")) ipChange!!.`ipc$dispatch`(
            "456747865",
            arrayOf<Any?>(
                this,
                intent
            )
        ) as RemoteViewsFactory else {
            Logger2.warn("MailListRemoteViewsService", "onGetViewFactory")
            val appContext = applicationContext
            MailListRemoteViewsFactory(appContext, intent)
        }
    }

    companion object {
        private var ipChange: IpChange? = null
    }
}
