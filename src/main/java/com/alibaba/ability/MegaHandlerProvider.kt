/*
 * Each invoke builds a new Handler on the main looper, so posted work runs on the UI thread.
 */
package com.alibaba.ability

import android.os.Handler
import android.os.Looper
import app.init2.ResultFunction0

internal object MegaHandlerProvider: ResultFunction0<Handler> {
    override fun invoke(): Handler {
        return Handler(Looper.getMainLooper())
    }
}
