/*
 * Opens calendar screens. The edit and rich-edit screens are reached by URL under
 * AppInfo.schemeBase through ActivityRouter, with their arguments packed into a Bundle under
 * string keys that the target screen must read by the same names. The event info screen is started
 * directly with an explicit Intent. The functions are independent of each other and keep no state.
 */
package calendar.data

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import app.route.ActivityRouter
import app.route.AppInfo
import calendar.params.EventParams
import com.alibaba.alimei.sdk.model.AttachmentModel
import com.alibaba.alimei.ui.calendar.library.activity.EventInfoActivity

class EventNavigation {

    companion object Navigator {

        @JvmStatic
        fun openEditEvent(context: Context?, eventId: Long, startTime: Long, endTime: Long, modification: Int) {
            if (context == null) return
            val extras = Bundle().apply {
                // false marks an edit of the existing event eventId, while both create calls put
                // true.
                putBoolean("extra_new_create", false)
                putLong("extra_event_id", eventId)
                putLong("extra_start_time", startTime)
                putLong("extra_end_time", endTime)
                putInt("extra_modification", modification)
            }
            ActivityRouter.openUrlWithExtras(context, AppInfo.schemeBase + "/editeventactivity", extras)
        }

        @JvmStatic
        fun createEventInRange(context: Context?, startTime: Long, endTime: Long, from: String) {
            // Unlike openEditEvent, there is no null check here: the context goes to the router as
            // given.
            val extras = Bundle().apply {
                putBoolean("extra_new_create", true)
                putLong("extra_start_time", startTime)
                putLong("extra_end_time", endTime)
                putString("extra_from", from)
            }
            ActivityRouter.openUrlWithExtras(context, AppInfo.schemeBase + "/editeventactivity", extras)
        }

        @JvmStatic
        fun createEventAt(context: Context?, startTime: Long, from: String) {
            // Puts no end time, unlike createEventInRange.
            val extras = Bundle().apply {
                putBoolean("extra_new_create", true)
                putLong("extra_start_time", startTime)
                putString("extra_from", from)
            }
            ActivityRouter.openUrlWithExtras(context, AppInfo.schemeBase + "/editeventactivity", extras)
        }

        @JvmStatic
        fun openRichEdit(
            fragment: Fragment?, requestCode: Int,
            accountName: String, serverId: String?,
            description: String?, resourceAttachments: ArrayList<AttachmentModel>?,
            attachments: ArrayList<AttachmentModel>?, attachmentSizeLimit: Long
        ) {
            // Opens nothing when there is no fragment to start from.
            if (fragment == null) return
            val extras = Bundle().apply {
                putString("intent_key_server_id", serverId)
                putString("intent_key_description", description)
                putParcelableArrayList("intent_key_resource_attachments", resourceAttachments)
                putParcelableArrayList("intent_key_attachments", attachments)
                putLong("intent_key_attachment_size_limit", attachmentSizeLimit)
                putString("account_name", accountName)
            }
            ActivityRouter.openUrlInFragmentForResult(fragment, AppInfo.schemeBase + "/rich_edit", extras, requestCode)
        }

        @JvmStatic
        fun openEventInfoScreen(context: Context?, params: EventParams?) {
            // A null value in either argument opens nothing.
            if (context == null) return
            if (params == null) return

            // Names the target class directly, so no URL routing is involved; the extras are
            // filled from params.
            val intent = Intent(Intent.ACTION_VIEW).apply {
                setClass(context, EventInfoActivity::class.java)
                putExtra("beginTime", params.endMillis)
                putExtra("endTime", params.reminderMillis)
                putExtra("attendeeStatus", params.attendeeCount)
                putExtra("eventId", params.startMillis)
                putExtra("isSystem", params.allDay)
            }
            // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a
            // non-Activity context, such as an application context.
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }
}
