/*
 * Converts attachments between the calendar model and the mail model, field by field, so either
 * side can work with the other's attachments. The public object only forwards to the nested
 * AttachmentConverterImpl. Its list methods call its single-item methods for each element. Each
 * call builds new model objects and only reads its inputs.
 */
package app.account.util

import com.alibaba.alimei.sdk.model.AttachmentModel
import com.alibaba.alimei.sdk.model.CalendarAttachmentModel

object AttachmentConverter {
    /**
     * Calendar -> mail 附件转换方法, 转换时需要添加需要转换成何种类型附件
     *
     * @param attachments           日历Calendar附件列表
     * @param realAttachmentType    转换附件类型
     * @return mail 附件列表
     */
    @JvmStatic
    fun toAttachmentModels(
        attachments: List<CalendarAttachmentModel?>?,
        realAttachmentType: Int
    ): ArrayList<AttachmentModel?> {
        return AttachmentConverterImpl.toAttachmentModels(attachments, realAttachmentType)
    }

    /**
     * mail -> Calendar 附件转换方法.
     *
     * @param attachmentModels mail 附件列表
     * @return Calendar 附件列表
     */
    @JvmStatic
    fun toCalendarAttachments(attachmentModels: List<AttachmentModel?>?): ArrayList<CalendarAttachmentModel?> {
        return AttachmentConverterImpl.toCalendarAttachments(attachmentModels)
    }

    @JvmStatic
    fun toCalendarAttachment(calendarAttachment: AttachmentModel?): CalendarAttachmentModel? {
        return AttachmentConverterImpl.toCalendarAttachment(calendarAttachment)
    }

    @JvmStatic
    fun toAttachment(attachment: CalendarAttachmentModel?): AttachmentModel? {
        return AttachmentConverterImpl.toAttachment(attachment)
    }

    /**
     * Holds the actual mapping. The m-prefixed calendar fields pair one-to-one with mail fields,
     * with the account key mapped to accountId and the event key mapped to messageId.
     */
    object AttachmentConverterImpl {
        fun toAttachmentModels(
            attachments: List<CalendarAttachmentModel?>?,
            realAttachmentType: Int
        ): ArrayList<AttachmentModel?> {
            val models = ArrayList<AttachmentModel?>()
            // A null list yields an empty, mutable list rather than null, so callers can iterate
            // or add without a null check.
            if (attachments == null) {
                return models
            }

            val attachmentModels = ArrayList<AttachmentModel?>()
            for (c: CalendarAttachmentModel? in attachments) {
                val model: AttachmentModel? = toAttachment(c)
                // Each element must be non-null: toAttachment returns null for a null element and
                // the !! then throws NullPointerException. The caller-chosen type is set here
                // because toAttachment does not set attachmentType.
                model!!.attachmentType = realAttachmentType
                attachmentModels.add(model)
            }

            models.addAll(attachmentModels)
            return models
        }

        fun toCalendarAttachments(attachments: List<AttachmentModel?>?): ArrayList<CalendarAttachmentModel?> {
            val calendarAttachments = ArrayList<CalendarAttachmentModel?>()

            if (attachments == null) {
                return calendarAttachments
            }

            val models = ArrayList<CalendarAttachmentModel?>()
            for (attachment: AttachmentModel? in attachments) {
                val c: CalendarAttachmentModel? = toCalendarAttachment(attachment)
                // The same rule holds in this direction: a null element throws at the !!, so the
                // result holds no nulls even though its element type allows them.
                models.add(c!!)
            }
            calendarAttachments.addAll(models)
            return calendarAttachments
        }

        fun toCalendarAttachment(attachment: AttachmentModel?): CalendarAttachmentModel? {
            if (null == attachment) {
                return null
            }
            val calendarAttachment = CalendarAttachmentModel()
            calendarAttachment.mId = attachment.id
            calendarAttachment.mName = attachment.name
            calendarAttachment.mContentId = attachment.contentId
            calendarAttachment.mContentUri = attachment.contentUri
            calendarAttachment.mAttachmentId = attachment.attachmentId
            calendarAttachment.mAccountKey = attachment.accountId
            // The mail's messageId becomes the calendar event key and toAttachment maps it back. A
            // round trip therefore keeps id, name, content id, content uri, attachment id,
            // account, message and size.
            calendarAttachment.mEventKey = attachment.messageId
            calendarAttachment.mSize = attachment.size
            return calendarAttachment
        }

        fun toAttachment(calendarAttachment: CalendarAttachmentModel?): AttachmentModel? {
            if (null == calendarAttachment) {
                return null
            }
            val attachment = AttachmentModel()
            attachment.id = calendarAttachment.mId
            attachment.name = calendarAttachment.mName
            attachment.contentId = calendarAttachment.mContentId
            attachment.contentUri = calendarAttachment.mContentUri
            attachment.attachmentId = calendarAttachment.mAttachmentId
            attachment.accountId = calendarAttachment.mAccountKey
            attachment.messageId = calendarAttachment.mEventKey
            attachment.size = calendarAttachment.mSize
            // Marks every converted attachment as coming from a calendar. toCalendarAttachment
            // does not read objectType, so the mark is not carried back.
            attachment.objectType = "calendar"
            return attachment
        }
    }
}
