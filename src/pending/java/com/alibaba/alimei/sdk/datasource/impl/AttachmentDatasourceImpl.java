/*
 * Stores and reads the attachment rows of the mail database through the ORM's Select and Delete
 * builders on the Attachment table, filtered by message and account. The static builders turn
 * server-side Attach records and caller-side AttachmentModel objects into Attachment rows, and
 * turn rows back into models when reading. handleMessageAttachment replaces a message's
 * attachments from two sources: existing models and local content URIs. For each URI,
 * loadAttachmentByUri reads the name, size and MIME type from the content resolver or the file
 * system. The database file name comes from DatasourceCenter, shared with the other mail data
 * sources.
 */
package com.alibaba.alimei.sdk.datasource.impl;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import com.alibaba.alimei.framework.datasource.BaseDatasource;
import com.alibaba.alimei.framework.datasource.IDatasource;
import com.alibaba.alimei.framework.utils.SDKLogger;
import com.alibaba.alimei.orm.query.Delete;
import com.alibaba.alimei.orm.query.Select;
import com.alibaba.alimei.restfulapi.AlimeiResfulApi;
import com.alibaba.alimei.restfulapi.data.Attach;
import com.alibaba.alimei.sdk.attachment.AttachmentUtilities;
import com.alibaba.alimei.sdk.datasource.AttachmentDatasource;
import com.alibaba.alimei.sdk.datasource.DatasourceCenter;
import com.alibaba.alimei.sdk.db.mail.entry.Attachment;
import com.alibaba.alimei.sdk.model.AttachmentModel;
import com.alibaba.alimei.sdk.utils.EmailDataFormat;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AttachmentDatasourceImpl extends BaseDatasource implements IDatasource, AttachmentDatasource {


    /**
     * Only the size column is requested, so the cursor value is read at index 0.
     */
    private static final String[] ATTACHMENT_META_SIZE_PROJECTION = {OpenableColumns.SIZE};

    /**
     * Counts every attachment of the message when downLoadAll is true, otherwise only rows whose
     * attachment_type is 0; the message and account filters are always applied.
     */
    @Override
    public int queryAttachmentNumber(long userId, long messageId, boolean downLoadAll) {
        Select select = new Select(Attachment.class, getDatabaseName(), "Attachment");
        select.where("messageKey=?", messageId);
        select.and("accountKey=?", userId);
        if(!downLoadAll) {
            select.columnAnd("attachment_type", 0);
        }
        return select.count();
    }

    /**
     * A downLoadType of 0 or 1 narrows the result to rows of that attachment_type; any other
     * value, for example -1, returns all of the message's attachments. Returns null, not an empty
     * list, when nothing matches.
     */
    @Override
    public List<AttachmentModel> queryAllAttachment(long userId, long messageId, int downLoadType) {
        Select select = new Select(Attachment.class, getDatabaseName(), "Attachment");
        select.where("messageKey=?", messageId);
        select.and("accountKey=?", userId);
        if(0 == downLoadType || 1 == downLoadType) {
            select.columnAnd("attachment_type", downLoadType);
        }
        List<Attachment> attachmentList = select.execute();
        List<AttachmentModel> result = null;
        if (attachmentList != null && attachmentList.size() > 0) {
            result = new ArrayList<AttachmentModel>(attachmentList.size());
            for (Attachment attachment : attachmentList) {
                result.add(buildAttachmentModel(attachment));
            }
        }
        return result;
    }

    /**
     * Returns the stored entities with no attachment_type filter and no conversion to
     * AttachmentModel.
     */
    @Override
    public List<Attachment> queryAllInnerAttachment(long userId, long messageId) {
        Select select = new Select(Attachment.class, getDatabaseName(), "Attachment");
        select.where("messageKey=?", messageId);
        select.and("accountKey=?", userId);
        return select.execute();
    }

    /**
     * All three keys must match, so an attachment id that belongs to another message or account
     * yields null.
     */
    @Override
    public AttachmentModel queryAttachment(long userId, long messageId, long attachmentId) {
        Select select = new Select(Attachment.class, getDatabaseName(), "Attachment");
        select.where("_id=?", attachmentId);
        select.and("messageKey=?", messageId);
        select.and("accountKey=?", userId);
        Attachment attachment = select.executeSingle();
        return attachment != null ? buildAttachmentModel(attachment) : null;
    }

    /**
     * Matches the stored contentUri string exactly, within the given account.
     */
    @Override
    public AttachmentModel queryAttachmentByConentUri(long userId, String url) {
        Select select = new Select(Attachment.class, getDatabaseName(), "Attachment");
        select.where("contentUri=?", url);
        select.and("accountKey=?", userId);
        Attachment attachment = select.executeSingle();
        return attachment != null ? buildAttachmentModel(attachment) : null;
    }

    @Override
    public void deleteAttachmentByMessageId(long userId, long messageId) {
        Delete delete = new Delete(Attachment.class, getDatabaseName(), "Attachment");
        delete.where("messageKey=?", messageId);
        delete.where("accountKey=?", userId);
        delete.execute();
    }

    /**
     * Replaces a message's attachments. It first deletes every row with this messageKey, whatever
     * the account, then saves one new row per model and one per URI. The account and message keys
     * are overwritten on each new row, so a model's own messageId and accountId are ignored. The
     * id returned by save goes into the new entity, not the caller's model.
     */
    @Override
    public void handleMessageAttachment(long userId, long messageId, List<AttachmentModel> attachments, List<Uri> uris) {
        Delete delete = new Delete(Attachment.class, getDatabaseName(), "Attachment");
        delete.where("messageKey=?", messageId);
        delete.execute();
        if (attachments != null && attachments.size() > 0) {
            for (AttachmentModel attachmentModel : attachments) {
                Attachment attachment = buildAttachment(attachmentModel);
                attachment.mAccountKey = userId;
                attachment.mMessageKey = messageId;
                attachment.mId = attachment.save();
            }
        }
        // Each URI is read through the application context's ContentResolver to fill in name, size
        // and MIME type before the row is saved.
        if (uris != null && uris.size() > 0) {
            Context context = AlimeiResfulApi.getAppContext();
            ContentResolver contentResolver = context.getContentResolver();
            for (Uri uri : uris) {
                Attachment attachment = loadAttachmentByUri(context, contentResolver, uri);
                attachment.mAccountKey = userId;
                attachment.mMessageKey = messageId;
                attachment.mId = attachment.save();
            }
        }
    }

    /**
     * Saves one row per server Attach, all tagged with the given attachment type. A save that
     * returns -1 is logged with the server id, and the loop carries on with the next item.
     */
    @Override
    public void handleAttach(long userId, long messageId, List<Attach> attaches, int mAttachmentType) {
        if (attaches != null && attaches.size() > 0) {
            for (Attach attach : attaches) {
                Attachment attachment = buildAttachment(userId, messageId, attach, mAttachmentType);
                long resourceId = attachment.save();
                if (resourceId == -1) {
                    SDKLogger.e("Save Resource [serverId: " + attach.getId() + " ] fail!!!");
                }
            }
        }
    }

    /**
     * Only the contentUri column is selected, so the other fields of the loaded entity stay
     * unfilled; returns null when no row matches all three keys.
     */
    @Override
    public String queryAttachmentLocalUrl(long userId, long messageId, long originId) {
        Select select = new Select(Attachment.class, getDatabaseName(), "Attachment");
        select.addColumn("contentUri");
        select.where("_id=?", originId);
        select.and("messageKey=?", messageId);
        select.and("accountKey=?", userId);
        Attachment attachment = select.executeSingle();
        if(attachment == null){
            return null;
        }
        return attachment.mContentUri;
    }

    /**
     * Copies every mapped field of the model, including its id; uiState is not carried over,
     * unlike in buildAttachmentModel.
     */
    public static Attachment buildAttachment(AttachmentModel model) {
        Attachment attachment = new Attachment();
        attachment.mAttachmentId = model.attachmentId;
        attachment.mContentUri = model.contentUri;
        attachment.mMimeType = model.contentType;
        attachment.mFlags = model.flags;
        attachment.mSize = model.size;
        attachment.mFileName = model.name;
        attachment.mMessageKey = model.messageId;
        attachment.mAccountKey = model.accountId;
        attachment.mId = model.id;
        attachment.mContentId = model.contentId;
        attachment.attachmentType = model.attachmentType;
        attachment.originId = model.originId;
        attachment.originSpaceId = model.originSpaceId;
        attachment.originToken = model.originToken;
        attachment.orgId = model.orgId;
        attachment.originAccount = model.originAccount;
        return attachment;
    }

    /**
     * Field-by-field inverse of buildAttachment(AttachmentModel), with uiState copied as well.
     */
    public static AttachmentModel buildAttachmentModel(Attachment attachment) {
        AttachmentModel model = new AttachmentModel();
        model.attachmentId = attachment.mAttachmentId;
        model.contentUri = attachment.mContentUri;
        model.contentType = attachment.mMimeType;
        model.flags = attachment.mFlags;
        model.size = attachment.mSize;
        model.name = attachment.mFileName;
        model.messageId = attachment.mMessageKey;
        model.accountId = attachment.mAccountKey;
        model.id = attachment.mId;
        model.contentId = attachment.mContentId;
        model.attachmentType = attachment.attachmentType;
        model.originId = attachment.originId;
        model.originSpaceId = attachment.originSpaceId;
        model.originToken = attachment.originToken;
        model.orgId = attachment.orgId;
        model.originAccount = attachment.originAccount;
        model.uiState = attachment.uiState;
        return model;
    }

    /**
     * Builds a new, unsaved row from a server Attach: tempLocation becomes the content URI, and
     * the MIME type is inferred from the file name. orgId and originAccount stay unset; a null
     * Attach yields null.
     */
    public static Attachment buildAttachment(long userId, long messageId, Attach fileResource, int mAttachmentType) {
        if (fileResource != null) {
            Attachment attachment = new Attachment();
            attachment.mAccountKey = userId;
            attachment.mAttachmentId = fileResource.id;
            attachment.mMessageKey = messageId;
            attachment.mContentUri = fileResource.tempLocation;
            attachment.mFileName = fileResource.name;
            attachment.mMimeType = EmailDataFormat.getMimeTypeFromFileName(fileResource.name);
            attachment.mSize = fileResource.size;
            attachment.mImageWidth = fileResource.width;
            attachment.mImageHeight = fileResource.height;
            attachment.mContentId = fileResource.contentId;
            attachment.attachmentType = mAttachmentType;
            attachment.originId = fileResource.originId;
            attachment.originSpaceId = fileResource.originSpaceId;
            attachment.originToken = fileResource.originToken;
            return attachment;
        }
        return null;
    }

    /**
     * Load an attachment by its content URI.
     *
     * @param context         a context.
     * @param contentResolver a content resolver.
     * @param contentUri      a content URI.
     * @return the attachment.
     */
    public static Attachment loadAttachmentByUri(final Context context, final ContentResolver contentResolver,
                                                 final Uri contentUri) {
        Attachment attachment = new Attachment();
        final String fileName = attachment.mFileName = contentUri.getLastPathSegment();

        // A null or empty cursor leaves size at -1; the finally block closes the cursor even if
        // reading it throws.
        Cursor metadataCursor = contentResolver.query(contentUri, ATTACHMENT_META_SIZE_PROJECTION, null, null, null);
        long size = -1;
        if (metadataCursor != null) {
            try {
                if (metadataCursor.moveToFirst()) {
                    size = metadataCursor.getLong(0);
                }
            } finally {
                metadataCursor.close();
            }
        }

        if (size < 0) {
            // Try to guess it from a "file:" scheme.
            final String scheme = contentUri.getScheme();
            if ("file".equalsIgnoreCase(scheme)) {
                final String contentUriPath = contentUri.getPath();
                if (contentUriPath != null) {
                    size = new File(contentUriPath).length();
                }
            }
        }

        attachment.mFileName = fileName;
        attachment.mContentUri = contentUri.toString();
        attachment.mSize = size;
        attachment.mMimeType = AttachmentUtilities.inferMimeTypeForUri(context, contentUri);


        return attachment;
    }


    @Override
    protected String getDatabaseName() {
        return DatasourceCenter.getMailDatabaseName();
    }
}
