package com.alibaba.alimei.restfulapi.v2.request;

import com.alibaba.alimei.restfulapi.request.data.RestfulBaseRequestData;

import java.util.List;

/**
 * Body of a v2 sync call: {"sync":[...]}, one entry per requested scope.
 */
public class V2SyncItemsReqeustData extends RestfulBaseRequestData {

    private List<V2SyncReqeustData> sync;

    public void setSync(List<V2SyncReqeustData> sync) {
        this.sync = sync;
    }
}
