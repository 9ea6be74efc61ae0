/*
 * Carries the parameters of a v2 sync request on top of a base request type: the space and scope
 * to sync, the sync key, and paging values (an offset, a window size and a next-page id). Each
 * field is public and also has a getter and setter, so callers can use either way. Nothing is
 * checked or defaulted beyond Java's own field defaults.
 */
package com.alibaba.alimei.restfulapi.v2.request;

import com.alibaba.alimei.restfulapi.request.data.RestfulBaseRequestData;

public class V2SyncReqeustData extends RestfulBaseRequestData {
    
    public String spaceId;
    
    /**
     * A plain int, so it reads as 0 when never set.
     */
    public int dataScope;
    
    public String scopeId;
    
    /** 同步值 */
    public String syncKey;

    /** 偏移值 */
    public Integer windowOffset;
    
    /** 窗口大小 */
    public int windowSize;
    
    /** 下一页id */
    public String loadMoreId;

    public String getSpaceId() {
        return spaceId;
    }

    public void setSpaceId(String spaceId) {
        this.spaceId = spaceId;
    }

    public int getDataScope() {
        return dataScope;
    }

    public void setDataScope(int dataScope) {
        this.dataScope = dataScope;
    }

    public String getScopeId() {
        return scopeId;
    }

    public void setScopeId(String scopeId) {
        this.scopeId = scopeId;
    }

    public String getSyncKey() {
        return syncKey;
    }

    public void setSyncKey(String syncKey) {
        this.syncKey = syncKey;
    }

    /**
     * Returns null when no offset was set, because the field is a boxed Integer, while windowSize
     * is a plain int and reads as 0.
     */
    public Integer getWindowOffset() {
        return windowOffset;
    }

    public void setWindowOffset(Integer windowOffset) {
        this.windowOffset = windowOffset;
    }

    public int getWindowSize() {
        return windowSize;
    }

    public void setWindowSize(int windowSize) {
        this.windowSize = windowSize;
    }

    public String getLoadMoreId() {
        return loadMoreId;
    }

    public void setLoadMoreId(String loadMoreId) {
        this.loadMoreId = loadMoreId;
    }

    @Override
    public String toString() {
        // Lists every field in declaration order; an unset windowOffset prints as null.
        return "SyncV2ReqeustData [spaceId=" + spaceId + ", dataScope=" + dataScope + ", scopeId=" + scopeId
                + ", syncKey=" + syncKey + ", windowOffset=" + windowOffset + ", windowSize=" + windowSize
                + ", loadMoreId=" + loadMoreId + "]";
    }


}
