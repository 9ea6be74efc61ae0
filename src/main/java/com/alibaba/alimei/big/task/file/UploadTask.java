/*
 * Uploads a local file as an attachment for the default account and reports the temporary server
 * location on the event bus under "big_UploadFile". execute posts a start event, checks the
 * account and uploads the file at localUrl, with the callback storing either the returned temp
 * location or an exception. After the upload call returns, status 2 with localUrl is posted when
 * an exception was recorded or no location came back. Otherwise status 1 carries a FileModel with
 * localUrl, tempUrl and the caller's id.
 */
package com.alibaba.alimei.big.task.file;

import android.text.TextUtils;

import com.alibaba.alimei.big.model.FileModel;
import app.account.api.FrameworkFacade;
import com.alibaba.alimei.framework.SDKError;
import app.event.EventBus;
import app.event.EventMessage;
import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.alimei.framework.task.AbsTask;
import com.alibaba.alimei.framework.utils.SDKLogger;
import com.alibaba.alimei.restfulapi.AlimeiResfulApi;
import com.alibaba.alimei.restfulapi.exception.NetworkException;
import com.alibaba.alimei.restfulapi.exception.ServiceException;
import com.alibaba.alimei.restfulapi.response.data.AttachmentUploadResult;
import com.alibaba.alimei.restfulapi.service.RpcCallback;

import java.io.File;

public class UploadTask extends AbsTask{
	
	private String localUrl = null;

    /**
     * Caller-supplied record id, echoed back in the success FileModel so listeners can match the
     * result to their record.
     */
    private long id = -1L;
	
	/**
	 * Set only by onSuccess; stays null when the upload fails or returns no result.
	 */
	private String tempUrl = null;
	
    //异常记录
    private AlimeiSdkException throwable = null;
	
	public UploadTask(String localUrl, long id) {
		super();
		this.localUrl = localUrl;
        this.id = id;
	}

	@Override
	protected boolean execute() {
        final String accountName = FrameworkFacade.getAccountApi().getDefaultAccountName();
        EventMessage eventMessage = new EventMessage("big_UploadFile", accountName, 0);

        EventBus eventCenter = FrameworkFacade.getSyncPolicy();
        // Posts status 0 first, so a start event is seen even if the account check then ends the
        // task.
        eventCenter.postEvent(eventMessage);

        final UserAccountModel mAccount = FrameworkFacade.getDataStore().getAccountByName(accountName);
        // With no stored account the message is re-posted with AccountNotLogin and status 0, and
        // nothing is uploaded.
        if (mAccount == null) {
            eventMessage.exception = AlimeiSdkException.buildSdkException(SDKError.AccountNotLogin);
            eventCenter.postEvent(eventMessage);
            SDKLogger.e("Sync contact for a not exist account: " + accountName);
            return true;
        }
        
        SDKLogger.d("UploadTask fileupdate="+localUrl+" upload task");
        
        // The File is built directly from localUrl, with no existence check here.
        File file = new File(localUrl);
        AlimeiResfulApi.getAttachmentService(accountName, false).uploadAttachment(file, new RpcCallback<AttachmentUploadResult>() {
            @Override
            public void onPostExecute(AttachmentUploadResult attachmentUploadResult) {

            }

            @Override
            public void onSuccess(AttachmentUploadResult attachmentUploadResult) {
            	if(attachmentUploadResult != null) {
            		// A null result leaves tempUrl null, which the final check treats as failure.
            		tempUrl = attachmentUploadResult.getTempLocation();
            	}
            }

            @Override
            public void onServiceException(ServiceException e) {
                throwable = AlimeiSdkException.buildSdkException(e);
                SDKLogger.d("upload file=" + localUrl + " error--->>", e);
            }

            @Override
            public void onNetworkException(NetworkException e) {
                throwable = AlimeiSdkException.buildSdkException(e);
                SDKLogger.d("upload file=" + localUrl + " error--->>", e);
            }
        });
        
        // An empty tempUrl counts as failure even without an exception, in which case the posted
        // exception is null and only localUrl identifies the file.
        if(throwable != null ||  TextUtils.isEmpty(tempUrl)) {
            eventMessage.status = 2;
            eventMessage.exception = throwable;
            eventMessage.data = localUrl;
            eventCenter.postEvent(eventMessage);
        } else {
            eventMessage.status = 1;
            FileModel result = new FileModel();
            result.localUrl = localUrl;
            result.tempUrl = tempUrl;
            result.setId(id);
            eventMessage.data = result;
            eventCenter.postEvent(eventMessage);
        }
        
		return true;
	}

}
