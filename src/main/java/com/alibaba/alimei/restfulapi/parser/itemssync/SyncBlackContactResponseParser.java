/*
 * Parses a blacklisted contacts sync response. The sync items element is taken from the data and
 * bound to InnerSyncBlackContactResult. Its items list is then copied through setBlackContacts,
 * and the object is returned as the public SyncBlackContactResult type, which the assignment shows
 * it extends.
 */
package com.alibaba.alimei.restfulapi.parser.itemssync;

import com.alibaba.alimei.restfulapi.data.contact.InnerSyncBlackContactResult;
import com.alibaba.alimei.restfulapi.parser.TextHttpResponseParser;
import com.alibaba.alimei.restfulapi.response.data.itemssync.SyncBlackContactResult;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;
import com.google.gson.JsonElement;

public class SyncBlackContactResponseParser extends TextHttpResponseParser<SyncBlackContactResult> {

    // hot-patch hook: when set, calls are dispatched to the installed patch
    private static transient IpChange $ipChange;

    @Override
    protected SyncBlackContactResult onHandleResponseData(JsonElement dataEl) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-598101014")) {
            return (SyncBlackContactResult) change.ipc$dispatch("-598101014", new Object[]{this, dataEl});
        }
        InnerSyncBlackContactResult syncBlackContactResult = null;
        // When this element is null, the method returns null and nothing is bound.
        JsonElement syncResultItemsJsonElement = getSyncResultItemsJsonElement(dataEl);
        if (syncResultItemsJsonElement != null) {
            syncBlackContactResult = gsonInstance().fromJson(syncResultItemsJsonElement, InnerSyncBlackContactResult.class);
            // Copies the items read from JSON in through setBlackContacts, so the returned result
            // carries them under its public setter as well as in the inner field.
            syncBlackContactResult.setBlackContacts(syncBlackContactResult.items);
        }

        return syncBlackContactResult;
    }

}
