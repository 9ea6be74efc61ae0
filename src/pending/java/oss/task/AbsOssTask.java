/*
 * Uploads an attachment to object storage. execute checks the callback, the account name and
 * params, then the subclass's own file check. It then builds a StorageClient for the endpoint in
 * params.ossInfoModel, runs the subclass's upload and passes its boolean to callback.onSuccess. A
 * failed check is reported to callback.onException through reportError, and execute then returns
 * false without creating a client. Credentials are not held here: the client asks for them on
 * demand through the inner CredentialProvider, which requests fresh token info from the callback
 * using the same account, object key, bucket and endpoint.
 */
package oss.task;

import ossauth.FederationCredentialProvider;
import ossauth.FederationToken;
import ossclient.ClientConfig;
import ossclient.StorageClient;

import android.content.Context;
import android.text.TextUtils;

import app.attachment.upload.AttachmentUploadTask;
import app.attachment.upload.UploadCallback;
import app.context2.ArtifactRegistry;
import app.log4.Logger2;

import com.alibaba.alimei.framework.SDKError;
import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.sdk.oss.model.OssInfoModel;
import com.alibaba.alimei.sdk.oss.model.OssParams;
import com.alibaba.sdk.android.oss.ClientException;

import java.io.IOException;

/**
 * 上传任务基类
 *
 */
public abstract class AbsOssTask extends AttachmentUploadTask {

    private static final String LOG_TAG = "AbsOSSTask";
    /**
     * 上传回调
     */
    protected UploadCallback<Boolean> callback;

    /**
     * 上传参数
     */
    protected OssParams params;

    /**
     * 进度保存路径
     */
    protected String progressPath;

    /**
     * 账户帐户名
     */
    protected String accountName;

    /**
     * OSSClient
     */
    protected StorageClient client;

    /**
     * 创建任务
     *
     * @param accountName
     * @param params
     * @param callback
     */
    protected AbsOssTask(String accountName, OssParams params, UploadCallback<Boolean> callback) {
        this.accountName = accountName;
        this.params = params;
        this.callback = callback;
    }

    /**
     * onSuccess receives whatever upload returned, so a false result is delivered there too.
     * OssUploadTask has already reported the cause through onException before returning false, so
     * the callback sees both calls.
     */
    @Override
    public boolean execute() {
        boolean result = false;
        //check参数
        if (checkArguments()) {
            //1、创建client
            client = createClient();
            //2、文件上传
            result = upload(client);
            //3、回调服务端对应结果
            this.callback.onSuccess(result);
        } else {
            Logger2.verbose(LOG_TAG, "checkArgument fail");
        }
        return result;
    }

    /**
     * 校验所有参数
     *
     * @return
     */
    private boolean checkArguments() {
        // The callback is checked first because every later failure is reported through it. With a
        // null callback the task can only log.
        if (callback == null) {
            Logger2.verbose(LOG_TAG, "checkArgument fail for mCallback is null");
            reportError(SDKError.CALL_BACK_EMPTY);
            return false;
        }

        if (TextUtils.isEmpty(accountName)) {
            Logger2.verbose(LOG_TAG, "checkArgument fail for mAccountName is null");
            reportError(SDKError.PARAM_EMPTY_ERROR);
            return false;
        }

        // Later steps read params.ossInfoModel for the endpoint and bucket, so both params and
        // ossInfoModel must be non-null before a client is built.
        if (params == null || params.ossInfoModel == null) {
            Logger2.verbose(LOG_TAG, "checkArgument fail for mOssParams or mOssParams.ossInfoModel is null");
            reportError(SDKError.ILLEGAL_ARGUMENT_ERROR);
            return false;
        }

        // The subclass validates its own file inputs only after the shared checks pass, and it
        // reports its own error.
        return checkFile();
    }

    /**
     * 校验文件参数
     *
     * @return
     */
    protected abstract boolean checkFile();

    /**
     * 创建OSSClient
     *
     * @return
     */
    private StorageClient createClient() {
        Context context = ArtifactRegistry.getContext().getApplicationContext();
        ClientConfig config = new ClientConfig();
        config.setConnectionTimeout(15 * 1000);
        config.setSocketTimeout(15 * 1000);
        config.setMaxConcurrentRequest(10);
        config.setMaxErrorRetry(2);
        config.setHttpDnsEnable(false);
        // The provider is an inner class, so it reads this task's callback, accountName and params
        // at the moment the client asks for credentials.
        return new StorageClient(context, params.ossInfoModel.endPoint, new CredentialProvider());
    }

    /**
     * 自定义服务端添加，该方法会被OSS SDK调用。
     */
    public class CredentialProvider extends FederationCredentialProvider {

        private CredentialProvider() {
        }

        /**
         * Each call requests new token info through the callback instead of caching a token. If
         * that request throws an IOException, it is logged and null is returned instead of a
         * token.
         */
        @Override
        public FederationToken getCredentials() throws ClientException {
            try {
                OssInfoModel ossInfoModel = callback.requestOssInfo(accountName,
                        params.objectKey,
                        params.ossInfoModel.bucket, params.ossInfoModel.endPoint);
                return new FederationToken(ossInfoModel.accessKeyId,
                        ossInfoModel.accessKeySecret,
                        ossInfoModel.accessToken,
                        ossInfoModel.accessTokenExpiration);
            } catch (IOException e) {
                Logger2.error(LOG_TAG, "getFederation exception", e);
            }
            return null;
        }
    }

    /**
     * 报错处理
     *
     * @param error
     */
    protected void reportError(SDKError error) {
        // With no callback the error is dropped after logging. A null error also produces no
        // onException call.
        if (callback == null) {
            Logger2.verbose(LOG_TAG, "callback error for mCallback is null");
            return;
        }

        AlimeiSdkException sdkException = null;
        if (error != null) {
            sdkException = AlimeiSdkException.buildSdkException(error);
        }
        if (sdkException != null) {
            callback.onException(sdkException);
        }
    }

    /**
     * 上传文件
     *
     * @param client OSS Client
     * @return
     */
    protected abstract boolean upload(StorageClient client);

}
