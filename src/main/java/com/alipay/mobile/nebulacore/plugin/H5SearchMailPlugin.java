/*
 * Starts the native mail search from the "searchMail" bridge call, passing the page's search text
 * and scope to startSearch on the current activity. No bridge result is sent back. Every event
 * returns true, and onPrepare registers the action after the parent's own setup.
 */
package com.alipay.mobile.nebulacore.plugin;

import android.util.Log;

import com.alibaba.alimei.mailinterface.library.AliMailInterface;
import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.h5container.api.H5BridgeContext;
import com.alipay.mobile.h5container.api.H5Event;
import com.alipay.mobile.h5container.api.H5EventFilter;
import com.alipay.mobile.h5container.api.H5SimplePlugin;
import com.alipay.mobile.nebula.util.H5Utils;

/**
 * 用于搜索邮件，通过JSAPP传入搜索关键字和搜索类型
 *
 */
public class H5SearchMailPlugin extends H5SimplePlugin{
    private static final String TAG = "H5SearchMailPlugin";
    @Override
    public boolean handleEvent(H5Event event, H5BridgeContext context) {
        String action = event.getAction();
        if("searchMail".equals(action)){
            JSONObject param = event.getParam();
            if(param == null){
                Log.e(TAG, "searchMailparam is null");
                // Missing parameters are only logged, and true still marks the event as handled.
                return true;
            }

            // searchText may be null, and searchScope falls back to 0 when absent. Both are passed
            // to startSearch unchanged.
            String searchText = H5Utils.getString(param, "searchText", null);
            int searchScope = H5Utils.getInt(param, "searchScope", 0);

            AliMailInterface.getInterfaceImpl().startSearch(event.getActivity(), searchText, searchScope);
        }
        return true;
    }

    @Override
    public void onPrepare(H5EventFilter filter) {
        super.onPrepare(filter);
        filter.addAction("searchMail");
    }
}
