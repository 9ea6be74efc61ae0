/*
 * Binds the data element of a mail sent status response into a MailReadListResult, the same result
 * type the read-list parser produces. Only onHandleResponseData is overridden.
 */
package com.alibaba.alimei.restfulapi.parser.itemssync;

import com.alibaba.alimei.restfulapi.parser.TextHttpResponseParser;
import com.alibaba.alimei.restfulapi.response.data.MailReadListResult;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;
import com.google.gson.JsonElement;

public class MailSentStatusResponseParser extends TextHttpResponseParser<MailReadListResult> {
    // hot-patch hook: when set, calls are dispatched to the installed patch
    private static transient IpChange $ipChange;

    @Override
    protected MailReadListResult onHandleResponseData(JsonElement dataEl) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-1480933078")) {
            return (MailReadListResult) change.ipc$dispatch("-1480933078", new Object[]{this, dataEl});
        }
        // Null data returns null at once; otherwise the whole element is bound, not an items
        // sub-element.
        return dataEl != null ? gsonInstance().fromJson(dataEl, MailReadListResult.class) : null;
    }
}
