/*
 * Passes the given app models to H5Helper.requestAppList and relays its answer to a
 * ResultCallback, turning the SDK listener's success and failure into the callback's two methods,
 * so on failure callers only ever receive an AlimeiSdkException.
 */
package applist;

import com.alibaba.alimei.framework.ResultCallback;
import com.alibaba.alimei.framework.SDKError;
import com.alibaba.alimei.framework.SDKListener;
import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.framework.exception.SdkException;
import com.alibaba.alimei.h5.H5Helper;
import com.alibaba.alimei.sdk.model.h5.H5Model;

import java.util.List;

/**
 * Fills the H5 app models of an account's app list from the app center (H5Helper.requestAppList)
 * and hands the list to a ResultCallback.
 */
public final class AppListLoader {

    private AppListLoader() {
    }

    /**
     * The callback is used on both outcomes, so it must not be null.
     */
    public static void load(List<H5Model> items, final ResultCallback<List<H5Model>> callback) {
        H5Helper.requestAppList(items, new SDKListener<List<H5Model>>() {
            @Override
            public void onSuccess(List<H5Model> data) {
                callback.onSuccess(data);
            }

            @Override
            public void onException(SdkException exception) {
                // An AlimeiSdkException is passed through unchanged; any other SdkException is
                // wrapped with the RpcServerResultError code.
                callback.onException(exception instanceof AlimeiSdkException
                        ? (AlimeiSdkException) exception
                        : AlimeiSdkException.buildSdkException(SDKError.RpcServerResultError, exception));
            }
        });
    }
}
