/*
 * Shows and acts on one calendar event: it loads the event through the calendar API and works out
 * the account, the attendee lists, the reminder, the user's own response status and the edit
 * permission. Data moves from restoreState (event id, time range, system flag) to refresh, which
 * clones the result into dataModel. Then loadAttendeeInfo fills the attendee and attachment state,
 * and checkOrganizer followed by checkCanModify sets isOrganizer and canModify, calling the view's
 * onRefresh as each answer arrives. Edit and delete first look up the current local id by sync id
 * through withCurrentId. Mail actions build a subject and HTML body for the composer, and
 * attachments are downloaded on demand and opened when a storage event reports completion. destroy
 * must come last: it unregisters the listener and sends a changed attendee status.
 */
package com.alibaba.alimei.ui.calendar.library.fragment

import android.app.Activity
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.text.format.DateUtils
import mailutil.InlineImageCache
import app.account.util.MailAttachmentUtils
import calendar.data.CalendarAttachmentConverter
import calendar.data.CalendarFolderManager
import calendar.data.EventNavigation
import com.alibaba.alimei.framework.ResultCallback
import com.alibaba.alimei.framework.exception.AlimeiSdkException
import com.alibaba.alimei.mailinterface.library.AliMailInterface
import com.alibaba.alimei.sdk.model.AddressModel
import com.alibaba.alimei.sdk.model.AttachmentModel
import com.alibaba.alimei.sdk.model.AttendeeModel
import com.alibaba.alimei.sdk.model.CalendarAttachmentModel
import com.alibaba.alimei.sdk.model.EventDetailModel
import com.alibaba.alimei.ui.calendar.library.R
import app.util4.Md5Utils
import app.dialog.BaseDialog2
import app.dialog.ChoiceDialog
import app.event.EventListener
import app.event.EventMessage
import app.log4.Logger2
import app.account4.MailFacade
import calendar.tracking.CalendarAnalytics
import app.util2.EmailUtils
import app.util2.TimeUtils
import app.util2.ToastUtils2
import java.io.File

/**
 * The view drives this through EventDetailPresenter members, and several bodies do something other
 * than their names say. hideProgress replies to all, reload replies to the organizer and saveState
 * forwards. showProgress deletes, addAttendees opens the image preview and showEditor downloads
 * resources. Read each body before calling it.
 */
internal class EventInfoPresenter(view: AttachmentCallback) : EventDetailPresenter {

    override val eventDetail: EventDetailModel?
        get() = dataModel

    /**
     * Returns the edit permission rather than the organizer flag; checkCanModify overwrites
     * canModify with the folder answer, which can be false for an organizer.
     */
    override fun isOrganizer(): Boolean {
       return  canModify
    }

    /**
     * To holds every required attendee plus the organizer, and Cc holds every optional attendee.
     * Nothing is sent when no organizer address exists, that is, with no loaded model or an empty
     * organizer.
     */
    override fun hideProgress() {
        val organizerAddress = getOrganizerAddress() ?: return
        val tos = getAttendeesByType(ATTENDEE_MODEL_ATTENDEE_TYPE_REQUIRED)
        tos.add(organizerAddress)
        val ccs = getAttendeesByType(ATTENDEE_MODEL_ATTENDEE_TYPE_OPTIONAL)
        sendMail(tos, ccs, ActionSendMail.ReplyAll)
    }

    /**
     * Replies to the organizer alone with no Cc, and returns quietly when no organizer address is
     * known.
     */
    override fun reload() {
        val organizerAddress = getOrganizerAddress() ?: return
        val tos = ArrayList<AddressModel>()
        tos.add(organizerAddress)
        sendMail(tos, null, ActionSendMail.Reply)
    }

    /**
     * For a forward, sendMail ignores the recipient lists, so both are null.
     */
    override fun saveState() {
        sendMail(null, null, ActionSendMail.Forward)
    }

    /**
     * Clone of the last loaded detail. restoreState puts an empty model here, and replaceCidImages
     * rewrites its description in place.
     */
    private var dataModel: EventDetailModel? = null
    /**
     * restoreState fills these; refresh and withCurrentId replace eventId with the id of the
     * detail found by sync id.
     */
    private var startMillis: Long = 0
    private var endMillis: Long = 0
    private var eventId: Long = 0
    private var isSystem: Boolean = false

    // 是否可编辑
    private var canModify = false
    private val view2: AttachmentCallback = view
    // 日历参与者
    private val attendeeItems = ArrayList<AttendeeModel>()
    /**
     * Starts as the default account and is replaced on each successful load. It selects the API
     * for the permission, organizer, delete, status and attachment calls, while refresh and
     * withCurrentId use the default account's API.
     */
    private var accountName: String = MailFacade.getAccountApi().defaultAccountName
    /**
     * Non-null once registerAttachmentListener has created a listener; later calls reuse it.
     */
    private var attachmentListener: EventListener? = null
    /**
     * Event resources keyed by id and rebuilt on each load; if two resources share an id, the
     * later one is kept.
     */
    private val attachmentMap = HashMap<Long, CalendarAttachmentModel>()

    /**
     * Null while the fragment has no activity, which makes most actions return early.
     */
    private val activity: Activity?
        get() {
            return view2.fragment.activity
        }

    /**
     * Reports the isSystem flag restored from the bundle.
     */
    override val isEditable: Boolean
        get() = isSystem

    /**
     * Loads the detail asynchronously. It loads by the stored eventId for system events, when the
     * model has no sync id or when no API exists, and by sync id otherwise. The shared callback
     * ignores results once the fragment has no activity and finishes the activity when no detail
     * comes back. Otherwise it clones the model and picks the account, and only with a non-empty
     * account does it fill attendee state and start the organizer and permission checks.
     */
    override fun refresh() {
        val l = object : ResultCallback<EventDetailModel> {
            override fun onSuccess(date: EventDetailModel?) {
                if (view2.fragment.activity == null) {
                    return
                }
                if (date == null) {
                    view2.fragment.activity?.finish()
                    return
                }
                dataModel = EventDetailModel.clone(date)
                // A parent id above zero takes the account from the folder manager; otherwise the
                // owner account is used, and a null owner gives an empty name that stops the steps
                // below.
                accountName = if (date.calendarParentId > 0L) {
                    CalendarFolderManager.getAccountNameForParentId(date.calendarParentId)
                } else {
                    Logger2.warn(TAG,
                        "loadEventDetail data.owerAccount " + date.owerAccount + ", isSystem: " + date.isSystem)
                    date.owerAccount ?: ""
                }
                if (TextUtils.isEmpty(accountName)) {
                    Logger2.verbose(TAG, "loadEventDetail fail for accountName is empty")
                } else {
                    // Attendee and attachment state is filled before the checks, so it is already
                    // in place when they call onRefresh.
                    loadAttendeeInfo()
                    checkOrganizer(date.calendarId, date.organizer)
                }
            }

            override fun onException(e: AlimeiSdkException) {
                Logger2.verbose(FRAGMENT_TAG, "loadEventDetail err=" + e.errorMsg)
            }
        }
        val calendarApi = MailFacade.getCalendarApi(MailFacade.getAccountApi().defaultAccountName)
        val syncId = dataModel?.syncId
        // With a null API this call does nothing and the callback never runs.
        if (isSystem || TextUtils.isEmpty(syncId) || calendarApi == null) {
            calendarApi?.loadEventDetail(eventId, startMillis, endMillis, isSystem, l)
            return
        }
        // One lookup by the sync id (see withCurrentId): a sync that stores the event again
        // meanwhile can't remove the id found between a lookup and a load.
        calendarApi.loadEventDetail(syncId, startMillis, object : ResultCallback<EventDetailModel> {
            override fun onSuccess(detail: EventDetailModel?) {
                // A null result keeps the old eventId and is passed on, which finishes the
                // activity.
                if (detail != null) {
                    eventId = detail.id
                }
                l.onSuccess(detail)
            }

            override fun onException(e: AlimeiSdkException) {
                l.onException(e)
            }
        })

    }

    /**
     * A sync stores a changed event again under a new local id with the same sync id, so the id
     * is looked up by the sync id before [action] runs; without one (or a match) the old id stays.
     */
    private fun withCurrentId(action: () -> Unit) {
        val syncId = dataModel?.syncId
        val calendarApi = MailFacade.getCalendarApi(MailFacade.getAccountApi().defaultAccountName)
        if (isSystem || TextUtils.isEmpty(syncId) || calendarApi == null) {
            action()
            return
        }
        // Passes 0 as the start time. Only the found detail's id is used, and the action runs
        // after the lookup whether it finds a match, finds none or fails.
        calendarApi.loadEventDetail(syncId, 0, object : ResultCallback<EventDetailModel> {
            override fun onSuccess(detail: EventDetailModel?) {
                if (detail != null) {
                    eventId = detail.id
                }
                // Actions must read eventId when they run, not capture it earlier, to see this
                // update.
                action()
            }

            override fun onException(e: AlimeiSdkException) {
                action()
            }
        })
    }

    /**
     * Set from the last reminder whose method is non-zero, and by the status setter.
     */
    private var remindMinutes: Int = 0
    // 是否是组织者
    private var isOrganizer = false
    // 删除重复日程时选中的删除范围
    private var selectedLabel = -1
    /**
     * Values parallel to the labels shown in the delete dialog; the choice listener maps a clicked
     * position to its value here.
     */
    private var labelValues = ArrayList<Int>()
    /**
     * Set when the editor is opened; nothing shown here resets it.
     */
    override var isEditing = false

    // Reads the attendee status loaded with the event; writes the reminder minutes.
    override var status: Int
        get() = originalAttendeeStatus
        set(status) {
            remindMinutes = status
        }

    // Reads the reminder minutes; writing it opens the editor for that edit type.
    override var color: Int
        get() = remindMinutes
        set(editType) = editEvent(editType)

    // Writes the attendee status chosen by the user.
    override fun setReminder(reminder: Int) {
        // destroy sends this value if it differs from the status loaded with the event.
        this.attendeeStatus = reminder
    }

    /**
     * Reports isOrganizer as set by checkOrganizer or checkCanModify.
     */
    override val isAllDay: Boolean
        get() = isOrganizer

    /**
     * Attendees whose status equals ATTENDEE_MODEL_ATTENDEE_STATUS_ACCEPT; its size is what
     * eventType returns.
     */
    private var accepteAttendees = ArrayList<AttendeeModel>()
    /**
     * Each load sets it equal to originalAttendeeStatus, so destroy sends an update only after
     * setReminder changed it.
     */
    var attendeeStatus: Int = 0
        private set
    private var originalAttendeeStatus: Int = 0

    /**
     * Id of the attendee whose email matches the owner account. It stays at its last value (0 at
     * first) when none matches, and destroy uses it as it is.
     */
    private var selfAttendeeId: Long = 0
    /**
     * Joins addresses within one attendee group of the mail body; the trailing one is cut off
     * after each group.
     */
    private val SEPARATOR = ", "

    /**
     * Reads the saved id, range and flag, with 0 or false for missing keys, and a null bundle
     * changes nothing. dataModel becomes a new empty model before any refresh.
     */
    override fun restoreState(state: Bundle?) {
        if (state == null) {
            return
        }
        val eventId = (if (state.containsKey("eventId")) state.getLong("eventId") else 0L)
        val startMillis = (if (state.containsKey("startMillis")) state.getLong("startMillis") else 0L)
        val endMillis = (if (state.containsKey("endMillis")) state.getLong("endMillis") else 0L)
        val isSystem = (if (state.containsKey("isSystem")) state.getBoolean("isSystem") else false)
        this.startMillis = startMillis
        this.endMillis = endMillis
        dataModel = EventDetailModel()
        this.eventId = eventId
        this.isSystem = isSystem
    }

    override val name: String
        get() = accountName

    /**
     * Gives the organizer's display name, or, when that is empty, the organizer address before
     * '@'. For example, no name and name@host give name. An address with no '@', or one starting
     * with it, gives an empty string, and with neither value set the result is null or empty.
     */
    override val location: String?
        get() {
            var orgName = dataModel?.organizerName
            if (orgName.isNullOrEmpty()) {
                val orgEmail = dataModel?.organizer
                if (!orgEmail.isNullOrEmpty()) {
                    val atPos = orgEmail.indexOf('@')
                    orgName = if (atPos <= 0) "" else orgEmail.substring(0, atPos)
                }
            }
            return orgName
        }

    /**
     * A fresh copy on each read; changing it leaves attendeeItems untouched.
     */
    override val attendees: ArrayList<AttendeeModel>
        get() = ArrayList(attendeeItems)

    override val eventType: Int
        get() = accepteAttendees.size

    /**
     * True when the loaded detail has at least one entry in its attachment list.
     */
    override val isRecurring: Boolean
        get() {
            val attachmentList = dataModel?.attachmentList ?: return false
            return !attachmentList.isEmpty()
        }

    /**
     * Needs a loaded model, an attached activity and the edit permission; without permission it
     * shows a toast. isEditing is set before the id lookup, and the editor gets the current
     * eventId with this occurrence's start and end.
     */
    private fun editEvent(editType: Int) {
        val detail = dataModel ?: return
        val fragmentActivity = view2.fragment.activity ?: return
        if (!canModify) {
            ToastUtils2.showShortToast(fragmentActivity, R.string.calendar_no_permission)
            return
        }
        isEditing = true
        withCurrentId { EventNavigation.openEditEvent(fragmentActivity, eventId, detail.startMillis, detail.endMillis, editType) }
    }

    /**
     * Asks the user to confirm a delete, and shows a toast when the edit permission is missing. A
     * non-recurring event (empty rrule) gets a plain OK/Cancel dialog that deletes with update
     * type -1. A recurring event gets a choice dialog whose options depend on the sync id and the
     * organizer flag.
     */
    override fun showProgress() {
        val context = activity ?: return
        val detail = dataModel ?: return
        if (!canModify) {
            ToastUtils2.showShortToast(context, R.string.calendar_no_permission)
            return
        }
        if (TextUtils.isEmpty(detail.rrule)) {
            val dialog = BaseDialog2(context)
            dialog.setMessage(context.getString(R.string.calendar_delete_event_confirm, detail.title ?: ""))
            dialog.setNegativeButton(context.getString(android.R.string.cancel)) { dialog.dismiss() }
            dialog.setPositiveButton(context.getString(android.R.string.ok)) {
                deleteEvent(-1, detail.startMillis, detail.endMillis)
                dialog.dismiss()
            }
            dialog.setCancelable(true)
            dialog.show()
            return
        }

        // Recurring event: let the user choose which occurrences to delete.
        val res = context.resources
        val stringArray = res.getStringArray(R.array.delete_repeating_labels)
        val labels = ArrayList(listOf(*stringArray))
        val intArray = res.getIntArray(R.array.delete_repeating_values)
        val values = ArrayList<Int>()
        for (value in intArray) {
            values.add(value)
        }
        // Labels and values are removed at the same index to stay parallel. With no sync id the
        // first option goes, and for an organizer the next one too, so the options first at
        // positions 0 and 1 are gone. With a sync id, a non-organizer loses the option at position
        // 1.
        if (detail.syncId == null) {
            labels.removeAt(0)
            values.removeAt(0)
            if (isOrganizer) {
                labels.removeAt(0)
                values.removeAt(0)
            }
        } else if (!isOrganizer) {
            labels.removeAt(1)
            values.removeAt(1)
        }
        // Reset so a value picked in an earlier dialog can't be used; OK deletes nothing while it
        // is -1.
        selectedLabel = -1
        labelValues = values
        val dialog = ChoiceDialog.create(context)
        dialog.setItems(labels)
        dialog.setMessage(context.getString(R.string.calendar_delete_event_confirm, dataModel!!.title ?: ""))
        // A clicked value of -1 leaves OK in whatever state it had; any other value enables it.
        dialog.setListener { position ->
            selectedLabel = labelValues[position]
            if (selectedLabel != -1) {
                dialog.setPositiveButtonEnabled(true)
            }
        }
        dialog.setNegativeButton(context.getString(android.R.string.cancel)) { dialog.dismiss() }
        dialog.setPositiveButton(context.getString(android.R.string.ok)) {
            CalendarAnalytics.trackDeleteConfirmClick()
            val label = selectedLabel
            if (label != -1) {
                deleteEvent(label, detail.startMillis, detail.endMillis)
                dialog.dismiss()
            }
        }
        dialog.setCancelable(true)
        dialog.show()
        // OK starts disabled until the user picks an option.
        dialog.setPositiveButtonEnabled(false)
    }

    companion object {
        private val TAG = "EventInfoPresenter"
        private val FRAGMENT_TAG = "EventInfoFragment"
        /**
         * Prefix that marks an inline image reference among the items given to addAttendees.
         */
        private val CONTENT_ID_PREFIX = "cid:"
        private val ATTENDEE_MODEL_ATTENDEE_STATUS_ACCEPT = 1
        private val ATTENDEE_MODEL_ATTENDEE_TYPE_REQUIRED = 1
        private val ATTENDEE_MODEL_ATTENDEE_TYPE_OPTIONAL = 2
    }

    /**
     * Sets the final edit permission after checkOrganizer. System events keep what checkOrganizer
     * set. When the owner account is the organizer and the calendar has no parent id, the user
     * becomes organizer and editor at once. Otherwise the folder query replaces canModify, which
     * is true only for a Boolean true and so can remove a permission checkOrganizer granted.
     */
    private fun checkCanModify() {
        val opera = this.dataModel ?: return
        if (isSystem) {
            return  // 本地日程无法编辑
        }

        val mOwnerAccount = opera.owerAccount
        val mCalendarId = opera.calendarId
        if (mOwnerAccount == opera.organizer && opera.calendarParentId <= 0L) {
            this.canModify = true
            this.isOrganizer = true
            view2.onRefresh()
            return
        }
        val l = object : ResultCallback<Boolean> {
            override fun onSuccess(modify: Boolean?) {
                if (view2.fragment.activity == null) {
                    return
                }
                this@EventInfoPresenter.canModify = modify == true
                Logger2.warn(FRAGMENT_TAG, "mAccountName: " + accountName
                        + ", ownerAccount: " + mOwnerAccount + ", organizer: " + opera.organizer
                        + ", canModify: " + modify
                )
                view2.onRefresh()
            }

            // A failed query clears the permission but does not call onRefresh.
            override fun onException(e: AlimeiSdkException) {
                Logger2.errorWithThrowable(FRAGMENT_TAG, e)
                this@EventInfoPresenter.canModify = false
            }
        }
        val calendarApi = MailFacade.getCalendarApi(accountName)
        calendarApi?.folderCanModify(accountName, mCalendarId, l)
    }

    /**
     * updateType is -1 for a single event, otherwise the value picked in the dialog. On success
     * the activity goes back; failures are only logged.
     */
    private fun deleteEvent(updateType: Int, originalStartTime: Long, originalEndTime: Long) {
        val l = object : ResultCallback<Void> {
            override fun onSuccess(success: Void?) {
                val a = activity
                a?.onBackPressed()
            }

            override fun onException(e: AlimeiSdkException) {
                Logger2.verbose(FRAGMENT_TAG, "deleteEvent err=" + e.errorMsg)
            }
        }
        val calendarApi = MailFacade.getCalendarApi(accountName)
        // The API is fetched before the lookup, but eventId is read inside the lambda, after
        // withCurrentId has updated it.
        withCurrentId { calendarApi?.deleteEvent(eventId, originalStartTime, originalEndTime, isSystem, updateType, l) }

    }

    /**
     * 替换HTML中所有可替换"cid:"链接的"src"属性
     *
     * @param detail
     * @return 是否替换了"src"属性，即是否存在"cid:"链接
     */
    private fun replaceCidImages(detail: EventDetailModel?): Boolean {
        if (detail == null) {
            return false
        }
        var hasReplaced = false
        try {
            if (attachmentMap.isEmpty()) {
                return false
            }
            // Resources without a content id or URI are skipped, and so is every resource when the
            // description is null.
            attachmentMap.values
                    .filter { detail.description != null && it.mContentId != null && it.mContentUri != null }
                    .forEach {
                        val old = "\\s+(?i)src=\"cid(?-i):\\Q" + it.mContentId + "\\E\""
                        val replaced = " src=\"" + it.mContentUri + "\""
                        // escapeReplacement keeps any $ or backslash in the URI literal in the
                        // output.
                        detail.description = detail.description.replace(Regex(old), Regex.escapeReplacement(replaced))
                        hasReplaced = true
                    }
        } catch (ignore: Exception) {
            // Unexpected errors: just ignore them.
        }

        return hasReplaced
    }

    /**
     * Format email address.
     *
     * @param addressModel model
     * @return Formatted email address.
     */
    private fun formatAddress(addressModel: AddressModel?): String {
        // Builds label:address, where the label is the alias or, without one, the address before
        // '@', or the whole address when '@' is missing or comes first. Example: no alias and
        // name@host give name:name@host.
        if (addressModel == null) {
            return ""
        }
        val builder = StringBuilder()
        if (!TextUtils.isEmpty(addressModel.alias)) {
            builder.append(addressModel.alias)
        } else {
            val index = addressModel.address.indexOf("@")
            if (index > 0) {
                builder.append(addressModel.address.substring(0, index))
            } else {
                builder.append(addressModel.address)
            }
        }
        builder.append(":").append(addressModel.address)
        return builder.toString()
    }

    /**
     * Convert to address string.
     *
     * @param addressList list
     * @return Address array.
     */
    private fun toAddressStrings(addressList: List<AddressModel>?): Array<String>? {
        // Returns null both for no input and when every entry formats to an empty string, so the
        // composer gets null rather than an empty array.
        if (addressList == null || addressList.isEmpty()) {
            return null
        }
        val addresses = formatAddressList(addressList)
        return if (!addresses.isEmpty()) addresses.toTypedArray() else null
    }

    /**
     * Get attendees as address by type.
     *
     * @param type Attendee type.
     * @return Address list.
     */
    private fun getAttendeesByType(type: Int): ArrayList<AddressModel> {
        // Each matching attendee becomes a new AddressModel built from its display name and mail,
        // in attendeeItems order.
        val addressList = ArrayList<AddressModel>()
        for (attendee in attendeeItems) {
            if (type == attendee.attendeeType) {
                val model = AddressModel()
                model.alias = attendee.displayName
                model.address = attendee.mail
                addressList.add(model)
            }
        }
        return addressList
    }

    /**
     * Build default email body.
     *
     * @return Email body.
     */
    private fun buildEmailBody(): String {
        // Builds the HTML body from blank lines and a divider, then labelled lines for the
        // organizer, the required and optional attendees, the subject, the time range (date, year
        // and 24-hour time) and the location. The event description comes last. A missing title or
        // location shows the localized none string, and an empty attendee group is left out.
        // Returns empty without an activity or model.
        val a = activity ?: return ""
        val detail = dataModel ?: return ""
        val description = StringBuilder()
        description.append("<br>")
        description.append("<br>")
        description.append("<br>")
        description.append("<br>--------------------------<br>")
        description.append("<br>")
        description.append(a.getString(R.string.calendar_mail_organizer))
        description.append(EmailUtils.formatAddress(AddressModel(dataModel?.organizer, dataModel?.organizerName)))
        description.append("<br>")

        val required = getAttendeesByType(ATTENDEE_MODEL_ATTENDEE_TYPE_REQUIRED)
        if (required.isNotEmpty()) {
            description.append(a.getString(R.string.calendar_mail_required_attendees))
            for (address in required) {
                description.append(EmailUtils.formatAddress(address))
                description.append(SEPARATOR)
            }
            // The group is non-empty, so a separator was appended, and lastIndexOf finds that
            // trailing one to remove.
            description.delete(description.lastIndexOf(SEPARATOR), description.length)
            description.append("<br>")
        }

        val optional = getAttendeesByType(ATTENDEE_MODEL_ATTENDEE_TYPE_OPTIONAL)
        if (optional.isNotEmpty()) {
            description.append(a.getString(R.string.calendar_mail_optional_attendees))
            for (address in optional) {
                description.append(EmailUtils.formatAddress(address))
                description.append(SEPARATOR)
            }
            description.delete(description.lastIndexOf(SEPARATOR), description.length)
            description.append("<br>")
        }

        description.append(a.getString(R.string.calendar_mail_subject))
        val title = detail.title
        description.append(if (TextUtils.isEmpty(title)) a.getString(R.string.calendar_mail_none) else title)
        description.append("<br>")
        description.append(a.getString(R.string.calendar_mail_time))
        description.append(TimeUtils.formatTimeRange(a, detail.startMillis, detail.endMillis, DateUtils.FORMAT_SHOW_TIME or DateUtils.FORMAT_SHOW_YEAR or DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_24HOUR))
        description.append("<br>")
        description.append(a.getString(R.string.calendar_mail_location))
        val location = detail.location
        description.append(if (TextUtils.isEmpty(location)) a.getString(R.string.calendar_mail_none) else location)
        description.append("<br>")
        description.append("<br>")
        description.append("<br>")
        if (!TextUtils.isEmpty(detail.description)) {
            description.append(detail.description)
        }
        return description.toString()
    }

    /**
     * Null without a model or an organizer. The alias comes from the location property: the
     * organizer name, or the address before '@'.
     */
    private fun getOrganizerAddress(): AddressModel? {
        dataModel?.let {
            if (!TextUtils.isEmpty(it.organizer)) {
                val model = AddressModel()
                model.alias = location
                model.address = it.organizer
                return model
            }
        }
        return null
    }

    /**
     * 构建邮件标题
     *
     * @param actionType
     *            写信，回复，回复全部，转发
     */
    private fun buildMailSubject(actionType: ActionSendMail): String {
        // Reply and reply-all prepend the reply prefix, forward the forward prefix, and any other
        // action none; then comes the title, or empty when null. A null dataModel throws here.
        val builder = StringBuilder()

        when (actionType) {
            ActionSendMail.Reply, ActionSendMail.ReplyAll -> builder.append(activity?.getString(R.string.calendar_mail_reply_prefix))
            ActionSendMail.Forward -> builder.append(activity?.getString(R.string.calendar_mail_forward_prefix))
            else -> {
            }
        }

        builder.append(dataModel!!.title ?: "")

        return builder.toString()
    }

    /**
     * 发送邮件
     *
     * @param to
     *            发送的邮箱地址列表
     * @param cc
     *            抄送的邮箱地址列表
     * @param actionType
     *            发送动作 写信/回复/回复全部/转发
     */
    private fun sendMail(to: List<AddressModel>?, cc: List<AddressModel>?, actionType: ActionSendMail) {
        // Needs an attached activity. A forward passes the event's sync id with the subject and
        // body and ignores to and cc. Any other action opens the composer with to and cc as
        // label:address arrays, or null when empty.
        val a = view2.fragment.activity ?: return
        val subject = buildMailSubject(actionType)
        val description = buildEmailBody()
        val toAddress = toAddressStrings(to)
        val ccAddress = toAddressStrings(cc)
         if (ActionSendMail.Forward == actionType) {
            AliMailInterface.getInterfaceImpl().nav2ForwardCalendar(a, dataModel?.syncId, subject,
                    description, null)
        } else {
            AliMailInterface.getInterfaceImpl().nav2WriteMail(a, toAddress, ccAddress, null, subject, description,
                    null)
        }
    }


    /**
     * Convert AddressModel to the format of "display address".
     * @param modelList  list
     * @return List of Strings
     */
    private fun formatAddressList(modelList: List<AddressModel>?): List<String> {
        // Entries that format to an empty string are dropped; a null or empty list gives an empty
        // list.
        if (modelList == null || modelList.isEmpty()) {
            return ArrayList()
        }
        val retList = ArrayList<String>()
        for (item in modelList) {
            val address = formatAddress(item)
            if (!TextUtils.isEmpty(address)) {
                retList.add(address)
            }
        }
        return retList
    }


    /**
     * 检查是否是组织者
     *
     * @param calendarId
     * @param organizer
     */
    private fun checkOrganizer(calendarId: Long, organizer: String?) {
        // 没有组织者
        if (TextUtils.isEmpty(organizer)) {
            // Without an organizer the user counts as organizer and editor; checkCanModify may
            // still change the permission.
            isOrganizer = true
            canModify = true
            view2.onRefresh()
            checkCanModify()
            return
        }

        // Answers after the fragment lost its activity are ignored. A failure changes nothing, and
        // then checkCanModify does not run.
        val l = object : ResultCallback<Boolean> {
            override fun onSuccess(isOrganizer: Boolean) {
                if (view2.fragment.activity == null) {
                    return
                }
                this@EventInfoPresenter.isOrganizer = isOrganizer
                canModify = this@EventInfoPresenter.isOrganizer
                view2.onRefresh()
                checkCanModify()
            }

            override fun onException(e: AlimeiSdkException) {

            }
        }
        val calendarApi = MailFacade.getCalendarApi(accountName)
        // Without an API for the account, neither flag changes and no refresh follows.
        calendarApi?.isOrganizer(calendarId, organizer, l)

    }

    /**
     * Works out per-load state from dataModel. If several attendees match the owner account
     * (ignoring case), or several reminders have a non-zero method, the last one wins. Lists and
     * the resource map are rebuilt, and inline cid images in the description are pointed at known
     * content URIs.
     */
    private fun loadAttendeeInfo() {
        val mData = this.dataModel ?: return
        mData.attendeeList?.let {
            for (attendeeModel in it) {
                // eventDetail returns dataModel, which is non-null at this point.
                if (attendeeModel.attendeeEmail.equals(eventDetail!!.owerAccount, ignoreCase = true)) {
                    selfAttendeeId = attendeeModel.id
                }
            }
        }

        mData.reminderList?.let {
            for (reminderModel in it) {
                if (reminderModel.method != 0)
                    remindMinutes = reminderModel.minutes
            }
        }
        // a reload (back from the editor) lists them anew
        attendeeItems.clear()
        accepteAttendees.clear()
        // Every attendee goes into attendeeItems; accepted ones also go into accepteAttendees.
        for (attendeeModel in mData.attendeeList ?: ArrayList()) {
            if (attendeeModel.attendeeStatus == ATTENDEE_MODEL_ATTENDEE_STATUS_ACCEPT) {
                attendeeItems.add(attendeeModel)
                accepteAttendees.add(attendeeModel)//已经接受的参与者列表
            } else {
                attendeeItems.add(attendeeModel)
            }
        }
        // Both status fields start equal, so destroy sends nothing unless setReminder later
        // changes attendeeStatus.
        this.originalAttendeeStatus = mData.selfAttendeeStatus
        this.attendeeStatus = mData.selfAttendeeStatus
        attachmentMap.clear()
        for (attch in mData.resourceList ?: ArrayList()) {
            attachmentMap[attch.id] = attch
        }
        replaceCidImages(dataModel)
    }



    /**
     * Registers a storage listener for attachment downloads only while attachmentListener is null.
     * It reacts only to events with status 1 whose data is a CalendarAttachmentModel already in
     * attachmentMap. It copies the new content URI into the stored model, so showEditor won't
     * download that resource again and addAttendees can match it by URI, then asks the view to
     * open it.
     */
    private fun registerAttachmentListener() {
        if (attachmentListener == null) {
            attachmentListener = object : EventListener {
                override fun onEvent(event: EventMessage?) {
                    if (event == null) {
                        return
                    }
                    if ("calendar_AttachmentDownload" != event.action) {
                        return
                    }
                    if (event.status != 1) {
                        return
                    }

                    val data = event.data
                    if (data is CalendarAttachmentModel) {
                        val model = attachmentMap[data.id]
                        if (model != null) {
                            model.mContentUri = data.mContentUri
                            view2.openAttachment(model)
                        }
                    }
                }
            }
            MailFacade.getStorage().registerEventListener(attachmentListener, "calendar_AttachmentDownload")
        }
    }

    /**
     * Does nothing if no listener was ever created.
     */
    private fun unregisterAttachmentListener() {
        val listener = attachmentListener
        if (listener != null) {
            MailFacade.getStorage().unregisterEventListener(listener)
        }
    }



    /**
     * Sent with no callback, so success or failure is not observed.
     */
    private fun updateAttendeeStatus(attendeeId: Long, status: Int) {
        val calendarApi = MailFacade.getCalendarApi(accountName)
        calendarApi?.updateAttendeeStatus(attendeeId, status, isSystem, null)
    }

    /**
     * Builds the preview list from URIs or cid references. A cid: item maps to the resource with
     * that content id, and an item equal to a resource's content URI maps to that resource; both
     * are converted, and unmatched cid items are skipped. Any other item becomes a plain
     * attachment with that URI: a file URI gets the file's length, and an http(s) URI is swapped
     * for a cached copy when one exists. Blank items are skipped.
     */
    override fun addAttendees(selectedIndex: Int, items: List<String>) {
        val atts = ArrayList<AttachmentModel>(items.size)
        var cidAttachments: HashMap<String, CalendarAttachmentModel>? = null
        var pathAttachments: HashMap<String, CalendarAttachmentModel>? = null
        if (!attachmentMap.isEmpty()) {
            cidAttachments = HashMap(attachmentMap.size)
            pathAttachments = HashMap(attachmentMap.size)
            for (attachment in attachmentMap.values) {
                // A resource with no content id is stored under a null key; a later resource with
                // the same key replaces an earlier one.
                cidAttachments[attachment.mContentId] = attachment
                if (!TextUtils.isEmpty( attachment.mContentUri)) {
                    pathAttachments[attachment.mContentUri] = attachment
                }
            }
        }

        for (item in items) {
            if (item.isNullOrBlank()) {
                continue
            }

            val model: AttachmentModel
            if (item.startsWith(CONTENT_ID_PREFIX)) {
                val cidUri = item
                if (cidAttachments == null) {
                    continue
                }

                val cid = cidUri.substring(CONTENT_ID_PREFIX.length)
                val attachment = cidAttachments[cid] ?: continue
                model = CalendarAttachmentConverter.convert(attachment)
            } else if (pathAttachments != null && pathAttachments.containsKey(item)) {
                val attachment = pathAttachments[item]
                if (attachment == null) {
                    continue
                }
                model = CalendarAttachmentConverter.convert(attachment)
            } else {
                model = AttachmentModel()
                model.contentUri = item
                if (item.startsWith("file://")) {
                    val path = Uri.parse(item).path
                    if (path != null) {
                        model.size = File(path).length()
                    }
                } else if (item.startsWith("http")) {
                    // Takes the extension from the last dot of the last path segment onward; for
                    // example pic.png gives .png, and a segment with no dot gives an empty string.
                    var postfix: String? = Uri.parse(item).lastPathSegment
                    var index = -1
                    if (!(postfix == null || postfix.isBlank()) && postfix.lastIndexOf(".").also {
                                index = it
                            } >= 0 && index < postfix.length) {
                        postfix = postfix.substring(index)
                    } else {
                        postfix = ""
                    }
                    // The cache name is the MD5 of the whole URI plus that extension, joined to
                    // the cache directory by plain concatenation.
                    val cacheFile = File(InlineImageCache.getDir() + Md5Utils.md5String(item) + postfix)
                    if (cacheFile.exists()) {
                        model.contentUri = Uri.fromFile(cacheFile).toString()
                    }
                }
            }

            model.objectType = "calendar"
            atts.add(model)
        }
        MailAttachmentUtils.openImagePreview(view2.fragment.activity, accountName, atts, dataModel?.syncId,
                null, selectedIndex, false)
    }

    /**
     * Removes the download listener and sends the user's status for selfAttendeeId only if it
     * changed since the load.
     */
    override fun destroy() {
        unregisterAttachmentListener()
        if (originalAttendeeStatus != attendeeStatus) {
            updateAttendeeStatus(selfAttendeeId, attendeeStatus)
        }
    }

    /**
     * Starts a download for each resource that has no content URI and no download already in
     * progress, registering the listener before the first one. The completion event later fills in
     * the URI and opens the resource. Does nothing when every resource is present or downloading.
     */
    override fun showEditor() {
        attachmentMap.values
                .filter {
                    (MailFacade.getCalendarDownloadingInfo(accountName, it) == null
                            && TextUtils.isEmpty(it.mContentUri))
                }
                .forEach {
                    registerAttachmentListener()
                    MailFacade.downloadCalendarAttachment(accountName, it)
                }
    }
}
