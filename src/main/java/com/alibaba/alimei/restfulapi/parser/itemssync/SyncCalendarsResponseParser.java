/*
 * Parses a calendar sync response. The sync items element is bound to InnerSyncCalendarResult, its
 * items are passed to setCalendars, and the inner object is returned as SyncCalendarResult.
 */
package com.alibaba.alimei.restfulapi.parser.itemssync;

import com.alibaba.alimei.restfulapi.data.contact.InnerSyncCalendarResult;
import com.alibaba.alimei.restfulapi.parser.TextHttpResponseParser;
import com.alibaba.alimei.restfulapi.response.data.itemssync.SyncCalendarResult;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;
import com.google.gson.JsonElement;

public class SyncCalendarsResponseParser extends TextHttpResponseParser<SyncCalendarResult> {

    // hot-patch hook: when set, calls are dispatched to the installed patch
    private static transient IpChange $ipChange;

    @Override
    protected SyncCalendarResult onHandleResponseData(JsonElement dataEl) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-1516287279")) {
            return (SyncCalendarResult) change.ipc$dispatch("-1516287279", new Object[]{this, dataEl});
        }
        InnerSyncCalendarResult syncLabelResult = null;
        // A null items element leaves the result null, so callers must handle a null
        // SyncCalendarResult.
        JsonElement syncResultItemsJsonElement = getSyncResultItemsJsonElement(dataEl);
        if (syncResultItemsJsonElement != null) {
            syncLabelResult = gsonInstance().fromJson(syncResultItemsJsonElement, InnerSyncCalendarResult.class);
            // Passes the bound items list to setCalendars before returning, reading the inner
            // class's items field directly.
            syncLabelResult.setCalendars(syncLabelResult.items);
        }
        return syncLabelResult;
    }
}
