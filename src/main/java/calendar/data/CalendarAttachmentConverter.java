/*
 * Maps a calendar attachment onto the generic AttachmentModel by copying its id, name, content id,
 * content URI, attachment id, account key and size. A hot patch, when installed, replaces the
 * whole conversion.
 */
package calendar.data;

import com.alibaba.alimei.sdk.model.AttachmentModel;
import com.alibaba.alimei.sdk.model.CalendarAttachmentModel;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

public class CalendarAttachmentConverter {
    private static transient IpChange $ipChange;

    public static AttachmentModel convert(CalendarAttachmentModel calendarAttachmentModel) {
        IpChange change = $ipChange;
        // Delegates to an installed hot patch, if any
        if (AndroidInstantRuntime.support(change, "-5125854")) {
            return (AttachmentModel) change.ipc$dispatch("-5125854", new Object[]{calendarAttachmentModel});
        }
        // A null input yields null rather than an empty model, so callers must check the result.
        if (calendarAttachmentModel == null) {
            return null;
        }
        // Any AttachmentModel field not assigned below keeps the default it has in a new instance.
        AttachmentModel attachmentModel = new AttachmentModel();
        attachmentModel.id = calendarAttachmentModel.getId();
        attachmentModel.name = calendarAttachmentModel.mName;
        attachmentModel.contentId = calendarAttachmentModel.mContentId;
        attachmentModel.contentUri = calendarAttachmentModel.mContentUri;
        attachmentModel.attachmentId = calendarAttachmentModel.mAttachmentId;
        // The calendar model's account key becomes the generic model's accountId.
        attachmentModel.accountId = calendarAttachmentModel.mAccountKey;
        attachmentModel.size = calendarAttachmentModel.mSize;
        return attachmentModel;
    }
}
