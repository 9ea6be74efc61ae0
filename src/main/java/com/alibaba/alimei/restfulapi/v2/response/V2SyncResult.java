/*
 * Base for v2 sync responses over any ItemV2 type. It keeps the sync key, the paging state (more
 * and loadMoreId), a forceFullSync flag and a success flag, while each subclass stores its own
 * typed item list behind getItems and setItems. The shared fields are protected, so subclass
 * toString methods read them directly.
 */
package com.alibaba.alimei.restfulapi.v2.response;

import com.alibaba.alimei.restfulapi.v2.data.ItemV2;

import java.util.List;

public abstract class V2SyncResult<T extends ItemV2> {
    
    protected String syncKey;
    
    /**
     * This flag, forceFullSync and success all read as false until set.
     */
    protected boolean more;
    
    protected String loadMoreId;
    
    protected boolean forceFullSync;

    protected boolean success;
    
    /**
     * This class holds no item list itself; each subclass keeps the list in its own field, typed
     * with its element class.
     */
    public abstract List<T> getItems();

    public abstract void setItems(List<T> items);

    public String getSyncKey() {
        return syncKey;
    }

    public void setSyncKey(String syncKey) {
        this.syncKey = syncKey;
    }

    public boolean isMore() {
        return more;
    }

    public void setMore(boolean more) {
        this.more = more;
    }

    public String getLoadMoreId() {
        return loadMoreId;
    }

    public void setLoadMoreId(String loadMoreId) {
        this.loadMoreId = loadMoreId;
    }

    public boolean isForceFullSync() {
        return forceFullSync;
    }

    public void setForceFullSync(boolean forceFullSync) {
        this.forceFullSync = forceFullSync;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }
        
}
