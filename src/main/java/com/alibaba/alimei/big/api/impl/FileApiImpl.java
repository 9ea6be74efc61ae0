/*
 * Implements the file operations for one account in two ways. Upload, sync, load-more, download,
 * delete and server update each build a command object from their arguments and call
 * executeCommand, with no callback. Saves and queries instead wrap a call to DatasourceCenter's
 * file datasource in an AccountCheckRunnable bound to this account's name. They store its return
 * in result.result and pass the runnable, with the caller's callback, to executeInAnAsyncTask. The
 * whole-project query first resolves the project's FILE space through the space API.
 */
package com.alibaba.alimei.big.api.impl;

import com.alibaba.alimei.big.api.FileApi;
import com.alibaba.alimei.big.db.datasource.DatasourceCenter;
import com.alibaba.alimei.big.model.FileModel;
import com.alibaba.alimei.big.model.SpaceModel;
import com.alibaba.alimei.big.task.cmmd.FileDeleteCommand;
import com.alibaba.alimei.big.task.cmmd.FileDownloadCommand;
import com.alibaba.alimei.big.task.cmmd.FileUploadCommand;
import com.alibaba.alimei.big.task.cmmd.LoadMoreFileCommand;
import com.alibaba.alimei.big.task.cmmd.SyncFileCommand;
import com.alibaba.alimei.big.task.cmmd.UpdateFileCommand;
import com.alibaba.alimei.framework.api.AbsApiImpl;
import com.alibaba.alimei.framework.api.AccountCheckRunnable;
import com.alibaba.alimei.framework.api.ApiResult;
import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.framework.ResultCallback;
import com.alibaba.alimei.framework.model.UserAccountModel;

import java.util.List;

import com.alibaba.alimei.big.AlimeiBig;

public class FileApiImpl extends AbsApiImpl implements FileApi {

    /**
     * The base class keeps the account name, and getAccountName later binds each runnable and the
     * space API lookup to it.
     */
    public FileApiImpl(String accountName) {
        super(accountName);
    }

    @Override
    public void upload(String url, long fileUpdateId) {
        new FileUploadCommand(url,fileUpdateId).executeCommand();
    }

    @Override
    public void syncProjectFileList(String projectId) {
        new SyncFileCommand(projectId).executeCommand();
    }

    @Override
    public void loadMoreProjectFileList(String projectId, String nextDriverId) {
        // The second argument goes to LoadMoreFileCommand as nextDriverId, beside the project id.
        new LoadMoreFileCommand(projectId,nextDriverId).executeCommand();
    }

    @Override
    public void download(String fileId, String fileName, String downloadUrl, String localUrl, String objectId,String driver) {
        new FileDownloadCommand(fileId,fileName,downloadUrl,localUrl,objectId,driver).executeCommand();
    }

    @Override
    public void saveFiles(List<FileModel> files, ResultCallback<List<FileModel>> callBack) {

        // files is captured from the enclosing call, and the runnable is bound to this instance's
        // account name rather than to any account held by the files.
        AccountCheckRunnable<List<FileModel>> run = new AccountCheckRunnable<List<FileModel>>(getAccountName()) {
            @Override
            public void handleExecuteResult(ApiResult<List<FileModel>> result, UserAccountModel account) {
                result.result = DatasourceCenter.getFileDatasource().saveFiles(files);
            }
        };
        executeInAnAsyncTask(run,callBack);
    }

    @Override
    public void queryAllFile(String bizType, ResultCallback<List<FileModel>> callback) {
        AccountCheckRunnable<List<FileModel>> run = new AccountCheckRunnable<List<FileModel>>(getAccountName()) {
            @Override
            public void handleExecuteResult(ApiResult<List<FileModel>> result, UserAccountModel account) {
                SpaceModel model = null;
                try {
                    // bizType serves as the project id, the space type is fixed to FILE, and false
                    // is passed as isSyncSeed.
                    model = AlimeiBig.getSpaceApi(FileApiImpl.this.getAccountName()).queryProjectSpaceByBizType(bizType,"FILE",false);
                } catch (AlimeiSdkException e) {
                    // A lookup failure is only printed and leaves model null, so the file query
                    // below still runs.
                    e.printStackTrace();
                }
                // With no space found, spaceId falls back to an empty string instead of null, and
                // files are then looked up by that id together with the account's id.
                String spaceId = model != null ? model.spaceId : "";
                result.result = DatasourceCenter.getFileDatasource().queryAllFiles(spaceId,account.getId());

            }
        };
        executeInAnAsyncTask(run,callback);
    }

    @Override
    public void queryFileById(long id, ResultCallback<FileModel> callback) {
        AccountCheckRunnable<FileModel> run = new AccountCheckRunnable<FileModel>(getAccountName()) {
            @Override
            public void handleExecuteResult(ApiResult<FileModel> result, UserAccountModel account) {
                // Looks up a single file by its local row id, with no account or space filter
                // passed.
                result.result = DatasourceCenter.getFileDatasource().queryFileById(id);
            }
        };
        executeInAnAsyncTask(run,callback);
    }

    @Override
    public void queryMineFileById(String mineType, long id, ResultCallback<List<FileModel>> callback) {
        AccountCheckRunnable<List<FileModel>> run = new AccountCheckRunnable<List<FileModel>>(getAccountName()) {
            @Override
            public void handleExecuteResult(ApiResult<List<FileModel>> result, UserAccountModel account) {
                // The mime type and id go to the datasource unchanged, and the result is a list
                // that may hold several files.
                result.result = DatasourceCenter.getFileDatasource().queryMineFileById(mineType,id);
            }
        };
        executeInAnAsyncTask(run,callback);
    }

    @Override
    public void saveFileTempLocation(long id, String tempUrl, String contentId,ResultCallback<Boolean> callback) {
        AccountCheckRunnable<Boolean> run = new AccountCheckRunnable<Boolean>(getAccountName()) {
            @Override
            public void handleExecuteResult(ApiResult<Boolean> result, UserAccountModel account) {
                // Only the row id, temp url and content id reach the datasource, and no account id
                // is passed, unlike the overload below.
                result.result = DatasourceCenter.getFileDatasource().saveFileTempLocation(id,tempUrl,contentId);
            }
        };
        executeInAnAsyncTask(run,callback);
    }
    
    @Override
    public void saveFileTempLocation(long mineId, String mineType, String localUrl, String filePath, String fileName, ResultCallback<Boolean> callback) {
        AccountCheckRunnable<Boolean> run = new AccountCheckRunnable<Boolean>(getAccountName()) {
            @Override
            public void handleExecuteResult(ApiResult<Boolean> result, UserAccountModel account) {
                // The account id goes first, ahead of the five caller values in the order given.
                result.result = DatasourceCenter.getFileDatasource().saveFileTempLocation(account.getId(),mineId,mineType,localUrl,filePath,fileName);
            }
        };
        executeInAnAsyncTask(run,callback);
    }

    @Override
    public void deleteFile(FileModel file) {
        // A null file is ignored and no command is created.
        if(file != null){
            // The command is built from the file's linkId, row id and spaceId.
            new FileDeleteCommand(file.linkId,file.id,file.spaceId).executeCommand();
        }
    }

    @Override
    public void updateFileToServer(FileModel model) {
        // model must not be null, because its localUrl, tempUrl, spaceId and fileName are read
        // directly to build the command.
        new UpdateFileCommand(model.localUrl,model.tempUrl,model.spaceId,model.fileName).executeCommand();
    }
}
