/*
 * Text-response parser fixed to PreviewDocUrlResult; its only override passes the response's data
 * element straight to the base class after the dispatch check.
 */
package com.alibaba.alimei.restfulapi.parser.preview;

import com.alibaba.alimei.restfulapi.parser.TextHttpResponseParser;
import com.alibaba.alimei.restfulapi.response.data.PreviewDocUrlResult;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;
import com.google.gson.JsonElement;

public class PreviewUrlParser extends TextHttpResponseParser<PreviewDocUrlResult> {

    /**
     * Shared instance for callers that do not need their own parser object.
     */
    public static final PreviewUrlParser parser = new PreviewUrlParser();
    private static transient IpChange $ipChange;

    public PreviewUrlParser() {
    }

    @Override
    protected PreviewDocUrlResult onHandleResponseData(JsonElement data) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-1406073760")) {
            return (PreviewDocUrlResult) change.ipc$dispatch("-1406073760", new Object[]{this, data});
        }
        return super.onHandleResponseData(data);
    }

}
