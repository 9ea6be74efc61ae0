/*
 * Opens the native file preview screen for a list of items a web page sends through
 * "previewItems". previewItems builds one FilePreviewData per item from its file name and size,
 * then routes to the filepreviewactivity path under AppInfo.schemeBase, putting the list and the
 * starting index in a Bundle. getAccessTokenAndCheckValid looks up the default account's token,
 * and when it is empty tells the auth lifecycle listener that the account is not logged in. No
 * bridge result is sent.
 */
package com.alipay.mobile.nebulacore.plugin;

import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.alimei.framework.account.AccountApi;
import com.alibaba.alimei.restfulapi.AlimeiResfulApi;
import com.alibaba.alimei.restfulapi.auth.AuthLifecycleListener;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.mail.base.preview.FilePreviewData;
import com.alipay.mobile.h5container.api.H5BridgeContext;
import com.alipay.mobile.h5container.api.H5Event;
import com.alipay.mobile.h5container.api.H5EventFilter;
import com.alipay.mobile.h5container.api.H5SimplePlugin;
import com.alipay.mobile.nebula.util.H5Utils;

import app.route.ActivityRouter;
import app.route.AppInfo;

import java.util.ArrayList;

import app.account4.MailFacade;

public class H5PreviewItemsPlugin extends H5SimplePlugin {

    @Override
    public boolean handleEvent(H5Event event, H5BridgeContext context) {
        String action = event.getAction();
        if ("previewItems".equals(action)) {
            previewItems(event, context);
        }
        // Returns true whether or not the action matched.
        return true;
    }

    /**
     * A null event or null parameters end silently, and a missing "items" array does nothing.
     * currentIndex defaults to 0 and is passed on without being checked against the list size.
     */
    public void previewItems(H5Event event, H5BridgeContext context) {
        if (event == null) {
            return;
        }

        JSONObject param = event.getParam();

        if (param == null) {
            return;
        }

        int currentIndex = H5Utils.getInt(param, "currentIndex", 0);
        String appOuterId = H5Utils.getString(param, "appOuterId", "");
        JSONArray items = H5Utils.getJSONArray(param, "items", null);

        if (items != null) {
        	
            ArrayList<FilePreviewData> list = new ArrayList<>();
            for (int i = 0; i < items.size(); i++) {
                JSONObject object = items.getJSONObject(i);
                String itemId = object.getString("itemId");
                String fileName = object.getString("fileName");
                // Each item needs a fileSize: getLong returns a Long, and unboxing a missing value
                // into long fails.
                long fileSize = object.getLong("fileSize");
                String imageUrl = object.getString("imageUrl");
                // This runs once per item, so an empty token fires the not-logged-in callback once
                // for every item.
                String access_token = getAccessTokenAndCheckValid();
                AccountApi accountApi = MailFacade.getAccountApi();
                // A missing account API returns from the whole method, so no preview opens, not
                // even for items already collected.
                if(accountApi == null){
                    return;
                }
                String userId = accountApi.getDefaultAccountName();

                FilePreviewData data = new FilePreviewData();
                // The file name fills both the description and the fileName of the preview entry.
                data.description=fileName;
                data.fileName=fileName;
                data.size = fileSize;
                list.add(data);
            }

            Bundle bundle = new Bundle();
            bundle.putParcelableArrayList("extra_preview_data_list", list);
            bundle.putInt("extra_index", currentIndex);
            // The list and index travel as extras with the route, and the page's activity is the
            // starting point.
            ActivityRouter.openUrlWithExtras(event.getActivity(), AppInfo.schemeBase + "/filepreviewactivity", bundle);
        }

    }

    /**
     * Returns null when there is no account API. Otherwise it returns whatever the auth store
     * holds for the default account name, which may be empty.
     */
    protected String getAccessTokenAndCheckValid(){
        String token = null;
        AccountApi mailAccountApi = MailFacade.getAccountApi();
        if(mailAccountApi != null){
            String accountKey = mailAccountApi.getDefaultAccountName();
            token = AlimeiResfulApi.getAuthProvider().getAuthStore().getAccessToken(accountKey);
            // On an empty token the listener, if one is set, is told that this account is not
            // logged in, and the empty token is still returned.
            if (TextUtils.isEmpty(token)) {
                AuthLifecycleListener authLifecycleListener = AlimeiResfulApi.getAuthProvider().getAuthLifecycleListener();
                if(authLifecycleListener != null){
                    authLifecycleListener.onAccountNotLogin(accountKey);
                }
            }
        }
        return token;
    }

    @Override
    public void onPrepare(H5EventFilter filter) {
        filter.addAction("previewItems");
    }

}
