/*
 * Persists e-mail attachments in the local email database through an ORM: rows are read into
 * AttachmentModel objects, written from models, device content URIs or server Attach records, and
 * reconciled with a server list. Most methods first hand the call to an IpChange dispatcher when
 * AndroidInstantRuntime reports support, and otherwise run their own query. saveAttachments wipes
 * a message's rows and then numbers new ext-data ids upward from the largest existing one.
 * syncAttachments runs inside one database transaction: it drops rows without a server id, updates
 * or inserts rows for each remote item and deletes the local rows the server no longer lists. The
 * static converters at the end map between Attachment rows, AttachmentModel, Attach and the
 * ext-data JSON.
 */
package mail.datasource;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.text.TextUtils;

import com.alibaba.alimei.framework.datasource.BaseDatasource;
import com.alibaba.alimei.orm.AlimeiOrm;
import com.alibaba.alimei.orm.IDatabase;
import com.alibaba.alimei.orm.query.Delete;
import com.alibaba.alimei.orm.query.Select;
import com.alibaba.alimei.orm.query.Update;
import com.alibaba.alimei.restfulapi.AlimeiResfulApi;
import com.alibaba.alimei.restfulapi.data.Attach;
import com.alibaba.alimei.restfulapi.data.AttachExtData;
import com.alibaba.alimei.restfulapi.utils.CollectionUtils;
import com.alibaba.alimei.sdk.attachment.AttachmentUtils;
import com.alibaba.alimei.sdk.db.mail.entry.Attachment;
import com.alibaba.alimei.sdk.db.mail.entry.Message;
import com.alibaba.alimei.sdk.model.AttachExtDataModel;
import com.alibaba.alimei.sdk.model.AttachmentModel;
import com.alibaba.alimei.sdk.model.AttachmentVirusModel;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import app.mail.api.AttachmentDatasource;
import app.log3.CMailLogger;
import app.util4.CollectionUtils2;
import app.util4.GsonProvider;
import app.util6.EmailDataFormat;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Every query and write here targets the "Attachment" table of the database named by
 * getDatabaseName, except that queryAttachments with a type first reads the "Message" table.
 */
public class AttachmentDatasourceImpl extends BaseDatasource implements AttachmentDatasource {

    /**
     * Each method copies this static reference into a local once, so the same object is both
     * tested by AndroidInstantRuntime.support and used for ipc$dispatch.
     */
    private static transient IpChange $ipChange;

    /** Projection for querying the content size */
    private static final String[] SIZE_PROJECTION = new String[] {
        OpenableColumns.SIZE
    };

    @Override
    protected String getDatabaseName() {
        // When support returns true, the dispatcher's result replaces the method's own result; the
        // same guard opens most methods below.
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange,"-1811858919")) {
            return (String)ipChange.ipc$dispatch("-1811858919",new Object[]{this});
        }
        // Several queries below write "EmailProvider.db" literally instead of calling this method,
        // so a rename must change both places.
        return "EmailProvider.db";
    }

    /**
     * Deletes one message's rows of a single attachment type and returns the count the ORM
     * reports, which syncAttachments passes back as its own result when the server list is empty.
     */
    public int deleteByType(long accountId, long messageId, int type) {
        final IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "39343157")) {
            return ((Integer) ipChange.ipc$dispatch("39343157", new Object[]{this, accountId, messageId, type}));
        }
        // The three where calls narrow the delete to rows matching message, account and attachment
        // type together.
        Delete delete = new Delete(Attachment.class, getDatabaseName(), "Attachment");
        delete.where("messageKey=?", new Object[]{messageId});
        delete.where("accountKey=?", new Object[]{accountId});
        delete.where("attachment_type=?", new Object[]{type});
        return delete.execute();
    }

    /**
     * Removes every attachment row of one message in one account, whatever the type; the deleted
     * count is dropped.
     */
    @Override
    public void deleteAttachments(long accountId, long messageId) {
        final IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1770548730")) {
            ipChange.ipc$dispatch("-1770548730", new Object[]{this, accountId, messageId});
            return;
        }
        Delete delete = new Delete(Attachment.class, getDatabaseName(), "Attachment");
        delete.where("messageKey=?", new Object[]{messageId});
        delete.where("accountKey=?", new Object[]{accountId});
        delete.execute();
    }

    /**
     * Returns raw ORM entities rather than models, filtered by message and account only, so rows
     * of every attachment type come back.
     */
    @Override
    public List<Attachment> queryAttachments(long accountId, long messageId) {
        final IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1668333244")) {
            return ((List<Attachment>) ipChange.ipc$dispatch("-1668333244", new Object[]{this, accountId, messageId}));
        }
        Select select = new Select(Attachment.class, "EmailProvider.db", "Attachment");
        select.where("messageKey=?", new Object[]{messageId});
        select.and("accountKey=?", new Object[]{accountId});
        return select.execute();
    }

    /**
     * Converts the matching rows with toModel; returns null, not an empty list, when nothing
     * matches, so callers must null-check.
     */
    @Override
    public List<AttachmentModel> queryAttachmentModels(long accountId, long messageId, int type) {
        final IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1468188273")) {
            return ((List<AttachmentModel>) ipChange.ipc$dispatch("-1468188273", new Object[]{this, accountId, messageId, type}));
        }
        Select select = new Select(Attachment.class, "EmailProvider.db", "Attachment");
        select.where("messageKey=?", new Object[]{messageId});
        select.and("accountKey=?", new Object[]{accountId});
        // Only types 0 and 1 add a filter; any other value, for example -1, leaves the type open
        // and returns rows of all types.
        if (type == 0 || 1 == type) {
            select.columnAnd("attachment_type", type);
        }
        List<Attachment> attachmentList = select.execute();
        if (attachmentList != null && attachmentList.size() > 0) {
            List<AttachmentModel> attachmentModelList = new ArrayList<AttachmentModel>(attachmentList.size());
            for (Attachment attachment : attachmentList) {
                attachmentModelList.add(toModel(attachment));
            }
            return attachmentModelList;
        }
        return null;
    }

    //查询附件 to 本地数据库
    @Override
    public AttachmentModel queryAttachmentByName(long accountId, long messageId, String name) {
        // Looks the row up by its attachment_id string, so the name argument must hold that id
        // rather than a file name; returns null when no row matches.
        final IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "669545651")) {
            return ((AttachmentModel) ipChange.ipc$dispatch("669545651", new Object[]{this, accountId, messageId, name}));
        }
        Select select = new Select(Attachment.class, "EmailProvider.db", "Attachment");
        select.columnAnd("accountKey", accountId);
        select.columnAnd("messageKey", messageId);
        select.columnAnd("attachment_id", name);
        Attachment attachment = (Attachment) select.executeSingle();
        if (attachment == null) {
            return null;
        }
        return toModel(attachment);
    }

    /**
     * Replaces the stored attachments of a message with three sources saved in this order: models,
     * content URIs, then local models. When needAndroidUriAttachmentId is true, rows without an id
     * get generated ext-data ids.
     */
    @Override
    public void saveAttachments(long accountId, long messageId, boolean needAndroidUriAttachmentId,
            List<AttachmentModel> modelAttachments, List<Uri> attachmentUri,
            List<AttachmentModel> localAttachments) {
        final IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1394913798")) {
            ipChange.ipc$dispatch("1394913798", new Object[]{this, accountId, messageId,
                    needAndroidUriAttachmentId, modelAttachments, attachmentUri, localAttachments});
            return;
        }
        //先删除已经缓存的附件数据
        Delete delete = new Delete(Attachment.class, getDatabaseName(), "Attachment");
        // The old rows are removed first and match on messageKey alone, so a later failure leaves
        // the message with only the rows saved so far.
        delete.where("messageKey=?", new Object[]{messageId});
        delete.execute();
        // resultId seeds the generated ids; resultExtData is one object reused for every generated
        // id, which works because toExtendJson serialises it at once.
        long resultId = 0;
        final AttachExtData resultExtData = new AttachExtData();
        //计算最大的id
        if (!CollectionUtils2.isCollectionEmpty(modelAttachments)) {
            // Ext-data ids must be decimal longs, since Long.parseLong throws on any other text.
            // Example: model ids "1005" and "1010" leave resultId at 1010.
            for (AttachmentModel model : modelAttachments) {
                if (model != null && model.attachExtDataModel != null && !TextUtils.isEmpty(model.attachExtDataModel.getId())) {
                    long millis = Long.parseLong(model.attachExtDataModel.getId());
                    if (millis > resultId) {
                        resultId = millis;
                    }
                }
            }
        }
        // Local attachments are scanned too, so generated ids stay above every id from both lists.
        if (!CollectionUtils2.isCollectionEmpty(localAttachments)) {
            for (AttachmentModel model : localAttachments) {
                if (model != null && model.attachExtDataModel != null && !TextUtils.isEmpty(model.attachExtDataModel.getId())) {
                    long millis = Long.parseLong(model.attachExtDataModel.getId());
                    if (millis > resultId) {
                        resultId = millis;
                    }
                }
            }
        }
        //保存model对象附件
        Attachment attachment;
        // fromModel copies the model's own id, account and message, but the two keys are then
        // forced to this call's values so the rows belong to this message.
        if (modelAttachments != null && modelAttachments.size() > 0) {
            for (AttachmentModel model : modelAttachments) {
                if (model == null) {
                    continue;
                }
                attachment = fromModel(model);
                attachment.mAccountKey = accountId;
                attachment.mMessageKey = messageId;
                //没有附件ID和扩展头的附件分配新的扩展ID
                if (needAndroidUriAttachmentId && TextUtils.isEmpty(model.attachmentId) && TextUtils.isEmpty(attachment.extendHeaders)) {
                    // Only rows with neither a server attachment id nor existing ext headers get a
                    // new id. Continuing the example, the first such row becomes 1011.
                    resultId += 1;
                    attachment.extendHeaders = toExtendJson(resultExtData, resultId);
                }
                attachment.mId = attachment.save();
            }
        }
        //保存本地Uri附件
        if (attachmentUri != null && attachmentUri.size() > 0) {
            // The application context gives the ContentResolver that buildFileAttachment queries
            // for each URI's size.
            Context context = AlimeiResfulApi.getAppContext();
            ContentResolver contentResolver = context.getContentResolver();
            for (Uri uri : attachmentUri) {
                if (uri == null) {
                    continue;
                }
                // false marks these rows as attachment_type 0, the value buildFileAttachment uses
                // when isDownload is false.
                attachment = buildFileAttachment(context, contentResolver, uri, false);
                attachment.mAccountKey = accountId;
                attachment.mMessageKey = messageId;
                // URI attachments never carry ext headers, so when the flag is set each one takes
                // the next id. Example: after 1011, two URIs get 1012 and 1013.
                if (needAndroidUriAttachmentId) {
                    resultId += 1;
                    attachment.extendHeaders = toExtendJson(resultExtData, resultId);
                }
                attachment.mId = attachment.save();
            }
        }
        //保存本地附件
        if (localAttachments != null && !localAttachments.isEmpty()) {
            for (AttachmentModel model : localAttachments) {
                if (model == null) {
                    continue;
                }
                // Local models follow the same id rule as the first list and continue the same
                // counter, so no generated id repeats within one call.
                attachment = fromModel(model);
                attachment.mAccountKey = accountId;
                attachment.mMessageKey = messageId;
                //没有附件ID和扩展头的附件分配新的扩展ID
                if (needAndroidUriAttachmentId && TextUtils.isEmpty(model.attachmentId) && TextUtils.isEmpty(attachment.extendHeaders)) {
                    resultId += 1;
                    attachment.extendHeaders = toExtendJson(resultExtData, resultId);
                }
                attachment.mId = attachment.save();
            }
        }
    }

    /**
     * Looks up one row by its primary key and also requires the message and account to match,
     * returning null otherwise.
     */
    @Override
    public AttachmentModel queryAttachment(long accountId, long messageId, long attachmentId) {
        Select select = new Select(Attachment.class, getDatabaseName(), "Attachment");
        select.where("_id=?", new Object[]{attachmentId});
        select.and("messageKey=?", new Object[]{messageId});
        select.and("accountKey=?", new Object[]{accountId});
        Attachment attachment = (Attachment) select.executeSingle();
        return attachment == null ? null : toModel(attachment);
    }

    /**
     * Same lookup keyed by the server-side attachment_id string instead of the row key.
     */
    @Override
    public AttachmentModel queryAttachmentByAttachmentId(long accountId, long messageId, String attachmentId) {
        Select select = new Select(Attachment.class, getDatabaseName(), "Attachment");
        select.where("attachment_id=?", new Object[]{attachmentId});
        select.and("messageKey=?", new Object[]{messageId});
        select.and("accountKey=?", new Object[]{accountId});
        Attachment attachment = (Attachment) select.executeSingle();
        return attachment == null ? null : toModel(attachment);
    }

    /**
     * Returns rows from every account and message whose contentUri is set, as raw entities.
     */
    @Override
    public List<Attachment> queryAllAttachments() {
        final IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "2016413891")) {
            return ((List<Attachment>) ipChange.ipc$dispatch("2016413891", new Object[]{this}));
        }
        Select select = new Select(Attachment.class, "EmailProvider.db", "Attachment");
        // The condition is passed as literal SQL with no bound arguments.
        select.where("contentUri IS NOT NULL ");
        return select.execute();
    }

    /**
     * Returns the stored contentUri string, or null when no row matches.
     */
    @Override
    public String getAttachmentPath(long accountId, long messageId, long attachmentId) {
        final IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1211313488")) {
            return ((String) ipChange.ipc$dispatch("1211313488", new Object[]{this, accountId, messageId, attachmentId}));
        }
        Select select = new Select(Attachment.class, "EmailProvider.db", "Attachment");
        // Only the contentUri column is selected, so the returned entity has just that field
        // filled.
        select.addColumn("contentUri");
        select.where("_id=?", new Object[]{attachmentId});
        select.and("messageKey=?", new Object[]{messageId});
        select.and("accountKey=?", new Object[]{accountId});
        Attachment attachment = (Attachment) select.executeSingle();
        return attachment == null ? null : attachment.mContentUri;
    }

    /**
     * Finds an account's row by its exact contentUri text; if several rows share it, executeSingle
     * decides which one comes back.
     */
    @Override
    public AttachmentModel queryAttachmentByContentUri(long accountId, String key) {
        final IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "419933357")) {
            return ((AttachmentModel) ipChange.ipc$dispatch("419933357", new Object[]{this, accountId, key}));
        }
        Select select = new Select(Attachment.class, "EmailProvider.db", "Attachment");
        select.where("contentUri=?", new Object[]{key});
        select.and("accountKey=?", new Object[]{accountId});
        Attachment attachment = (Attachment) select.executeSingle();
        if (attachment != null) {
            return toModel(attachment);
        } else {
            return null;
        }
    }

    /**
     * Reconciles one message's rows of a type with the server list and returns how many remote
     * items were updated or inserted, or 0 when an exception is caught.
     */
    @Override
    public int syncAttachments(long accountId, long messageId, List<Attach> restAttachments, int type) {
        final IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-125491751")) {
            return ((Integer) ipChange.ipc$dispatch("-125491751", new Object[]{this, accountId, messageId, restAttachments, type}));
        }
        // An empty or null server list means no attachments of this type remain, so the matching
        // rows are deleted and their count returned.
        if (CollectionUtils.isEmpty(restAttachments)) {
            return deleteByType(accountId, messageId, type);
        }
        // All reads and writes below share one transaction, which is marked successful only after
        // every step has run.
        IDatabase database = AlimeiOrm.getDatabase(getDatabaseName());
        database.beginTransaction();
        try {
            // The local snapshot is filtered by type in the same way as queryAttachmentModels; a
            // type other than 0 or 1 takes rows of every type.
            List<AttachmentModel> localAttachments = queryAttachmentModels(accountId, messageId, type);
            List<Long> dirtyAttachIds = new ArrayList<Long>();
            Map<String, AttachmentModel> localAttachMap = new HashMap<String, AttachmentModel>();
            if (!CollectionUtils.isEmpty(localAttachments)) {
                for (AttachmentModel attachment : localAttachments) {
                    if (attachment == null) {
                        continue;
                    }
                    // Rows without a server attachment id cannot be matched against the server
                    // list, so they are queued for deletion; the rest are keyed by that id.
                    if (TextUtils.isEmpty(attachment.attachmentId)) {
                        dirtyAttachIds.add(attachment.id);
                    } else {
                        localAttachMap.put(attachment.attachmentId, attachment);
                    }
                }
            }
            // This delete runs before the loop, so findAttachment below can no longer return those
            // rows.
            if (!dirtyAttachIds.isEmpty()) {
                Delete delete = new Delete(Attachment.class, getDatabaseName(), "Attachment");
                delete.andIn("_id", dirtyAttachIds.toArray());
                delete.execute();
            }
            int count = 0;
            for (Attach restAttachment : restAttachments) {
                if (restAttachment == null) {
                    continue;
                }
                // Removing the id from the map marks it as still present remotely; what remains
                // afterwards are the stale rows.
                localAttachMap.remove(restAttachment.id);
                // The row is looked up afresh without a type filter, so a row of another type with
                // the same id is updated rather than duplicated.
                Attachment attachment = findAttachment(accountId, messageId, restAttachment.id);
                if (attachment != null) {
                    Update update = new Update(Attachment.class, getDatabaseName(), "Attachment");
                    // contentId is written only for type 1 and only when the server sends a
                    // non-empty value, so an existing contentId is never cleared.
                    if (1 == type) {
                        if (!TextUtils.isEmpty(restAttachment.contentId)) {
                            update.addUpdateColumn("contentId", restAttachment.contentId);
                        }
                    }
                    update.addUpdateColumn("fileName", restAttachment.name);
                    update.addUpdateColumn("size", restAttachment.size);
                    update.addUpdateColumn("image_width", restAttachment.width);
                    update.addUpdateColumn("image_height", restAttachment.height);
                    update.addUpdateColumn("temp_loaction", restAttachment.tempLocation);
                    update.addUpdateColumn("originSpaceId", restAttachment.originSpaceId);
                    update.addUpdateColumn("originId", restAttachment.originId);
                    update.addUpdateColumn("originToken", restAttachment.originToken);
                    // The stored MIME type comes from the file name through EmailDataFormat, not
                    // from a server field.
                    update.addUpdateColumn("contentType", EmailDataFormat.getMimeType(restAttachment.name));
                    update.addUpdateColumn("encoding", restAttachment.encoding);
                    update.addUpdateColumn("partId", restAttachment.partId);
                    update.columnAnd("accountKey", accountId);
                    update.columnAnd("messageKey", messageId);
                    update.columnAnd("attachment_id", restAttachment.id);
                    update.execute();
                } else {
                    // Items with no local row become new rows tagged with this call's type.
                    fromAttach(accountId, messageId, restAttachment, type).save();
                }
                // Updates and inserts both count, so the result equals the number of non-null
                // remote items.
                count++;
            }
            // Remove local attachments that are no longer present remotely
            if (!localAttachMap.isEmpty()) {
                // The id list is reused for the second delete. Example: local ids a, b, remote a,
                // c leaves b here, while a was updated and c inserted, giving a result of 2.
                dirtyAttachIds.clear();
                for (Map.Entry<String, AttachmentModel> entry : localAttachMap.entrySet()) {
                    if (entry != null && entry.getValue() != null) {
                        dirtyAttachIds.add(entry.getValue().id);
                    }
                }
                if (!dirtyAttachIds.isEmpty()) {
                    Delete delete = new Delete(Attachment.class, getDatabaseName(), "Attachment");
                    delete.andIn("_id", dirtyAttachIds.toArray());
                    delete.execute();
                }
            }
            // Reached only when nothing threw, so partial changes are not committed after a
            // failure.
            database.setTransactionSuccessful();
            return count;
        } catch (Throwable throwable) {
            // Any Throwable, including errors, is logged and swallowed; the method then falls
            // through to return 0.
            CMailLogger.logErrorThrowable("AttachmentDatasourceImpl", throwable);
        } finally {
            database.endTransaction();
        }
        // Reached only after an exception, because the success path returns inside the try.
        return 0;
    }

    /**
     * Counts one message's rows; with extType false only attachment_type 0 rows count, while true
     * counts every type.
     */
    @Override
    public int countAttachments(long accountId, long messageId, boolean extType) {
        final IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1651733016")) {
            return ((Integer) ipChange.ipc$dispatch("1651733016", new Object[]{this, accountId, messageId, extType}));
        }
        Select select = new Select(Attachment.class, "EmailProvider.db", "Attachment");
        select.where("messageKey=?", new Object[]{messageId});
        select.and("accountKey=?", new Object[]{accountId});
        if (!extType) {
            select.columnAnd("attachment_type", 0);
        }
        return select.count();
    }

    /**
     * Builds models tagged with the message's server id; returns null when the message is missing,
     * has no server id, or has no matching rows.
     */
    @Override
    public List<AttachmentModel> queryAttachments(long accountId, long messageId, int type) {
        final IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "335570789")) {
            return ((List<AttachmentModel>) ipChange.ipc$dispatch("335570789", new Object[]{this, accountId, messageId, type}));
        }
        // Only syncServerId is read, which the entity exposes as mServerId.
        Select select = new Select(Message.class, "EmailProvider.db", "Message");
        select.addColumn("syncServerId");
        select.columnAnd("_id", messageId);
        Message message = (Message) select.executeSingle();
        // An empty server id returns null before the attachment query is run.
        if (message == null || TextUtils.isEmpty(message.mServerId)) {
            return null;
        }
        String serverId = message.mServerId;
        select = new Select(Attachment.class, "EmailProvider.db", "Attachment");
        select.where("messageKey=?", new Object[]{messageId});
        select.and("accountKey=?", new Object[]{accountId});
        if (type == 0 || 1 == type) {
            select.columnAnd("attachment_type", type);
        }
        List<Attachment> attachmentList = select.execute();
        if (attachmentList != null && attachmentList.size() > 0) {
            List<AttachmentModel> attachmentModelList = new ArrayList<AttachmentModel>(attachmentList.size());
            for (Attachment attachment : attachmentList) {
                AttachmentModel model = toModel(attachment);
                // Every model is tagged as object type "mail" with the message's server id, and
                // attachmentType is set to 1 whatever type the row stored.
                model.objectType = "mail";
                model.objectId = serverId;
                model.attachmentType = 1;
                attachmentModelList.add(model);
            }
            return attachmentModelList;
        }
        return null;
    }

    /**
     * Inserts one new row for each server attach without checking for an existing row, unlike
     * syncAttachments.
     */
    @Override
    public void updateAttachments(long accountId, long messageId, List<Attach> attaches, int attachExtType) {
        final IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1860711048")) {
            ipChange.ipc$dispatch("-1860711048", new Object[]{this, accountId, messageId, attaches, attachExtType});
            return;
        }

        if (attaches != null && attaches.size() > 0) {
            for (Attach attach : attaches) {
                // Each row is tagged with attachExtType as its attachment type.
                Attachment attachment = fromAttach(accountId, messageId, attach, attachExtType);
                long resourceId = attachment.save();
                // A save result of -1 is only logged with the server id; the loop continues with
                // the next attach.
                if (resourceId == -1) {
                    CMailLogger.logError("Save Resource [serverId: " + attach.getId() + " ] fail!!!");
                }
            }
        }
    }

    /**
     * Copies a model field by field into a new entity; the caller must pass a non-null model,
     * since fields are read directly.
     */
    public static Attachment fromModel(AttachmentModel model) {
        final IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1523591659")) {
            return ((Attachment) ipChange.ipc$dispatch("1523591659", new Object[]{model}));
        }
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
        attachment.virusStatus = model.virusStatus;
        attachment.partId = model.partId;
        // The model's contentType fills both mMimeType and contentType on the entity.
        attachment.contentType = model.contentType;
        attachment.mEncoding = model.encoding;
        attachment.objectId = model.objectId;
        attachment.objectType = model.objectType;
        // Only the id of the ext-data model survives, through toExtData, before it is serialised
        // to JSON.
        AttachExtData extData = toExtData(model.attachExtDataModel);
        attachment.extendHeaders = EmailDataFormat.attachExtToJson(extData);
        return attachment;
    }

    /**
     * Builds an unsaved entity from a server attach and returns null when attach is null.
     */
    public static Attachment fromAttach(long accountId, long messageId, Attach attach, int attachmentType) {
        final IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-973912171")) {
            return ((Attachment) ipChange.ipc$dispatch("-973912171", new Object[]{accountId, messageId, attach, attachmentType}));
        }
        // No row id is set here, so save creates a new row.
        if (attach != null) {
            Attachment attachment = new Attachment();

            attachment.mAccountKey = accountId;
            attachment.mAttachmentId = attach.id;
            attachment.mMessageKey = messageId;
            // The server's tempLocation is stored as the content URI.
            attachment.mContentUri = attach.tempLocation;
            attachment.mFileName = attach.name;
            // The MIME type is derived from the file name, while contentType keeps the server's
            // own value.
            attachment.mMimeType = EmailDataFormat.getMimeType(attachment.mFileName);
            attachment.mSize = attach.size;
            attachment.mImageWidth = attach.width;
            attachment.mImageHeight = attach.height;
            attachment.mContentId = attach.contentId;
            attachment.attachmentType = attachmentType;
            attachment.originId = attach.originId;
            attachment.originSpaceId = attach.originSpaceId;
            attachment.originToken = attach.originToken;
            attachment.contentType = attach.contentType;
            attachment.partId = attach.partId;
            attachment.mEncoding = attach.encoding;
            AttachExtData extData = attach.extHeaders;
            // The full ext headers from the server are serialised, not just the id.
            attachment.extendHeaders = EmailDataFormat.attachExtToJson(extData);
            return attachment;
        }
        // Callers that save the result must expect null here.
        return null;
    }

    /**
     * Reverse of fromModel. It also copies uiState, does not copy image size or object fields, and
     * fills contentType from the entity's contentType rather than mMimeType.
     */
    public static AttachmentModel toModel(Attachment mAttachment) {
        final IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1529841850")) {
            return ((AttachmentModel) ipChange.ipc$dispatch("1529841850", new Object[]{mAttachment}));
        }
        AttachmentModel model = new AttachmentModel();
        model.attachmentId = mAttachment.mAttachmentId;
        model.contentUri = mAttachment.mContentUri;
        model.flags = mAttachment.mFlags;
        model.size = mAttachment.mSize;
        model.name = mAttachment.mFileName;
        model.messageId = mAttachment.mMessageKey;
        model.accountId = mAttachment.mAccountKey;
        model.id = mAttachment.mId;
        model.contentId = mAttachment.mContentId;
        model.attachmentType = mAttachment.attachmentType;
        model.originId = mAttachment.originId;
        model.originSpaceId = mAttachment.originSpaceId;
        model.originToken = mAttachment.originToken;
        model.orgId = mAttachment.orgId;
        model.originAccount = mAttachment.originAccount;
        model.virusStatus = mAttachment.virusStatus;
        model.uiState = mAttachment.uiState;
        model.partId = mAttachment.partId;
        model.contentType = mAttachment.contentType;
        model.encoding = mAttachment.mEncoding;
        // A row without parseable ext headers yields a null attachExtDataModel.
        model.attachExtDataModel = toExtDataModel(mAttachment.extendHeaders);
        return model;
    }

    /**
     * Builds an unsaved entity for a content URI with a name, size, type flag and MIME type; the
     * caller sets account and message keys.
     */
    public static Attachment buildFileAttachment(Context context, ContentResolver resolver, Uri uri, boolean isDownload) {
        final IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1404948494")) {
            return ((Attachment) ipChange.ipc$dispatch("1404948494", new Object[]{context, resolver, uri, isDownload}));
        }
        Attachment attachment = new Attachment();
        // The name is the URI's last path segment, which can be null for a URI without a path.
        String fileName = attachment.mFileName = uri.getLastPathSegment();
        // Try to get the uri size
        long contentSize = -1;
        // SIZE_PROJECTION has one column, so index 0 reads OpenableColumns.SIZE.
        final Cursor cursor = resolver.query(uri, SIZE_PROJECTION, null, null, null);
        if (cursor != null) {
            try {
                // A cursor with no rows leaves the size at -1 so the file fallback runs; the
                // finally block closes the cursor in both cases.
                if (cursor.moveToFirst()) {
                    contentSize = cursor.getLong(0);
                }
            } finally {
                cursor.close();
            }
        }
        // A negative size means the provider gave none. For a path that does not exist,
        // File.length returns 0, and a null path keeps -1.
        if (contentSize < 0) {
            // Fall back to the file length when the provider gave no size
            try {
                // Any exception while reading the file length is printed and the size keeps its
                // current value.
                final String filePath = uri.getPath();
                if (filePath != null) {
                    contentSize = new File(filePath).length();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        attachment.mFileName = fileName;
        attachment.mContentUri = uri.toString();
        attachment.mSize = contentSize;
        // 1 marks a downloaded file and 0 a file picked to send.
        attachment.attachmentType = isDownload ? 1 : 0;
        // MIME type comes from the URI through AttachmentUtils, not from the file extension.
        attachment.mMimeType = AttachmentUtils.getMimeTypeFromUri(context, uri);
        return attachment;
    }

    // Stores the id in the ext data and serializes it as JSON
    private static String toExtendJson(AttachExtData extData, long id) {
        // The passed object is changed in place: its id is overwritten before serialising, so
        // callers reusing it must use each JSON string at once.
        final IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1484579671")) {
            return ((String) ipChange.ipc$dispatch("1484579671", new Object[]{extData, id}));
        }
        // A null argument is replaced by a fresh object, so the result always holds the id.
        if (extData == null) {
            extData = new AttachExtData();
        }
        extData.id = String.valueOf(id);
        return GsonProvider.getGson().toJson(extData);
    }

    // Builds the virus status view of an attachment model
    public static AttachmentVirusModel toVirusModel(AttachmentModel attachmentModel) {
        // Copies only the attachment id and virus status; a null model throws.
        final IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1060644140")) {
            return ((AttachmentVirusModel) ipChange.ipc$dispatch("-1060644140", new Object[]{attachmentModel}));
        }
        AttachmentVirusModel virusModel = new AttachmentVirusModel();
        virusModel.attachmentId = attachmentModel.attachmentId;
        virusModel.virus = attachmentModel.virusStatus;
        return virusModel;
    }

    /**
     * Parses stored ext-header JSON and keeps only its id; returns null when parsing yields
     * nothing.
     */
    public static AttachExtDataModel toExtDataModel(String extendHeaders) {
        final IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-622594663")) {
            return ((AttachExtDataModel) ipChange.ipc$dispatch("-622594663", new Object[]{extendHeaders}));
        }
        AttachExtData data = EmailDataFormat.parseAttachExtData(extendHeaders);
        AttachExtDataModel dataModel = null;
        if (data != null) {
            dataModel = new AttachExtDataModel();
            dataModel.setId(data.id);
        }
        return dataModel;
    }

    /**
     * Inverse of toExtDataModel, also carrying just the id.
     */
    public static AttachExtData toExtData(AttachExtDataModel model) {
        final IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1772033507")) {
            return ((AttachExtData) ipChange.ipc$dispatch("1772033507", new Object[]{model}));
        }
        // A null model gives null ext data, which fromModel then passes on to attachExtToJson.
        if (model == null) return null;
        AttachExtData data = new AttachExtData();
        data.id = model.getId();
        return data;
    }

    /**
     * Finds a message's row by server attachment id with no type filter; returns null when none
     * exists.
     */
    private Attachment findAttachment(long accountId, long messageId, String attachmentId) {
        final IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "844572357")) {
            return ((Attachment) ipChange.ipc$dispatch("844572357", new Object[]{this, accountId, messageId, attachmentId}));
        }
        Select select = new Select(Attachment.class, getDatabaseName(), "Attachment");
        // The conditions are combined, so account, message and attachment id must all match.
        select.columnAnd("accountKey", accountId);
        select.columnAnd("messageKey", messageId);
        select.columnAnd("attachment_id", attachmentId);
        return (Attachment) select.executeSingle();
    }
}
