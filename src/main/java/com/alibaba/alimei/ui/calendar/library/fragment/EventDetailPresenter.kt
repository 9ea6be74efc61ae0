/*
 * Declares the contract between an event detail screen and whatever drives it, covering event
 * data, attendees, editing and progress display, state saving and reloading. Only color, status
 * and isEditing are writable through this interface; all other properties are read-only here.
 */
package com.alibaba.alimei.ui.calendar.library.fragment

import android.os.Bundle
import com.alibaba.alimei.sdk.model.AttendeeModel
import com.alibaba.alimei.sdk.model.EventDetailModel

internal interface EventDetailPresenter {
    val attendees: ArrayList<AttendeeModel>

    val eventDetail: EventDetailModel?

    val eventType: Int

    var color: Int

    val location: String?

    val name: String

    var status: Int

    val isAllDay: Boolean

    val isRecurring: Boolean

    val isEditable: Boolean

    var isEditing: Boolean

    fun isOrganizer(): Boolean

    fun addAttendees(type: Int, list: List<String>)

    fun destroy()

    fun hideProgress()

    fun refresh()

    fun reload()

    fun restoreState(savedState: Bundle?)

    fun saveState()

    fun setReminder(reminder: Int)

    fun showEditor()

    fun showProgress()
}
