/*
 * Contract for a controller holding an EventPagingAdapter host and an EventWeekAdapter state, with
 * lifecycle calls and an integer mode.
 */
package com.alibaba.alimei.ui.calendar.library.fragment

import app.calendar.ui.EventPagingAdapter
import app.calendar.ui.EventWeekAdapter

interface EditorController {

    val host: EventPagingAdapter

    val editorState: EventWeekAdapter

    fun create()

    fun destroy()

    fun refresh()

    fun dismiss()

    var mode: Int
}
