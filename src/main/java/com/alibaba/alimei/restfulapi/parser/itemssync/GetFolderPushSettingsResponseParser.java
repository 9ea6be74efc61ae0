/*
 * Binds the data element of a folder push settings response into a GetFolderPushSettingsResult
 * with the shared Gson instance. Only onHandleResponseData is overridden; the rest of the text
 * handling stays with the parent.
 */
package com.alibaba.alimei.restfulapi.parser.itemssync;

import com.alibaba.alimei.restfulapi.parser.TextHttpResponseParser;
import com.alibaba.alimei.restfulapi.response.data.GetFolderPushSettingsResult;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;
import com.google.gson.JsonElement;

public class GetFolderPushSettingsResponseParser extends TextHttpResponseParser<GetFolderPushSettingsResult> {
    // hot-patch hook: when set, calls are dispatched to the installed patch
    private static transient IpChange $ipChange;

    @Override
    protected GetFolderPushSettingsResult onHandleResponseData(JsonElement dataEl) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "510983268")) {
            return (GetFolderPushSettingsResult) change.ipc$dispatch("510983268", new Object[]{this, dataEl});
        }
        // A null element gives null instead of being passed to Gson.
        return dataEl != null ? gsonInstance().fromJson(dataEl, GetFolderPushSettingsResult.class) : null;
    }
}
