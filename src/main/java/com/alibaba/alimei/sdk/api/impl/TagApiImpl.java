/*
 * Implements tag operations for one mail account by combining a local tag store with remote tag
 * calls. Most methods hand an AccountCheckRunnable to executeInAnAsyncTask, and the runnable fills
 * the shared ApiResult that is delivered to the caller's Callback2. Add, remove and update first
 * call the remote tag service, and only a successful RPC callback touches the local datasource.
 * Reads and timestamp updates go straight to the datasources obtained from DatasourceManager. One
 * history check queries the tags table directly, and tag sync is started through SyncTagsCommand.
 */
package com.alibaba.alimei.sdk.api.impl;

import app.account.api.Callback2;
import com.alibaba.alimei.framework.api.AccountCheckRunnable;
import com.alibaba.alimei.framework.api.ApiResult;
import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.alimei.orm.query.Select;
import com.alibaba.alimei.restfulapi.AlimeiResfulApi;
import com.alibaba.alimei.restfulapi.exception.NetworkException;
import com.alibaba.alimei.restfulapi.exception.ServiceException;
import com.alibaba.alimei.restfulapi.response.data.AddTagResult;
import com.alibaba.alimei.restfulapi.service.RpcCallback;
import com.alibaba.alimei.restfulapi.service.RpcCallbackHelper;
import com.alibaba.alimei.sdk.db.mail.entry.Tag;
import com.alibaba.alimei.sdk.model.MailTagModel;
import com.alibaba.alimei.sdk.task.cmmd.SyncTagsCommand;

import app.mail.api.DatasourceManager;
import app.mail.api.MailTagService;

import com.alibaba.alimei.framework.ResultCallback;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import app.log3.CMailLogger;

public class TagApiImpl extends BaseTagApiImpl {
    /**
     * Log tag passed to CMailLogger in every RPC failure handler below, so all tag errors share
     * one label.
     */
    private static final String TAG = "TagApiImpl";

    /**
     * The account name is kept by the base class; each method reads it back with getAccountName()
     * when it builds its runnable or command.
     */
    public TagApiImpl(String accountName) {
        super(accountName);
    }

    /**
     * Reads has_more_mail from the row in the tags table whose _id equals the limit argument and
     * whose tag_id equals tagId. If no row matches both filters, executeSingle yields null and the
     * answer is false.
     */
    @Override
    public boolean hasMoreHistoryMail(long limit, String tagId) {
        Select select = new Select(Tag.class, "EmailProvider.db", "tags");
        select.addColumns(new String[]{"has_more_mail"});
        select.columnAnd("_id", limit);
        select.columnAnd("tag_id", tagId);
        Tag tag = (Tag) select.executeSingle();
        if (tag == null) {
            return false;
        }
        return tag.mHasMoreMail;
    }

    /**
     * The result is set to Boolean.TRUE unconditionally: limit and tagId are not used and no table
     * is read, unlike the synchronous overload above.
     */
    @Override
    public void hasMoreHistoryMail(long limit, String tagId, final Callback2<Boolean> callback2) {
        String accountName = getAccountName();
        executeInAnAsyncTask(new AccountCheckRunnable<Boolean>(accountName) {
            @Override
            public void handleExecuteResult(ApiResult<Boolean> apiResult, UserAccountModel accountModel) {
                apiResult.result = Boolean.TRUE;
            }
        }, callback2);
    }

    /**
     * Creates the tag on the server first. The RPC callbacks write into the apiResult given to
     * handleExecuteResult, so callback2 receives either the locally stored tag model or the
     * wrapped exception.
     */
    @Override
    public void addTag(final String tagName, final String color, final Callback2<MailTagModel> callback2) {
        executeInAnAsyncTask(new AccountCheckRunnable<MailTagModel>(getAccountName()) {
            @Override
            public void handleExecuteResult(final ApiResult<MailTagModel> apiResult, final UserAccountModel userAccountModel) {
                AlimeiResfulApi.getTagService(userAccountModel.accountName, false).addTag(tagName, color, new RpcCallback<AddTagResult>() {
                    @Override
                    public void onSuccess(AddTagResult addTagResult) {
                        // The local tag row is built from the server's AddTagResult together with
                        // the account id, account name and requested name. Whatever createMailTag
                        // returns becomes the result.
                        apiResult.result = DatasourceManager.getSyncDatasource().createMailTag(userAccountModel.getId(), userAccountModel.accountName, tagName, addTagResult);
                    }

                    @Override
                    public void onNetworkException(NetworkException networkException) {
                        // Network failures are wrapped as AlimeiSdkException, and
                        // apiResult.exception is the value that gets logged. A failed call
                        // therefore leaves result unset and no local tag is created.
                        apiResult.exception = AlimeiSdkException.buildSdkException(networkException);
                        CMailLogger.logErrorTaggedThrowable(TagApiImpl.TAG, "add tag network exception", apiResult.exception);
                    }

                    @Override
                    public void onServiceException(ServiceException serviceException) {
                        // Service-side errors get the same handling as network errors but are
                        // logged with a different message, which lets the two cases be told apart
                        // in logs.
                        apiResult.exception = AlimeiSdkException.buildSdkException(serviceException);
                        CMailLogger.logErrorTaggedThrowable(TagApiImpl.TAG, "add tag exception", apiResult.exception);
                    }

                    @Override
                    public void onPostExecute(AddTagResult addTagResult) {
                        // nothing to do after the call
                    }

                    @Override
                    public void onPreExecute(String name, Map params) throws IOException {
                        // Pre-execution setup for the request is delegated to the shared helper
                        // with the RPC name and parameter map, identical in all three remote calls
                        // here.
                        RpcCallbackHelper.onPreExecute(this, name, params);
                    }
                });
            }
        }, callback2);
    }

    /**
     * Returns every stored tag for the account, looked up by the account id that
     * AccountCheckRunnable resolves.
     */
    @Override
    public void queryAllTags(Callback2<List<MailTagModel>> callback2) {
        String accountName = getAccountName();
        executeInAnAsyncTask(new AccountCheckRunnable<List<MailTagModel>>(accountName) {
            @Override
            public void handleExecuteResult(ApiResult<List<MailTagModel>> apiResult, UserAccountModel accountModel) {
                apiResult.result = DatasourceManager.getSyncDatasource().getMailTags(accountModel.getId());
            }
        }, callback2);
    }

    /**
     * Returns the stored tag matching tagId for this account. Whatever getMailTag returns, null
     * included, is passed through unchanged.
     */
    @Override
    public void queryTagModel(String tagId, Callback2<MailTagModel> callback2) {
        executeInAnAsyncTask(new AccountCheckRunnable<MailTagModel>(getAccountName()) {
            @Override
            public void handleExecuteResult(ApiResult<MailTagModel> apiResult, UserAccountModel accountModel) {
                apiResult.result = DatasourceManager.getSyncDatasource().getMailTag(accountModel.getId(), tagId);
            }
        }, callback2);
    }

    /**
     * Counts new mail under the tag through the conversation datasource. isConversation is
     * forwarded so the datasource decides whether to count conversations or single mails.
     */
    @Override
    public void queryTagNewMailCounts(String tagId, final boolean isConversation, Callback2<Integer> callback2) {
        executeInAnAsyncTask(new AccountCheckRunnable<Integer>(getAccountName()) {
            @Override
            public void handleExecuteResult(ApiResult<Integer> apiResult, UserAccountModel accountModel) {
                // With no account model the result stays unset, so callback2 receives whatever
                // default ApiResult holds instead of a count.
                if (accountModel != null) {
                    apiResult.result = DatasourceManager.getConversationDatasource().getTagNewMailCount(accountModel.getId(), tagId, isConversation);
                }
            }
        }, callback2);
    }

    /**
     * Deletes the tag on the server, then locally. The local delete depends on the server's
     * answer, so the two stores change together only when the server confirms.
     */
    @Override
    public void removeTag(String tagId, final Callback2<Boolean> callback2) {
        executeInAnAsyncTask(new AccountCheckRunnable<Boolean>(getAccountName()) {
            @Override
            public void handleExecuteResult(final ApiResult<Boolean> apiResult, final UserAccountModel userAccountModel) {
                AlimeiResfulApi.getTagService(userAccountModel.accountName, false).removeTag(tagId, new RpcCallback<Boolean>() {
                    @Override
                    public void onSuccess(Boolean bool) {
                        boolean z;
                        MailTagService syncDatasource = DatasourceManager.getSyncDatasource();
                        // A null or false server reply yields false and leaves the local tag
                        // untouched. For example, a reply of Boolean.FALSE gives result false
                        // without calling deleteMailTag.
                        if (bool == null || !bool.booleanValue()) {
                            z = false;
                        } else {
                            // Only reached when the server returned true, so the final result then
                            // reflects whether the local delete succeeded.
                            z = syncDatasource.deleteMailTag(userAccountModel.getId(), userAccountModel.accountName, tagId);
                        }
                        apiResult.result = Boolean.valueOf(z);
                    }

                    @Override
                    public void onNetworkException(NetworkException networkException) {
                        apiResult.exception = AlimeiSdkException.buildSdkException(networkException);
                        CMailLogger.logErrorTaggedThrowable(TagApiImpl.TAG, "remove tag network exception", apiResult.exception);
                    }

                    @Override
                    public void onServiceException(ServiceException serviceException) {
                        apiResult.exception = AlimeiSdkException.buildSdkException(serviceException);
                        CMailLogger.logErrorTaggedThrowable(TagApiImpl.TAG, "remove tag exception", apiResult.exception);
                    }

                    @Override
                    public void onPostExecute(Boolean bool) {
                        // nothing to do after the call
                    }

                    @Override
                    public void onPreExecute(String name, Map params) throws IOException {
                        RpcCallbackHelper.onPreExecute(this, name, params);
                    }
                });
            }
        }, callback2);
    }

    /**
     * Renames and recolors a tag, following the same server-first pattern as removeTag, with
     * setMailTagAttributes as the local step.
     */
    @Override
    public void updateTag(String tagId, final String tagName, final String color, final Callback2<Boolean> callback2) {
        executeInAnAsyncTask(new AccountCheckRunnable<Boolean>(getAccountName()) {
            @Override
            public void handleExecuteResult(final ApiResult<Boolean> apiResult, final UserAccountModel userAccountModel) {
                AlimeiResfulApi.getTagService(userAccountModel.accountName, false).updateTag(tagId, tagName, color, new RpcCallback<Boolean>() {
                    @Override
                    public void onSuccess(Boolean bool) {
                        boolean z;
                        MailTagService syncDatasource = DatasourceManager.getSyncDatasource();
                        // Local attributes change only after the server returns true. A null reply
                        // is treated like false, so result is false and the stored name and color
                        // stay as they were.
                        if (bool == null || !bool.booleanValue()) {
                            z = false;
                        } else {
                            z = syncDatasource.setMailTagAttributes(userAccountModel.getId(), userAccountModel.accountName, tagId, tagName, color);
                        }
                        apiResult.result = Boolean.valueOf(z);
                    }

                    @Override
                    public void onNetworkException(NetworkException networkException) {
                        apiResult.exception = AlimeiSdkException.buildSdkException(networkException);
                        CMailLogger.logErrorTaggedThrowable(TagApiImpl.TAG, "update tag network exception", apiResult.exception);
                    }

                    @Override
                    public void onServiceException(ServiceException serviceException) {
                        apiResult.exception = AlimeiSdkException.buildSdkException(serviceException);
                        CMailLogger.logErrorTaggedThrowable(TagApiImpl.TAG, "update tag exception", apiResult.exception);
                    }

                    @Override
                    public void onPostExecute(Boolean bool) {
                        // nothing to do after the call
                    }

                    @Override
                    public void onPreExecute(String name, Map params) throws IOException {
                        RpcCallbackHelper.onPreExecute(this, name, params);
                    }
                });
            }
        }, callback2);
    }

    /**
     * Not wrapped in executeInAnAsyncTask and has no callback. It builds a sync command for the
     * current account and calls executeCommand directly. needPrefetchSync is passed to the command
     * unchanged.
     */
    @Override
    public void startSyncTags(boolean needPrefetchSync) {
        new SyncTagsCommand(getAccountName(), needPrefetchSync).executeCommand();
    }

    /**
     * Stores the tag's history timestamp and has-more flag locally. The integer returned by
     * updateMailTag is boxed as the result.
     */
    @Override
    public void updateHistoryStatus(String tagId, long timeStamp, boolean hasMore, Callback2<Integer> callback2) {
        executeInAnAsyncTask(new AccountCheckRunnable<Integer>(getAccountName()) {
            @Override
            public void handleExecuteResult(ApiResult<Integer> apiResult, UserAccountModel accountModel) {
                apiResult.result = Integer.valueOf(DatasourceManager.getSyncDatasource().updateMailTag(accountModel.getId(), accountModel.accountName, tagId, timeStamp, hasMore));
            }
        }, callback2);
    }

    /**
     * The sync time is taken from System.currentTimeMillis() when the runnable executes, not when
     * this method is called.
     */
    @Override
    public void updateLastestSyncTime(String tagId, Callback2<ResultCallback.Singleton> callback2) {
        executeInAnAsyncTask(new AccountCheckRunnable<ResultCallback.Singleton>(getAccountName()) {
            @Override
            public void handleExecuteResult(ApiResult<ResultCallback.Singleton> apiResult, UserAccountModel accountModel) {
                DatasourceManager.getSyncDatasource().updateTagLastSyncTime(accountModel.getId(), tagId, System.currentTimeMillis());
                // The Singleton instance only marks completion; it carries no data.
                apiResult.result = ResultCallback.Singleton.getInstance();
            }
        }, callback2);
    }

    /**
     * Records a visit on the tag through the sync datasource, which is given the account id and
     * name.
     */
    @Override
    public void updateLastVisitTime(String tagId, Callback2<ResultCallback.Singleton> callback2) {
        executeInAnAsyncTask(new AccountCheckRunnable<ResultCallback.Singleton>(getAccountName()) {
            @Override
            public void handleExecuteResult(ApiResult<ResultCallback.Singleton> apiResult, UserAccountModel accountModel) {
                // Without an account model nothing is written and result stays unset, so the
                // completion Singleton is never set in that case.
                if (accountModel != null) {
                    DatasourceManager.getSyncDatasource().updateTagLastVisitTime(accountModel.getId(), accountModel.accountName, tagId);
                    apiResult.result = ResultCallback.Singleton.getInstance();
                }
            }
        }, callback2);
    }
}
