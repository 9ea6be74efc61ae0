/*
 * Fetches the mini-app entries and badge counts for one mail account from the H5 REST service, and
 * turns the app list into sorted H5Model objects. Both public methods wrap the remote call in an
 * AccountCheckRunnable, which is handed to executeInAnAsyncTask together with the caller's
 * callback. The RpcCallback inside fills either apiResult.result or apiResult.exception. For the
 * app list, each H5Item is a bag of key/value pairs that buildH5Model maps onto model fields using
 * the key constants below. buildH5Models then drops unusable entries and sorts the rest by order.
 */
package com.alibaba.alimei.sdk.api.impl;

import android.text.TextUtils;

import com.alibaba.alimei.framework.ResultCallback;
import com.alibaba.alimei.framework.api.AbsApiImpl;
import com.alibaba.alimei.framework.api.AccountCheckRunnable;
import com.alibaba.alimei.framework.api.ApiResult;
import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.alimei.restfulapi.AlimeiResfulApi;
import com.alibaba.alimei.restfulapi.exception.NetworkException;
import com.alibaba.alimei.restfulapi.exception.ServiceException;
import com.alibaba.alimei.restfulapi.response.data.h5.H5Item;
import com.alibaba.alimei.restfulapi.response.data.h5.KVItem;
import com.alibaba.alimei.restfulapi.service.RpcCallback;
import com.alibaba.alimei.sdk.api.H5Api;
import com.alibaba.alimei.sdk.model.h5.H5Model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class H5ApiImpl extends AbsApiImpl implements H5Api {
    /**
     * Key names of the KVItem pairs inside each H5Item. buildH5Model compares them with equals, so
     * matching is case-sensitive and a key not listed in its if-chain is ignored.
     */
    private static final String KEY_ITEM = "$key";

    private static final String KEY_APP_ID = "AlipayResourceId";
    private static final String KEY_APP_NAME = "AppName";
    private static final String KEY_APP_OUTER_ID = "AppOuterId";
    private static final String KEY_APP_STATUS = "AppStatus";
    private static final String KEY_APP_URL = "AppUrl";
    private static final String KEY_APP_URL_NAME = "AppUrlName";
    private static final String KEY_HAS_APP_ENTRY = "HasAppEntry";
    private static final String KEY_HAS_WEB_ENTRY = "HasWebEntry";
    private static final String KEY_FIRST_ICON_URL = "IconUrlFirst";
    private static final String KEY_SECOND_ICON_URL = "IconUrlSecond";
    private static final String KEY_ICON_URL = "IconUrl";
    private static final String KEY_IS_DELETE = "IsDeleted";
    private static final String KEY_JAVASCRIPT_URL = "JavascriptUrl";
    private static final String KEY_PAGE_URL = "MobileTerminalUrl";
    private static final String KEY_ORDER = "Order";
    private static final String KEY_PRODUCT_RANGE = "ProductsRange";
    private static final String KEY_WEB_ICON_URL = "WebIconUrl";
    private static final String KEY_WEB_URL = "WebUrl";

    public H5ApiImpl(String accountName) {
        super(accountName);
    }

    /**
     * The raw List<H5Item> is never stored as is: onSuccess converts it through buildH5Models, so
     * apiResult.result holds only the filtered, sorted models.
     */
    @Override
    public void getAccountAppList(ResultCallback<List<H5Model>> callback) {
        final String accountName = getAccountName();
        executeInAnAsyncTask(new AccountCheckRunnable<List<H5Model>>(accountName) {
            @Override
            public void handleExecuteResult(final ApiResult<List<H5Model>> apiResult,
                                            UserAccountModel accountModel) {
                RpcCallback<List<H5Item>> rpcCallback = new RpcCallback<List<H5Item>>() {
                    @Override
                    public void onPostExecute(List<H5Item> list) {

                    }

                    @Override
                    public void onNetworkException(NetworkException e) {
                        // Network and service failures are both wrapped by
                        // AlimeiSdkException.buildSdkException and stored in apiResult.exception,
                        // leaving apiResult.result unset.
                        apiResult.exception = AlimeiSdkException.buildSdkException(e);
                    }

                    @Override
                    public void onServiceException(ServiceException e) {
                        apiResult.exception = AlimeiSdkException.buildSdkException(e);
                    }

                    @Override
                    public void onSuccess(List<H5Item> list) {
                        apiResult.result = buildH5Models(list);
                    }
                };

                // The service is looked up by account name on each call, with false as its second
                // argument. The callback above is the only place results or errors are recorded.
                AlimeiResfulApi.getH5Service(H5ApiImpl.this.getAccountName(), false).
                        getAccountAppList(rpcCallback);
            }
        }, callback);
    }

    /**
     * Passes APPIds through unchanged and stores the id-to-count map the service returns as the
     * result, without checking its contents.
     */
    @Override
    public void getBadgeNum(List<String> APPIds, ResultCallback<Map<String, Integer>> callback) {
        final String accountName = getAccountName();
        executeInAnAsyncTask(new AccountCheckRunnable<Map<String, Integer>>(accountName) {
            @Override
            public void handleExecuteResult(final ApiResult<Map<String, Integer>> apiResult,
                                            UserAccountModel accountModel) {
                RpcCallback<Map<String, Integer>> rpcCallback = new RpcCallback<Map<String, Integer>>() {
                    @Override
                    public void onPostExecute(Map<String, Integer> map) {

                    }

                    @Override
                    public void onNetworkException(NetworkException e) {
                        apiResult.exception = AlimeiSdkException.buildSdkException(e);
                    }

                    @Override
                    public void onServiceException(ServiceException e) {
                        apiResult.exception = AlimeiSdkException.buildSdkException(e);
                    }

                    @Override
                    public void onSuccess(Map<String, Integer> result) {
                        apiResult.result = result;
                    }
                };

                AlimeiResfulApi.getH5Service(H5ApiImpl.this.getAccountName(), false).
                        getBadgeNum(APPIds, rpcCallback);

            }
        }, callback);
    }

    /**
     * A null list gives an empty list rather than null. Otherwise each item is built and skipped
     * if it had no pairs, is flagged deleted, lacks an app entry, or has AppStatus "1". For
     * example, an item with IsDeleted "1" or AppStatus "1" never reaches the result.
     */
    private List<H5Model> buildH5Models(List<H5Item> list) {
        if (list == null) {
            return new ArrayList<>(0);
        }

        List<H5Model> h5Models = new ArrayList<H5Model>();
        for (H5Item item : list) {
            H5Model model = buildH5Model(item);
            if (model == null || model.isDelete || !model.hasAppEntry || "1".equals(model.appStatus)) {
                continue;
            }

            h5Models.add(model);
        }

        // Sorts ascending by order through subtraction: orders 3 and 1 give 3 - 1 = 2, so the
        // model with order 1 comes first. Collections.sort is stable, so equal orders keep the
        // server's order.
        Collections.sort(h5Models, new Comparator<H5Model>() {
            @Override
            public int compare(H5Model lhs, H5Model rhs) {
                return lhs.order - rhs.order;
            }
        });

        return h5Models;
    }

    /**
     * Returns null when the item has no pairs, which buildH5Models treats as a skip. Pairs are
     * applied in list order, so if a key repeats, the last value wins.
     */
    private H5Model buildH5Model(H5Item h5Item) {

        List<KVItem> kv_list = h5Item.getItem();

        if (kv_list == null || kv_list.size() <= 0) {
            return null;
        }

        H5Model h5Model = new H5Model();

        for (KVItem kv_item : kv_list) {
            String key = kv_item.getKey();
            String val = kv_item.getVal();

            if (KEY_ITEM.equals(key)) {
                h5Model.itemKey = val;
            } else if (KEY_APP_ID.equals(key)) {
                h5Model.appId = val;
                // type is set only for a non-empty AlipayResourceId. An empty or null id leaves
                // type as it was.
                if (!TextUtils.isEmpty(h5Model.appId)) {
                    h5Model.type = 2048;
                }
            } else if (KEY_APP_NAME.equals(key)) {
                h5Model.appName = val;
            } else if (KEY_APP_OUTER_ID.equals(key)) {
                h5Model.appOuterId = val;
            } else if (KEY_APP_STATUS.equals(key)) {
                h5Model.appStatus = val;
            } else if (KEY_APP_URL.equals(key)) {
                h5Model.appUrl = val;
            } else if (KEY_APP_URL_NAME.equals(key)) {
                h5Model.appUrlName = val;
            } else if (KEY_HAS_APP_ENTRY.equals(key)) {
                // The flag keys are true only for the exact string "1"; values such as "true", "0"
                // or null all give false.
                h5Model.hasAppEntry = ("1".equals(val));
            } else if (KEY_HAS_WEB_ENTRY.equals(key)) {
                h5Model.hasWebEntry = ("1".equals(val));
            } else if (KEY_FIRST_ICON_URL.equals(key)) {
                h5Model.iconUrlFirst = val;
            } else if (KEY_SECOND_ICON_URL.equals(key)) {
                h5Model.iconUrlSecond = val;
            } else if (KEY_ICON_URL.equals(key)) {
                h5Model.iconUrl = val;
            } else if (KEY_IS_DELETE.equals(key)) {
                h5Model.isDelete = ("1".equals(val));
            } else if (KEY_JAVASCRIPT_URL.equals(key)) {
                h5Model.javascriptUrl = val;
            } else if (KEY_PAGE_URL.equals(key)) {
                h5Model.pageUrl = val;
            } else if (KEY_ORDER.equals(key)) {
                // Integer.valueOf throws NumberFormatException for a null or non-numeric Order
                // value, and the exception propagates out of the whole list conversion.
                h5Model.order = Integer.valueOf(val);
            } else if (KEY_PRODUCT_RANGE.equals(key)) {
                h5Model.productsRange = val;
            } else if (KEY_WEB_URL.equals(key)) {
                h5Model.webUrl = val;
            }
        }

        return h5Model;
    }
}
