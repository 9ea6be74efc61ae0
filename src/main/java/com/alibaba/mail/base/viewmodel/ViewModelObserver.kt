/*
 * Adapts a ResultFunction1 callback to an androidx Observer, passing each changed value straight
 * to it.
 */
package com.alibaba.mail.base.viewmodel

import androidx.lifecycle.Observer
import app.init2.ResultFunction1

class ViewModelObserver(
    private val callback: ResultFunction1<Any?, Unit>
) : Observer<Any?> {
    override fun onChanged(t: Any?) {
        callback.invoke(t)
    }
}
