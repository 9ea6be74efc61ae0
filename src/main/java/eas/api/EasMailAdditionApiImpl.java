/*
 * Mail addition API for EAS accounts, where most operations fail at once through notSupport with
 * the STDProtocolNotSupportAction error. Only addAndRemoveMailTags and
 * queryMailParticipantsMapFromCache do real work. Each of these runs in executeInAnAsyncTask under
 * an AccountCheckRunnable, reads or writes local datasources through DatasourceManager, and stores
 * its outcome in apiResult.result for the callback. The two changeMailTags overloads have empty
 * bodies and touch no callback or datasource.
 */
package eas.api;

import com.alibaba.alimei.eas.adapter.sdk.task.command.EasMailFavoriteFlagCommand;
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
import app.account.api.Callback2.Singleton;

import java.util.List;
import java.util.Map;

public class EasMailAdditionApiImpl extends BaseMailAdditionApiImpl {

    /**
     * The constructor is protected, so instances can be created only inside the eas.api package or
     * by subclasses.
     */
    protected EasMailAdditionApiImpl() {
        super(null);
    }

    @Override
    public void addAndRemoveMailTags(final List<String> removeLabels, final List<String> unfavoriteConversationIds,
                                     final List<String> favoriteConversationIds, final Callback2<Singleton> callback) {
        executeInAnAsyncTask(new AccountCheckRunnable<Singleton>(getAccountName()) {
            @Override
            public void handleExecuteResult(ApiResult apiResult, UserAccountModel userAccount) {
                // A null or empty removeLabels ends the task with a Singleton result, even when
                // the favorite or unfavorite lists hold ids. In that case there is no datasource
                // write and no favorite command. For example, removeLabels [] with
                // favoriteConversationIds ["c1"] changes nothing and still reports success.
                if (removeLabels == null || removeLabels.isEmpty()) {
                    apiResult.result = Singleton.getInstance();
                    return;
                }

                // The conversation tags are written locally first, and only then is
                // EasMailFavoriteFlagCommand created and executed for the same account name and
                // id.
                DatasourceManager.getConversationDatasource().updateMailTags(userAccount.getId(),
                        userAccount.accountName, removeLabels,
                        unfavoriteConversationIds, favoriteConversationIds);

                new EasMailFavoriteFlagCommand(userAccount.accountName, userAccount.getId()).executeCommand();
                // This is the same shared Singleton instance returned on the early exit above, so
                // the callback cannot tell the two paths apart.
                apiResult.result = Singleton.getInstance();
            }
        }, callback);
    }

    @Override
    public void getMailInfoByMail(String email, Callback2<Map<String, List<MailParticipantsModel>>> callback) {
        // Lookup by a single address is rejected for EAS accounts, and the callback receives the
        // not-supported exception.
        notSupport(callback);
    }

    @Override
    public void queryMailParticipantsInMailList(String mailListId, String keyword, int count, Callback2<MailParticipantModelResult> callback) {
        // This paged participant query is rejected, whatever the mailListId, keyword or count.
        notSupport(callback);
    }

    @Override
    public void queryMailParticipantsMapFromCache(final String mailId, final boolean bExceptSelf, Callback2<Map<String, List<MailParticipantsModel>>> callback) {
        executeInAnAsyncTask(new AccountCheckRunnable<Map<String, List<MailParticipantsModel>>>(getAccountName()) {
            @Override
            public void handleExecuteResult(ApiResult apiResult, UserAccountModel userAccount) {
                // If there is no account, the task returns without setting apiResult.result.
                if (userAccount == null) {
                    return;
                }

                long accountId = userAccount.getId();
                MailDatasource mailDatasource = DatasourceManager.getMailDatasource();
                // Read status for this mail is updated with false before the participants are
                // queried, so this cached lookup also writes to the mail datasource.
                mailDatasource.updateReadStatus(accountId, mailId, false);

                // bExceptSelf is passed unchanged to queryParticipants, and the map it returns
                // becomes the task result as is.
                Map<String, List<MailParticipantsModel>> map = mailDatasource.queryParticipants(accountId, mailId, bExceptSelf);
                apiResult.result = map;

            }
        }, callback);
    }

    @Override
    public void getMailInfoByMail(List<String> emails, Callback2<Map<String, MailParticipantsModel>> callback) {
        // This list overload is rejected the same way as the single-address version.
        notSupport(callback);
    }

    @Override
    public void queryMailParticipantsInMailList(String mailListId, String keyword, int offset, int count, Callback2<MailParticipantModelResult> callback) {
        // The offset-and-count overload is rejected just like the count-only one.
        notSupport(callback);
    }

    /**
     * The helper is generic over T, so one method can fail callbacks of any result type. The
     * exception goes to onException directly on the caller's thread, not inside an async task. A
     * null callback turns the call into a silent no-op.
     */
    private <T> void notSupport(Callback2<T> callback) {
        if (callback != null) {
            callback.onException(AlimeiSdkException.buildSdkException(SDKError.STDProtocolNotSupportAction));
        }
    }

    @Override
    public void addMailTag(String mailId, String tagId, Callback2<Singleton> callback) {
        // Adding a tag to a single mail is rejected, and the tag is not stored locally either.
        notSupport(callback);
    }

    @Override
    public void addMailTags(List<String> mailIds, String tagId, Callback2<Singleton> callback) {
        notSupport(callback);
    }

    @Override
    public void blurredLookUpQuery(String keyword, int limit, Callback2<List<RecipientLookup>> callback) {
        // Recipient lookup by keyword is not offered, so no local RecipientLookup rows are
        // searched.
        notSupport(callback);
    }

    @Override
    public void changeMailTags(String mailId, List<String> tagIds, Callback2<Boolean> callback) {
    }

    @Override
    public void changeMailTags(List<String> mailIds, String tagId, boolean add) {
    }

    @Override
    public void checkAndDeleteFrequentContactsWhenOver(int maxCount, int deleteCount, Callback2<Singleton> callback) {
        // Frequent contact pruning is rejected, so maxCount and deleteCount are never checked.
        notSupport(callback);
    }

    @Override
    public void detectLanguage(String text, Callback2<DetectLanguageModel> callback) {
        notSupport(callback);
    }

    @Override
    public void exportAuditEml(String mailId, Callback2<String> callback) {
        notSupport(callback);
    }

    @Override
    public void exportPersonAccountInfo(Callback2<Boolean> callback) {
        notSupport(callback);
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
     * Feature config is not fetched, and the callback receives only the not-supported exception.
     */
    @Override
    public void fetchConfigFeature(List<String> features, Callback2<ConfigFeatureResult> callback) {
        notSupport(callback);
    }

    @Override
    public void getAttachTmpDwnUrl(String mailServerId, String attachmentId, String contentId, String fileName, String mimeType, Callback2<String> callback) {
        notSupport(callback);
    }

    @Override
    public void getFoldersPushSetting(Callback2<FolderPushSettingModel> callback) {
        // Both push setting getters, this one and getFoldersPushSettings, are rejected.
        notSupport(callback);
    }

    @Override
    public void getFoldersPushSettings(List<Folder> folders, Callback2<GetFolderPushSettingsResult> callback) {
        notSupport(callback);
    }

    @Override
    public void getSupportLanguages(Callback2<List<SupportLanguageModel>> callback) {
        notSupport(callback);
    }

    @Override
    public void getUserSettings(String settingKey, Callback2<UserMailSettingsModel> callback) {
        notSupport(callback);
    }

    @Override
    public void getWaterMark(Callback2<String> callback) {
        notSupport(callback);
    }

    @Override
    public void obtainPersonAccountLoginHistory(long startTime, long endTime, int offset, int count, Callback2<LoginHistResultModel> callback) {
        notSupport(callback);
    }

    /**
     * No secret key is requested, and the callback gets the exception instead of a String.
     */
    @Override
    public void obtainSecretKey(Callback2<String> callback) {
        notSupport(callback);
    }

    @Override
    public void queryAllRevokeMailStatus(Callback2<Map<String, RevokeStatusModel>> callback) {
        notSupport(callback);
    }

    @Override
    public void queryFrequentContacts(String keyword, int limit, boolean includeSelf, Callback2<List<FrequentContactModel>> callback) {
        notSupport(callback);
    }

    @Override
    public void queryMailMembersInMailListByPage(String mailListId, int page, Callback2<MailParticipantModelResult> callback) {
        notSupport(callback);
    }

    @Override
    public void queryMailParticipantsMap(String mailId, boolean exceptSelf, Callback2<Map<String, List<MailParticipantsModel>>> callback) {
        // Only the cache-backed variant, queryMailParticipantsMapFromCache, returns participants
        // for EAS accounts.
        notSupport(callback);
    }

    @Override
    public void queryMailReadStatus(String mailId, long timestamp, Callback2<MailReadStatusModel> callback) {
        notSupport(callback);
    }

    @Override
    public void queryRevokeMailStatus(String mailId, Callback2<RevokeStatusModel> callback) {
        notSupport(callback);
    }

    @Override
    public void removeMailTag(String mailId, String tagId, Callback2<Singleton> callback) {
        notSupport(callback);
    }

    @Override
    public void removeMailTags(List<String> mailIds, String tagId, Callback2<Singleton> callback) {
        notSupport(callback);
    }

    @Override
    public void requestQrcodeLogin(String qrcode, Callback2<LoginQrcodeResult> callback) {
        notSupport(callback);
    }

    /**
     * Revoking a sent mail is rejected before any request is made.
     */
    @Override
    public void revokeMail(String mailId, Callback2<Boolean> callback) {
        notSupport(callback);
    }

    @Override
    public void setAsTodo(String mailId, Callback2<SetAsTodoResult> callback) {
        notSupport(callback);
    }

    @Override
    public void setFoldersPushSetting(FolderPushSettingModel setting, Callback2<FolderPushSettingResultModel> callback) {
        // Setting folder push settings is rejected for both the single-model and the list
        // overloads.
        notSupport(callback);
    }

    @Override
    public void setFoldersPushSettings(List<SetPushFoldersRequestData.FolderPushSetting> settings, boolean enable, Callback2<SetFolderPushSettingsResult> callback) {
        notSupport(callback);
    }

    @Override
    public void translate(boolean isHtml, String sourceLanguage, String targetLanguage, Map<String, String> contents, Callback2<TranslateResultModel> callback) {
        notSupport(callback);
    }

    @Override
    public void updateUserSettings(UserMailSettingsModel settings, Callback2<RpcCallback.Void> callback) {
        // Updating user settings is rejected, and no RpcCallback.Void result is delivered.
        notSupport(callback);
    }
}
