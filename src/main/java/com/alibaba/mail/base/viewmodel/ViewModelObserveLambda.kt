/*
 * Wraps a ResultFunction1 callback in another, forwarding each argument to it unchanged.
 */
package com.alibaba.mail.base.viewmodel

import app.init2.ResultFunction1

class ViewModelObserveLambda(
    private val onChange: ResultFunction1<Any?, Unit>
) : ResultFunction1<Any?, Unit> {

    override fun invoke(p1: Any?) {
        onChange.invoke(p1)
    }
}
