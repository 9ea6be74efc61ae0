/*
 * Answers the "getLocation" bridge call with a JSON object holding a latitude and a longitude.
 * Neither value is read from any location source. The action is registered in onPrepare, and every
 * event returns true.
 */
package com.alipay.mobile.nebulacore.plugin;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.h5container.api.H5BridgeContext;
import com.alipay.mobile.h5container.api.H5Event;
import com.alipay.mobile.h5container.api.H5EventFilter;
import com.alipay.mobile.h5container.api.H5SimplePlugin;

/**
 * 获取位置信息，目前固定返回经纬度 0
 *
 */
public class H5LocationPlugin extends H5SimplePlugin{
    @Override
    public boolean handleEvent(H5Event event, H5BridgeContext context) {
        String action = event.getAction();
        if("getLocation".equals(action)){
            double longitude = 0;
            double latitude = 0;
            JSONObject obj = new JSONObject();
            obj.put("latitude",latitude);
            obj.put("longitude",longitude);
            // The reply is always {"latitude":0.0,"longitude":0.0}.
            context.sendBridgeResult(obj);
        }
        return true;
    }

    @Override
    public void onPrepare(H5EventFilter filter) {
        filter.addAction("getLocation");
    }
}
