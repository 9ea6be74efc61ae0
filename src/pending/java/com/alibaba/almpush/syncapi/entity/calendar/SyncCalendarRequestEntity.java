/*
 * Calendar sync request holding a list of per-folder SyncMailboxBaseRequest entries. The
 * constructor is private, so instances come from Builder.getRequestEntity. That method copies the
 * builder's inherited settings into one folder entry and adds it. checkType rejects any folder
 * type that has none of bits 1, 4 or 8 set (mask 0xd). For example, 8 & 0xd = 8 passes, while 2 &
 * 0xd = 0 throws IllegalStateException.
 */
package com.alibaba.almpush.syncapi.entity.calendar;

import com.alibaba.almpush.config.api.ApiEndpoints;
import com.alibaba.almpush.syncapi.entity.BaseRequestJsonEntity;
import com.alibaba.almpush.syncapi.entity.SyncMailboxBaseRequest;

import java.util.ArrayList;
import java.util.List;

public class SyncCalendarRequestEntity extends BaseRequestJsonEntity {

    private List<SyncMailboxBaseRequest> folders;

    private SyncCalendarRequestEntity() {
        // folders has no initializer, so it is always null here and the list is always created.
        if (folders == null) {
            folders = new ArrayList<SyncMailboxBaseRequest>();
        }
    }

    @Override
    public String getBaseUri() {
        return ApiEndpoints.getSyncCalendarUri();
    }

    private static void checkType(int folderType) {
        // Any one of the mask bits is enough; for example 5 & 0xd = 5 passes.
        if ((folderType & 0xd) == 0) {
            throw new IllegalStateException("bad calendar request for error folder type, folderType = " + folderType);
        }
    }

    private void addFolderRequest(SyncMailboxBaseRequest baseRequest) {
        // Null is ignored. The type is checked before the add, so a bad type throws and leaves
        // folders unchanged.
        if (baseRequest != null) {
            if (folders == null) {
                folders = new ArrayList<SyncMailboxBaseRequest>();
            }
            checkType(baseRequest.getFolderType());
            folders.add(baseRequest);
        }
    }

    public static class Builder extends BaseRequestJsonEntity.Builder<SyncCalendarRequestEntity> {
        public Builder() {
            // Defaults: folder type 8, which passes checkType, sync key "0" and folder id "1".
            folderType = 8;
            setSyncKey("0");
            setFolderId("1");
        }

        @Override
        protected void checkType(int folderType) {
            // The builder's type hook runs the same mask test as the entity.
            SyncCalendarRequestEntity.checkType(folderType);
        }

        @Override
        public SyncCalendarRequestEntity getRequestEntity() {
            SyncCalendarRequestEntity entity = new SyncCalendarRequestEntity();
            // This constructor presets sync key "0"; the setter on the next line overwrites it
            // with the builder's value.
            SyncMailboxBaseRequest baseRequest = new SyncMailboxBaseRequest(folderType);
            baseRequest.setSyncKey(syncKey);
            baseRequest.setFolderId(folderId);
            baseRequest.setFilterType(filterType);
            baseRequest.setFilterAccount(filterAccount);
            baseRequest.setOldestItemId(oldestItemId);
            baseRequest.setWindowSize(windowSize);
            baseRequest.setSupport(support);
            baseRequest.setSummarySize(summarySize);
            // Adds straight to the list, so checkType is not run on this path.
            entity.folders.add(baseRequest);
            return entity;
        }
    }


}
