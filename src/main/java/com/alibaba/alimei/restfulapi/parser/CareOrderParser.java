/*
 * Maps a care-order response onto CareOrderResult. The TextHttpResponseParser base handles the
 * text and hands over a JSON element, which the Gson instance from GsonTools converts.
 */
package com.alibaba.alimei.restfulapi.parser;

import com.alibaba.alimei.restfulapi.response.data.CareOrderResult;
import com.alibaba.alimei.restfulapi.support.GsonTools;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;
import com.google.gson.JsonElement;

public class CareOrderParser extends TextHttpResponseParser<CareOrderResult> {

    private static transient IpChange $ipChange;
    public static final CareOrderParser parser = new CareOrderParser();

    @Override
    protected CareOrderResult onHandleResponseData(JsonElement jsonElement) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-32093738")) {
            return (CareOrderResult) change.ipc$dispatch("-32093738", new Object[]{this, jsonElement});
        }
        // Gson returns null for a null or JSON-null element, so the result can be null.
        return GsonTools.getGsonInstance().fromJson(jsonElement, CareOrderResult.class);
    }
}
