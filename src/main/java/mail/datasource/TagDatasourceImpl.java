/*
 * Stores mail tags per account in the "tags" table of EmailProvider.db through the ORM's Select,
 * Update and Delete query objects, and converts rows to MailTagModel for callers. Most writes that
 * change rows then collect the affected models into a TagGroupModel of added, changed or deleted
 * tags and hand it to DatasourceManager.notifyTagChanged. Server results drive the larger flows:
 * createMailTag applies an add-tag response, syncMailTags applies sync items and stores the new
 * sync key, and applyCareOrder rewrites careOrder positions. addDefaultTagForAccount creates the
 * local tags with ids "1", "2" and "unread", plus the important tag keyed by the app id when the
 * session enables it. Rows are matched by account_key together with tag_id, or with displayName in
 * createMailTag.
 */
package mail.datasource;

import android.text.TextUtils;

import com.alibaba.alimei.framework.datasource.BaseDatasource;
import com.alibaba.alimei.framework.datasource.FrameworkDatasourceCenter;
import com.alibaba.alimei.orm.query.Delete;
import com.alibaba.alimei.orm.query.Select;
import com.alibaba.alimei.orm.query.Update;
import com.alibaba.alimei.restfulapi.data.TagItem;
import com.alibaba.alimei.restfulapi.response.data.AddTagResult;
import com.alibaba.alimei.restfulapi.response.data.CareOrderResult;
import com.alibaba.alimei.restfulapi.response.data.itemssync.SyncTagResult;
import com.alibaba.alimei.sdk.db.mail.entry.Tag;
import com.alibaba.alimei.sdk.model.MailTagModel;
import com.alibaba.alimei.sdk.model.TagGroupModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.util4.CollectionUtils2;
import app.account4.MailFacade;
import app.account4.SdkConfig;
import app.account.api.FrameworkEntry;
import app.log3.CMailLogger;
import app.log3.StringConcat;
import app.mail.api.DatasourceManager;
import app.mail.api.MailTagService;
import app.util6.ColorUtils2;
import app.util6.MailUtils;

/**
 * Implements MailTagService over the tags table; it declares no instance fields, so each method
 * builds its own query objects and shares state only through the database.
 */
public class TagDatasourceImpl extends BaseDatasource implements MailTagService {
    private static final String TAG = "TagDatasourceImpl";

    @Override
    protected String getDatabaseName() {
        // Every query in this class targets this database; the static isTagExist repeats the same
        // name because it cannot call this method.
        return "EmailProvider.db";
    }

    @Override
    public MailTagModel createMailTag(long accountId, String netAddress, String tagName, AddTagResult result) {
        // Returns null without touching the database when the server result is missing or the name
        // is empty.
        if (result == null || TextUtils.isEmpty(tagName)) {
            CMailLogger.logErrorTagged(TAG, "handleAddTagResult error for result: " + result + ", name: " + tagName);
            return null;
        }

        Tag tag;
        MailTagModel mailTagModel;
        boolean isAdd = false;
        // Matches an existing row by account and display name rather than tag id, so a row already
        // stored under this name receives the server id instead of a second row being inserted.
        Select select = new Select(Tag.class, getDatabaseName(), "tags");
        select.addColumns(new String[]{"displayName", "_id", "color"});
        select.columnAnd("account_key", accountId);
        select.columnAnd("displayName", tagName);
        if (select.isExist()) {
            Update update = new Update(Tag.class, getDatabaseName(), "tags");
            update.addUpdateColumn("tag_id", result.getId());
            // An empty server color leaves the stored color unchanged on update, while the insert
            // branch below parses whatever color string arrives.
            if (!TextUtils.isEmpty(result.getColor())) {
                update.addUpdateColumn("color", result.getColor());
            }
            // Both branches mark the tag as a system tag.
            update.addUpdateColumn("system_tag", true);
            update.columnAnd("account_key", accountId);
            update.columnAnd("displayName", tagName);
            update.execute();
        } else {
            isAdd = true;
            tag = new Tag();
            tag.mTagId = result.getId();
            tag.mColor = ColorUtils2.parseColor(result.getColor());
            tag.mSystemTag = true;
            tag.mAccountKey = accountId;
            tag.mDisplayName = tagName;
            tag.save();
        }
        // A new Select without the column list re-reads the full row after either branch, so the
        // model carries the database _id and every stored field.
        select = new Select(Tag.class, getDatabaseName(), "tags");
        select.columnAnd("account_key", accountId);
        select.columnAnd("displayName", tagName);
        tag = (Tag) select.executeSingle();
        if (tag != null) {
            mailTagModel = tagToMailTagModel(tag);

            TagGroupModel tagGroupModel = new TagGroupModel(accountId, netAddress);
            // isAdd decides whether listeners receive the tag as added or as changed.
            if (isAdd) {
                tagGroupModel.setAddedTags(Arrays.asList(new MailTagModel[]{mailTagModel}));
            } else {
                tagGroupModel.setChangedTags(Arrays.asList(new MailTagModel[]{mailTagModel}));
            }

            DatasourceManager.getInstance().notifyTagChanged(tagGroupModel);
        } else {
            // If the re-read finds no row, no notification is sent and null is returned.
            mailTagModel = null;
        }

        return mailTagModel;
    }

    @Override
    public List<MailTagModel> getMailTags(long accountId) {
        Select select = new Select(Tag.class, getDatabaseName(), "tags");
        select.columnAnd("account_key", accountId);

        List<Tag> tags = select.execute();
        // A null query result yields an empty list, never null.
        if (tags == null) {
            return new ArrayList<MailTagModel>(0);
        }

        List<MailTagModel> tagList = new ArrayList<MailTagModel>(tags.size());
        for (Tag tag : tags) {
            // Rows whose tag id MailUtils.isBeeboxAddress accepts stay in the table but are left
            // out of this list, matching addOrUpdateTag, which also leaves them out of
            // notifications.
            if (MailUtils.isBeeboxAddress(tag.mTagId)) {
                continue;
            }

            MailTagModel mailTagModel = tagToMailTagModel(tag);
            tagList.add(mailTagModel);
        }

        return tagList;
    }

    @Override
    public void syncMailTags(long accountId, String netAddress, SyncTagResult result) {
        if (result == null) {
            return;
        }

        // With no changes reported and no forced full sync, nothing is written, not even the sync
        // key; for example count 0 with forceFullSync false returns here.
        if (result.getCount() <= 0 && !result.isForceFullSync()) {
            return;
        }

        TagGroupModel tagModel = new TagGroupModel(accountId, netAddress);

        // A forced full sync first deletes every tag except the fixed local ids and reports them
        // as deleted; tags the server still lists are then inserted again by the loop and also
        // reported as added.
        if (result.isForceFullSync()) {
            List<MailTagModel> deleteTags = deleteAllTagsExceptLocal(accountId);
            if (deleteTags != null && !deleteTags.isEmpty()) {
                tagModel.setDeletedTags(deleteTags);
            }
        }

        List<TagItem> tagList = result.getTagList();
        if (tagList != null && !tagList.isEmpty()) {
            // Apply the server's tag changes to the local database
            for (TagItem ti : tagList) {
                if (ti == null) {
                    continue;
                }

                // Actions 1 and 2 both go to addOrUpdateTag, which chooses insert or update by
                // whether the tag id already exists; action 3 deletes, and any other action value
                // is ignored.
                switch (ti.getAction()) {
                    case 1:
                        addOrUpdateTag(tagModel, accountId, ti);
                        break;
                    case 3:
                        // delete tag
                        deleteTagItem(tagModel, accountId, ti);
                        break;
                    case 2:
                        addOrUpdateTag(tagModel, accountId, ti);
                        break;
                }
            }
        }

        // The sync key is stored after all items are applied, including when the tag list is null
        // or empty.
        FrameworkDatasourceCenter.getAccountDatasource().updateTagSyncKey(accountId, result.getSyncKey());

        // Listeners receive one batched notification for the whole sync, skipped when
        // TagGroupModel reports itself empty.
        if (!tagModel.isEmpty()) {
            DatasourceManager.getInstance().notifyTagChanged(tagModel);
        }
    }

    @Override
    public void updateTagLastVisitTime(long accountId, String netAddress, String tagId) {
        // Stamps the current wall-clock time; the matched row count is ignored and no notification
        // is sent.
        Update update = new Update(Tag.class, getDatabaseName(), "tags");
        update.addUpdateColumn("last_visit_time", System.currentTimeMillis());
        update.columnAnd("account_key", accountId);
        update.columnAnd("tag_id", tagId);
        update.execute();
        CMailLogger.logErrorTagged(TAG, "updateTagLastVisitTime");
    }

    @Override
    public int updateMailTag(long accountId, String netAddress, String tagId, long timeStamp, boolean hasMoreMail) {
        TagGroupModel tagModel;
        MailTagModel mailTagModel;

        // An empty tag id returns 0, the same value as when no row matches.
        if (TextUtils.isEmpty(tagId)) {
            return 0;
        }

        Update update = new Update(Tag.class, getDatabaseName(), "tags");
        update.addUpdateColumn("oldest_time_stamp", timeStamp);
        update.addUpdateColumn("has_more_mail", hasMoreMail);
        update.columnAnd("account_key", accountId);
        update.columnAnd("tag_id", tagId);
        // row is the number of updated rows; only a positive count triggers the re-read and
        // notification.
        int row = update.execute();
        if (row > 0) {
            tagModel = new TagGroupModel(accountId, netAddress);
            Select select = new Select(Tag.class, getDatabaseName(), "tags");
            select.columnAnd("account_key", accountId);
            select.columnAnd("tag_id", tagId);

            // Re-reads every row with this id for the account so listeners get the new
            // oldest_time_stamp and has_more_mail values.
            List<Tag> tags = select.execute();
            if (tags != null && !tags.isEmpty()) {
                List<MailTagModel> list = new ArrayList<MailTagModel>(tags.size());
                for (Tag t : tags) {
                    mailTagModel = tagToMailTagModel(t);
                    list.add(mailTagModel);
                }

                tagModel.setChangedTags(list);
                DatasourceManager.getInstance().notifyTagChanged(tagModel);
            }
        }
        return row;
    }

    @Override
    public boolean setMailTagAttributes(long accountId, String netAddress, String tagId, String tagName, String color) {
        Tag tag;

        // A missing tag is logged and returns false before any update runs.
        Select select = new Select(Tag.class, getDatabaseName(), "tags");
        select.columnAnd("account_key", accountId);
        select.columnAnd("tag_id", tagId);
        tag = (Tag) select.executeSingle();
        if (tag == null) {
            CMailLogger.logErrorTagged(TAG,
                    StringConcat.concat("tag with id:", tagId, ", tagName: ", tagName + ", color: ", color, " not exist"));
            return false;
        }

        Update update = new Update(Tag.class, getDatabaseName(), "tags");
        update.addUpdateColumn("displayName", tagName);
        update.addUpdateColumn("color", color);
        update.columnAnd("account_key", accountId);
        update.columnAnd("tag_id", tagId);
        // The notified model is built from the row read before the update, patched with the new
        // name and parsed color, rather than from a re-read.
        if (update.execute() > 0) {
            tag.mDisplayName = tagName;
            tag.mColor = ColorUtils2.parseColor(color);

            MailTagModel mailTagModel = tagToMailTagModel(tag);
            TagGroupModel tagModel = new TagGroupModel(accountId, netAddress);
            tagModel.addChangedTags(mailTagModel);

            DatasourceManager.getInstance().notifyTagChanged(tagModel);
        }

        // Returns true whenever the tag existed, even if the update matched no row.
        return true;
    }

    @Override
    public void applyCareOrder(long accountId, String netAddress, CareOrderResult careOrderResult) {
        // Collects ids of tags that currently hold a positive careOrder, so they are included in
        // the final notification after being reset to 0.
        Select select = new Select(Tag.class, getDatabaseName(), "tags");
        select.addColumn("tag_id");
        select.columnAnd("account_key", accountId);
        select.where("careOrder>0");
        List<Tag> oldTagList = select.execute();

        // Returns only when both the stored order and the server order are empty; if either has
        // entries the order is cleared and rewritten.
        if ((oldTagList == null || oldTagList.isEmpty()) && (careOrderResult == null || careOrderResult.isEmpty())) {
            CMailLogger.logErrorTagged(TAG, "old care order is null, return careOrder is null, do nothing!!!!");
            return;
        }

        // Ensures the default tags exist so positions can be written to "unread" and to the
        // important tag.
        addDefaultTagForAccount(accountId);

        // Holds the ids of both the previously ordered tags and the newly ordered ones
        List<String> tagIDsOfDB = new ArrayList<String>();
        if (oldTagList != null && !oldTagList.isEmpty()) {
            for (Tag t : oldTagList) {
                if (t == null) {
                    continue;
                }
                tagIDsOfDB.add(t.mTagId);
            }
        }

        // Resets careOrder to 0 for every tag of the account before new positions are written;
        // tags absent from the new list stay at 0.
        Update update = new Update(Tag.class, getDatabaseName(), "tags");
        update.addUpdateColumn("careOrder", 0);
        update.columnAnd("account_key", accountId);
        int c = update.execute();
        CMailLogger.logErrorTagged(TAG, StringConcat.concat("update count: ", String.valueOf(c)));

        List<CareOrderResult.CareOrderItem> newCareOrderList =
                careOrderResult != null ? careOrderResult.getCareOrderList() : null;
        if (CollectionUtils2.isCollectionEmpty(newCareOrderList)) {
            newCareOrderList = new ArrayList<CareOrderResult.CareOrderItem>();
        }

        // The important tag's id is the app id from FrameworkEntry.
        String important_tag_id = FrameworkEntry.getInstance().getAppId();

        boolean hasImportantTagInServer = false;
        for (CareOrderResult.CareOrderItem item : newCareOrderList) {
            if (item == null) {
                continue;
            }

            if (item.isTag() && TextUtils.equals(important_tag_id, item.objectId)) {
                hasImportantTagInServer = true;
                break;
            }
        }

        SdkConfig config = MailFacade.getSession();
        // When the session enables the important tag and the server list lacks it, it is appended
        // last and so receives the highest position.
        if (config != null && config.isEnableImportantTag() && !hasImportantTagInServer) {
            CareOrderResult.CareOrderItem item = new CareOrderResult.CareOrderItem();
            item.objectId = important_tag_id;
            item.type = "tag";
            newCareOrderList.add(item);
        }

        // order increments for every item, including folders and skipped types, so a tag's
        // position is its index in the list plus one; for [folder, tag A, unread], A gets 2 and
        // "unread" gets 3.
        int order = 0;
        String tagId;
        int size = newCareOrderList.size();
        for (int i = 0; i < size; ++i) {
            ++order;
            CareOrderResult.CareOrderItem item = newCareOrderList.get(i);
            // Folder entries use up a position but write nothing to this table.
            if (item.isFolder()) {
                continue;
            }

            boolean hasTagId = false;
            // Tag items use their own object id; the unread item maps to the local tag id
            // "unread"; any other type is skipped after using a position.
            if (item.isTag()) {
                hasTagId = true;
                tagId = item.objectId;
            } else if (item.isUnread()) {
                hasTagId = true;
                tagId = "unread";
            } else {
                continue;
            }

            // Reuses the Update object from the reset step, calling resetUpdate before adding this
            // item's column and conditions.
            update.resetUpdate();
            update.addUpdateColumn("careOrder", order);
            update.columnAnd("account_key", accountId);
            if (hasTagId) {
                update.columnAnd("tag_id", tagId);
                // The id is recorded even if the update matched no row; an id that is both old and
                // new occurs twice in the list, and the IN query still returns each row once.
                tagIDsOfDB.add(tagId);
                update.execute();
            }
        }

        // Re-reads rows for both old and new ids so listeners see cleared and newly set positions
        // in one notification.
        select.resetSelect();
        select.columnAnd("account_key", accountId);
        select.andInList("tag_id", tagIDsOfDB);

        List<Tag> tags = select.execute();
        // A null result ends the method without notifying.
        if (tags == null) {
            return;
        }

        MailTagModel mailTagModel;
        List<MailTagModel> list = new ArrayList<MailTagModel>(tags.size());
        for (Tag t : tags) {
            mailTagModel = tagToMailTagModel(t);
            list.add(mailTagModel);
        }

        TagGroupModel tagGroupModel = new TagGroupModel(accountId, netAddress);
        tagGroupModel.setChangedTags(list);
        DatasourceManager.getInstance().notifyTagChanged(tagGroupModel);
    }

    @Override
    public synchronized void addDefaultTagForAccount(long accountId) {
        CMailLogger.logErrorTagged(TAG, "addDefaultTagForAccount");
        // The fixed local ids are "1" (Follows), "2" (Complete) and "unread" (Unread).
        if (!isTagExist(accountId, "1")) {
            addDefaultTag(accountId, "Follows", "1");
        }
        if (!isTagExist(accountId, "2")) {
            addDefaultTag(accountId, "Complete", "2");
        }

        if (!isTagExist(accountId, "unread")) {
            addDefaultTag(accountId, "Unread", "unread");
        }

        SdkConfig config = MailFacade.getSession();
        String important_tag_id = FrameworkEntry.getInstance().getAppId();
        // The important tag is added only when the session config enables it.
        if (config != null && config.isEnableImportantTag()) {
            if (!isTagExist(accountId, important_tag_id)) {
                addDefaultTag(accountId, "Important", important_tag_id);
            }
        }
    }

    @Override
    public boolean deleteMailTag(long accountId, String account, String tagId) {
        Tag tag;

        // The row is read first so the deleted tag can be reported; a missing tag returns false.
        Select select = new Select(Tag.class, getDatabaseName(), "tags");
        select.columnAnd("account_key", accountId);
        select.columnAnd("tag_id", tagId);
        tag = (Tag) select.executeSingle();
        if (tag == null) {
            CMailLogger.logErrorTagged(TAG, StringConcat.concat("tag with id:", tagId, " not exist"));
            return false;
        }

        Delete delete = new Delete(Tag.class, getDatabaseName(), "tags");
        delete.columnAnd("account_key", accountId);
        delete.columnAnd("tag_id", tagId);
        int row = delete.execute();
        // Listeners are notified only when a row was actually deleted, though true is returned
        // either way.
        if (row > 0) {
            MailTagModel mailTagModel = tagToMailTagModel(tag);
            TagGroupModel tagGroupModel = new TagGroupModel(accountId, account);
            tagGroupModel.addDeleteTag(mailTagModel);

            DatasourceManager.getInstance().notifyTagChanged(tagGroupModel);
        }

        return true;
    }

    @Override
    public MailTagModel getMailTag(long accountId, String tagID) {
        // An empty id returns null without a query.
        if (TextUtils.isEmpty(tagID)) {
            return null;
        }

        Select select = new Select(Tag.class, getDatabaseName(), "tags");
        select.columnAnd("account_key", accountId);
        select.columnAnd("tag_id", tagID);

        Tag t = (Tag) select.executeSingle();
        if (t != null) {
            return tagToMailTagModel(t);
        }
        return null;
    }

    @Override
    public void updateTagLastSyncTime(long accountId, String tagId, long lastSyncTime) {
        // An empty id is skipped; no notification is sent for sync time changes.
        if (TextUtils.isEmpty(tagId)) {
            return;
        }

        Update update = new Update(Tag.class, getDatabaseName(), "tags");
        update.addUpdateColumn("last_sync_time", lastSyncTime);
        update.columnAnd("account_key", accountId);
        update.columnAnd("tag_id", tagId);
        update.execute();
    }

    public List<MailTagModel> deleteAllTagsExceptLocal(long accountId) {
        // A non-positive account id returns null, which syncMailTags treats as nothing deleted.
        if (accountId <= 0) {
            return null;
        }

        Select select = new Select(Tag.class, getDatabaseName(), "tags");
        select.columnAnd("account_key", accountId);
        // Selects every tag of the account whose id is not one of the three fixed local ids.
        select.where("tag_id NOT IN('1', '2', 'unread')");
        List<Tag> list = select.execute();
        // A null or empty result returns null and nothing is deleted.
        if (list == null || list.isEmpty()) {
            CMailLogger.logErrorTagged(TAG, "deleteAllTagsExceptLocal fail for tags store in server is null");
            return null;
        }

        CMailLogger.logErrorTagged(TAG,
                StringConcat.concat("deleteAllTagsExceptLocal tags count: ", String.valueOf(list.size())));
        // Models are built before the delete because the rows are gone afterwards.
        List<MailTagModel> tagList = new ArrayList<MailTagModel>(list.size());
        for (Tag t : list) {
            tagList.add(tagToMailTagModel(t));
        }

        Delete delete = new Delete(Tag.class, getDatabaseName(), "tags");
        delete.columnAnd("account_key", accountId);
        // The delete uses the same filter as the select, so the returned list describes the rows
        // removed by this call.
        delete.where("tag_id NOT IN('1', '2', 'unread')");

        int count = delete.execute();
        CMailLogger.logInfoTagged(TAG, StringConcat.concat("deleteAllTags count: ", String.valueOf(count)));

        return tagList;
    }

    /**
     * Uses bound parameters for account and tag id and is true if at least one matching row
     * exists.
     */
    private static final boolean isTagExist(long accountId, String tagId) {
        Select select = new Select(Tag.class, "EmailProvider.db", "tags");
        select.where("account_key=?", new Object[]{Long.valueOf(accountId)});
        select.and("tag_id=?", new Object[]{tagId});
        return select.isExist();
    }

    /**
     * Writes only the fields the server item supplies, storing the color as a parsed value; the
     * existing row supplies the account and tag id for the match.
     */
    private int updateTag(TagItem item, Tag tag) {
        Update update = new Update(Tag.class, getDatabaseName(), "tags");

        boolean needUpdate = false;
        if (!TextUtils.isEmpty(item.getColor())) {
            update.addUpdateColumn("color", ColorUtils2.parseColor(item.getColor()));
            needUpdate = true;
        }

        if (!TextUtils.isEmpty(item.name)) {
            update.addUpdateColumn("displayName", item.name);
            needUpdate = true;
        }

        update.columnAnd("account_key", tag.mAccountKey);
        update.columnAnd("tag_id", tag.mTagId);

        // With neither color nor name present no query runs and 0 is returned.
        return needUpdate ? update.execute() : 0;
    }

    /**
     * Inserts a new row built from the server item and returns the value of save, which
     * addOrUpdateTag ignores.
     */
    private long addTag(TagItem item, long accountId) {
        MailTagModel tag = convertToMailTagModel(accountId, item);
        return saveTagModel(tag);
    }

    /**
     * Default tags get color 0 and leave all other fields at Tag's defaults; the save result is
     * only logged.
     */
    private static void addDefaultTag(long accountId, String tagName, String tagId) {
        Tag tag = new Tag();
        tag.mAccountKey = accountId;
        tag.mColor = 0;
        tag.mDisplayName = tagName;
        tag.mTagId = tagId;
        long result = tag.save();
        CMailLogger.logErrorTagged(TAG, StringConcat.concat("addDefaultTag for accountId: ", String.valueOf(accountId),
                ", name: ", tagName, ", result: ", String.valueOf(result)));
    }

    /**
     * Builds a tag model for the given account from a server tag item.
     *
     * @param accountId account id
     * @param tagItem   tag from the server {@link TagItem}
     * @return the new model
     */
    static MailTagModel convertToMailTagModel(long accountId, TagItem tagItem) {
        MailTagModel model = new MailTagModel();
        model.mDisplayName = tagItem.getName();
        model.mTagId = tagItem.getId();
        model.mCount = tagItem.getMailTotal();
        model.mUnreadCount = tagItem.getMailUnread();
        model.mAccountKey = accountId;
        // Server tags start with more mail to fetch, not as system tags, visible, and stamped with
        // the current time.
        model.mHasMoreMail = true;
        model.mSystemTag = false;
        model.mOldestSerId = null;
        // The color string is parsed into the stored color value.
        model.mColor = ColorUtils2.parseColor(tagItem.getColor());
        model.mHidden = false;
        model.mTimeStamp = System.currentTimeMillis();
        return model;
    }

    /**
     * Copies every row field, including the database id, sync and visit times and careOrder, into
     * a new model.
     */
    static MailTagModel tagToMailTagModel(Tag tag) {
        MailTagModel model = new MailTagModel();
        model.mId = tag.mId;
        model.mDisplayName = tag.mDisplayName;
        model.mTagId = tag.mTagId;
        model.mAccountKey = tag.mAccountKey;
        model.mColor = tag.mColor;
        model.mHidden = tag.mHidden;
        model.mCount = tag.mCount;
        model.mUnreadCount = tag.mUnreadCount;
        model.mSystemTag = tag.mSystemTag;
        model.mTimeStamp = tag.mTimeStamp;
        model.mOldestSerId = tag.mOldestSerId;
        model.mHasMoreMail = tag.mHasMoreMail;
        model.mOldestTimeStamp = tag.mOldestTimeStamp;
        model.mLastSyncTime = tag.mLastSyncTime;
        model.mCareOrder = tag.mCareOrder;
        model.mLastVisitTime = tag.mLastVisitTime;
        return model;
    }

    /**
     * Returns -1 for a null model, otherwise the value of Tag.save.
     */
    public long saveTagModel(MailTagModel model) {
        if (model == null) {
            return -1;
        }

        // mId, mUnreadCount, mLastSyncTime, mCareOrder and mLastVisitTime are not copied, so the
        // new Tag keeps its own defaults for them.
        Tag tag = new Tag();
        tag.mAccountKey = model.mAccountKey;
        tag.mSystemTag = model.mSystemTag;
        tag.mCount = model.mCount;
        tag.mDisplayName = model.mDisplayName;
        tag.mColor = model.mColor;
        tag.mTagId = model.mTagId;
        tag.mHidden = model.mHidden;
        tag.mTimeStamp = model.mTimeStamp;
        tag.mOldestSerId = model.mOldestSerId;
        tag.mHasMoreMail = model.mHasMoreMail;
        tag.mOldestTimeStamp = model.mOldestTimeStamp;
        return tag.save();
    }

    private void addOrUpdateTag(TagGroupModel tagGroupModel, long accountId, TagItem item) {
        if (item == null) {
            return;
        }

        Select select = new Select(Tag.class, getDatabaseName(), "tags");
        // Creates the added and changed lists on demand and attaches them to the group, so entries
        // appended here are visible to syncMailTags through the shared group.
        List<MailTagModel> added = tagGroupModel.getAddedTags();
        if (added == null) {
            added = new ArrayList<MailTagModel>();
            tagGroupModel.setAddedTags(added);
        }

        List<MailTagModel> changed = tagGroupModel.getChangedTags();
        if (changed == null) {
            changed = new ArrayList<MailTagModel>();
            tagGroupModel.setChangedTags(changed);
        }

        String tagIdOfServer = item.getId();

        boolean isAdd;
        Tag tag;

        select.resetSelectAndKeepColumns();
        // Looks up the server id within this account to decide between insert and update.
        select.columnAnd("tag_id", tagIdOfServer);
        select.columnAnd("account_key", accountId);
        tag = (Tag) select.executeSingle();
        if (tag == null) {
            isAdd = true;
            addTag(item, accountId);
        } else {
            isAdd = false;
            updateTag(item, tag);
        }

        // Re-reads after the write so the reported model holds the stored values and row id; if
        // the row cannot be read, nothing is reported.
        select.resetSelectAndKeepColumns();
        select.columnAnd("tag_id", tagIdOfServer);
        select.columnAnd("account_key", accountId);
        tag = (Tag) select.executeSingle();
        if (tag == null) {
            return;
        }

        // Tags whose id isBeeboxAddress accepts are stored but not reported to listeners.
        if (MailUtils.isBeeboxAddress(tag.mTagId)) {
            return;
        }

        if (isAdd) {
            added.add(tagToMailTagModel(tag));
        } else {
            changed.add(tagToMailTagModel(tag));
        }
    }

    private void deleteTagItem(TagGroupModel tagGroupModel, long accountId, TagItem item) {
        if (item == null) {
            return;
        }

        Delete delete = new Delete(Tag.class, getDatabaseName(), "tags");
        Select select = new Select(Tag.class, getDatabaseName(), "tags");
        // Creates the deleted list on demand and attaches it to the group shared with
        // syncMailTags.
        List<MailTagModel> deletedTags = tagGroupModel.getDeletedTags();
        if (deletedTags == null) {
            deletedTags = new ArrayList<MailTagModel>();
            tagGroupModel.setDeletedTags(deletedTags);
        }

        delete.resetDelete();
        String serverTagId = item.getId();
        // Load the tag before deleting it; the row is gone afterwards
        select.resetSelectAndKeepColumns();
        select.columnAnd("tag_id", serverTagId);
        select.columnAnd("account_key", accountId);
        Tag t = (Tag) select.executeSingle();
        // The delete matches the same tag id and account as the read above.
        delete.columnAnd("tag_id", serverTagId);
        delete.columnAnd("account_key", accountId);
        int count = delete.execute();
        // A tag is reported only when a row was deleted and it was read beforehand.
        if (count > 0 && t != null) {
            deletedTags.add(tagToMailTagModel(t));
        }
    }
}
