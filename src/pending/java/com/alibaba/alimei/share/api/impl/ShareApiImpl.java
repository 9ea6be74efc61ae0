/*
 * Fetches share entries for the default account from the REST share service inside the framework's
 * async task, and returns them through the SDK listener. Each server result becomes a ShareUrl
 * entity stamped with the account's local id and marked new. That entity is then copied into a
 * ShareInfo for the caller. Only a successful non-empty reply sets apiResult.result; the other
 * callbacks leave it unset. Nothing here writes the entities to the database.
 */
package com.alibaba.alimei.share.api.impl;

import android.text.TextUtils;

import com.alibaba.alimei.framework.SDKListener;
import com.alibaba.alimei.framework.api.AbsApiImpl;
import com.alibaba.alimei.framework.api.ApiResult;
import com.alibaba.alimei.framework.api.InnerRunnable;
import com.alibaba.alimei.framework.AlimeiFramework;
import com.alibaba.alimei.restfulapi.AlimeiResfulApi;
import com.alibaba.alimei.restfulapi.exception.NetworkException;
import com.alibaba.alimei.restfulapi.exception.ServiceException;
import com.alibaba.alimei.restfulapi.response.data.share.ShareResult;
import com.alibaba.alimei.restfulapi.service.RpcCallback;
import com.alibaba.alimei.sdk.AlimeiSdk;
import com.alibaba.alimei.share.api.ShareApi;
import com.alibaba.alimei.share.db.entry.ShareUrl;
import com.alibaba.alimei.share.model.ShareInfo;
import com.alibaba.alimei.util.AppState;

import java.util.ArrayList;
import java.util.List;

public class ShareApiImpl extends AbsApiImpl implements ShareApi {

    /**
     * Binds the base class to whichever account is default at construction time.
     */
    public ShareApiImpl() {
        super(AlimeiSdk.getAccountApi().getDefaultAccountName());
    }

    public ShareApiImpl(String accountName) {
        super(accountName);
    }

    @Override
    public void queryShareInfo(SDKListener<List<ShareInfo>> sdkListener) {
        executeInAnAsyncTask(new InnerRunnable<List<ShareInfo>>() {
            @Override
            public void handleExecuteResult(ApiResult apiResult) {
                final List<ShareInfo> resultList = new ArrayList<ShareInfo>();
                // The default account name is read again here, so the query follows the current
                // default, not the account given to the constructor.
                final String currentEmail = AlimeiSdk.getAccountApi().getDefaultAccountName();
                // The local account id is looked up before the empty-name check and is stamped on
                // every entry built below.
                final long accountKey = AlimeiFramework.getAccountDatasource().loadUserAccount(currentEmail).getId();
                if (!TextUtils.isEmpty(currentEmail)) {
                    RpcCallback<List<ShareResult>> callback = new RpcCallback<List<ShareResult>>() {
                        @Override
                        public void onPostExecute(List<ShareResult> alimeiResult) {
                        }

                        @Override
                        public void onSuccess(List<ShareResult> shareResults) {
                            // A null or empty list leaves apiResult.result unset; otherwise one
                            // ShareInfo is added per server result, in server order.
                            if (shareResults != null && shareResults.size() > 0) {
                                for (ShareResult sr : shareResults) {
                                    ShareUrl url = buildShareUrl(sr, accountKey);
                                    ShareInfo shareInfo = buildShareInfo(url);
                                    resultList.add(shareInfo);
                                }
                                apiResult.result = resultList;
                            }
                        }

                        @Override
                        public void onNetworkException(NetworkException exception) {
                        }

                        @Override
                        public void onServiceException(ServiceException sE) {
                        }
                    };
                    // The query string comes from AppState; the service is obtained for the same
                    // email whose id was stamped on the entries.
                    String url = AppState.getShareQueryParam();
                    AlimeiResfulApi.getShareSerivce(currentEmail, false).getShareInfo(url, callback);
                }

            }
        }, sdkListener);
    }

    /**
     * Returns the same name as ShareConfigure.DATABASE_NAME, kept as a separate literal.
     */
    String getDatabaseName() {
        return "ShareProvider.db";
    }

    /**
     * Copies a ShareUrl field for field into the caller-facing model, including id, which is 0 for
     * entities from buildShareUrl.
     */
    private ShareInfo buildShareInfo(ShareUrl url) {
        ShareInfo shareInfo = new ShareInfo();
        shareInfo.id = url.id;
        shareInfo.accountKey = url.accountKey;
        shareInfo.endTime = url.endTime;
        shareInfo.h5Url = url.h5Url;
        shareInfo.isNew = url.isNew;
        shareInfo.name = url.name;
        shareInfo.shareUrl = url.shareUrl;
        return shareInfo;
    }

    /**
     * Copies server fields into an unsaved entity; id keeps its default 0 and isNew is true for
     * every fresh result.
     */
    private ShareUrl buildShareUrl(ShareResult result, long accountkey) {
        ShareUrl url = new ShareUrl();
        url.endTime = result.endTime;
        url.accountKey = accountkey;
        url.h5Url = result.h5Url;
        url.isNew = true;
        url.name = result.name;
        url.shareUrl = result.shareUrl;
        return url;
    }
}
