/*
 * Turns MIME parts of a mail into stored attachment rows and files on disk. loadAttachments clears
 * the message's attachment list and passes each part to addAttachment. addAttachment reads the
 * file name, inline flag, size and location from the part's headers. It then reuses a matching
 * Attachment row or saves a new one, and only after that calls downloadAttachment.
 * downloadAttachment writes the part body to a file named by account and row id, then updates that
 * row's content URI, size and uiState. A row id must therefore exist before the download, because
 * both the file path and the update's WHERE clause depend on it.
 */
package app.util6;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.alimei.emailcommon.internet.SyncManager;
import com.alibaba.alimei.emailcommon.mail.MessageContainer;
import com.alibaba.alimei.emailcommon.mail.MessagingException;
import com.alibaba.alimei.orm.query.Update;
import com.alibaba.alimei.restfulapi.support.IOUtils;
import com.alibaba.alimei.sdk.attachment.AttachmentFileUtils2;
import com.alibaba.alimei.sdk.db.mail.entry.Attachment;
import com.alibaba.alimei.sdk.model.AttachmentModel;
import com.alibaba.alimei.sdk.model.MailDetailModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import app.mail.api.DatasourceManager;
import mail.datasource.AttachmentDatasourceImpl;

public class AttachmentUtils {
    /**
     * The name comes from the Content-Type "name" parameter; the Content-Disposition "filename"
     * parameter is used only when that is missing.
     */
    private static void addAttachment(Context context, MailDetailModel message,
                                      MessageContainer part) throws MessagingException, IOException {
        Attachment localAttachment = new Attachment();
        String contentTypeHeader =
                SyncManager.unfoldAndDecode(part.getContentType());
        String name = SyncManager.getHeaderParameter(contentTypeHeader, "name");

        // When the name has a character at or above 0x80 and the raw Content-Type mentions
        // us-ascii, the header is rewritten to gb2312 on the part itself and the name is parsed
        // again, so later readers of this part also see the changed header.
        if (name != null && !isAscii(name)) {
            String contentType = part.getContentType();
            if (contentType.contains("us-ascii")) {
                contentType = contentType.replaceAll("us-ascii", "gb2312");
                part.setHeader("Content-Type", contentType);
                contentTypeHeader =
                        SyncManager.unfoldAndDecode(contentType);
                name = SyncManager.getHeaderParameter(contentTypeHeader, "name");
            }
        }

        String contentDisposition = SyncManager.unfoldAndDecode(
                part.getDisposition());

        if (name == null) {
            name = SyncManager.getHeaderParameter(
                    contentDisposition, "filename");
        }

        int attachmentType;

        // attachmentType is 1 for an inline disposition or any non-empty Content-ID, and 0
        // otherwise. With the GrayConfig flag on, an explicit "attachment" disposition forces 0
        // first. For example, disposition "attachment" with Content-ID "<img1>" gives 0 with the
        // flag on and 1 with it off.
        if (GrayConfig.isOptEmlFileParser()) {
            String dispositionType = SyncManager.getHeaderValue(contentDisposition);

            if (!"attachment".equalsIgnoreCase(dispositionType)) {
                String contentId = part.getContentId();
                if ("inline".equalsIgnoreCase(dispositionType) || TextUtils.isEmpty(contentId) == false) {
                    attachmentType = 1;
                } else {
                    attachmentType = 0;
                }
            } else {
                attachmentType = 0;
            }
        } else {
            String dispositionMode = SyncManager.getHeaderValue(contentDisposition);

            String contentId = part.getContentId();

            if ("inline".equalsIgnoreCase(dispositionMode) || TextUtils.isEmpty(contentId) == false) {
                attachmentType = 1;
            } else {
                attachmentType = 0;
            }
        }

        String contentDisp = part.getDisposition();
        long size = 0;
        if (contentDisp != null) {
            // This reads the raw disposition header. A non-numeric size leaves the size at 0.
            String s = SyncManager.getHeaderParameter(contentDisp, "size");
            if (s != null) {
                try {
                    size = Long.parseLong(s);
                } catch (NumberFormatException e) {
                    size = 0;
                }
            }
        }


        // Only the first value of this header is used; when the header is absent the location is
        // null.
        String[] contentIDs = part.getHeader("X-Android-Attachment-StoreData");
        String contentId = contentIDs != null ? contentIDs[0] : null;

        localAttachment.mFileName = name;
        localAttachment.mMimeType = part.getMimeType();
        localAttachment.mSize = size;
        localAttachment.mContentId = part.getContentId();
        localAttachment.mContentUri = null;
        localAttachment.mMessageKey = message.getId();
        localAttachment.mLocation = contentId;
        localAttachment.mEncoding = "B";
        localAttachment.mAccountKey = message.accountId;
        localAttachment.attachmentType = attachmentType;

        // An existing row counts as the same attachment only when name, MIME type, Content-ID and
        // location all match under differs(), where null and "" are equal. The first match lends
        // its id and skips the save, so reloading the same message does not duplicate rows.
        boolean attachmentExists = false;
        List<AttachmentModel> attachmentModels = DatasourceManager.getAttachmentDatasource()
                .queryAttachmentModels(message.accountId, message.getId(), -1);
        if (null != attachmentModels && attachmentModels.size() > 0) {
            for (AttachmentModel attachment : attachmentModels) {
                if (!differs(attachment.name, localAttachment.mFileName)) {
                    if (!differs(attachment.contentType, localAttachment.mMimeType)) {
                        if (!differs(attachment.contentId, localAttachment.mContentId)) {
                            if (!differs(attachment.contentUri, localAttachment.mLocation)) {
                                localAttachment.mId = attachment.id;
                                attachmentExists = true;
                                break;
                            }
                        }
                    }
                }
            }
        }


        if (!attachmentExists) {
            // save() returns the new row id, which downloadAttachment needs for both the file name
            // and the update.
            localAttachment.mId = localAttachment.save();
        }

        downloadAttachment(context, part, localAttachment, message.accountId);
        message.hasAttachment = true;
        message.hasResourceAttachment = false;

        // loadAttachments sets the list to null before its loop, so each load starts a fresh list
        // here.
        if (null == message.attachments) {
            message.attachments = new ArrayList<>();
        }
        message.attachments.add(AttachmentDatasourceImpl.toModel(localAttachment));
        message.hasAttachment = true;
    }

    /**
     * Returns true for the empty string; any char of 0x80 or above makes it false.
     */
    protected static boolean isAscii(String s) {
        int length = s.length();
        for (int i = 0; i < length; i++) {
            if (s.charAt(i) >= 0x80) {
                return false;
            }
        }
        return true;
    }

    /**
     * A part without a body leaves both the file system and the row unchanged.
     */
    public static void downloadAttachment(Context context, MessageContainer part,
                                          Attachment localAttachment, long accountId) throws MessagingException, IOException {

        if (part.getBody() == null) {
            return;
        }

        long attachmentId = localAttachment.mId;

        InputStream is = part.getBody().getInputStream();

        File attachmentFile = AttachmentFileUtils2.getAttachmentDir(accountId);

        if (!attachmentFile.exists()) {
            attachmentFile.mkdirs();
        }

        Uri attachmentUri =
                AttachmentFileUtils2.buildAttachmentUri(String.valueOf(accountId), attachmentId);
        // When no URI can be built, the input stream is closed and the row keeps its earlier
        // values.
        if (attachmentUri == null) {
            is.close();
            return;
        }

        FileOutputStream os = null;
        long length;
        try {
            File file = new File(attachmentUri.getPath());
            file.createNewFile();
            os = new FileOutputStream(file);

            // The byte count actually copied replaces the size parsed from the disposition header,
            // both on the object and in the row.
            length = IOUtils.copy(is, os);
        } finally {
            is.close();

            if (os != null) {
                os.close();
            }
        }

        // This URI is rebuilt from the attachment's own account key and id; addAttachment sets the
        // key to the same accountId, so it names the file just written.
        Uri uri = AttachmentFileUtils2.buildAttachmentUri(String.valueOf(localAttachment.mAccountKey), localAttachment.mId);

        String contentUri = null;

        if (null != uri) {
            contentUri = uri.toString();
        }

        localAttachment.mSize = length;
        localAttachment.mContentUri = contentUri;

        // Updates the Attachment table in EmailProvider.db, matching _id, with the new content
        // URI, the copied length and uiState 3.
        Update update = new Update(Attachment.class, "EmailProvider.db", "Attachment");
        update.addUpdateColumn("contentUri", contentUri);
        update.addUpdateColumn("uiState", 3);
        update.addUpdateColumn("size", length);
        update.where("_id=?", new Object[]{attachmentId});
        update.execute();
    }

    /**
     * Each part goes through addAttachment in list order, so message.attachments ends up in the
     * same order as parts.
     */
    public static void loadAttachments(Context context, MailDetailModel message,
                                       ArrayList<MessageContainer> parts) throws MessagingException, IOException {
        message.attachments = null;

        for (MessageContainer part : parts) {
            addAttachment(context, message, part);
        }
    }

    // null and "" count as equal, except that two nulls never differ
    private static boolean differs(String s1, String s2) {
        // Examples: differs(null, "") is false, differs(null, "a") is true, differs("a", "a") is
        // false.
        if (s1 == null && s2 == null) {
            return false;
        }
        return !(s1 == null ? "" : s1).equals(s2 == null ? "" : s2);
    }
}
