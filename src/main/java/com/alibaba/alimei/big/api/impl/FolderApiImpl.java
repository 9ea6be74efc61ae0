/*
 * Answers folder queries for one account by first finding the space that holds the folders, then
 * reading them from DatasourceCenter's folder datasource. Folder type 1 maps to the FILE space and
 * type 2 to the NOTE space. A non-null bizType selects that project's space, and a null one
 * selects the user's own space. Each query runs inside an AccountCheckRunnable handed, with its
 * callback, to executeInAnAsyncTask. Syncing builds a SyncFolderCommand and executes it directly.
 */
package com.alibaba.alimei.big.api.impl;

import com.alibaba.alimei.big.api.FolderApi;
import com.alibaba.alimei.big.db.datasource.DatasourceCenter;
import com.alibaba.alimei.big.model.FolderModel;
import com.alibaba.alimei.big.model.SpaceModel;
import com.alibaba.alimei.big.task.cmmd.SyncFolderCommand;
import com.alibaba.alimei.framework.api.AbsApiImpl;
import com.alibaba.alimei.framework.api.AccountCheckRunnable;
import com.alibaba.alimei.framework.api.ApiResult;
import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.framework.ResultCallback;
import com.alibaba.alimei.framework.model.UserAccountModel;

import java.util.List;

import com.alibaba.alimei.big.AlimeiBig;

public class FolderApiImpl extends AbsApiImpl implements FolderApi {

    public FolderApiImpl(String accountName) {
        super(accountName);
    }

    @Override
    public void queryAllFolders(int typeId, long id, ResultCallback<List<FolderModel>> callback) {
        AccountCheckRunnable<List<FolderModel>> run = new AccountCheckRunnable<List<FolderModel>>(getAccountName()) {
            @Override
            public void handleExecuteResult(ApiResult<List<FolderModel>> result, UserAccountModel account) {
            }
        };
        executeInAnAsyncTask(run,callback);
    }

    @Override
    public void queryFolderByBizType(int folderType,String bizType, ResultCallback<List<FolderModel>> callback) {
        AccountCheckRunnable<List<FolderModel>> run = new AccountCheckRunnable<List<FolderModel>>(getAccountName()) {
            @Override
            public void handleExecuteResult(ApiResult<List<FolderModel>> result, UserAccountModel account) {
                // Any folderType other than 1 or 2 leaves spaceType empty, and that empty type is
                // still passed to the space lookup.
                String spaceType = "";
                if(folderType == 1){
                    spaceType = "FILE";
                }else if(folderType == 2){
                    spaceType = "NOTE";
                }
                SpaceModel model = null;
                try {
                    // For example, folderType 2 with a null bizType calls
                    // queryUserSpaceByBizType("NOTE", false). folderType 1 with a bizType set
                    // calls queryProjectSpaceByBizType(bizType, "FILE", false). In both, false is
                    // the isSyncSeed flag.
                    if(bizType != null){
                        model = AlimeiBig.getSpaceApi(FolderApiImpl.this.getAccountName()).queryProjectSpaceByBizType(bizType,spaceType,false);
                    }else{
                        model = AlimeiBig.getSpaceApi(FolderApiImpl.this.getAccountName()).queryUserSpaceByBizType(spaceType,false);
                    }
                    // When no space is found the result is null and no folder query is made.
                    if(model == null){
                        result.result = null;
                    }else {
                        String id = model.spaceId;
                        // Folders are filtered by folder type, the space's id and the account's
                        // id.
                        result.result = DatasourceCenter.getFolderDatasource().queryFolderByBizType(folderType, id, account.getId());
                    }

                } catch (AlimeiSdkException e) {
                    // On a lookup exception the error is only printed, and this method does not
                    // set result.result.
                    e.printStackTrace();
                }
            }
        };
        executeInAnAsyncTask(run,callback);
    }

    @Override
    public void queryFolderByName(String folderName,int folderType, String bizType, ResultCallback<List<FolderModel>> callback) {
        AccountCheckRunnable<List<FolderModel>> run = new AccountCheckRunnable<List<FolderModel>>(getAccountName()) {
            @Override
            public void handleExecuteResult(ApiResult<List<FolderModel>> result, UserAccountModel account) {
                // Space resolution repeats queryFolderByBizType step for step, and only the final
                // datasource call differs.
                String spaceType = "";
                if(folderType == 1){
                    spaceType = "FILE";
                }else if(folderType == 2){
                    spaceType = "NOTE";
                }
                SpaceModel model = null;
                try {
                    if(bizType != null){
                        model = AlimeiBig.getSpaceApi(FolderApiImpl.this.getAccountName()).queryProjectSpaceByBizType(bizType,spaceType,false);
                    }else{
                        model = AlimeiBig.getSpaceApi(FolderApiImpl.this.getAccountName()).queryUserSpaceByBizType(spaceType,false);
                    }
                    if(model == null){
                        result.result = null;
                    }else {
                        String id = model.spaceId;
                        // The folder name is passed after the space id, so folders are matched by
                        // type, space, name and account.
                        result.result = DatasourceCenter.getFolderDatasource().queryFolderByName(folderType, id, folderName, account.getId());
                    }

                } catch (AlimeiSdkException e) {
                    e.printStackTrace();
                }
            }
        };
        executeInAnAsyncTask(run,callback);
    }

    @Override
    public void syncFolderByBizType(String accountName,String bizTypeName) {
        // The command gets the accountName argument, not getAccountName(), together with the biz
        // type name.
        new SyncFolderCommand(accountName,bizTypeName).executeCommand();
    }
}
