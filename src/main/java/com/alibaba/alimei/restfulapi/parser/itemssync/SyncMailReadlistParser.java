/*
 * Parses a mail read-list sync response into a plain list of MailReadListResult.
 * onHandleResponseData takes the sync items element, binds it to the nested
 * SyncMailReadlistResultItems, and returns that holder's items list. It returns null when the
 * element, the holder or its list is absent. The nested class extends SyncResult and adds only the
 * items list with its accessors. A shared instance is exposed as parser.
 */
package com.alibaba.alimei.restfulapi.parser.itemssync;

import com.alibaba.alimei.restfulapi.parser.TextHttpResponseParser;
import com.alibaba.alimei.restfulapi.response.data.MailReadListResult;
import com.alibaba.alimei.restfulapi.response.data.itemssync.SyncResult;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;
import com.google.gson.JsonElement;

import java.util.List;

public class SyncMailReadlistParser extends TextHttpResponseParser<List<MailReadListResult>> {

    public static final SyncMailReadlistParser parser = new SyncMailReadlistParser();

    // hot-patch hook: when set, calls are dispatched to the installed patch
    private static transient IpChange $ipChange;

    @Override
    protected List<MailReadListResult> onHandleResponseData(JsonElement dataEl) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-2081026166")) {
            return (List) change.ipc$dispatch("-2081026166", new Object[]{this, dataEl});
        }
        List<MailReadListResult> mailReadLists = null;
        JsonElement syncResultItemsJsonElement = getSyncResultItemsJsonElement(dataEl);
        if (syncResultItemsJsonElement != null) {
            SyncMailReadlistResultItems mailReadListResultItems = gsonInstance().fromJson(syncResultItemsJsonElement, SyncMailReadlistResultItems.class);
            // Both null checks matter: Gson gives a null holder for a JSON null, and a holder
            // whose JSON lacks items has a null list. Either way the method returns null rather
            // than an empty list.
            if (mailReadListResultItems != null && mailReadListResultItems.items != null) {
                mailReadLists = mailReadListResultItems.items;
            }
        }
        return mailReadLists;
    }

    /**
     * Gson target for the sync items element: the JSON array under items fills the private list.
     * The outer parser reads that field directly, which Java allows within the enclosing class.
     */
    public static class SyncMailReadlistResultItems extends SyncResult {
        // hot-patch hook: when set, calls are dispatched to the installed patch
        private static transient IpChange $ipChange;

        private List<MailReadListResult> items;

        public List<MailReadListResult> getItems() {
            IpChange change = $ipChange;
            if (AndroidInstantRuntime.support(change, "396218092")) {
                return (List) change.ipc$dispatch("396218092", new Object[]{this});
            }
            return items;
        }

        public void setItems(List<MailReadListResult> items) {
            IpChange change = $ipChange;
            if (AndroidInstantRuntime.support(change, "1721953784")) {
                change.ipc$dispatch("1721953784", new Object[]{this, items});
                return;
            }
            this.items = items;
        }
    }

}
