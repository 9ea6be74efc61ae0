/*
 * Parses a contact sync response. The sync items element is bound to InnerSyncContactResult, its
 * items are passed to setContacts, and the inner object is returned as SyncContactResult.
 */
package com.alibaba.alimei.restfulapi.parser.itemssync;

import com.alibaba.alimei.restfulapi.data.contact.InnerSyncContactResult;
import com.alibaba.alimei.restfulapi.parser.TextHttpResponseParser;
import com.alibaba.alimei.restfulapi.response.data.itemssync.SyncContactResult;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;
import com.google.gson.JsonElement;

public class SyncContactsResponseParser extends TextHttpResponseParser<SyncContactResult> {

    // hot-patch hook: when set, calls are dispatched to the installed patch
    private static transient IpChange $ipChange;

    @Override
    protected SyncContactResult onHandleResponseData(JsonElement dataEl) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-864037629")) {
            return (SyncContactResult) change.ipc$dispatch("-864037629", new Object[]{this, dataEl});
        }
        InnerSyncContactResult syncContactResult = null;
        // With no sync items element, Gson is not called and null is returned.
        JsonElement syncResultItemsJsonElement = getSyncResultItemsJsonElement(dataEl);
        if(syncResultItemsJsonElement!=null) {
            syncContactResult = gsonInstance().fromJson(syncResultItemsJsonElement, InnerSyncContactResult.class);
            // Hands the items field just read from JSON to setContacts, so the contacts exposed on
            // the result match the bound items.
            syncContactResult.setContacts(syncContactResult.items);
        }
        return syncContactResult;
    }
}
