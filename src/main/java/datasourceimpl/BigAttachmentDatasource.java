/*
 * Stores and reads the large attachments of a mail in the BigAttachment table, always filtered by
 * account key and message key. Rows arrive by two write paths. updateBigAttachments replaces all
 * of a message's rows with server-side BigAttach records. saveBigAttachmentModels merges local
 * AttachmentModel objects by row id. Both run inside a transaction that is marked successful only
 * after every step finishes. Reads turn rows back into AttachmentModel objects, and
 * executeBigAttachmentCommand changes chosen columns of a single row.
 */
package datasourceimpl;

import com.alibaba.alimei.framework.datasource.BaseDatasource;
import com.alibaba.alimei.orm.AlimeiOrm;
import com.alibaba.alimei.orm.IDatabase;
import com.alibaba.alimei.orm.TableEntry;
import com.alibaba.alimei.orm.query.Delete;
import com.alibaba.alimei.orm.query.Select;
import com.alibaba.alimei.orm.query.Update;
import com.alibaba.alimei.restfulapi.data.BigAttach;
import com.alibaba.alimei.restfulapi.utils.CollectionUtils;
import com.alibaba.alimei.sdk.db.mail.entry.BigAttachment;
import com.alibaba.alimei.sdk.model.AttachmentModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.util6.EmailDataFormat;

public class BigAttachmentDatasource extends BaseDatasource implements app.mail.api.BigAttachmentDatasource {
    @Override
    protected String getDatabaseName() {
        // Every select, update and delete here, and both transactions, use this name, so changing
        // it moves all of them together.
        return "EmailProvider.db";
    }

    /**
     * Maps a server-side record: netDiskId becomes attachmentId and both URLs are kept, but no
     * content URI, content type or upload state is set. Null input gives null, which callers skip.
     */
    private static BigAttachment toBigAttachment(long accountId, long mailId, BigAttach BigAttach) {
        if (BigAttach == null) {
            return null;
        }
        BigAttachment attachment = new BigAttachment();
        attachment.fileName = BigAttach.fileName;
        attachment.size = BigAttach.fileSize;
        attachment.attachmentId = BigAttach.netDiskId;
        attachment.downloadUrl = BigAttach.downloadUrl;
        attachment.previewUrl = BigAttach.previewUrl;
        attachment.accountKey = accountId;
        attachment.messageKey = mailId;
        return attachment;
    }

    /**
     * Maps a local model for saving. The content type is worked out from the file name instead of
     * copied. The model's id and its URLs are not carried over.
     */
    private static BigAttachment toBigAttachmentEntry(long accountId, long mailId, AttachmentModel attach) {
        if (attach == null) {
            return null;
        }
        BigAttachment attachment = new BigAttachment();
        attachment.accountKey = accountId;
        attachment.messageKey = mailId;
        attachment.fileName = attach.name;
        attachment.size = attach.size;
        attachment.contentUri = attach.contentUri;
        attachment.contentType = EmailDataFormat.getMimeType(attach.name);
        attachment.attachmentId = attach.attachmentId;
        attachment.status = attach.status;
        attachment.blockInfos = attach.blockInfos;
        attachment.uploadId = attach.uploadId;
        attachment.attachId = attach.attachId;
        attachment.fileInfo = attach.fileInfo;
        attachment.attachIdGenTime = attach.attachIdGenTime;
        attachment.updwSize = attach.upDwSize;

        return attachment;
    }

    /**
     * Reverse mapping: the row id mId becomes the model id that saveBigAttachmentModels matches
     * on. attachmentType is fixed at 2 for every row read here.
     */
    private static AttachmentModel toAttachmentModel(BigAttachment attach) {
        if (attach == null) {
            return null;
        }
        AttachmentModel attachment = new AttachmentModel();
        attachment.accountId = attach.accountKey;
        attachment.messageId = attach.messageKey;
        attachment.id = attach.mId;
        attachment.attachmentId = attach.attachmentId;
        attachment.contentType = attach.contentType;
        attachment.attachmentType = 2;
        attachment.name = attach.fileName;
        attachment.size = attach.size;
        attachment.contentUri = attach.contentUri;
        attachment.status = attach.status;
        attachment.blockInfos = attach.blockInfos;
        attachment.uploadId = attach.uploadId;
        attachment.attachId = attach.attachId;
        attachment.fileInfo = attach.fileInfo;
        attachment.attachIdGenTime = attach.attachIdGenTime;
        attachment.downloadUrl = attach.downloadUrl;
        attachment.previewUrl = attach.previewUrl;
        attachment.upDwSize = attach.updwSize;
        return attachment;
    }

    @Override
    public List<AttachmentModel> queryBigAttachmentModels(long accountId, long mailId) {
        List<BigAttachment> bigAttachments = queryBigAttachments(accountId, mailId);
        // An empty result gives a new empty list, so callers get a list they can add to rather
        // than null.
        if (CollectionUtils.isEmpty(bigAttachments)) {
            return new ArrayList<AttachmentModel>(0);
        }
        List<AttachmentModel> attachmentModels = new ArrayList<AttachmentModel>(bigAttachments.size());
        for (BigAttachment attach : bigAttachments) {
            if (attach == null) {
                continue;
            }

            AttachmentModel model = toAttachmentModel(attach);
            if (model != null) {
                attachmentModels.add(model);
            }
        }
        return attachmentModels;
    }

    // Saves attachments not yet stored and removes stored ones missing from the given list.
    @Override
    public void saveBigAttachmentModels(long accountId, long mailId, List<AttachmentModel> attachments) {
        IDatabase db = AlimeiOrm.getDatabase(getDatabaseName());
        db.beginTransaction();
        try {
            // The current rows are read inside the same transaction and keyed by row id. An
            // incoming model whose id matches one of them is left as stored, and its fields are
            // not rewritten.
            List<AttachmentModel> oldAttachImpl = queryBigAttachmentModels(accountId, mailId);
            Map<Long, AttachmentModel> oldMap = new HashMap<Long, AttachmentModel>();
            if (!CollectionUtils.isEmpty(oldAttachImpl)) {
                for (AttachmentModel attachImpl : oldAttachImpl) {
                    if (attachImpl == null) {
                        continue;
                    }
                    oldMap.put(attachImpl.id, attachImpl);
                }
            }

            if (!CollectionUtils.isEmpty(attachments)) {
                for (AttachmentModel attach : attachments) {
                    if (attach == null) {
                        continue;
                    }
                    // Removing from the map both tests whether the row exists and marks it as
                    // still wanted. Whatever is left in the map afterwards gets deleted. Example:
                    // stored ids {1,2} and incoming ids {2,7}, where 7 is unknown, saves 7, leaves
                    // 2 untouched and deletes 1. If the same stored id comes in twice, the second
                    // copy finds nothing to remove and is saved as a new row.
                    boolean isNewAttach = oldMap.remove(attach.id) == null;
                    if (isNewAttach) {
                        TableEntry attachmentEntry = toBigAttachmentEntry(accountId, mailId, attach);
                        if (attachmentEntry != null) {
                            attachmentEntry.save();
                        }
                    }
                }
            }

            if (!CollectionUtils.isEmpty(oldMap)) {
                Collection<Long> deleteId = oldMap.keySet();
                Long[] values = deleteId.toArray(new Long[0]);
                if (values.length > 0) {
                    // The delete is limited to this account and message as well as to the leftover
                    // ids.
                    Delete delete = new Delete(BigAttachment.class, getDatabaseName(), "BigAttachment");
                    delete.columnAnd("accountKey", accountId);
                    delete.columnAnd("messageKey", mailId);
                    delete.andIn("_id", (Object[]) values);
                    delete.execute();
                }
            }
            // Only reached when no exception escaped the steps above. endTransaction in the
            // finally block runs either way.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public void updateBigAttachments(long accountId, long mailId, List<BigAttach> BigAttaches) {
        IDatabase db = AlimeiOrm.getDatabase(getDatabaseName());
        db.beginTransaction();
        try {
            // Replaces everything at once: every existing row for the message is removed first,
            // then each non-null record is inserted. A null or empty list therefore just clears
            // the message's big attachments.
            Delete delete = new Delete(BigAttachment.class, getDatabaseName(), "BigAttachment");
            delete.columnAnd("accountKey", accountId);
            delete.columnAnd("messageKey", mailId);
            delete.execute();

            if (!CollectionUtils.isEmpty(BigAttaches)) {
                for (BigAttach attach : BigAttaches) {
                    if (attach == null) {
                        continue;
                    }
                    TableEntry attachmentEntry = toBigAttachment(accountId, mailId, attach);
                    if (attachmentEntry != null) {
                        attachmentEntry.save();
                    }
                }
            }
            // The deletion and the inserts are marked successful together, after the loop has
            // finished.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public List<BigAttachment> queryBigAttachments(long accountId, long mailId) {
        // Filters on both account key and message key and returns the ORM's result as it is.
        Select select = new Select(BigAttachment.class, getDatabaseName(), "BigAttachment");
        select.columnAnd("accountKey", accountId);
        select.columnAnd("messageKey", mailId);
        return select.execute();
    }

    @Override
    public boolean executeBigAttachmentCommand(long accountId, long mailId, long id, String[] columns,
                                           Object... values) {
        // Missing or empty arrays, and arrays of different lengths, return false before any query
        // is built.
        if (columns == null || columns.length <= 0 || values == null || values.length <= 0) {
            return false;
        }
        if (columns.length != values.length) {
            return false;
        }
        Update updateAttachment = new Update(BigAttachment.class, getDatabaseName(), "BigAttachment");
        // Pairs columns[i] with values[i] by position. For example, columns {"status"} with values
        // {3} sets status to 3.
        for (int i = 0, len = columns.length; i < len; i++) {
            updateAttachment.addUpdateColumn(columns[i], values[i]);
        }
        updateAttachment.columnAnd("accountKey", accountId);
        updateAttachment.columnAnd("messageKey", mailId);
        // The row must match the id and also belong to this account and message. The result is
        // true only when at least one row changed.
        updateAttachment.columnAnd("_id", id);
        return updateAttachment.execute() > 0;
    }

}
