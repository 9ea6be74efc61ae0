/*
 * Parses a single-folder mail sync response. The sync items element is bound to
 * SyncMailResultItems, its items list is passed to setMails, and the holder is returned as its
 * SyncMailResult type.
 */
package com.alibaba.alimei.restfulapi.parser.itemssync;

import com.alibaba.alimei.restfulapi.parser.TextHttpResponseParser;
import com.alibaba.alimei.restfulapi.response.data.itemssync.SyncMailResult;
import com.alibaba.alimei.restfulapi.response.data.itemssync.SyncMailResultItems;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;
import com.google.gson.JsonElement;

public class SyncMailResponseParser extends TextHttpResponseParser<SyncMailResult> {

    public static final SyncMailResponseParser parser = new SyncMailResponseParser();

    // hot-patch hook: when set, calls are dispatched to the installed patch
    private static transient IpChange $ipChange;

    @Override
    protected SyncMailResult onHandleResponseData(JsonElement dataEl) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-1731150914")) {
            return (SyncMailResult) change.ipc$dispatch("-1731150914", new Object[]{this, dataEl});
        }
        SyncMailResultItems syncMailResultItems = null;
        // With no sync items element, null is returned and Gson is not called.
        JsonElement syncResultItemsJsonElement = getSyncResultItemsJsonElement(dataEl);
        if (syncResultItemsJsonElement != null) {
            syncMailResultItems = gsonInstance().fromJson(syncResultItemsJsonElement, SyncMailResultItems.class);
            // The items bound from JSON are handed to setMails, so the mails on the returned
            // SyncMailResult match the items just read.
            syncMailResultItems.setMails(syncMailResultItems.items);
        }
        return syncMailResultItems;
    }

}
