/*
 * Declares extra mail-service operations: tagging messages, folder push settings, QR-code login,
 * account security and password checks, read status and participants, contact search, translation,
 * user settings, revocation and audit export. Every method is void, and all but one changeMailTags
 * overload report through a Callback2. Older push-setting and participant calls remain, marked
 * deprecated, beside their newer forms.
 */
package com.alibaba.alimei.sdk.api;

import app.account.api.Callback2;
import com.alibaba.alimei.restfulapi.data.Folder;
import com.alibaba.alimei.restfulapi.request.data.SetPushFoldersRequestData;
import com.alibaba.alimei.restfulapi.response.data.ConfigFeatureResult;
import com.alibaba.alimei.restfulapi.response.data.GetFolderPushSettingsResult;
import com.alibaba.alimei.restfulapi.response.data.SetAsTodoResult;
import com.alibaba.alimei.restfulapi.response.data.SetFolderPushSettingsResult;
import com.alibaba.alimei.restfulapi.response.data.gateway.UserMailSettingsModel;
import com.alibaba.alimei.restfulapi.response.data.huoyan.LoginQrcodeResult;
import com.alibaba.alimei.restfulapi.service.RpcCallback;
import com.alibaba.alimei.sdk.db.lookup.entry.RecipientLookup;
import com.alibaba.alimei.sdk.model.DetectLanguageModel;
import com.alibaba.alimei.sdk.model.FolderPushSettingModel;
import com.alibaba.alimei.sdk.model.FolderPushSettingResultModel;
import com.alibaba.alimei.sdk.model.FrequentContactModel;
import com.alibaba.alimei.sdk.model.LoginHistResultModel;
import com.alibaba.alimei.sdk.model.MailContactSearchResultModel;
import com.alibaba.alimei.sdk.model.MailParticipantModelResult;
import com.alibaba.alimei.sdk.model.MailParticipantsModel;
import com.alibaba.alimei.sdk.model.MailReadStatusModel;
import com.alibaba.alimei.sdk.model.RevokeStatusModel;
import com.alibaba.alimei.sdk.model.SupportLanguageModel;
import com.alibaba.alimei.sdk.model.TranslateResultModel;

import com.alibaba.alimei.framework.ResultCallback;

import java.util.List;
import java.util.Map;

public interface MailAdditionalApi {
    /**
     * Marked deprecated; the singular-named getFoldersPushSetting and setFoldersPushSetting below
     * work with sdk model types instead of these restfulapi types.
     */
    @Deprecated
    void getFoldersPushSettings(List<Folder> folders, final Callback2<GetFolderPushSettingsResult> callback);
    @Deprecated
    void setFoldersPushSettings(List<SetPushFoldersRequestData.FolderPushSetting> settings, boolean cancel, final Callback2<SetFolderPushSettingsResult> callback);
    /**
     * Adds and removes tags across several messages in one call, while the single and list forms
     * below handle one tag at a time.
     */
    void addAndRemoveMailTags(List<String> addTagIds, List<String> removedTagIds, List<String> messageIds, final Callback2<ResultCallback.Singleton> callback);
    void addMailTag(String messageId, String tagId, final Callback2<ResultCallback.Singleton> callback);
    void addMailTags(List<String> messageIds, String tagId, final Callback2<ResultCallback.Singleton> callback);
    void removeMailTag(String MessageId, String TagId, final Callback2<ResultCallback.Singleton> callback);
    void removeMailTags(List<String> messageIds, String tagId,final Callback2<ResultCallback.Singleton> callback);
    void getWaterMark(final Callback2<String> callback);
    void requestQrcodeLogin(String qrcode, final Callback2<LoginQrcodeResult> callback);

    void fetchConfigFeature(List<String> extInfo, Callback2<ConfigFeatureResult> callback);

    void obtainPersonAccountLoginHistory(long start, long end, int pageIdx, int pageSize, final Callback2<LoginHistResultModel> callback);
    void exportPersonAccountInfo(final Callback2<Boolean> callback);

    /** Sends a verification code by SMS to the phone the account is to be bound to. */
    void obtainSecurityPhoneCode(String phone, Callback2<Boolean> callback);

    /** Binds the phone as the account's security phone when the code is the one sent to it. */
    void bindSecurityPhone(String phone, String code, Callback2<Boolean> callback);

    /** Succeeds when the account's password may stay; a business error tells why it must change. */
    void shouldModifyPassword(Callback2<Boolean> callback);
    /**
     * Two changeMailTags forms exist: this one reports a Boolean through a callback, while the
     * list form further down gives the caller no result at all.
     */
    void changeMailTags(String mailId, List<String> tags, final Callback2<Boolean> callback);
    void queryMailReadStatus(String messageId, long accountId, final Callback2<MailReadStatusModel> callback);

    /**
     * Both getMailInfoByMail overloads return maps, but a list of ids yields one
     * MailParticipantsModel per key and a single id yields a list per key.
     */
    void getMailInfoByMail(List<String> mailIds, final Callback2<Map<String, MailParticipantsModel>> callback);
    void getMailInfoByMail(String mailId ,final Callback2<Map<String, List<MailParticipantsModel>>> callback);

    void searchLocalContactsByPage(String kwd, int orderType, int nextPage, final Callback2<Map<String, MailContactSearchResultModel>> callback);

    void queryFrequentContacts(String accountName, int orderType, boolean descOrder, final Callback2<List<FrequentContactModel>> callback);

    /**
     * The current form takes groupId before keyword while the deprecated overload below takes
     * keyword first; both are Strings, so a swapped order compiles silently.
     */
    void queryMailParticipantsInMailList(String groupId, String keyword, int nextPageIdx, int orderType,final Callback2<MailParticipantModelResult> callback);
    @Deprecated
    void queryMailParticipantsInMailList(String keyword, String groupId, int type, final Callback2<MailParticipantModelResult> callback);

    void queryMailMembersInMailListByPage(String groupId, int nextPageIdx,final Callback2<MailParticipantModelResult> callback);
    @Deprecated
    void blurredLookUpQuery(String keyword, int type, final Callback2<List<RecipientLookup>> callback);

    /**
     * With no callback the caller learns neither success nor failure; the isAdd flag picks the
     * direction of the change.
     */
    void changeMailTags(List<String> messageIds, String lableId, boolean isAdd);
    void getAttachTmpDwnUrl(String accountName, String messageId, String attachId, String displayName, String needCdnUrl,
                            final Callback2<String> callback);

    /**
     * translate takes an autoDetect flag beside sourceLanguage plus a free-form string map of
     * extras, while detectLanguage takes only the text and getSupportLanguages takes nothing.
     */
    void translate(boolean autoDetect, String sourceLanguage, String text, Map<String, String> ext, Callback2<TranslateResultModel> callback);
    void getSupportLanguages(final Callback2<List<SupportLanguageModel>> callback);
    void detectLanguage(String text, final Callback2<DetectLanguageModel> callback);
    void getUserSettings(String accountCfgType, final Callback2<UserMailSettingsModel> callback);
    /**
     * RpcCallback.Void as the result type means the callback carries no data.
     */
    void updateUserSettings(UserMailSettingsModel userMailSettingsModel, final Callback2<RpcCallback.Void> callback);

    /**
     * revokeMail reports a Boolean, queryRevokeMailStatus reads one mail's status, and
     * queryAllRevokeMailStatus below returns a string-keyed map of them.
     */
    void revokeMail(String mailId, final Callback2<Boolean> callback);
    void queryRevokeMailStatus(String mailId, final Callback2<RevokeStatusModel> callback);

    /**
     * The participants map comes from this call or from the cache-named variant at the end, both
     * keyed by string with a list per key and both taking isAllMembers.
     */
    void queryMailParticipantsMap(String mailIds, boolean isAllMembers,
                                  final Callback2<Map<String, List<MailParticipantsModel>>> callback);

    void getFoldersPushSetting(final Callback2<FolderPushSettingModel> callback);

    void setFoldersPushSetting(FolderPushSettingModel settingModel,final Callback2<FolderPushSettingResultModel> callback);

    void setAsTodo(String messageId,final Callback2<SetAsTodoResult> callback);

    void queryAllRevokeMailStatus(final Callback2<Map<String, RevokeStatusModel>> callback);

    /**
     * Two int limits go in and no data comes back, as the Singleton callback type shows.
     */
    void checkAndDeleteFrequentContactsWhenOver(int maxNum, int deleteNum, final Callback2<ResultCallback.Singleton> callback);

    void obtainSecretKey(final Callback2<String> callback);

    void exportAuditEml(String mailId, final Callback2<String> callback);

    void queryMailParticipantsMapFromCache(String mailId, boolean isAllMembers,
                                           final Callback2<Map<String, List<MailParticipantsModel>>> callback);
}
