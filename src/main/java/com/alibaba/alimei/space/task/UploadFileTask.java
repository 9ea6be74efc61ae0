package com.alibaba.alimei.space.task;

import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.alimei.framework.task.AbsTask;
import com.alibaba.alimei.restfulapi.AlimeiResfulApi;
import com.alibaba.alimei.restfulapi.exception.NetworkException;
import com.alibaba.alimei.restfulapi.exception.ServiceException;
import com.alibaba.alimei.restfulapi.response.data.FileUploadResult;
import com.alibaba.alimei.restfulapi.response.data.PrecreateFileResult;
import com.alibaba.alimei.restfulapi.response.data.space.SpaceCreateFileResult;
import com.alibaba.alimei.restfulapi.service.RpcCallback;
import com.alibaba.alimei.restfulapi.service.RpcSpaceService;
import com.alibaba.alimei.space.AliSpaceSDK;
import com.alibaba.alimei.space.SpaceEventMessageType;
import com.alibaba.alimei.space.datasource.SpaceDatasource;
import com.alibaba.alimei.space.datasource.SpaceDatasourceCenter;
import com.alibaba.alimei.space.db.table.Space;
import com.alibaba.alimei.space.model.FileModel;
import com.alibaba.alimei.space.utils.SpaceUtils;

import java.io.File;

import app.event.EventMessage;

/**
 * Uploads one local file row of the space table (UploadFileCommand): the server hands out an
 * upload id for the file's size, the content goes up in blocks of SpaceUtils.getBlockSize from the
 * stored range position on (so an interrupted upload resumes where it stopped), and the last block
 * answers with the file info that creates the file in the parent directory. The row's status, range
 * position, upload id and item id follow each step; "uploadProgress" events carry the percentage
 * (param1) of the row (param2), and "createFileSuccess" / "createFileFail" the outcome.
 */
public class UploadFileTask extends AbsTask {

    private final long accountId;

    private final String accountName;

    private final String target;

    private final long fileId;

    private String uploadId;

    private FileUploadResult lastBlock;

    private String createdItemId;

    private Exception failure;

    public UploadFileTask(long accountId, String accountName, String target, long fileId) {
        this.accountId = accountId;
        this.accountName = accountName;
        this.target = target;
        this.fileId = fileId;
    }

    @Override
    protected boolean execute() {
        SpaceDatasource datasource = SpaceDatasourceCenter.getSpaceDatasource();
        Space space = datasource.querySpaceById(fileId);
        if (space == null || TextUtils.isEmpty(space.mContentUri)) {
            return true;
        }
        File file = new File(Uri.parse(space.mContentUri).getPath());
        long size = file.length();
        String spaceId = SpaceUtils.getHttpRequestTarget(target);
        RpcSpaceService service = AlimeiResfulApi.getSpaceService(accountName, false);
        datasource.updateStatus(accountId, target, fileId, FileModel.STATUS_UPLOADING);

        uploadId = space.mUploadId;
        long offset = space.mRangePos;
        if (TextUtils.isEmpty(uploadId)) {
            offset = 0;
            service.precreateFile(spaceId, size, new Callback<PrecreateFileResult>() {
                @Override
                public void onSuccess(PrecreateFileResult result) {
                    uploadId = result == null ? null : result.getUploadid();
                }
            });
            if (TextUtils.isEmpty(uploadId)) {
                return fail(datasource);
            }
            datasource.updateUploadId(accountId, target, fileId, uploadId);
        }

        long blockSize = SpaceUtils.getBlockSize(size);
        while (offset < size || lastBlock == null) {
            if (isCancel()) {
                datasource.updateStatus(accountId, target, fileId, FileModel.STATUS_PAUSE_UPLOADING);
                return true;
            }
            long length = Math.min(blockSize, size - offset);
            lastBlock = null;
            service.uploadFile(file, offset, length, uploadId, new Callback<FileUploadResult>() {
                @Override
                public void onSuccess(FileUploadResult result) {
                    lastBlock = result;
                }
            }, null);
            if (lastBlock == null || !lastBlock.isSuccess()) {
                return fail(datasource);
            }
            offset += length;
            datasource.updateRangePos(accountId, target, fileId, offset, true);
            EventMessage progress = new EventMessage(SpaceEventMessageType.UploadFileProgress, accountName, 0);
            progress.param1 = size == 0 ? 100 : (int) (offset * 100 / size);
            progress.param2 = fileId;
            AliSpaceSDK.getEventCenter().postEvent(progress);
        }
        // the last block answers the fileInfo that creates the file (no item id yet)
        if (TextUtils.isEmpty(lastBlock.getFileInfo())) {
            return fail(datasource);
        }

        service.createFile(spaceId, space.mParentId, space.mName, lastBlock.getFileInfo(),
                new Callback<SpaceCreateFileResult>() {
                    @Override
                    public void onSuccess(SpaceCreateFileResult result) {
                        createdItemId = result == null ? null : result.getItemId();
                    }
                });
        if (TextUtils.isEmpty(createdItemId)) {
            return fail(datasource);
        }
        datasource.updateItemIdAndFileName(accountId, target, fileId, createdItemId, space.mName);
        datasource.updateStatus(accountId, target, fileId, FileModel.STATUS_UPLOAD_FINISH);
        EventMessage done = new EventMessage(SpaceEventMessageType.CreateFileSuccess, accountName, EventMessage.OK);
        done.param2 = fileId;
        done.data = createdItemId;
        AliSpaceSDK.getEventCenter().postEvent(done);
        return true;
    }

    private boolean fail(SpaceDatasource datasource) {
        datasource.updateStatus(accountId, target, fileId, FileModel.STATUS_UPLOAD_FAILED);
        EventMessage failed = new EventMessage(SpaceEventMessageType.CreateFileFail, accountName, EventMessage.ERROR);
        failed.param2 = fileId;
        failed.data = failure;
        AliSpaceSDK.getEventCenter().postEvent(failed);
        return true;
    }

    /**
     * The service runs synchronously here (async false), so the answer is in place when the call
     * returns; errors are kept for the failure event.
     */
    private abstract class Callback<T> implements RpcCallback<T> {
        @Override
        public void onPostExecute(T result) {
        }

        @Override
        public void onServiceException(ServiceException e) {
            failure = e;
        }

        @Override
        public void onNetworkException(NetworkException e) {
            failure = e;
        }
    }
}
