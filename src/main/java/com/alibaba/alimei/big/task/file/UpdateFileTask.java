/*
 * Registers an uploaded temporary file as an item in a space and reports the result on the event
 * bus under "big_UpdateAddFile". execute posts a start event, checks the account, and sends a
 * one-item update request naming fileName and tempId. On success the callback copies the returned
 * file id, download id and link id into fields and stores them against localUrl through the file
 * datasource. After the call returns, a recorded exception or an empty fileId gives status 2 with
 * localUrl as data; otherwise status 1 carries a FileModel holding the server ids.
 */
package com.alibaba.alimei.big.task.file;

import android.text.TextUtils;

import com.alibaba.alimei.big.db.datasource.DatasourceCenter;
import com.alibaba.alimei.big.db.datasource.FileDatasource;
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
import com.alibaba.alimei.restfulapi.service.RpcCallback;
import com.alibaba.alimei.restfulapi.v2.request.V2FileItem;
import com.alibaba.alimei.restfulapi.v2.request.V2UpdateRequestData;
import com.alibaba.alimei.restfulapi.v2.response.FileUpdateResult;
import com.alibaba.alimei.restfulapi.v2.response.FileUpdateResultItem;
import com.alibaba.alimei.restfulapi.v2.service.RpcFileService;

import java.util.ArrayList;
import java.util.List;

public class UpdateFileTask extends AbsTask{
	
	private String fileName = null;
	
	/**
	 * Set only by onSuccess; an empty value after the call is treated as failure even when no
	 * exception was recorded.
	 */
	private String fileId = null;
	
	private String localUrl = null;
	
	private String spaceId = null;
	
	private String downloadId = null;
	
	private String linkId = null;
	
	/**
	 * Sent to the server as the item's tempUrl field.
	 */
	private String tempId = null;
	
    //异常记录
    private AlimeiSdkException throwable = null;
	
	/**
	 * fileId, downloadId and linkId are not passed in; they are filled from the server response
	 * during execute.
	 */
	public UpdateFileTask(String localUrl, String tempId, String spaceId, String fileName) {
		super();
		this.fileName = fileName;
		this.localUrl = localUrl;
		this.tempId = tempId;
		this.spaceId = spaceId;
	}

	@Override
	protected boolean execute() {
        final String accountName = FrameworkFacade.getAccountApi().getDefaultAccountName();
        EventMessage eventMessage = new EventMessage("big_UpdateAddFile", accountName, 0);

        EventBus eventCenter = FrameworkFacade.getSyncPolicy();
        // The start event goes out with status 0 before the account check, so listeners see it
        // even when the task stops early.
        eventCenter.postEvent(eventMessage);

        final UserAccountModel mAccount = FrameworkFacade.getDataStore().getAccountByName(accountName);
        // With no stored account the message is re-posted with AccountNotLogin and status 0, and
        // no request is sent.
        if (mAccount == null) {
            eventMessage.exception = AlimeiSdkException.buildSdkException(SDKError.AccountNotLogin);
            eventCenter.postEvent(eventMessage);
            SDKLogger.e("Sync contact for a not exist account: " + accountName);
            return true;
        }
        
        final FileDatasource fileDatasource = DatasourceCenter.getFileDatasource();
        
        // The request carries exactly one item with action 1, which is why only the first entry of
        // the response is read.
        V2UpdateRequestData v2Data = new V2UpdateRequestData();
        v2Data.setSpaceId(spaceId);
        V2FileItem fileItem = new V2FileItem();
        fileItem.setAction(1);
        fileItem.name = fileName;
        fileItem.tempUrl = tempId;
        List<V2FileItem> items = new ArrayList<V2FileItem>();
        items.add(fileItem);
        v2Data.setItems(items);
        
        RpcFileService service = AlimeiResfulApi.getFileService(accountName, false);
        service.updateFile(v2Data, new RpcCallback<FileUpdateResult>() {
            @Override
            public void onPostExecute(FileUpdateResult fileUpdateResult) {

            }

            @Override
            public void onSuccess(FileUpdateResult fileUpdateResult) {
            	if(fileUpdateResult != null && fileUpdateResult.getItems() != null) {
            		// Only the first result item is examined; a missing, failed or value-less item
            		// leaves fileId null, which later yields status 2.
            		FileUpdateResultItem info = fileUpdateResult.getItems().get(0);
            		if(info != null && info.isSuccess() && info.getValue() != null) {
            			fileId = info.getValue().getId();
            			downloadId = info.getValue().getDownloadId();
            			linkId = info.getValue().getLinkId();
            			// Records the three server ids against the local file identified by
            			// localUrl within spaceId.
            			fileDatasource.updateFileServerUrl(localUrl, spaceId, info.getValue().getId(), info.getValue().getDownloadId(),info.getValue().getLinkId());
            		}
            	}
            }

            @Override
            public void onServiceException(ServiceException e) {
                throwable = AlimeiSdkException.buildSdkException(e);
                SDKLogger.d("update file=" + localUrl + " name = " + fileName + " error--->>", e);
            }

            @Override
            public void onNetworkException(NetworkException e) {
                throwable = AlimeiSdkException.buildSdkException(e);
                SDKLogger.d("update file=" + localUrl + " name = " + fileName + " error--->>", e);
            }
        });
        
        // Either condition means failure, so a call that succeeded but returned no file id posts
        // status 2 with a null exception; localUrl is the data so listeners can tell which file
        // failed.
        if(throwable != null ||  TextUtils.isEmpty(fileId)) {
            eventMessage.status = 2;
            eventMessage.exception = throwable;
            eventMessage.data = localUrl;
            eventCenter.postEvent(eventMessage);
        } else {
            eventMessage.status = 1;
            FileModel result = new FileModel();
            result.localUrl = localUrl;
            result.fileId = fileId;
            result.downloadId = downloadId;
            result.linkId = linkId;
            eventMessage.data = result;
            eventCenter.postEvent(eventMessage);
        }
        
		return true;
	}

}
