package com.alibaba.alimei.sdk.api.impl;

import android.text.TextUtils;

import com.alibaba.alimei.framework.api.AccountCheckRunnable;
import com.alibaba.alimei.framework.api.ApiResult;
import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.alimei.restfulapi.AlimeiResfulApi;
import com.alibaba.alimei.restfulapi.data.ReplyMailResult;
import com.alibaba.alimei.restfulapi.exception.NetworkException;
import com.alibaba.alimei.restfulapi.exception.ServiceException;
import com.alibaba.alimei.restfulapi.response.data.SpamRecallResult;
import com.alibaba.alimei.restfulapi.response.data.gateway.EmailInfos;
import com.alibaba.alimei.restfulapi.service.RpcCallback;
import com.alibaba.alimei.restfulapi.utils.StringUtils;
import com.alibaba.alimei.sdk.db.mail.entry.Message;
import com.alibaba.alimei.sdk.model.AddressModel;
import com.alibaba.alimei.sdk.model.EmailInfosModel;
import com.alibaba.alimei.sdk.model.FolderModel;
import com.alibaba.alimei.sdk.model.ReplyMailModel;
import com.alibaba.alimei.sdk.model.SpamRecallModel;
import com.alibaba.alimei.sdk.task.download.cmmd.DownloadMailDetailCommand;
import com.alibaba.alimei.sdk.task.update.command.ChangeAllReadStatusCommand;
import com.alibaba.alimei.sdk.task.update.command.ChangeFavoriteFlagCommand;
import com.alibaba.alimei.sdk.task.update.command.ChangeMailTagAllReadStatusCommand;
import com.alibaba.alimei.sdk.task.update.command.ChangeReadStatusCommand;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import calendar.AlimeiCalendarApiManager;
import app.account.api.Callback2;
import app.mail.api.DatasourceManager;
import app.log3.CMailLogger;
import app.util6.EmailDataFormat;
import app.util6.MailModelConverter;

import java.util.List;

/**
 * Mail operations for one account. Each public method runs its work through executeInAnAsyncTask
 * with an AccountCheckRunnable built for getAccountName(). The runnable's ApiResult is filled in,
 * and the caller's callback is handed over alongside it.
 */
public class MailApiImpl extends BaseMailApiImpl {
    private static transient IpChange $ipChange;

    /**
     * {@inheritDoc}
     */
    @Override
    public void cancelAutoDownloadMailDetailTask() {
        // Every method here, and every anonymous class, starts with this guard. When support
        // reports a handler for the method's key, the receiver and the arguments, with primitives
        // boxed, are forwarded to ipc$dispatch, and the body below does not run.
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "158554573")) {
            ipChange.ipc$dispatch("158554573", new Object[]{this});
            return;
        }
        // Only cancels. A new command is built for the current account and cancelCommand is called
        // on it.
        new DownloadMailDetailCommand(getAccountName()).cancelCommand();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void changeMailReadStatus(final boolean isRead, final Callback2<Callback2.Singleton> callback,
                                     final String... serverIds) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1316779686")) {
            ipChange.ipc$dispatch("-1316779686", new Object[]{this, Boolean.valueOf(isRead), callback, serverIds});
            return;
        }
        // The superclass call runs before checkArguments and before any work is queued.
        super.changeMailReadStatus(isRead, callback, serverIds);

        // The log line below reads serverIds[0]. An empty array throws there unless checkArguments
        // rejects it first.
        checkArguments(serverIds);

        CMailLogger.logMailDebugPair("MailApiImpl ", StringUtils.getAppendString("[changeMailReadStatus] accountName: ", getAccountName(),
                ", mailServerIds len: ", serverIds.length + ", index0: ", serverIds[0]));

        executeInAnAsyncTask(new AccountCheckRunnable<Callback2.Singleton>(getAccountName()) {
            private static transient IpChange $ipChange;

            @Override
            public void handleExecuteResult(ApiResult<Callback2.Singleton> result, UserAccountModel user) {
                IpChange ipChange = $ipChange;
                if (AndroidInstantRuntime.support(ipChange, "1821521288")) {
                    ipChange.ipc$dispatch("1821521288", new Object[]{this, result, user});
                    return;
                }

                // The conversation store is updated for the given ids before the command is built.
                DatasourceManager.getConversationDatasource().changeMailReadStatus(user.getId(), MailApiImpl.this.getAccountName(),
                        isRead, serverIds);

                CMailLogger.logMailDebugPair("MailApiImpl ", StringUtils.getAppendString("[changeMailReadStatus] accountName: ", user.accountName,
                        ", start ChangeReadStatusCommand"));

                // The command receives only the account name and id, with no server ids or read
                // flag. The only trace of this change it can reach is what the datasource call
                // above wrote, so keep that call first.
                new ChangeReadStatusCommand(user.accountName, user.getId())
                        .executeCommand();

                // Callback2.Singleton stands in for "no value" on operations that only report
                // completion.
                result.result = Callback2.Singleton.getInstance();
            }
        }, callback);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void changeMailReadStatusByTag(String tagName, final boolean isRead,
                                          Callback2<Callback2.Singleton> callback) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "857488940")) {
            ipChange.ipc$dispatch("857488940", new Object[]{this, tagName, Boolean.valueOf(isRead), callback});
            return;
        }
        // The by-tag variant uses the same ChangeReadStatusCommand as the id-based one. The tag
        // reaches only the local store.
        final String tag = tagName;
        executeInAnAsyncTask(new AccountCheckRunnable<Callback2.Singleton>(getAccountName()) {
            private static transient IpChange $ipChange;

            public void handleExecuteResult(ApiResult<Callback2.Singleton> result, UserAccountModel user) {
                IpChange ipChange = $ipChange;
                if (AndroidInstantRuntime.support(ipChange, "1324308390")) {
                    ipChange.ipc$dispatch("1324308390", new Object[]{this, result, user});
                    return;
                }
                DatasourceManager.getConversationDatasource().changeMailReadStatusByTag(user.getId(),
                        MailApiImpl.this.getAccountName(), tag, isRead);

                new ChangeReadStatusCommand(user.accountName, user.getId())
                        .executeCommand();
                result.result = Callback2.Singleton.getInstance();
            }
        }, callback);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void changeMailAllReadStatusByTag(String tagName, final boolean isRead,
                                             Callback2<Callback2.Singleton> callback) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1717987315")) {
            ipChange.ipc$dispatch("-1717987315", new Object[]{this, tagName, Boolean.valueOf(isRead), callback});
            return;
        }
        final String accountName = getAccountName();
        final String tag = tagName;
        executeInAnAsyncTask(new AccountCheckRunnable<Callback2.Singleton>(accountName) {
            private static transient IpChange $ipChange;

            public void handleExecuteResult(ApiResult<Callback2.Singleton> result, UserAccountModel user) {
                IpChange ipChange = $ipChange;
                if (AndroidInstantRuntime.support(ipChange, "202029191")) {
                    ipChange.ipc$dispatch("202029191", new Object[]{this, result, user});
                    return;
                }
                // Unlike the single-mail variants, the tag and the read flag are passed on to the
                // command as well as the local store.
                DatasourceManager.getConversationDatasource().changeAllMailReadStatusByTag(user.getId(),
                        MailApiImpl.this.getAccountName(), tag, isRead);
                new ChangeMailTagAllReadStatusCommand(user.accountName, user.getId(), tag, isRead)
                        .executeCommand();
                result.result = Callback2.Singleton.getInstance();
            }
        }, callback);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void changeMailFavorite(final boolean isFavorite,
                                   final Callback2<Callback2.Singleton> callback, final String... serverIds) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1212576986")) {
            ipChange.ipc$dispatch("-1212576986", new Object[]{this, Boolean.valueOf(isFavorite), callback, serverIds});
            return;
        }

        // As in changeMailReadStatus, the log line reads serverIds[0]. Here there is no superclass
        // call first.
        checkArguments(serverIds);
        CMailLogger.logMailDebugPair("MailApiImpl ", StringUtils.getAppendString("[changeMailFavorite] accountName: ", getAccountName(),
                ", mailServerIds len: ", String.valueOf(serverIds.length), ", index0: ", serverIds[0]));
        executeInAnAsyncTask(new AccountCheckRunnable<Callback2.Singleton>(getAccountName()) {
            private static transient IpChange $ipChange;

            @Override
            public void handleExecuteResult(ApiResult<Callback2.Singleton> result, UserAccountModel user) {
                IpChange ipChange = $ipChange;
                if (AndroidInstantRuntime.support(ipChange, "-1351166809")) {
                    ipChange.ipc$dispatch("-1351166809", new Object[]{this, result, user});
                    return;
                }

                // The local favorite flag is written first. ChangeFavoriteFlagCommand, like the
                // read-status command, is given only the account name and id.
                DatasourceManager.getConversationDatasource().changeMailFavorite(user.getId(),
                        MailApiImpl.this.getAccountName(), isFavorite, serverIds);
                new ChangeFavoriteFlagCommand(user.accountName, user.getId()).executeCommand();
                result.result = Callback2.Singleton.getInstance();
            }
        }, callback);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void changeMailAllReadStatus(final long boxId, final boolean isRead,
                                        final String beforeServerId, final Callback2<Callback2.Singleton> callback) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "2005193860")) {
            ipChange.ipc$dispatch("2005193860", new Object[]{this, Long.valueOf(boxId), Boolean.valueOf(isRead), beforeServerId, callback});
            return;
        }
        // Only boxId is logged. beforeServerId and isRead are not.
        CMailLogger.logMailDebugPair("MailApiImpl ", "changeAllMailReadStatus mailboxId=" + boxId);

        executeInAnAsyncTask(new AccountCheckRunnable<Callback2.Singleton>(getAccountName()) {
            private static transient IpChange $ipChange;

            public void handleExecuteResult(ApiResult<Callback2.Singleton> result, UserAccountModel user) {
                IpChange ipChange = $ipChange;
                if (AndroidInstantRuntime.support(ipChange, "-920250008")) {
                    ipChange.ipc$dispatch("-920250008", new Object[]{this, result, user});
                    return;
                }

                // The local change is applied before the folder is looked up. It stays in place
                // even when the folder turns out to be missing.
                DatasourceManager.getConversationDatasource().changeAllMailReadStatus(user.getId(), MailApiImpl.this.getAccountName(),
                        boxId, beforeServerId, isRead);

                FolderModel folder = DatasourceManager.getFolderDatasource().queryFolderById(user.getId(), boxId);
                // A missing folder is logged, yet the caller still receives a normal Singleton
                // result, with no exception. No server command is issued.
                if (folder == null) {
                    CMailLogger.logErrorTagged("MailApiImpl ", "changeMailAllReadStatus fail for folderModel is null");
                    result.result = Callback2.Singleton.getInstance();
                    return;
                }

                // Only syncable folders get a server command. For any other folder the change
                // exists only in the local store.
                if (folder.isSyncableFolder()) {
                    new ChangeAllReadStatusCommand(user.accountName, user.getId(), boxId, isRead).executeCommand();
                }

                result.result = Callback2.Singleton.getInstance();
            }
        }, callback);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void containsExternOrGroupMail(List<String> serverIds, Callback2<Boolean> callback) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1392880407")) {
            ipChange.ipc$dispatch("-1392880407", new Object[]{this, serverIds, callback});
            return;
        }

        // The list is passed to the mail service as is. No emptiness or null check is made here.
        final List<String> mailServerIds = serverIds;
        executeInAnAsyncTask(new AccountCheckRunnable<Boolean>(getAccountName()) {
            private static transient IpChange $ipChange;

            public void handleExecuteResult(final ApiResult<Boolean> apiResult, UserAccountModel user) {
                IpChange ipChange = $ipChange;
                if (AndroidInstantRuntime.support(ipChange, "827095492")) {
                    ipChange.ipc$dispatch("827095492", new Object[]{this, apiResult, user});
                    return;
                }

                RpcCallback<EmailInfos> callback = new RpcCallback<EmailInfos>() {

                    private static transient IpChange $ipChange;

                    @Override
                    public void onNetworkException(NetworkException e) {
                        IpChange ipChange = $ipChange;
                        if (AndroidInstantRuntime.support(ipChange, "1060680691")) {
                            ipChange.ipc$dispatch("1060680691", new Object[]{this, e});
                            return;
                        }
                        CMailLogger.logErrorTaggedThrowable("MailApiImpl ", "createReplyAllMail fail for NetworkException", e);
                        // Both failure paths set only the exception. apiResult.result is left
                        // untouched.
                        apiResult.exception = AlimeiSdkException.buildSdkException(e);
                    }

                    @Override
                    public void onServiceException(ServiceException e) {
                        IpChange ipChange = $ipChange;
                        if (AndroidInstantRuntime.support(ipChange, "-1258389183")) {
                            ipChange.ipc$dispatch("-1258389183", new Object[]{this, e});
                            return;
                        }
                        CMailLogger.logErrorTaggedThrowable("MailApiImpl ", "createReplyAllMail fail for serviceException", e);
                        apiResult.exception = AlimeiSdkException.buildSdkException(e);
                    }

                    @Override
                    public void onPostExecute(EmailInfos emailInfos) {
                        IpChange ipChange = $ipChange;
                        if (AndroidInstantRuntime.support(ipChange, "-1940897683")) {
                            ipChange.ipc$dispatch("-1940897683", new Object[]{this, emailInfos});
                        }
                    }

                    @Override
                    public void onSuccess(EmailInfos emailInfos) {
                        IpChange ipChange = $ipChange;
                        if (AndroidInstantRuntime.support(ipChange, "35200607")) {
                            ipChange.ipc$dispatch("35200607", new Object[]{this, emailInfos});
                            return;
                        }
                        // A null response counts as "no external or group mail", and false is
                        // reported rather than an error.
                        if (emailInfos != null) {
                            EmailInfosModel model = new EmailInfosModel(emailInfos);
                            // The answer comes from EmailInfosModel, built from the raw response.
                            apiResult.result = model.hasExteralOrGroupMail();
                        } else {
                            apiResult.result = false;
                        }
                    }
                };

                // The outcome reaches the caller only through the callback writing into apiResult.
                AlimeiResfulApi.getMailService(MailApiImpl.this.getAccountName(), false).containsExternOrGroupMail(mailServerIds, callback);
            }
        }, callback);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void createReplyAllMail(final String serverId, Callback2<ReplyMailModel> callback) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "180752632")) {
            ipChange.ipc$dispatch("180752632", new Object[]{this, serverId, callback});
            return;
        }

        executeInAnAsyncTask(new AccountCheckRunnable<ReplyMailModel>(getAccountName()) {
            private static transient IpChange $ipChange;

            public void handleExecuteResult(final ApiResult<ReplyMailModel> apiResult, UserAccountModel user) {
                IpChange ipChange = $ipChange;
                if (AndroidInstantRuntime.support(ipChange, "632945992")) {
                    ipChange.ipc$dispatch("632945992", new Object[]{this, apiResult, user});
                    return;
                }

                RpcCallback<ReplyMailResult> callback = new RpcCallback<ReplyMailResult>() {

                    private static transient IpChange $ipChange;

                    @Override
                    public void onNetworkException(NetworkException e) {
                        IpChange ipChange = $ipChange;
                        if (AndroidInstantRuntime.support(ipChange, "523975287")) {
                            ipChange.ipc$dispatch("523975287", new Object[]{this, e});
                            return;
                        }
                        CMailLogger.logErrorTaggedThrowable("MailApiImpl ", "createReplyAllMail fail for NetworkException", e);
                        apiResult.exception = AlimeiSdkException.buildSdkException(e);
                    }

                    @Override
                    public void onServiceException(ServiceException e) {
                        IpChange ipChange = $ipChange;
                        if (AndroidInstantRuntime.support(ipChange, "-1795094587")) {
                            ipChange.ipc$dispatch("-1795094587", new Object[]{this, e});
                            return;
                        }
                        CMailLogger.logErrorTaggedThrowable("MailApiImpl ", "createReplyAllMail fail for serviceException", e);
                        apiResult.exception = AlimeiSdkException.buildSdkException(e);
                    }

                    @Override
                    public void onPostExecute(ReplyMailResult replyMailResult) {
                        IpChange ipChange = $ipChange;
                        if (AndroidInstantRuntime.support(ipChange, "2004925883")) {
                            ipChange.ipc$dispatch("2004925883", new Object[]{this, replyMailResult});
                        }
                    }

                    @Override
                    public void onSuccess(ReplyMailResult replyMailResult) {
                        IpChange ipChange = $ipChange;
                        if (AndroidInstantRuntime.support(ipChange, "2141901997")) {
                            ipChange.ipc$dispatch("2141901997", new Object[]{this, replyMailResult});
                            return;
                        }
                        // A null response leaves apiResult.result unset, with no exception. The
                        // caller sees an empty success.
                        if (replyMailResult == null) {
                            return;
                        }
                        // Only the message part of the response is converted into the model.
                        apiResult.result = MailModelConverter.toReplyMailModel(replyMailResult.getMessage());
                    }
                };

                AlimeiResfulApi.getMailService(MailApiImpl.this.getAccountName(), false).createReplyAllMail(serverId, callback);
            }
        }, callback);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void checkSecondSpamMail(final String mailServerId,
                                    final Callback2<SpamRecallModel> callback) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "907741178")) {
            ipChange.ipc$dispatch("907741178", new Object[]{this, mailServerId, callback});
            return;
        }

        executeInAnAsyncTask(new AccountCheckRunnable<SpamRecallModel>(getAccountName()) {
            private static transient IpChange $ipChange;

            @Override
            public void handleExecuteResult(final ApiResult<SpamRecallModel> apiResult, UserAccountModel users) {
                IpChange ipChange = $ipChange;
                if (AndroidInstantRuntime.support(ipChange, "1561075691")) {
                    ipChange.ipc$dispatch("1561075691", new Object[]{this, apiResult, users});
                    return;
                }

                // The account is captured in a final local so the spam callback below can use its
                // id.
                final UserAccountModel account = users;
                Message detail = DatasourceManager.getConversationDatasource().queryMessageByServerId(account.getId(),
                        mailServerId);
                // With no locally stored message, null is reported and no server request is made.
                // The security-check state is not touched.
                if (null == detail) {
                    apiResult.result = null;
                    return;
                }
                // mailfrom is preferred. The display From header is parsed only when mailfrom is
                // empty.
                String mailFrom = detail.mailfrom;
                String from = detail.mFrom;
                // First fallback: the whole From value is parsed as a single address.
                if (TextUtils.isEmpty(mailFrom) && !TextUtils.isEmpty(from)) {
                    AddressModel fromModel = EmailDataFormat.parseAddressModel(from);
                    if (fromModel != null) {
                        mailFrom = fromModel.address;
                    }
                }

                // Second fallback, when the single parse gave nothing: the From value is parsed as
                // an address list and the first entry is used. If both fail, mailFrom stays empty
                // and is still sent.
                if (TextUtils.isEmpty(mailFrom) && !TextUtils.isEmpty(detail.mFrom)) {
                    List<AddressModel> addressModels = EmailDataFormat.parseAddressModels(detail.mFrom);
                    if (addressModels != null && !addressModels.isEmpty()) {
                        mailFrom = addressModels.get(0).address;
                    }
                }

                RpcCallback<SpamRecallResult> callback = new RpcCallback<SpamRecallResult>() {
                    private static transient IpChange $ipChange;

                    @Override
                    public void onPostExecute(SpamRecallResult spamRecallResult) {
                        IpChange ipChange = $ipChange;
                        if (AndroidInstantRuntime.support(ipChange, "1991441155")) {
                            ipChange.ipc$dispatch("1991441155", new Object[]{this, spamRecallResult});
                        }
                    }

                    @Override
                    public void onNetworkException(NetworkException e) {
                        IpChange ipChange = $ipChange;
                        if (AndroidInstantRuntime.support(ipChange, "1195188058")) {
                            ipChange.ipc$dispatch("1195188058", new Object[]{this, e});
                            return;
                        }
                        apiResult.exception = AlimeiSdkException.buildSdkException(e);
                        CMailLogger.logError("checkSecondSpamMail fail, exception = " + e);
                    }

                    @Override
                    public void onServiceException(ServiceException e) {
                        IpChange ipChange = $ipChange;
                        if (AndroidInstantRuntime.support(ipChange, "-1123881816")) {
                            ipChange.ipc$dispatch("-1123881816", new Object[]{this, e});
                            return;
                        }
                        apiResult.exception = AlimeiSdkException.buildSdkException(e);
                        CMailLogger.logError("checkSecondSpamMail fail, exception = " + e);
                    }

                    @Override
                    public void onSuccess(SpamRecallResult result) {
                        IpChange ipChange = $ipChange;
                        if (AndroidInstantRuntime.support(ipChange, "451113461")) {
                            ipChange.ipc$dispatch("451113461", new Object[]{this, result});
                            return;
                        }
                        // The model is created even for a null response, so the caller receives a
                        // model with default fields, not null.
                        SpamRecallModel model = new SpamRecallModel();
                        if (result != null) {
                            model.setSpam(result.isSpam());
                            model.setSecurityReminder(result.isSecurityReminder());
                            // The suggestion is copied and the local state is changed only when
                            // the server asks for a security reminder. A spam-only verdict changes
                            // nothing locally.
                            if (result.isSecurityReminder()) {
                                model.setSuggest(result.suggest);
                                // 2: the security reminder is to be shown for this mail
                                DatasourceManager.getConversationDatasource().updateSecurityCheckState(account.getId(),
                                        mailServerId, 2, true);
                            }
                        }
                        apiResult.result = model;
                    }
                };

                // The request uses the stored message's mServerId. The local state updates use the
                // mailServerId argument.
                AlimeiResfulApi.getMailService(MailApiImpl.this.getAccountName(), false)
                        .checkSecondSpam(detail.mServerId, mailFrom, callback);
                // 1: the second spam check has been requested for this mail
                DatasourceManager.getConversationDatasource().updateSecurityCheckState(account.getId(),
                        mailServerId, 1, true);
            }
        }, callback);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void changeCalendarStatus(final String calendarId, final String recurs,
                                     final int type, final int status, final String changeHint, final String linkid,
                                     final Callback2<Callback2.Singleton> callback) {

        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1704131808")) {
            ipChange.ipc$dispatch("-1704131808", new Object[]{this, calendarId, recurs, Integer.valueOf(type), Integer.valueOf(status), changeHint, linkid, callback});
            return;
        }

        executeInAnAsyncTask(new AccountCheckRunnable<Callback2.Singleton>(getAccountName()) {
            private static transient IpChange $ipChange;

            @Override
            public void handleExecuteResult(ApiResult<Callback2.Singleton> result, UserAccountModel user) {
                IpChange ipChange = $ipChange;
                if (AndroidInstantRuntime.support(ipChange, "1518457890")) {
                    ipChange.ipc$dispatch("1518457890", new Object[]{this, result, user});
                    return;
                }

                // The server is updated only when the local update reports success. A failed local
                // write means no server call.
                if (DatasourceManager.getConversationDatasource().updateCalendarStatus(user.getId(),
                        user.accountName, status, calendarId)) {
                    // A null callback is passed, so the outcome of the server update is never
                    // reported back through this method's callback.
                    AlimeiCalendarApiManager.getCalendarApi(MailApiImpl.this.getAccountName()).updateCalendarStatusToServer(calendarId,
                            recurs, type, status, null);
                }
            }
        }, callback);
    }
}
