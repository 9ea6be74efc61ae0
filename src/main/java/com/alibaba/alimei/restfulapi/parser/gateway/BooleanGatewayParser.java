/*
 * Handles gateway calls whose outcome is reported as a Boolean: the body content is never parsed,
 * and true is returned whether the body is empty or not. An empty body is also logged. A shared
 * instance is exposed as parser.
 */
package com.alibaba.alimei.restfulapi.parser.gateway;

import android.text.TextUtils;

import com.alibaba.alimei.restfulapi.exception.NetworkException;
import com.alibaba.alimei.restfulapi.exception.ServiceException;
import com.alibaba.alimei.restfulapi.support.ARFLogger;
import com.alibaba.alimei.restfulapi.support.TypeInfo;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

public class BooleanGatewayParser extends BaseGatewayParser<Boolean> {

    // hot-patch hook: when set, calls are dispatched to the installed patch
    private static transient IpChange $ipChange;

    private static final String TAG = "BooleanGatewayParser";

    public static final BooleanGatewayParser parser = new BooleanGatewayParser();

    @Override
    public Boolean handleHttpResponseAsText(String respContent, Object requestData, TypeInfo typeInfo) throws ServiceException, NetworkException {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-1926342584")) {
            return (Boolean) change.ipc$dispatch("-1926342584", new Object[]{this, respContent, requestData, typeInfo});
        }
        // An empty body is not an error here: where the base class returns null for it, this logs
        // and still reports true.
        if (TextUtils.isEmpty(respContent)) {
            ARFLogger.e(TAG, "handleHttpResponseAsText fail for responseContent is empty");
            return true;
        }

        return Boolean.valueOf(true);
    }
}
