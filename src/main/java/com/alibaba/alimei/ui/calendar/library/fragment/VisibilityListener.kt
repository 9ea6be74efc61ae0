/*
 * Receives a callback each time something is shown or hidden.
 */
package com.alibaba.alimei.ui.calendar.library.fragment

interface VisibilityListener {
    fun onHide()

    fun onShow()
}
