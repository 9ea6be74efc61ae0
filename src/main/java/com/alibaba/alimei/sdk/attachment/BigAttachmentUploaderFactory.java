/*
 * Chooses which uploader subclass handles a big attachment. A protocolType of 1 on the attachment
 * selects the server uploader and 2 selects the OSS uploader. Any other value is decided by a
 * per-account cache of whether an OSS token could be created. On a cache miss it requests a token
 * under a class-wide lock, then reads the cache again and falls back to the server uploader while
 * no entry exists. A successful token response stores its validity and a service error stores
 * false. A network error stores nothing, so a later call asks again.
 */
package com.alibaba.alimei.sdk.attachment;

import com.alibaba.alimei.restfulapi.AlimeiResfulApi;
import com.alibaba.alimei.restfulapi.exception.NetworkException;
import com.alibaba.alimei.restfulapi.exception.ServiceException;
import com.alibaba.alimei.restfulapi.response.data.gateway.OssCredentialsInfoResult;
import com.alibaba.alimei.restfulapi.service.RpcCallback;
import com.alibaba.alimei.restfulapi.service.RpcCallbackHelper;
import com.alibaba.alimei.restfulapi.spi.http.entity.listener.OnProgressListener;
import com.alibaba.alimei.sdk.db.mail.entry.BigAttachment;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import app.log3.CMailLogger;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class BigAttachmentUploaderFactory {
    private static transient IpChange $ipChange;
    // Per account: whether an OSS token could be created, i.e. whether OSS upload is usable
    private static Map<String, Boolean> ossTokenValid = Collections.synchronizedMap(new HashMap<String, Boolean>());

    public static BaseBigAttachmentUploader createUploader(String accountName, BigAttachment attachment, File uploadFile, OnProgressListener progressListener) {
        BaseBigAttachmentUploader uploader;
        if (AndroidInstantRuntime.support($ipChange, "-568993981")) {
            return (BaseBigAttachmentUploader) $ipChange.ipc$dispatch("-568993981", new Object[]{accountName, attachment, uploadFile, progressListener});
        }
        uploader = null;
        // A recorded protocolType overrides the cache, so an attachment keeps the path stored for
        // it earlier.
        int protocolType = attachment.protocolType;
        if (1 == protocolType) {
            uploader = new ServerBigAttachmentUploader(accountName, attachment, uploadFile, progressListener, null);
        } else if (2 == protocolType) {
            uploader = new OssBigAttachmentUploader(accountName, attachment, uploadFile, progressListener, null);
        }
        if (uploader != null) {
            return uploader;
        }
        // The lock-free check is safe to read because the map is synchronized; true yields OSS and
        // false yields server.
        if (ossTokenValid.containsKey(accountName)) {
            return ossTokenValid.get(accountName).booleanValue() ? new OssBigAttachmentUploader(accountName, attachment, uploadFile, progressListener, null) : new ServerBigAttachmentUploader(accountName, attachment, uploadFile, progressListener, null);
        } else {
            // The lock is class-wide, so token requests from all accounts run one at a time. The
            // second check inside it stops a thread from sending another request for an account
            // whose entry was stored while it waited.
            synchronized (BigAttachmentUploaderFactory.class) {
                if (ossTokenValid.containsKey(accountName)) {
                    return ossTokenValid.get(accountName).booleanValue() ? new OssBigAttachmentUploader(accountName, attachment, uploadFile, progressListener, null) : new ServerBigAttachmentUploader(accountName, attachment, uploadFile, progressListener, null);
                } else {
                    RpcCallback<OssCredentialsInfoResult> callback = new RpcCallback<OssCredentialsInfoResult>() {
                        private static transient IpChange $ipChange;

                        @Override
                        public void onSuccess(OssCredentialsInfoResult result) {
                            boolean valid = true;
                            if (AndroidInstantRuntime.support($ipChange, "-1661571830")) {
                                $ipChange.ipc$dispatch("-1661571830", new Object[]{this, result});
                                return;
                            }
                            Map<String, Boolean> tokenValidMap = BigAttachmentUploaderFactory.ossTokenValid;
                            String key = accountName;
                            // A null or invalid result is cached as false, which sends this
                            // account to the server uploader until the entry changes.
                            if (result == null || !result.isValid()) {
                                valid = false;
                            }
                            tokenValidMap.put(key, Boolean.valueOf(valid));
                        }

                        @Override
                        public void onNetworkException(NetworkException networkException) {
                            if (AndroidInstantRuntime.support($ipChange, "102627257")) {
                                $ipChange.ipc$dispatch("102627257", new Object[]{this, networkException});
                            } else {
                                // No entry is stored here, so each later call for this account
                                // that finds no entry sends another token request.
                                CMailLogger.logErrorTaggedThrowable("BigAttachmentUtils", "createOssToken fail for networkExcption", networkException);
                            }
                        }

                        @Override
                        public void onServiceException(ServiceException serviceException) {
                            if (AndroidInstantRuntime.support($ipChange, "2078524679")) {
                                $ipChange.ipc$dispatch("2078524679", new Object[]{this, serviceException});
                                return;
                            }
                            // A service error is cached as false. No code shown removes entries,
                            // so the account keeps using the server uploader from then on.
                            BigAttachmentUploaderFactory.ossTokenValid.put(accountName, Boolean.valueOf(false));
                            CMailLogger.logErrorTaggedThrowable("BigAttachmentUtils", "createOssToken fail for serviceException", serviceException);
                        }

                        @Override
                        public void onPostExecute(OssCredentialsInfoResult result) {
                            if (AndroidInstantRuntime.support($ipChange, "1170149784")) {
                                $ipChange.ipc$dispatch("1170149784", new Object[]{this, result});
                            }
                        }

                        @Override
                        public void onPreExecute(String url, Map params) throws IOException {
                            RpcCallbackHelper.onPreExecute(this, url, params);
                        }
                    };
                    // The token is requested for the literal space name given here, with the false
                    // flag passed to getBigAttachmentService.
                    AlimeiResfulApi.getBigAttachmentService(accountName, false).createOssToken("alimail_mt_tempfilespace", callback);
                }
            }
            // If the callback already stored an entry, that entry decides: a valid token gives OSS
            // and false gives server. With no entry yet, the server uploader is returned. For
            // example, a network failure leaves no entry, so this call returns
            // ServerBigAttachmentUploader.
            return ossTokenValid.containsKey(accountName) ? ossTokenValid.get(accountName).booleanValue() ? new OssBigAttachmentUploader(accountName, attachment, uploadFile, progressListener, null) : new ServerBigAttachmentUploader(accountName, attachment, uploadFile, progressListener, null) : new ServerBigAttachmentUploader(accountName, attachment, uploadFile, progressListener, null);
        }
    }
}
