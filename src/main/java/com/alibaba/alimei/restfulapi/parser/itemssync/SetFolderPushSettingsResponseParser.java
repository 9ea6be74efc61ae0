/*
 * Binds the data element returned after setting folder push settings into a
 * SetFolderPushSettingsResult with the shared Gson instance. Only onHandleResponseData of the text
 * parser is overridden.
 */
package com.alibaba.alimei.restfulapi.parser.itemssync;

import com.alibaba.alimei.restfulapi.parser.TextHttpResponseParser;
import com.alibaba.alimei.restfulapi.response.data.SetFolderPushSettingsResult;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;
import com.google.gson.JsonElement;

public class SetFolderPushSettingsResponseParser extends TextHttpResponseParser<SetFolderPushSettingsResult> {

    // hot-patch hook: when set, calls are dispatched to the installed patch
    private static transient IpChange $ipChange;

    @Override
    protected SetFolderPushSettingsResult onHandleResponseData(JsonElement dataEl) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "1582392548")) {
            return (SetFolderPushSettingsResult) change.ipc$dispatch("1582392548", new Object[]{this, dataEl});
        }
        // Null data gives null. Otherwise the whole element is bound directly, with no sync items
        // extraction as in the itemssync list parsers.
        return dataEl != null ? gsonInstance().fromJson(dataEl, SetFolderPushSettingsResult.class) : null;
    }
}
