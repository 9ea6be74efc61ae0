package com.alibaba.alimei.sdk.utils;

import android.content.Context;
import android.net.Uri;

import com.alibaba.alimei.emailcommon.internet.MimeUtility;
import com.alibaba.alimei.emailcommon.mail.MessagingException;
import com.alibaba.alimei.emailcommon.mail.Part;
import com.alibaba.alimei.orm.query.Update;
import com.alibaba.alimei.restfulapi.support.IOUtils;
import com.alibaba.alimei.sdk.attachment.AttachmentUtilities;
import com.alibaba.alimei.sdk.attachment.AttachmentUtils;
import com.alibaba.alimei.sdk.datasource.DatasourceCenter;
import com.alibaba.alimei.sdk.datasource.impl.AttachmentDatasourceImpl;
import com.alibaba.alimei.sdk.db.mail.entry.Attachment;
import com.alibaba.alimei.sdk.model.AttachmentModel;
import com.alibaba.alimei.sdk.model.MailDetailModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Contains methods which convert message parts into local attachment records,
 * plus similar supporting methods.
 */
public class LegacyConversions {
    /**
     * Copy the Attachments from a (remote) Message to a (local) Message.  The local attachment
     * list is reset and rebuilt from the given parts, each of which is stored locally.
     * @param context
     * @param mailDetailModel The MailDetailModel to receive the attachments
     * @param attachments The attachments returned from the remote server
     * @throws MessagingException
     * @throws java.io.IOException
     */
    public static void updateAttachments(Context context, MailDetailModel mailDetailModel,
                                         ArrayList<Part> attachments) throws MessagingException, IOException {

        // The local list is expected to be nulled, but we'll be careful about it
        mailDetailModel.attachments = null;

        // Parts are added in order. If one throws, later parts are skipped and the list holds only
        // the parts done so far.
        for(Part attachmentPart: attachments) {
            LegacyConversions.addOneAttachment(context, mailDetailModel, attachmentPart);
        }

    }

    /**
     * Add one attachment to the (local) Message.
     * An existing attachment record with the same name, type, content id and location is reused;
     * otherwise a new record is inserted. The attachment body is then saved.
     * @param context
     * @param mailDetailModel The MailDetailModel to receive the attachments
     * @param attachment The attachments returned from the remote server
     * @throws java.io.IOException
     * @throws MessagingException
     */
    private static void addOneAttachment(Context context, MailDetailModel mailDetailModel, Part attachment)
            throws MessagingException, IOException {
        Attachment localAttachment = new Attachment();

        String name = attachment.b();
        // Keeps the raw Content-Type value before name is replaced by its parsed parameter; the
        // charset retry below needs it.
        String contentType = name;
        name = MimeUtility.a(
                MimeUtility.c(name), "name");
        // A non-ASCII decoded name under a header that declares us-ascii is decoded again as
        // gb2312. The rewritten header is also stored back on the part. The match on "us-ascii" is
        // case-sensitive.
        if(name != null && !isAsciiString(name)){
            //中文乱码问题处理
            String unConvertName = contentType;
            if(unConvertName.contains("us-ascii")){
                unConvertName = unConvertName.replaceAll("us-ascii", "gb2312");
                attachment.b("Content-Type", unConvertName);
                name = MimeUtility.a(
                        MimeUtility.c(unConvertName), "name");
            }
        }
        // Falls back to the filename parameter of the disposition header.
        if (name == null) {
            name = MimeUtility.a(
                    MimeUtility.c(attachment.c()), "filename");
        }

        long size = 0L;
        String contentDisposition = attachment.c();
        if (contentDisposition != null) {
            String sizeParam = MimeUtility.a(contentDisposition, "size");
            if (sizeParam != null) {
                // The size parameter must be a decimal number, or NumberFormatException leaves
                // this method. Without it, size stays 0 until the body copy sets it.
                size = Long.parseLong(sizeParam);
            }
        }
        String[] encoding = attachment.b("X-Android-Attachment-StoreData");
        // Only the first header value is used as the stored location.
        String contentUri = encoding != null ? encoding[0] : null;

        localAttachment.mFileName = name;
        localAttachment.mMimeType = attachment.e();
        localAttachment.mSize = size;
        localAttachment.mContentId = attachment.d();
        // The content URI stays null until the body has been written to disk.
        localAttachment.mContentUri = null;
        localAttachment.mMessageKey = mailDetailModel.getId();
        localAttachment.mLocation = contentUri;
        localAttachment.mEncoding = "B";

        localAttachment.mAccountKey = mailDetailModel.accountId;

        boolean isAttachmentExisted = false;
        //判断邮件附件是否已经存在,如果存在就标记isAttachmentExisted,不在插入数据库
        List<AttachmentModel> existedAttachments = DatasourceCenter.getAttachmentDatasource().
                queryAllAttachment(mailDetailModel.accountId, mailDetailModel.getId(), -1);
        // A row matching on name, MIME type, content id and location is reused by id instead of
        // inserting a duplicate. Null and "" count as equal here.
        if (existedAttachments != null) {
            for (AttachmentModel existedAttachment : existedAttachments) {
                if (!stringNotEqual(existedAttachment.name, localAttachment.mFileName)
                        && !stringNotEqual(existedAttachment.contentType, localAttachment.mMimeType)
                        && !stringNotEqual(existedAttachment.contentId, localAttachment.mContentId)
                        && !stringNotEqual(existedAttachment.contentUri, localAttachment.mLocation)) {
                    isAttachmentExisted = true;
                    localAttachment.mId = existedAttachment.id;
                    break;
                }
            }
        }

        // The row is saved before the body so its id exists for the file path and the later
        // update.
        if (!isAttachmentExisted) {
            long attachmentId = localAttachment.save();
            localAttachment.mId = attachmentId;
        }
        // Save the attachment to it's final resting place (do this after updating the DB)
        saveAttachmentBody(context, attachment, localAttachment, mailDetailModel.accountId);

        mailDetailModel.hasAttachment = true;
        mailDetailModel.hasResourceAttachment = false;

        // The list is created lazily, so a message with no parts keeps attachments null.
        if (mailDetailModel.attachments == null) {
            mailDetailModel.attachments = new ArrayList<AttachmentModel>();
        }
        mailDetailModel.attachments.add(AttachmentDatasourceImpl.buildAttachmentModel(localAttachment));

        mailDetailModel.hasAttachment = true;
    }

    /**
     * Compares two Strings, which may be null
     * @param s1 string 1
     * @param s2 string 2
     * @return false if the strings are both null, otherwise true if they differ (null is treated as empty)
     */
    private static boolean stringNotEqual(String s1, String s2) {
        // Null and empty compare equal: stringNotEqual(null, "") is false.
        if (s1 == null && s2 == null) {
            return false;
        }
        if (s1 == null) {
            s1 = "";
        }
        if (s2 == null) {
            s2 = "";
        }
        return !s1.equals(s2);
    }

    /**
     * Save the attachment body to local storage and record its content uri and size.
     * @param context
     * @param namedPart the message part containing the attachment
     * @param localAttachment the attachment on local storage
     * @param accountId attachment account ID
     * @throws IOException
     * @throws MessagingException
     */
    public static void saveAttachmentBody(Context context, Part namedPart, Attachment localAttachment,
                                          long accountId) throws MessagingException, IOException {
        // Without a body no file is written and the row keeps a null content URI.
        if (namedPart.a() == null) return;
        long id = localAttachment.mId;
        InputStream in = namedPart.a().a_();
        long copySize;
        try {
            // Ensure that the attachments directory exists
            File saveIn = AttachmentUtilities.getAttachmentDirectory(context, accountId);
            if (!saveIn.exists()) {
                saveIn.mkdirs();
            }
            Uri attachmentUri = AttachmentUtils.getAttachmentUri(accountId, id);
            File saveAs = new File(attachmentUri.getPath());
            // If the file already exists, FileOutputStream still truncates it, so a re-save overwrites
            // the old content.
            saveAs.createNewFile();
            FileOutputStream out = new FileOutputStream(saveAs);
            try {
                copySize = IOUtils.copy(in, out);
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
        // accountId must equal mAccountKey, so that the file written above and the recorded URI
        // name the same path.
        String contentUri = AttachmentUtils.getAttachmentUri(localAttachment.mAccountKey,
                localAttachment.mId).toString();
        long size = copySize;
        localAttachment.mSize = size;
        localAttachment.mContentUri = contentUri;

        // Only contentUri and uiState reach the database. mSize is updated in memory only.
        Update update = new Update(Attachment.class,
                "EmailProvider.db",
                "Attachment");
        update.addUpdateColumn("contentUri",
                contentUri);
        update.addUpdateColumn("uiState",
                3);
        update.where("_id=?",
                Long.valueOf(id));
        update.execute();
    }

    /**
     * Helper method to determine is a string is ASCII
     */
    protected static boolean isAsciiString(String src)
    {
        // ASCII here means every char is below 0x80. An empty string counts as ASCII.
        int len = src.length();
	    for (int i = 0; i < len; ++i) {
		    char c = src.charAt(i);
		    if (c >= 0x80) {
			    return false;
		    }
	    }
	    return true;
    }
}
