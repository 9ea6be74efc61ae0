/*
 * Uploads a list of local files one after another to the open-file service for one account, and
 * posts "upload_open_file" events for the start, for per-file progress or failure, and for the
 * finish. execute walks the paths and hands each one to uploadSingleFile. That method asks the
 * attachment service to pre-create an upload and, inside that callback, sends the whole file; the
 * upload callback stores the returned item id in tempServerItemId, which uploadSingleFile then
 * returns. For each file with an id, execute builds a result with name, size and a download URL
 * and collects it in mServerItems, which the finish event carries.
 */
package com.alibaba.alimei.sdk.task.openfire;

import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.alimei.framework.task.AbsTask;
import com.alibaba.alimei.restfulapi.AlimeiResfulApi;
import com.alibaba.alimei.restfulapi.auth.AuthLifecycleListener;
import com.alibaba.alimei.restfulapi.exception.NetworkException;
import com.alibaba.alimei.restfulapi.exception.ServiceException;
import com.alibaba.alimei.restfulapi.request.ServiceRequest;
import com.alibaba.alimei.restfulapi.request.ServiceRequestsBuilder;
import com.alibaba.alimei.restfulapi.response.data.openfire.OpenfileItemId;
import com.alibaba.alimei.restfulapi.response.data.openfire.UploadId;
import com.alibaba.alimei.restfulapi.service.RpcAttachmentService;
import com.alibaba.alimei.restfulapi.service.RpcCallback;
import com.alibaba.alimei.restfulapi.spi.OpenApiMethods;
import com.alibaba.alimei.restfulapi.spi.http.DefaultHttpRequestBuilder;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import app.account.api.FrameworkFacade;
import app.event.EventMessage;

import c2.Logger2;

public class UploadOpenfilesTask extends AbsTask {
    List<String> mLocalFileUrls;
    String mAccountName;
    String mimeType;
    String appOuterId;
    /**
     * Written by the upload callback and read by uploadSingleFile after openfilePrecreate returns;
     * it is reset to null before each file so one file's id is never reported for the next.
     */
    private String tempServerItemId;
    /**
     * Grows by one entry for each file that got a non-empty id; this same list is what the finish
     * event carries.
     */
    List<UploadOpenFileResult> mServerItems;
    RpcAttachmentService attachmentService;

    public UploadOpenfilesTask(String mAccountName, List<String> localFileList, String mimeType, String appOuterId) {
        this.tempServerItemId = null;
        this.mAccountName = mAccountName;
        this.mimeType = mimeType;
        this.appOuterId = appOuterId;
        this.mLocalFileUrls = localFileList;
        this.attachmentService = AlimeiResfulApi.getAttachmentService(mAccountName, false);
        this.mServerItems = new ArrayList<>();
    }

    /**
     * Posts code 2 with the file name in param3, tagged with the default account name rather than
     * mAccountName; it is used by the network and service exception paths of both calls.
     */
    private void notifyOneFailed(String picName) {
        EventMessage sysEvent = new EventMessage("upload_open_file", FrameworkFacade.getAccountApi().getDefaultAccountName(), 2);
        sysEvent.param3 = picName;
        FrameworkFacade.getSyncPolicy().postEvent(sysEvent);
        Logger2.info("UploadOpenfilesTask : failed");
    }

    /**
     * The percentage counts pos as done: with 4 files, pos 1 gives (1+1)/4 = 0.5, so param1 is 50,
     * and the last file gives 100. A position past the end, or a null or empty list, posts
     * nothing.
     */
    private void notifyProgress(int pos) {
        if (this.mLocalFileUrls != null && this.mLocalFileUrls.size() > 0 && pos <= this.mLocalFileUrls.size() - 1) {
            float progress = (float) (pos + 1) / (float) this.mLocalFileUrls.size();
            EventMessage sysEvent = new EventMessage("upload_open_file", FrameworkFacade.getAccountApi().getDefaultAccountName(), 3);
            sysEvent.param1 = (int) (progress * 100.0F);
            FrameworkFacade.getSyncPolicy().postEvent(sysEvent);
            Logger2.info("UploadOpenfilesTask : progress: " + progress);
        }

    }

    private void notifyStart() {
        EventMessage sysEvent = new EventMessage("upload_open_file", FrameworkFacade.getAccountApi().getDefaultAccountName(), 0);
        FrameworkFacade.getSyncPolicy().postEvent(sysEvent);
        Logger2.info("UploadOpenfilesTask : start: ");
    }

    /**
     * Always returns true and always posts the finish event, also when the list is null or empty
     * or every upload failed; failures are reported only through the per-file events.
     */
    protected boolean execute() {
        this.notifyStart();
        if (this.mLocalFileUrls != null && this.mLocalFileUrls.size() > 0) {
            for (int i = 0; i < this.mLocalFileUrls.size(); ++i) {
                String filePath = this.mLocalFileUrls.get(i);
                // Empty entries are skipped but still counted in i, so progress for later files
                // stays relative to the full list size.
                if (!TextUtils.isEmpty(filePath)) {
                    Uri uri = Uri.parse(filePath);
                    filePath = uri.getPath();
                    File file = new File(filePath);
                    String picName = file.getName();
                    String serverId = this.uploadSingleFile(file, picName, i);
                    if (!TextUtils.isEmpty(serverId)) {
                        UploadOpenFileResult item = new UploadOpenFileResult();
                        item.fileName = picName;
                        item.itemId = serverId;
                        item.fileSize = file.length();
                        // The download link uses the current token; if that token is missing, the
                        // not-logged-in listener has already been told before the URL is built.
                        ServiceRequest request = ServiceRequestsBuilder.buildOpenfileDownloadRequest(this.getAccessTokenAndCheckValid(this.mAccountName), this.mimeType, serverId, this.appOuterId);

                        try {
                            item.imageUrl = DefaultHttpRequestBuilder.DefaultBuilder.buildHttpGet(this.mAccountName, AlimeiResfulApi.getHttpClientFactory(), OpenApiMethods.METHOD_OPENFILE_DOWNLOAD, request).getURI().toString();
                        } catch (UnsupportedEncodingException e) {
                            // On this exception imageUrl stays null, but the item is still added.
                            e.printStackTrace();
                        }

                        this.mServerItems.add(item);
                    }
                }
            }
        }

        this.notifyTaskFinished();
        return true;
    }

    // Pre-creates the upload, then uploads the file; the item id is set by the upload callback.
    private String uploadSingleFile(final File file, final String picName, final int pos) {
        this.tempServerItemId = null;
        long fileSize = file.length();
        RpcCallback callback = new RpcCallback<UploadId>() {
            public void onPostExecute(UploadId result) {
            }

            public void onSuccess(UploadId uploadResult) {
                // The byte range 0 to length-1 covers the whole file in one request: a 1000-byte
                // file sends bytes 0..999 under the upload id from pre-create.
                UploadOpenfilesTask.this.attachmentService.uploadOpenfile(file, picName, 0L, file.length() - 1L, uploadResult.getUploadid(), UploadOpenfilesTask.this.appOuterId, new RpcCallback<OpenfileItemId>() {
                    public void onNetworkException(NetworkException exception) {
                        UploadOpenfilesTask.this.notifyOneFailed(picName);
                    }

                    public void onPostExecute(OpenfileItemId result) {
                    }

                    public void onServiceException(ServiceException exception) {
                        UploadOpenfilesTask.this.notifyOneFailed(picName);
                    }

                    public void onSuccess(OpenfileItemId result) {
                        // A null result sets no id and posts no progress, so the file is left out
                        // of mServerItems without a failure event.
                        if (result != null) {
                            UploadOpenfilesTask.this.tempServerItemId = result.getItemId();
                            UploadOpenfilesTask.this.notifyProgress(pos);
                        }

                    }
                });
            }

            public void onNetworkException(NetworkException exception) {
                UploadOpenfilesTask.this.notifyOneFailed(picName);
            }

            public void onServiceException(ServiceException exception) {
                UploadOpenfilesTask.this.notifyOneFailed(picName);
            }
        };
        this.attachmentService.openfilePrecreate(this.mimeType, fileSize, this.appOuterId, callback);
        // Holds an id only if the callbacks above ran before openfilePrecreate returned; otherwise
        // it is null, and execute skips the file.
        return this.tempServerItemId;
    }

    /**
     * Returns the stored token unchanged, even when it is null or empty; in that case it first
     * notifies the auth lifecycle listener, if one is registered.
     */
    protected String getAccessTokenAndCheckValid(String accountName) {
        String accessToken = AlimeiResfulApi.getAuthProvider().getAuthStore().getAccessToken(accountName);
        if (accessToken == null || accessToken.length() == 0) {
            AuthLifecycleListener accountLifecycleListener = AlimeiResfulApi.getAuthProvider().getAuthLifecycleListener();
            if (accountLifecycleListener != null) {
                accountLifecycleListener.onAccountNotLogin(accountName);
            }
        }

        return accessToken;
    }

    public void notifyTaskFinished() {
        EventMessage sysEvent = new EventMessage("upload_open_file", FrameworkFacade.getAccountApi().getDefaultAccountName(), 1);
        // The event carries the task's own list, not a copy, so receivers see the same instance.
        sysEvent.data = this.mServerItems;
        FrameworkFacade.getSyncPolicy().postEvent(sysEvent);
        Logger2.info("UploadOpenfilesTask : finished");
    }

    /**
     * One result per uploaded file: fileSize is File.length() in bytes, read after the upload;
     * itemId is the server id; imageUrl is the download URL, or null if building it failed.
     */
    public static class UploadOpenFileResult {
        public long fileSize;
        public String itemId;
        public String fileName;
        public String imageUrl;
    }
}
