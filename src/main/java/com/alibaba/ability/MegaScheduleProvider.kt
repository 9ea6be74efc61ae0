/*
 * Each invoke builds a new NamedQueue called "MegaKit" rather than returning a shared one.
 */
package com.alibaba.ability

import app.init2.ResultFunction0
import taskqueue.NamedQueue

internal object MegaScheduleProvider: ResultFunction0<NamedQueue> {
    override fun invoke(): NamedQueue {
        return NamedQueue("MegaKit",3)
    }
}
