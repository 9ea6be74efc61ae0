/*
 * Adapts the mail-addition API for a protocol that supports few of these features, so most
 * operations just fail their callback with STDProtocolNotSupportAction. The tag "1" is the
 * exception: it is turned into ChangeImapMailFlagCommand runs that set or clear a flag on the
 * mail. For a single mail, the listener is then hooked to the "mailTagsUpdate" topic of the event
 * bus from MailFacade.getStorage(), and the first event for that mail decides the outcome.
 * Participant lookup from cache runs as an account-checked async task against the local
 * MailDatasource.
 */
package com.alibaba.alimei.adpater.api.impl;

import android.text.TextUtils;

import com.alibaba.alimei.adpater.task.cmmd.ChangeImapMailFlagCommand;
import com.alibaba.alimei.framework.SDKError;
import com.alibaba.alimei.framework.api.AccountCheckRunnable;
import com.alibaba.alimei.framework.api.ApiResult;
import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.alimei.restfulapi.data.Folder;
import com.alibaba.alimei.restfulapi.request.data.SetPushFoldersRequestData;
import com.alibaba.alimei.restfulapi.response.data.ConfigFeatureResult;
import com.alibaba.alimei.restfulapi.response.data.GetFolderPushSettingsResult;
import com.alibaba.alimei.restfulapi.response.data.SetAsTodoResult;
import com.alibaba.alimei.restfulapi.response.data.SetFolderPushSettingsResult;
import com.alibaba.alimei.restfulapi.response.data.gateway.UserMailSettingsModel;
import com.alibaba.alimei.restfulapi.response.data.huoyan.LoginQrcodeResult;
import com.alibaba.alimei.restfulapi.service.RpcCallback;
import com.alibaba.alimei.sdk.api.impl.BaseMailAdditionApiImpl;
import com.alibaba.alimei.sdk.db.lookup.entry.RecipientLookup;
import com.alibaba.alimei.sdk.model.DetectLanguageModel;
import com.alibaba.alimei.sdk.model.FolderPushSettingModel;
import com.alibaba.alimei.sdk.model.FolderPushSettingResultModel;
import com.alibaba.alimei.sdk.model.FrequentContactModel;
import com.alibaba.alimei.sdk.model.LoginHistResultModel;
import com.alibaba.alimei.sdk.model.MailParticipantModelResult;
import com.alibaba.alimei.sdk.model.MailParticipantsModel;
import com.alibaba.alimei.sdk.model.MailReadStatusModel;
import com.alibaba.alimei.sdk.model.RevokeStatusModel;
import com.alibaba.alimei.sdk.model.SupportLanguageModel;
import com.alibaba.alimei.sdk.model.TranslateResultModel;

import app.mail.api.DatasourceManager;
import app.mail.api.MailDatasource;

import app.account.api.Callback2;

import app.event.EventBus;
import app.event.EventListener;
import app.event.EventMessage;

import java.util.List;
import java.util.Map;

import app.log3.CMailLogger;
import app.account4.MailFacade;

/**
 * Each instance is bound to one account name, which is read back through getAccountName() when
 * commands are built and when the account is looked up.
 */
public class CommonMailAdditionApiImpl extends BaseMailAdditionApiImpl {

    /**
     * Prefix for the verbose log lines written by addMailTag.
     */
    private static final String TAG = "CommonMailAdditionApiImpl";

    /**
     * Package-private, so instances are created from within this package; the account name is
     * handed to the base class.
     */
    CommonMailAdditionApiImpl(String accountName) {
        super(accountName);
    }

    /**
     * Reports the operation as unsupported on the caller's thread, before the method returns; a
     * null listener makes the call a silent no-op.
     */
    private <T> void notSupport(Callback2<T> listener) {
        if (listener != null) {
            listener.onException(
                    AlimeiSdkException.buildSdkException(SDKError.STDProtocolNotSupportAction));
        }
    }

    /**
     * Participant, lookup and frequent-contact queries below have no backing in this protocol and
     * only report the not-supported error.
     */
    @Override
    public void queryMailMembersInMailListByPage(String uid, int pageIndex, Callback2<MailParticipantModelResult> listener) {
        this.notSupport(listener);
    }

    @Override
    public void queryMailParticipantsInMailList(String uid, String keyword, int pageIndex, Callback2<MailParticipantModelResult> listener) {
        this.notSupport(listener);
    }

    @Override
    public void queryMailParticipantsInMailList(String uid, String keyword, int pageIndex, int pageSize, Callback2<MailParticipantModelResult> listener) {
        this.notSupport(listener);
    }

    @Override
    public void queryMailParticipantsMap(String uid, boolean excludeOneself, Callback2<Map<String, List<MailParticipantsModel>>> listener) {
        this.notSupport(listener);
    }

    @Override
    public void blurredLookUpQuery(String queryWord, int maxReturn, Callback2<List<RecipientLookup>> listener) {
        this.notSupport(listener);
    }

    @Override
    public void queryFrequentContacts(String account, int maxReturn, boolean fromLastSent, Callback2<List<FrequentContactModel>> listener) {
        this.notSupport(listener);
    }

    /**
     * The list form is unsupported even for tag "1", unlike addAndRemoveMailTags, which handles a
     * list of ids.
     */
    @Override
    public void addMailTags(List<String> ids, String tag, Callback2<Callback2.Singleton> listener) {
        this.notSupport(listener);
    }

    @Override
    public void addMailTag(String mailId, String tag, final Callback2<Callback2.Singleton> listener) {
        // Only tag "1" maps to a mail flag; any other tag, including null (TextUtils.equals is
        // null-safe and yields false), falls through to notSupport.
        if (TextUtils.equals(tag, "1")) {
            CMailLogger.logVerbose(TAG + "addMailTag mailServerIds=" + mailId);
            // true asks the command to set the flag; removeMailTag passes false to clear it.
            final ChangeImapMailFlagCommand command = new ChangeImapMailFlagCommand(getAccountName(), mailId, true);
            command.executeCommand();

            final EventBus eventBus = MailFacade.getStorage();
            // The result arrives asynchronously as an event on the "mailTagsUpdate" topic, not as
            // a return value of executeCommand.
            eventBus.subscribe(new EventListener() {

                @Override
                public void onEvent(EventMessage eventMessage) {
                    // Events for other mails on the same topic are ignored, matched by param3
                    // against mailId; two pending calls for the same mailId each react to the
                    // first matching event.
                    if (TextUtils.equals(mailId, eventMessage.param3)) {
                        if (listener != null) {
                            // status 2 reports a failure, status 1 a success
                            if (eventMessage.status == 2) {
                                listener.onException(eventMessage.exception);
                            } else if (eventMessage.status == 1) {
                                listener.onSuccess(Callback2.Singleton.getInstance());
                            }
                        }

                        // The listener unsubscribes after the first matching event whatever its
                        // status, so a status other than 1 or 2 removes the subscription without
                        // calling the listener.
                        eventBus.unsubscribe(this);
                    }
                }
            }, "mailTagsUpdate");
        } else {
            this.notSupport(listener);
        }
    }

    /**
     * No-op: no command is run and there is no listener to notify.
     */
    @Override
    public void changeMailTags(List<String> ids, String tag, boolean isAdd) {
        // Intentionally does nothing for this protocol
    }

    @Override
    public void removeMailTags(List<String> ids, String tag, Callback2<Callback2.Singleton> listener) {
        this.notSupport(listener);
    }

    @Override
    public void removeMailTag(String mailId, String tag, final Callback2<Callback2.Singleton> listener) {
        // Mirrors addMailTag, but clears the flag and writes no verbose log line.
        if (TextUtils.equals(tag, "1")) {
            final ChangeImapMailFlagCommand command = new ChangeImapMailFlagCommand(getAccountName(), mailId, false);
            command.executeCommand();

            final EventBus eventBus = MailFacade.getStorage();
            eventBus.subscribe(new EventListener() {

                @Override
                public void onEvent(EventMessage eventMessage) {
                    // Same matching and outcome rules as addMailTag: param3 must equal mailId,
                    // status 2 fails with the event's exception, status 1 succeeds.
                    if (TextUtils.equals(mailId, eventMessage.param3)) {
                        if (listener != null) {
                            // status 2 reports a failure, status 1 a success
                            if (eventMessage.status == 2) {
                                listener.onException(eventMessage.exception);
                            } else if (eventMessage.status == 1) {
                                listener.onSuccess(Callback2.Singleton.getInstance());
                            }
                        }

                        eventBus.unsubscribe(this);
                    }
                }
            }, "mailTagsUpdate");
        } else {
            this.notSupport(listener);
        }
    }

    /**
     * Starts one flag command per matching tag entry and mail, then reports success at once
     * without waiting for any "mailTagsUpdate" event. Example: ids [a, b], plusTags ["1", "x"],
     * minusTags ["1"] runs set on a, clear on a, set on b, clear on b, in that order; a duplicated
     * "1" runs the same command twice.
     */
    @Override
    public void addAndRemoveMailTags(List<String> ids, List<String> plusTags, List<String> minusTags, Callback2<Callback2.Singleton> listener) {

        // Null or empty ids skip all commands but still report success below.
        if (ids != null && ids.size() != 0) {
            for (int index = 0; index < ids.size(); index++) {
                String mailId = ids.get(index);
                if (plusTags != null) {
                    for (int tagIdx = 0; tagIdx < plusTags.size(); tagIdx++) {
                        if (TextUtils.equals(plusTags.get(tagIdx), "1")) {
                            // Set commands for a mail run before its clear commands, so a "1" in
                            // both lists leaves the clear as the last command issued.
                            new ChangeImapMailFlagCommand(getAccountName(), mailId, true).executeCommand();
                        }
                    }
                }
                if (minusTags != null) {
                    for (int tagIdx = 0; tagIdx < minusTags.size(); tagIdx++) {
                        if (TextUtils.equals(minusTags.get(tagIdx), "1")) {
                            new ChangeImapMailFlagCommand(getAccountName(), mailId, false).executeCommand();
                        }
                    }
                }
            }
            // Success here only means the commands were started; failures from them do not reach
            // this listener.
            if (listener != null) {
                listener.onSuccess(Callback2.Singleton.getInstance());
            }
        } else {
            if (listener != null) {
                listener.onSuccess(Callback2.Singleton.getInstance());
            }
        }
    }

    /**
     * No-op; the listener is never called, so callers waiting on it get no answer.
     */
    @Override
    public void changeMailTags(String uid, List<String> minusTags, final Callback2<Boolean> listener) {
        // Intentionally does nothing for this protocol
    }

    /**
     * Frequent-contact pruning is unsupported, whatever the threshold and count.
     */
    @Override
    public void checkAndDeleteFrequentContactsWhenOver(int threshold, int count, Callback2<Callback2.Singleton> listener) {
        this.notSupport(listener);
    }

    /**
     * Reads participants from the local store rather than the server, on a background task run by
     * the base class.
     */
    @Override
    public void queryMailParticipantsMapFromCache(final String mailId, final boolean excludeOneself, Callback2<Map<String, List<MailParticipantsModel>>> listener) {
        this.executeInAnAsyncTask(new AccountCheckRunnable<Map<String, List<MailParticipantsModel>>>(this.getAccountName()) {
            @Override
            public void handleExecuteResult(ApiResult result, UserAccountModel accountModel) {
                // Without an account model, nothing is queried and result.result stays unset.
                if (accountModel == null) {
                    return;
                } else {
                    long accountId = accountModel.getId();
                    MailDatasource mailDatasource = DatasourceManager.getMailDatasource();
                    // The mail's read status is updated with false before its participants are
                    // read.
                    mailDatasource.updateReadStatus(accountId, mailId, false);

                    // The participants map, grouped by key and filtered by excludeOneself, becomes
                    // the task's result.
                    result.result = mailDatasource.queryParticipants(accountId, mailId, excludeOneself);

                }
            }
        }, listener);
    }

    /**
     * Account, security-phone and password operations below are unsupported for this protocol.
     */
    @Override
    public void exportPersonAccountInfo(Callback2<Boolean> listener) {
        this.notSupport(listener);
    }

    @Override
    public void obtainSecurityPhoneCode(String phone, Callback2<Boolean> callback) {
        notSupport(callback);
    }

    @Override
    public void bindSecurityPhone(String phone, String code, Callback2<Boolean> callback) {
        notSupport(callback);
    }

    @Override
    public void shouldModifyPassword(Callback2<Boolean> callback) {
        notSupport(callback);
    }

    /**
     * QR-code login is unsupported; the argument is not read.
     */
    @Override
    public void requestQrcodeLogin(String somke, Callback2<LoginQrcodeResult> listener) {
        this.notSupport(listener);
    }

    @Override
    public void obtainSecretKey(Callback2<String> listener) {
        this.notSupport(listener);
    }

    /**
     * Audit export and per-mail info lookups below are unsupported.
     */
    @Override
    public void exportAuditEml(String mailId, Callback2<String> listener) {
        this.notSupport(listener);
    }

    @Override
    public void getMailInfoByMail(String uid, Callback2<Map<String, List<MailParticipantsModel>>> listener) {
        this.notSupport(listener);
    }

    @Override
    public void getMailInfoByMail(List<String> uidList, Callback2<Map<String, MailParticipantsModel>> listener) {
        this.notSupport(listener);
    }

    /**
     * Language detection, the language list and translation are unsupported; none of their
     * arguments are read.
     */
    @Override
    public void detectLanguage(String sub, Callback2<DetectLanguageModel> listener) {
        this.notSupport(listener);
    }

    @Override
    public void getSupportLanguages(Callback2<List<SupportLanguageModel>> listener) {
        this.notSupport(listener);
    }

    @Override
    public void translate(boolean type, String sourceLanguageminus, String layout, Map<String, String> map, Callback2<TranslateResultModel> listener) {

        this.notSupport(listener);
    }

    /**
     * Revocation and read-status tracking below are unsupported, so no revoke state is ever
     * queried.
     */
    @Override
    public void revokeMail(String mailId, final Callback2<Boolean> listener) {
        this.notSupport(listener);
    }

    @Override
    public void queryRevokeMailStatus(String mailId, final Callback2<RevokeStatusModel> listener) {
        this.notSupport(listener);
    }

    @Override
    public void queryAllRevokeMailStatus(Callback2<Map<String, RevokeStatusModel>> listener) {
        this.notSupport(listener);
    }

    @Override
    public void queryMailReadStatus(String mailId, long plusTags, Callback2<MailReadStatusModel> listener) {
        this.notSupport(listener);
    }

    /**
     * Server-side user settings can be neither read nor written through this implementation.
     */
    @Override
    public void getUserSettings(String subactions, Callback2<UserMailSettingsModel> listener) {
        this.notSupport(listener);
    }

    @Override
    public void updateUserSettings(UserMailSettingsModel userSettingsModel, Callback2<RpcCallback.Void> listener) {
        this.notSupport(listener);
    }

    /**
     * Login history is unsupported regardless of the time range or paging values.
     */
    @Override
    public void obtainPersonAccountLoginHistory(long startTime, long endTime, int pos, int count, Callback2<LoginHistResultModel> listener) {
        this.notSupport(listener);
    }

    @Override
    public void getWaterMark(Callback2<String> listener) {
        this.notSupport(listener);
    }

    @Override
    public void fetchConfigFeature(List<String> keys, Callback2<ConfigFeatureResult> listener) {
        this.notSupport(listener);
    }

    /**
     * Folder push settings, in both the model and the list forms, are unsupported.
     */
    @Override
    public void getFoldersPushSetting(Callback2<FolderPushSettingModel> listener) {
        this.notSupport(listener);
    }

    @Override
    public void getFoldersPushSettings(List<Folder> folders, Callback2<GetFolderPushSettingsResult> listener) {
        this.notSupport(listener);
    }

    @Override
    public void setFoldersPushSetting(FolderPushSettingModel folderPushSettingModel, Callback2<FolderPushSettingResultModel> listener) {
        this.notSupport(listener);
    }

    @Override
    public void setFoldersPushSettings(List<SetPushFoldersRequestData.FolderPushSetting> folderPushSettings, boolean subscriber, Callback2<SetFolderPushSettingsResult> listener) {
        this.notSupport(listener);
    }

    /**
     * Marking a mail as a to-do is unsupported.
     */
    @Override
    public void setAsTodo(String mailServerId, Callback2<SetAsTodoResult> listener) {
        this.notSupport(listener);
    }

    /**
     * Temporary attachment download links are unsupported; the reserve arguments are not read.
     */
    @Override
    public void getAttachTmpDwnUrl(String mailId, String attachId, String reserve1, String reserve2, String reserve3, Callback2<String> listener) {
        this.notSupport(listener);
    }
}
