/*
 * Parses a response holding several folders of synced mail into an array of SyncMailResult. The
 * whole data element is bound to SyncMultipleMailResultItems and its folder list is read. Each
 * folder has its own items passed to setMails before it is stored in the array. Unlike the
 * single-folder parser, no sync items element is extracted first.
 */
package com.alibaba.alimei.restfulapi.parser.itemssync;

import com.alibaba.alimei.restfulapi.parser.TextHttpResponseParser;
import com.alibaba.alimei.restfulapi.response.data.itemssync.SyncMailResult;
import com.alibaba.alimei.restfulapi.response.data.itemssync.SyncMailResultItems;
import com.alibaba.alimei.restfulapi.response.data.itemssync.SyncMultipleMailResultItems;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;
import com.google.gson.JsonElement;

import java.util.List;

public class SyncMultipleMailResponseParser extends TextHttpResponseParser<SyncMailResult[]> {

    public static final SyncMultipleMailResponseParser parser = new SyncMultipleMailResponseParser();

    // hot-patch hook: when set, calls are dispatched to the installed patch
    private static transient IpChange $ipChange;

    @Override
    protected SyncMailResult[] onHandleResponseData(JsonElement dataEl) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "1598114609")) {
            return (SyncMailResult[]) change.ipc$dispatch("1598114609", new Object[]{this, dataEl});
        }
        SyncMultipleMailResultItems syncMultipleMailResultItems = gsonInstance().fromJson(dataEl, SyncMultipleMailResultItems.class);
        // A null holder or a null folder list returns null, while an empty folder list gives an
        // empty array.
        List<SyncMailResultItems> syncMailResultItemsList = syncMultipleMailResultItems == null ? null : syncMultipleMailResultItems.getFolders();
        if (syncMailResultItemsList == null) {
            return null;
        }
        int len = syncMailResultItemsList.size();
        SyncMailResult[] syncMailResultArray = new SyncMailResult[syncMailResultItemsList.size()];
        // List order is kept: with three folders, array slots 0 to 2 hold them in list order, and
        // each has setMails called with its own items.
        for (int i = 0; i < len; i++) {
            SyncMailResultItems syncMailResultItems = syncMailResultItemsList.get(i);
            syncMailResultArray[i] = syncMailResultItems;
            syncMailResultItems.setMails(syncMailResultItems.getItems());
        }
        return syncMailResultArray;
    }

}
