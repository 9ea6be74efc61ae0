/*
 * Parses a recent contacts sync response. The sync items element is bound to
 * InnerSyncRecentedContactResult, its items list is passed to setRecentedContacts, and the inner
 * object is returned as SyncRecentedContactResult.
 */
package com.alibaba.alimei.restfulapi.parser.itemssync;

import com.alibaba.alimei.restfulapi.data.contact.InnerSyncRecentedContactResult;
import com.alibaba.alimei.restfulapi.parser.TextHttpResponseParser;
import com.alibaba.alimei.restfulapi.response.data.itemssync.SyncRecentedContactResult;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;
import com.google.gson.JsonElement;

public class SyncRecentedContactResponseParser extends TextHttpResponseParser<SyncRecentedContactResult> {

    // hot-patch hook: when set, calls are dispatched to the installed patch
    private static transient IpChange $ipChange;

    @Override
    protected SyncRecentedContactResult onHandleResponseData(JsonElement dataEl) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-1162645224")) {
            return (SyncRecentedContactResult) change.ipc$dispatch("-1162645224", new Object[]{this, dataEl});
        }
        InnerSyncRecentedContactResult syncRecentedContactResult = null;
        // A null element here means the whole result is null and Gson is not called.
        JsonElement syncResultItemsJsonElement = getSyncResultItemsJsonElement(dataEl);
        if (syncResultItemsJsonElement != null) {
            syncRecentedContactResult = gsonInstance().fromJson(syncResultItemsJsonElement, InnerSyncRecentedContactResult.class);
            // Reads the inner class's items field directly and passes it on, so the returned
            // object exposes the same list through setRecentedContacts.
            syncRecentedContactResult.setRecentedContacts(syncRecentedContactResult.items);
        }
        return syncRecentedContactResult;
    }

}
