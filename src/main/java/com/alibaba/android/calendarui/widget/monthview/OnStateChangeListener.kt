/*
 * One-method callback that hands a listener the new boolean state.
 */
package com.alibaba.android.calendarui.widget.monthview

interface OnStateChangeListener {
    fun onStateChanged(changedState: Boolean)
}
