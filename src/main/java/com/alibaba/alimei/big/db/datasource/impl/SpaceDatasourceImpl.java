/*
 * Keeps per-account space records in a local database through the ORM's Select and Update
 * builders, and maps stored rows to SpaceModel objects for callers. Rows carry one of three
 * spaceType values: 1 for user spaces, 2 for project spaces (relationId holds the project id), and
 * INTERNAL_SPACE_TYPE for bookkeeping rows that only hold the sync key of a space list itself.
 * Server sync results come in through the two handle methods, which insert a row for each space
 * not yet stored. The update methods later write the per-space sync key, folder sync key and
 * load-more id onto those rows, and the query methods read them back. The sync-result handler and
 * insertOrUpdateProjectSpaceSyncKey both lock this instance, so their check-then-insert steps
 * never interleave with each other.
 */
package com.alibaba.alimei.big.db.datasource.impl;

import android.text.TextUtils;

import com.alibaba.alimei.big.db.datasource.SpaceDatasource;
import com.alibaba.alimei.big.db.entry.SpaceEntry;
import com.alibaba.alimei.big.model.SpaceModel;
import com.alibaba.alimei.big.db.BigConfigure;
import com.alibaba.alimei.framework.datasource.BaseDatasource;
import com.alibaba.alimei.orm.query.Select;
import com.alibaba.alimei.orm.query.Update;
import com.alibaba.alimei.restfulapi.v2.data.Space;
import com.alibaba.alimei.restfulapi.v2.response.SyncSpaceResult;

import java.util.ArrayList;
import java.util.List;

public class SpaceDatasourceImpl extends BaseDatasource implements SpaceDatasource {

    /**
     * Names the database that holds the SpaceEntry rows; the value is returned to the base
     * datasource.
     */
    @Override
    protected String getDatabaseName() {
        return BigConfigure.DATABASE_NAME;
    }

    /**
     * bizType marker for internal rows holding the sync key of one project's space list; such rows
     * store the project space id as both spaceId and relationId.
     */
    private static final String SYNC_PROJECT_SPACE = "_sync_project_space";

    /**
     * Marker used as bizType, spaceId and relationId of the single internal row per account that
     * holds the user space list sync key.
     */
    private static final String SPACE_SYNC = "_space_lsync";

    /**
     * Keeps bookkeeping rows apart from user (1) and project (2) spaces, so the list and existence
     * queries filtered on those types never return them.
     */
    private static final int INTERNAL_SPACE_TYPE = -1;


    /**
     * Copies each stored column one-to-one; entry.folerSyncKey becomes folderSyncKey and
     * entry.timestamp becomes localTimestamp. The entry must be non-null.
     */
    public static SpaceModel buildSpaceModel(SpaceEntry entry) {

        SpaceModel spaceModel = new SpaceModel();

        spaceModel.id = entry.id;
        spaceModel.accountId = entry.accountId;
        spaceModel.spaceId = entry.spaceId;
        spaceModel.bizType = entry.bizType;
        spaceModel.mimeBoxKey = entry.mimeBoxKey;
        spaceModel.spaceType = entry.spaceType;
        spaceModel.relationId = entry.relationId;
        spaceModel.syncKey = entry.syncKey;
        spaceModel.folderSyncKey = entry.folerSyncKey;
        spaceModel.localTimestamp = entry.timestamp;
        spaceModel.loadMoreId = entry.loadMoreId;

        return spaceModel;
    }

    /**
     * Builds an unsaved row from a server Space. syncKey starts null, so the space has no content
     * sync point until one of the update methods writes a key; the caller sets timestamp and id.
     */
    public static SpaceEntry buildSpaceEntry(long accountId, int spaceType, String relationId, Space space) {

        SpaceEntry entry = new SpaceEntry();

        entry.accountId = accountId;
        entry.spaceId = space.getId();
        entry.bizType = space.getBizType();
        entry.mimeBoxKey = space.getMimeBoxKey();
        entry.spaceType = spaceType;
        entry.relationId = relationId;
        entry.syncKey = null;

        return entry;
    }


    /*+**********************************************************************+*/
    /*+ handle sync data                                                     +*/
    /*+**********************************************************************+*/
    @Override
    public void handleUserSpaceSyncResult(long accountId, SyncSpaceResult spaceResult) {
        // User spaces are stored with spaceType 1 and no relationId.
        handleProjectSpaceSyncResult(accountId, 1, null, spaceResult);
    }

    @Override
    public void handleProjectSpaceSyncResult(long accountId, String projectId, SyncSpaceResult spaceResult) {
        // Project spaces are stored with spaceType 2 and the project id as relationId, so the same
        // space id under two projects gives two rows.
        handleProjectSpaceSyncResult(accountId, 2, projectId, spaceResult);
    }


    /*+**********************************************************************+*/
    /*+ handle sync data                                                     +*/
    /*+**********************************************************************+*/
    private synchronized void handleProjectSpaceSyncResult(long accountId, int spaceType, String relationId, SyncSpaceResult spaceResult) {

        // A null result or a null item list is a no-op. Otherwise each Space is looked up and
        // inserted only if no matching row exists.
        if (spaceResult == null || spaceResult.getItems() == null) {
            return;
        }

        List<Space> spaceList = spaceResult.getItems();
        // One Select is reused for every space; it reads only _id because only existence matters
        // here.
        Select select = new Select(SpaceEntry.class);
        select.addColumns("_id");

        SpaceEntry spaceEntry;
        for (Space space : spaceList) {

            int action = space.getAction();

            // a missing action is treated as an add
            if (action <= 0) {
                action = 1;
            }

            String spaceId = space.getId();
            String bizType = space.getBizType();

            // Only action 1 inserts; any other value falls to default and leaves stored rows as
            // they are. Example: action 0 is mapped to 1 above and takes the insert path.
            switch (action) {
                case 1:
                    // Clears the previous space's conditions but keeps the _id column, so filters
                    // never pile up across iterations.
                    select.resetSelectAndKeepColumns();
                    select.columnAnd("accountId", accountId);
                    select.columnAnd("spaceId", spaceId);
                    select.columnAnd("bizType", bizType);
                    select.columnAnd("spaceType", spaceType);

                    // For user spaces relationId is null, so the match is on account, spaceId,
                    // bizType and type 1 only.
                    if (!TextUtils.isEmpty(relationId)) {
                        select.columnAnd("relationId", relationId);
                    }

                    spaceEntry = (SpaceEntry) select.executeSingle();

                    // Inserting only when missing means a repeated sync of the same space adds no
                    // duplicate and leaves its stored sync keys in place.
                    if (spaceEntry == null) {
                        spaceEntry = buildSpaceEntry(accountId, spaceType, relationId, space);
                        spaceEntry.timestamp = System.currentTimeMillis();
                        // The value returned by save is kept as the row id.
                        spaceEntry.id = spaceEntry.save();
                    }
                    break;
                default:
                    break;
            }
        }
    }


    /*+**********************************************************************+*/
    /*+ query space info                                                     +*/
    /*+**********************************************************************+*/
    @Override
    public List<SpaceModel> queryAllProjectSpaces(long accountId, String projectId) {

        // Lists every project space of the account under one project, whatever its bizType.
        Select select = new Select(SpaceEntry.class);
        select.columnAnd("accountId", accountId);
        select.columnAnd("spaceType", 2);
        select.columnAnd("relationId", projectId);

        List<SpaceEntry> spaceEntryList = select.execute();

        // A null list from execute is passed on as null; otherwise each row maps to one model in
        // the list's order.
        if (spaceEntryList != null) {

            List<SpaceModel> modelList = new ArrayList<>(spaceEntryList.size());

            for (SpaceEntry entry : spaceEntryList) {
                modelList.add(buildSpaceModel(entry));
            }

            return modelList;
        }

        return null;
    }

    @Override
    public List<SpaceModel> queryAllUserSpaces(long accountId) {

        // Filtering on type 1 leaves out the account's project rows and its internal bookkeeping
        // rows.
        Select select = new Select(SpaceEntry.class);
        select.columnAnd("accountId", accountId);
        select.columnAnd("spaceType", 1);

        List<SpaceEntry> spaceEntryList = select.execute();

        if (spaceEntryList != null) {

            List<SpaceModel> modelList = new ArrayList<>(spaceEntryList.size());

            for (SpaceEntry entry : spaceEntryList) {
                modelList.add(buildSpaceModel(entry));
            }

            return modelList;
        }

        return null;
    }


    @Override
    public SpaceModel queryUserSpace(long accountId, String bizType) {

        // Matches on account and bizType without spaceId; executeSingle yields one row even if
        // several user spaces share that bizType.
        Select select = new Select(SpaceEntry.class);
        select.columnAnd("accountId", accountId);
        select.columnAnd("bizType", bizType);
        select.columnAnd("spaceType", 1);

        SpaceEntry spaceEntry = (SpaceEntry) select.executeSingle();

        if (spaceEntry != null) {
            return buildSpaceModel(spaceEntry);
        }

        return null;
    }

    @Override
    public SpaceModel queryProjectSpace(long accountId, String relationId, String bizType) {
        // Same lookup as queryUserSpace, narrowed to one project through relationId.
        Select select = new Select(SpaceEntry.class);
        select.columnAnd("accountId", accountId);
        select.columnAnd("bizType", bizType);
        select.columnAnd("spaceType", 2);
        select.columnAnd("relationId", relationId);

        SpaceEntry entry = (SpaceEntry) select.executeSingle();

        if (entry != null) {
            return buildSpaceModel(entry);
        }

        return null;
    }


    /*+**********************************************************************+*/
    /*+ query sync key                                                       +*/
    /*+**********************************************************************+*/
    @Override
    public String queryUserSpaceSyncKey(long accountId, String bizType) {
        // Reads only the synckey column; a missing row and a row whose key is still null both give
        // null.
        Select select = new Select(SpaceEntry.class);
        select.addColumns("synckey");
        select.columnAnd("accountId", accountId);
        select.columnAnd("bizType", bizType);
        select.columnAnd("spaceType", 1);

        SpaceEntry spaceEntry = (SpaceEntry) select.executeSingle();

        if (spaceEntry != null) {
            return spaceEntry.syncKey;
        }

        return null;
    }

    @Override
    public String queryProjectSpaceSyncKey(long accountId, String relationId, String bizType) {
        // Project counterpart of queryUserSpaceSyncKey, adding the relationId filter.
        Select select = new Select(SpaceEntry.class);
        select.addColumns("synckey");
        select.columnAnd("accountId", accountId);
        select.columnAnd("bizType", bizType);
        select.columnAnd("spaceType", 2);
        select.columnAnd("relationId", relationId);

        SpaceEntry entry = (SpaceEntry) select.executeSingle();

        if (entry != null) {
            return entry.syncKey;
        }

        return null;
    }


    /*+**********************************************************************+*/
    /*+ sync project && user space key                                       +*/
    /*+**********************************************************************+*/
    @Override
    public String getSyncProjectSpaceSyncKey(long accountId, String spaceId) {
        // Finds the internal row by the spaceId that also serves as its relationId, matching how
        // insertOrUpdateSyncProjectSpaceSyncKey writes it.
        Select select = new Select(SpaceEntry.class);
        select.addColumns("synckey");
        select.columnAnd("accountId", accountId);
        select.columnAnd("spaceId", spaceId);
        select.columnAnd("bizType", SYNC_PROJECT_SPACE);
        select.columnAnd("spaceType", INTERNAL_SPACE_TYPE);
        select.columnAnd("relationId", spaceId);

        SpaceEntry spaceEntry = (SpaceEntry) select.executeSingle();

        if (spaceEntry != null) {
            return spaceEntry.syncKey;
        }

        return null;
    }

    @Override
    public String getUserSpaceSyncKey(long accountId) {
        // No spaceId filter, but the insert writes SPACE_SYNC into spaceId too, so the row written
        // by insertOrUpdateUserSpaceSyncKey matches here.
        Select select = new Select(SpaceEntry.class);
        select.addColumns("synckey");
        select.columnAnd("accountId", accountId);
        select.columnAnd("bizType", SPACE_SYNC);
        select.columnAnd("spaceType", INTERNAL_SPACE_TYPE);

        SpaceEntry spaceEntry = (SpaceEntry) select.executeSingle();

        if (spaceEntry != null) {
            return spaceEntry.syncKey;
        }

        return null;
    }


    /*+**********************************************************************+*/
    /*+ update key info to db                                                +*/
    /*+**********************************************************************+*/
    @Override
    public void insertOrUpdateSyncProjectSpaceSyncKey(long accountId, String spaceId, String synckey) {

        // Looks up the internal row with the same filter the getter uses, then either inserts it
        // or updates it in place.
        Select select = new Select(SpaceEntry.class);
        select.addColumns("_id");
        select.columnAnd("accountId", accountId);
        select.columnAnd("spaceId", spaceId);
        select.columnAnd("bizType", SYNC_PROJECT_SPACE);
        select.columnAnd("spaceType", INTERNAL_SPACE_TYPE);
        select.columnAnd("relationId", spaceId);

        SpaceEntry spaceEntry = (SpaceEntry) select.executeSingle();

        // The first call for an account and space creates the row with the key; later calls only
        // overwrite synckey and localtmsp.
        if (spaceEntry == null) {
            spaceEntry = new SpaceEntry();
            spaceEntry.accountId = accountId;
            spaceEntry.spaceId = spaceId;
            spaceEntry.bizType = SYNC_PROJECT_SPACE;
            spaceEntry.spaceType = INTERNAL_SPACE_TYPE;
            spaceEntry.relationId = spaceId;
            spaceEntry.syncKey = synckey;
            spaceEntry.timestamp = System.currentTimeMillis();
            spaceEntry.id = spaceEntry.save();

        } else {
            Update update = new Update(SpaceEntry.class);
            update.addUpdateColumn("synckey", synckey);
            update.addUpdateColumn("localtmsp", System.currentTimeMillis());
            // The update targets the row found above by _id, also constrained to the account.
            update.columnAnd("_id", spaceEntry.id);
            update.columnAnd("accountId", accountId);

            update.execute();
        }
    }


    @Override
    public void insertOrUpdateUserSpaceSyncKey(long accountId, String synckey) {
        // Unlike getUserSpaceSyncKey, this lookup also filters on spaceId; the insert below writes
        // the matching SPACE_SYNC value.
        Select select = new Select(SpaceEntry.class);
        select.addColumns("_id");
        select.columnAnd("accountId", accountId);
        select.columnAnd("spaceId", SPACE_SYNC);
        select.columnAnd("bizType", SPACE_SYNC);
        select.columnAnd("spaceType", INTERNAL_SPACE_TYPE);

        SpaceEntry spaceEntry = (SpaceEntry) select.executeSingle();

        if (spaceEntry == null) {
            spaceEntry = new SpaceEntry();
            spaceEntry.accountId = accountId;
            spaceEntry.spaceId = SPACE_SYNC;
            spaceEntry.bizType = SPACE_SYNC;
            spaceEntry.spaceType = INTERNAL_SPACE_TYPE;
            spaceEntry.relationId = SPACE_SYNC;
            spaceEntry.syncKey = synckey;
            spaceEntry.timestamp = System.currentTimeMillis();
            spaceEntry.id = spaceEntry.save();

        } else {
            Update update = new Update(SpaceEntry.class);
            update.addUpdateColumn("synckey", synckey);
            update.addUpdateColumn("localtmsp", System.currentTimeMillis());
            update.columnAnd("_id", spaceEntry.id);
            update.columnAnd("accountId", accountId);

            update.execute();
        }
    }


    @Override
    public void insertOrUpdateProjectSpaceSyncKey(long accountId, String spaceId, String projectId,
            String bizType, String synckey) {

        // Shares the monitor of the sync-result handler, so that handler and this method cannot
        // both find the row missing and both save it.
        synchronized (this) {

            Select select = new Select(SpaceEntry.class);
            select.addColumns("_id");
            select.columnAnd("accountId", accountId);
            select.columnAnd("spaceId", spaceId);
            select.columnAnd("bizType", bizType);
            select.columnAnd("spaceType", 2);
            select.columnAnd("relationId", projectId);

            SpaceEntry spaceEntry = (SpaceEntry) select.executeSingle();

            // Example: if a key arrives before the sync result lists the space, this creates the
            // type-2 row with the key; the handler later finds the row and skips its insert.
            if (spaceEntry == null) {
                spaceEntry = new SpaceEntry();
                spaceEntry.accountId = accountId;
                spaceEntry.spaceId = spaceId;
                spaceEntry.bizType = bizType;
                spaceEntry.spaceType = 2;
                spaceEntry.relationId = projectId;
                spaceEntry.syncKey = synckey;
                spaceEntry.timestamp = System.currentTimeMillis();
                spaceEntry.id = spaceEntry.save();

            } else {
                // Only synckey and localtmsp change; the folder sync key and loadMoreId stay as
                // stored.
                Update update = new Update(SpaceEntry.class);
                update.addUpdateColumn("synckey", synckey);
                update.addUpdateColumn("localtmsp", System.currentTimeMillis());
                update.columnAnd("_id", spaceEntry.id);
                update.columnAnd("accountId", accountId);

                update.execute();
            }
        }
    }


    /*+**********************************************************************+*/
    /*+ update key info to db                                                +*/
    /*+**********************************************************************+*/
    @Override
    public int updateUserSpaceSyncKey(long accountId, String bizType, String synckey, boolean isFolderKey) {
        // isFolderKey picks which one of the two key columns this call writes; the other is
        // untouched. The filter has no spaceId, so every user row of that account and bizType is
        // updated, and the count from execute is returned.
        Update update = new Update(SpaceEntry.class);

        if (isFolderKey) {
            update.addUpdateColumn("folderSyncKey", synckey);
        } else {
            update.addUpdateColumn("synckey", synckey);
        }

        update.addUpdateColumn("localtmsp", System.currentTimeMillis());

        update.columnAnd("accountId", accountId);
        update.columnAnd("bizType", bizType);
        update.columnAnd("spaceType", 1);

        return update.execute();
    }

    @Override
    public int updateProjectSpaceSyncKey(long accountId, String projectId, String bizType, String synckey, boolean isFolderKey) {
        // Same column choice as updateUserSpaceSyncKey, limited to the project's rows through
        // relationId.
        Update update = new Update(SpaceEntry.class);

        if (isFolderKey) {
            update.addUpdateColumn("folderSyncKey", synckey);
        } else {
            update.addUpdateColumn("synckey", synckey);
        }

        update.addUpdateColumn("localtmsp", System.currentTimeMillis());

        update.columnAnd("accountId", accountId);
        update.columnAnd("bizType", bizType);
        update.columnAnd("spaceType", 2);
        update.columnAnd("relationId", projectId);

        return update.execute();
    }

    @Override
    public int updateUserLoadMoreId(long accountId, String bizType, String loadMoreId) {
        // Stores the paging marker on every user row of that account and bizType, refreshing
        // localtmsp with it.
        Update update = new Update(SpaceEntry.class);
        update.addUpdateColumn("loadMoreId", loadMoreId);
        update.addUpdateColumn("localtmsp", System.currentTimeMillis());

        update.columnAnd("accountId", accountId);
        update.columnAnd("bizType", bizType);
        update.columnAnd("spaceType", 1);

        return update.execute();
    }

    @Override
    public int updateProjectLoadMoreId(long accountId, String projectId, String bizType, String loadMoreId) {
        // Project counterpart of updateUserLoadMoreId, adding the relationId filter.
        Update update = new Update(SpaceEntry.class);
        update.addUpdateColumn("loadMoreId", loadMoreId);
        update.addUpdateColumn("localtmsp", System.currentTimeMillis());

        update.columnAnd("accountId", accountId);
        update.columnAnd("bizType", bizType);
        update.columnAnd("spaceType", 2);
        update.columnAnd("relationId", projectId);

        return update.execute();
    }

    @Override
    public boolean hasProjectSpaces(long accountId, String projectId) {
        // True when the project has at least one stored space of any bizType; internal rows, of
        // type -1, are not counted.
        Select select = new Select(SpaceEntry.class);
        select.columnAnd("accountId", accountId);
        select.columnAnd("spaceType", 2);
        select.columnAnd("relationId", projectId);

        return select.isExist();
    }


    @Override
    public boolean hasUserSpaces(long accountId) {
        // True when the account has any type-1 row, whatever its bizType.
        Select select = new Select(SpaceEntry.class);
        select.columnAnd("accountId", accountId);
        select.columnAnd("spaceType", 1);

        return select.isExist();
    }
}
