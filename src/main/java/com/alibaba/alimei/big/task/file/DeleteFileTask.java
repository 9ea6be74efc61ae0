/*
 * Deletes one file for the default account, first on the server when it has a link id and then
 * from the local file table. Each stage is reported on the framework event bus through a single
 * DeleteFile EventMessage. That message is posted once at creation, then posted again either with
 * status 1 (success, data set to the local id) or status 2 (failure, carrying any exception). The
 * server call goes through an RpcCallback whose handlers set isSuccess and throwable. execute
 * reads those fields right after updateFile returns, so the outcome reflects only callbacks
 * delivered before that point. Every path returns true.
 */
package com.alibaba.alimei.big.task.file;

import android.text.TextUtils;

import com.alibaba.alimei.big.db.datasource.DatasourceCenter;
import com.alibaba.alimei.big.db.datasource.FileDatasource;
import com.alibaba.alimei.big.event.BigEventMessageType;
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

import java.util.ArrayList;
import java.util.List;

public class DeleteFileTask extends AbsTask {

    /**
     * Becomes true only in onSuccess, when the first result item reports success.
     */
    private boolean isSuccess;
    private String linkId = "";
    private long id = 0;
    private String spaceId = "";
    /**
     * Set by either error handler; stays null when neither ran.
     */
    private AlimeiSdkException throwable = null;

    public DeleteFileTask(String linkId, long id, String spaceId) {
        this.linkId = linkId;
        this.id = id;
        this.spaceId = spaceId;
    }

    @Override
    protected boolean execute() {
        String defaultAccountName = FrameworkFacade.getAccountApi().getDefaultAccountName();
        EventMessage eventMessage = new EventMessage(BigEventMessageType.DeleteFile, defaultAccountName, 0);
        EventBus eventCenter = FrameworkFacade.getSyncPolicy();
        eventCenter.postEvent(eventMessage);

        // If the default account has no stored record, the message is posted again with
        // AccountNotLogin and nothing is deleted; status keeps the value it was created with.
        UserAccountModel mAccount = FrameworkFacade.getDataStore().getAccountByName(defaultAccountName);
        if (mAccount == null) {
            eventMessage.exception = AlimeiSdkException.buildSdkException(
                    SDKError.AccountNotLogin);
            eventCenter.postEvent(eventMessage);
            SDKLogger.e("not exist account: " + defaultAccountName);
            return true;
        }
        //Step1：从接口上删除分享的文件
        //Step2：删除本地数据库文件记录

        final FileDatasource fileDatasource = DatasourceCenter.getFileDatasource();
        // A null or empty linkId means the file never reached the server, so only the local row
        // identified by id is removed and success is reported at once.
        if (TextUtils.isEmpty(linkId)) {
            //没有上传到接口上的Case：只删除本地记录
            fileDatasource.deleteFile(id);
            eventMessage.status = 1;
            eventMessage.data = id;
            eventCenter.postEvent(eventMessage);
            return true;
        }

        V2UpdateRequestData data = new V2UpdateRequestData();
        data.setSpaceId(spaceId);
        List<V2FileItem> items = new ArrayList<>();
        V2FileItem v2FileItem = new V2FileItem();
        v2FileItem.setAction(3);
        v2FileItem.linkId = linkId;
        items.add(v2FileItem);
        data.setItems(items);

        AlimeiResfulApi.getFileService(defaultAccountName, false)
                .updateFile(data, new RpcCallback<FileUpdateResult>() {
            @Override
            public void onSuccess(FileUpdateResult result) {
                if (result != null && result.getItems() != null) {
                    // Only the first result item is inspected, which matches the single item
                    // placed in the request.
                    FileUpdateResultItem file = result.getItems().get(0);
                    if (file != null && file.isSuccess()) {
                        isSuccess = file.isSuccess();
                        // The local row is removed only after the server confirms, so a failed
                        // remote delete leaves it in place.
                        DatasourceCenter.getFileDatasource().deleteFile(id);
                    }
                }
            }

            @Override
            public void onPostExecute(FileUpdateResult result) {

            }

            @Override
            public void onServiceException(ServiceException exception) {
                throwable = AlimeiSdkException.buildSdkException(exception);
                SDKLogger.d("delete file=" + linkId + " id = " + id + " error--->>", exception);
            }

            @Override
            public void onNetworkException(NetworkException exception) {
                throwable = AlimeiSdkException.buildSdkException(exception);
                SDKLogger.d("delete file=" + linkId + " id = " + id + " error--->>", exception);
            }
        });

        // Both checks are needed: onSuccess with a failed item leaves throwable null but isSuccess
        // false, which produces status 2 with a null exception.
        if (throwable == null && isSuccess) {
            eventMessage.status = 1;
            eventMessage.data = id;
            eventCenter.postEvent(eventMessage);
        } else {
            eventMessage.status = 2;
            eventMessage.exception = throwable;
            eventMessage.data = id;
            eventCenter.postEvent(eventMessage);

        }
        return true;
    }
}
