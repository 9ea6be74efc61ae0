/*
 * Bridges the "scan" call to the native scan page and returns the scanned code to the page.
 * handleEvent stores the caller's bridge context in mBridgeContext and opens the scan page. The
 * receiver, registered for SCAN_ACTION in onInitialize and removed in onRelease, later reads the
 * code data and type from the broadcast and replies through the stored context. Only one caller is
 * tracked: a second scan before the result arrives replaces the context that will receive it.
 */
package com.alipay.mobile.nebulacore.plugin;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.alimei.maininterface.library.AliMailMainInterface;
import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.h5container.api.H5BridgeContext;
import com.alipay.mobile.h5container.api.H5CoreNode;
import com.alipay.mobile.h5container.api.H5Event;
import com.alipay.mobile.h5container.api.H5EventFilter;
import com.alipay.mobile.h5container.api.H5SimplePlugin;
import com.alipay.mobile.nebula.util.H5Utils;
import com.alipay.mobile.nebulacore.env.H5Environment;

public class H5ScanPlugin extends H5SimplePlugin {

    /**
     * The scan result is expected on this broadcast action, and SCAN_REQUEST_CODE is the request
     * code handed to nav2ScanPage.
     */
    public static final String SCAN_ACTION = "h5_scan_action";
    public static final int SCAN_REQUEST_CODE = 10;
    /**
     * Holds the bridge context of the latest scan call. It is not cleared after replying, so any
     * further SCAN_ACTION broadcast also goes to that caller.
     */
    private H5BridgeContext mBridgeContext;
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String codeData = intent.getStringExtra("extra.code.data");
            String codeType = intent.getStringExtra("extra.code.type");
            // Broadcasts that arrive before any scan call are ignored.
            if (mBridgeContext != null) {
                JSONObject jsonObject = new JSONObject();
                // Type "qr" gives {"qrCode":data} and "bar" gives {"barCode":data}. Any other type
                // sends an empty object.
                if("qr".equals(codeType)){
                    jsonObject.put("qrCode", codeData);
                }else if("bar".equals(codeType)){
                    jsonObject.put("barCode", codeData);
                }
                mBridgeContext.sendBridgeResult(jsonObject);
            }
        }
    };

    @Override
    public boolean handleEvent(H5Event event, H5BridgeContext context) {
        String action = event.getAction();
        if ("scan".equals(action)) {
            JSONObject params = event.getParam();
            // The requested type is forwarded under "extra.code.type", the same key the result
            // broadcast uses for its type.
            String type = H5Utils.getString(params, "type");
            mBridgeContext = context;
            Activity activity = event.getActivity();
            Bundle params2 = new Bundle();
            params2.putString("extra.code.type", type);
            params2.putBoolean("extra.return.data", true);

            AliMailMainInterface.getInterfaceImpl().nav2ScanPage(activity, params2, SCAN_REQUEST_CODE);
        }
        return true;
    }

    @Override
    public void onInitialize(H5CoreNode node) {
        super.onInitialize(node);
        Context context = H5Environment.getContext();
        IntentFilter filter = new IntentFilter();
        filter.addAction(SCAN_ACTION);
        // The receiver is registered once on the environment context for the plugin's whole life,
        // not once per scan.
        LocalBroadcastManager.getInstance(context).registerReceiver(mBroadcastReceiver, filter);
    }

    @Override
    public void onRelease() {
        super.onRelease();
        if (mBroadcastReceiver != null) {
            Context context = H5Environment.getContext();
            LocalBroadcastManager.getInstance(context).unregisterReceiver(mBroadcastReceiver);
        }
    }

    @Override
    public void onPrepare(H5EventFilter filter) {
        filter.addAction("scan");
    }
}
