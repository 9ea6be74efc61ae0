/*
 * Mail-client preferences are exposed here as thin pass-throughs. They cover the sender address,
 * the do-not-disturb window, language, orientation, folder choices, swipe action, notification
 * sound, translation hints, mail-list display, auto-download and calendar visibility. Every method
 * fetches the datasource again from DatasourceManager.getTagDatasource() instead of caching it, so
 * the only state an instance holds is the account name handed to AbsApiImpl. Getters and setters
 * for a setting are independent calls with no required order. Only updateMailItemSwipAction does
 * more than one step: it persists the value and then broadcasts the change.
 */
package com.alibaba.alimei.sdk.api.impl;

import com.alibaba.alimei.framework.api.AbsApiImpl;
import com.alibaba.alimei.framework.api.ApiResult;
import com.alibaba.alimei.framework.api.InnerRunnable;
import com.alibaba.alimei.sdk.api.SettingApi;
import com.alibaba.alimei.sdk.model.SettingGroupModel;

import app.mail.api.DatasourceManager;

import com.alibaba.alimei.framework.ResultCallback;

import app.log3.CMailLogger;

/**
 * Settings facade over the tag datasource. Writes that take a ResultCallback are queued through
 * executeInAnAsyncTask, and the callback receives whatever is left in result.result. Every other
 * method runs on the calling thread. Calls that pass getAccountName() are keyed by account; the
 * rest give the datasource no account.
 */
public class SettingApiImpl extends AbsApiImpl implements SettingApi {
    /**
     * Gives AbsApiImpl a null account name; methods below that pass getAccountName() then forward
     * whatever the superclass reports for that case.
     */
    public SettingApiImpl() {
        super(null);
    }

    public SettingApiImpl(String accountName) {
        super(accountName);
    }

    @Override
    public void querySenderMail(ResultCallback<String> callback) {
        executeInAnAsyncTask(new InnerRunnable<String>(){

            @Override
            public void handleExecuteResult(
                    ApiResult result) {
                // The datasource's return value is stored unchanged, so the callback sees exactly
                // what the tag datasource holds for this account.
                result.result = DatasourceManager.getTagDatasource().querySenderMail(getAccountName());
            }
        }, callback);
    }

    @Override
    public void setSenderMail(final String senderMail, ResultCallback<Boolean> callback) {
        executeInAnAsyncTask(new InnerRunnable<Boolean>(){

            @Override
            public void handleExecuteResult(
                    ApiResult result) {
                // The datasource call's return value, if any, is not read.
                DatasourceManager.getTagDatasource().setSenderMail(getAccountName(), senderMail);
                // The result is hard-coded, so the callback reports true whenever setSenderMail
                // returns without throwing; a failed write surfaces only as an exception in the
                // task.
                result.result = true;
            }
        }, callback);
    }

    @Override
    public boolean queryDNDSync() {
        return DatasourceManager.getTagDatasource().queryDNDSync();
    }

    @Override
    public void updateDND(final boolean isDND, final ResultCallback<Boolean> callback) {
        executeInAnAsyncTask(new InnerRunnable<Boolean>(){

            @Override
            public void handleExecuteResult(
                    ApiResult result) {
                // Unlike setSenderMail, the callback gets the datasource's own boolean, so a false
                // here comes from updateDND itself.
                result.result = DatasourceManager.getTagDatasource().updateDND(isDND);
            }
        }, callback);
    }

    @Override
    public void updateDndTime(final int startTime, final int duration, final ResultCallback<Boolean> callback) {
        executeInAnAsyncTask(new InnerRunnable<Boolean>(){

            @Override
            public void handleExecuteResult(
                    ApiResult result) {
                // Both values are forwarded without range checks, so any validation of start time
                // or duration happens in the datasource; getDndStartTime and getDndDuration read
                // them back synchronously.
                result.result = DatasourceManager.getTagDatasource().updateDndTime(startTime, duration);
            }
        }, callback);
    }

    @Override
    public int getDndDuration() {
        return DatasourceManager.getTagDatasource().getDndDuration();
    }

    @Override
    public int getDndStartTime() {
        return DatasourceManager.getTagDatasource().getDndStartTime();
    }

    @Override
    public int queryShowBodyPictureType() {
        return DatasourceManager.getTagDatasource().queryShowBodyPictureType();
    }

    @Override
    public void updateShowBodyPictureType(final int type, ResultCallback<Boolean> callback) {
        executeInAnAsyncTask(new InnerRunnable<Boolean>() {
            @Override
            public void handleExecuteResult(ApiResult result) {
                // The int type is not validated here; queryShowBodyPictureType reads back whatever
                // the datasource stored.
                result.result = DatasourceManager.getTagDatasource().updateShowBodyPictureType(type);
            }
        }, callback);
    }

    @Override
    public int getShownType() {
        return DatasourceManager.getTagDatasource().getShownType();
    }

    @Override
    public void setShownType(final int shownType, ResultCallback<Boolean> callback) {
        executeInAnAsyncTask(new InnerRunnable<Boolean>(){

            @Override
            public void handleExecuteResult(
                    ApiResult result) {
                // The datasource's boolean from setShownType becomes the callback result;
                // getShownType reads it back synchronously.
                result.result = DatasourceManager.getTagDatasource().setShownType(shownType);
            }
        }, callback);
    }

    @Override
    public boolean showAdvanceSetting() {
        // One of the few synchronous reads keyed by account, so different instances can see
        // different answers.
        return DatasourceManager.getTagDatasource().showAdvanceSetting(getAccountName());
    }

    @Override
    public String queryLanguage() {
        return DatasourceManager.getTagDatasource().queryLanguage();
    }

    @Override
    public void updateLanguage(String language) {
        // The language write runs on the caller's thread with no callback, so the only failure
        // signal is an exception.
        DatasourceManager.getTagDatasource().updateLanguage(language);
    }

    @Override
    public boolean queryLandscapeMode() {
        return DatasourceManager.getTagDatasource().queryLandscapeMode();
    }

    @Override
    public void updateLandscapeMode(final boolean enable, ResultCallback<Boolean> callback) {
        executeInAnAsyncTask(new InnerRunnable<Boolean>(){

            @Override
            public void handleExecuteResult(
                    ApiResult result) {
                result.result = DatasourceManager.getTagDatasource().updateLandscapeMode(enable);
            }
        }, callback);
    }

    @Override
    public String getSelectedFolderByType(int folderType) {
        // Reads through getPreferenceWithDefault, keyed by account and the caller's folderType,
        // rather than a folder-specific query.
        return DatasourceManager.getTagDatasource().getPreferenceWithDefault(getAccountName(), folderType);
    }

    @Override
    public void selectFolderAsType(final String folderServerId, final int folderType, ResultCallback<Boolean> callback) {
        executeInAnAsyncTask(new InnerRunnable<Boolean>(){

            @Override
            public void handleExecuteResult(
                    ApiResult result) {
                // The account, folder server id and folder type go to the datasource together; the
                // callback receives its boolean verbatim.
                result.result = DatasourceManager.getTagDatasource().selectFolderAsType(getAccountName(), folderServerId, folderType);
            }
        }, callback);
    }

    @Override
    public void updateAttachmentDownloadDir(final String dir, ResultCallback<Boolean> callback) {
        executeInAnAsyncTask(new InnerRunnable<Boolean>(){

            @Override
            public void handleExecuteResult(
                    ApiResult result) {
                // The directory string is passed through without checks on null or emptiness.
                result.result = DatasourceManager.getTagDatasource().updateAttachmentDownloadDir(dir);
            }
        }, callback);
    }

    @Override
    public String queryAttachmentDownloadDir() {
        return DatasourceManager.getTagDatasource().queryAttachmentDownloadDir();
    }

    @Override
    public int queryMailItemSwipAction() {
        // Keyed by account, matching the account-keyed write in updateMailItemSwipAction.
        return DatasourceManager.getTagDatasource().queryMailItemSwipAction(getAccountName());
    }

    @Override
    public void updateMailItemSwipAction(final int action, ResultCallback<Boolean> callback) {
        executeInAnAsyncTask(new InnerRunnable<Boolean>(){

            @Override
            public void handleExecuteResult(
                    ApiResult result) {
                // The value is persisted before notifying, so a listener that re-reads the setting
                // during notifySettingChanged already sees the new action.
                DatasourceManager.getTagDatasource().updateMailItemSwipAction(getAccountName(), action);
                // The model carries only the swipe action; its other fields keep whatever
                // SettingGroupModel's constructor gives them.
                SettingGroupModel settingGroupModel = new SettingGroupModel();
                settingGroupModel.setMailItemSwipAction(action);
                // The broadcast goes through the DatasourceManager instance rather than the tag
                // datasource.
                DatasourceManager.getInstance().notifySettingChanged(settingGroupModel);
                // As with setSenderMail, true is reported whenever the write and notification
                // return without throwing.
                result.result = true;
            }
        }, callback);
    }

    @Override
    public boolean queryNewMailNotificationSound() {
        return DatasourceManager.getTagDatasource().queryNewMailNotificationSound();
    }

    @Override
    public void updateNewMailNotificationSound(final boolean enable, ResultCallback<Boolean> callback) {
        executeInAnAsyncTask(new InnerRunnable<Boolean>(){

            @Override
            public void handleExecuteResult(
                    ApiResult result) {
                result.result = DatasourceManager.getTagDatasource().updateNewMailNotificationSound(enable);
            }
        }, callback);
    }

    @Override
    public boolean getCopySendMail2Sent() {
        // The generic getBooleanPreference is called with only the account name, so the preference
        // it reads is fixed inside the datasource, not chosen here.
        return DatasourceManager.getTagDatasource().getBooleanPreference(getAccountName());
    }

    @Override
    public void setCopySendMail2Sent(final boolean sent2Sent, ResultCallback<Boolean> callback) {
        // Logged on the calling thread before the task is queued, so the line records the request
        // even if the later write fails.
        CMailLogger.logInfoTagged("setting", "account:" + getAccountName() + " setCopySendMail2Sent " + sent2Sent);
        executeInAnAsyncTask(new InnerRunnable<Boolean>() {
            @Override
            public void handleExecuteResult(ApiResult result) {
                // The write uses the generic updateBooleanPreference with the same account-only
                // key as the getter above.
                result.result = DatasourceManager.getTagDatasource().updateBooleanPreference(getAccountName(), sent2Sent);
            }
        }, callback);
    }

    @Override
    public boolean getFolderSync2Server(int folderRole) {
        // The answer is hasIntPreference's boolean for this account and folder role, not a value
        // decoded here.
        return DatasourceManager.getTagDatasource().hasIntPreference(getAccountName(), folderRole);
    }

    @Override
    public void setFolderSync2Server(final int folderRole, final boolean sync2Server, ResultCallback<Boolean> callback) {
        executeInAnAsyncTask(new InnerRunnable<Boolean>(){

            @Override
            public void handleExecuteResult(
                    ApiResult result) {
                // The boolean flag is handed to updateIntPreference under the account and role,
                // the same pair the getter checks.
                result.result = DatasourceManager.getTagDatasource().updateIntPreference(getAccountName(), folderRole, sync2Server);
            }
        }, callback);
    }

    @Override
    public String getMailTranslateDefaultLanguage(String key) {
        // Keyed by the caller's key rather than the account, so these translation settings are
        // shared across instances.
        return DatasourceManager.getTagDatasource().getMailTranslateDefaultLanguage(key);
    }

    @Override
    public void setMailTranslateDefaultLanguage(String key, String value) {
        // The write runs synchronously and returns nothing, so callers cannot tell whether it
        // succeeded except through exceptions.
        DatasourceManager.getTagDatasource().setMailTranslateDefaultLanguage(key, value);
    }

    @Override
    public boolean getMailTranslateSwitchHintEnable(String key) {
        return DatasourceManager.getTagDatasource().getMailTranslateSwitchHintEnable(key);
    }

    @Override
    public void setMailTranslateSwitchHintEnable(String key, boolean enable) {
        // The same caller-supplied key must be used with getMailTranslateSwitchHintEnable to read
        // this value back.
        DatasourceManager.getTagDatasource().setMailTranslateSwitchHintEnable(key, enable);
    }

    @Override
    public void updateFcmSwitch(boolean enable) {
        // A synchronous write with no result; isFcmSwitchOn reads the stored state back.
        DatasourceManager.getTagDatasource().updateFcmSwitch(enable);
    }

    @Override
    public boolean isFcmSwitchOn() {
        return DatasourceManager.getTagDatasource().isFcmSwitchOn();
    }

    @Override
    public void updateForwardWithAttachment(final boolean isWith, ResultCallback<Boolean> callback) {
        executeInAnAsyncTask(new InnerRunnable<Boolean>(){

            @Override
            public void handleExecuteResult(
                    ApiResult result) {
                // The callback receives updateForwardWithAttachment's boolean;
                // queryForwardWithAttachment reads it synchronously.
                result.result = DatasourceManager.getTagDatasource().updateForwardWithAttachment(isWith);
            }
        }, callback);
    }

    @Override
    public boolean queryForwardWithAttachment() {
        return DatasourceManager.getTagDatasource().queryForwardWithAttachment();
    }

    @Override
    public int getReFwSubjectPrefixPosition() {
        return DatasourceManager.getTagDatasource().getReFwSubjectPrefixPosition();
    }

    @Override
    public void setReFwSubjectPrefixPosition(int position) {
        // The position int is forwarded unchecked and written on the caller's thread.
        DatasourceManager.getTagDatasource().setReFwSubjectPrefixPosition(position);
    }

    @Override
    public void updateAttachShowMailList(final boolean show, ResultCallback<Boolean> callback) {
        executeInAnAsyncTask(new InnerRunnable<Boolean>(){

            @Override
            public void handleExecuteResult(
                    ApiResult result) {
                // The attachment and avatar list flags are separate settings with separate
                // datasource calls.
                result.result = DatasourceManager.getTagDatasource().updateAttachShowMailList(show);
            }
        }, callback);
    }

    @Override
    public void updateAvatarShowMailList(final boolean show, ResultCallback<Boolean> callback) {
        executeInAnAsyncTask(new InnerRunnable<Boolean>(){

            @Override
            public void handleExecuteResult(
                    ApiResult result) {
                result.result = DatasourceManager.getTagDatasource().updateAvatarShowMailList(show);
            }
        }, callback);
    }

    @Override
    public boolean isAttachShowMailList() {
        return DatasourceManager.getTagDatasource().isAttachShowMailList();
    }

    @Override
    public boolean isAvatarShowMailList() {
        return DatasourceManager.getTagDatasource().isAvatarShowMailList();
    }

    @Override
    public int getAutoDownloadMailDetailStatus() {
        // The getter calls queryAutoDownloadMailDetailStatus while the setter calls
        // setAutoDownloadMailDetail; both are keyed by this account.
        return DatasourceManager.getTagDatasource().queryAutoDownloadMailDetailStatus(getAccountName());
    }

    @Override
    public void setAutoDownloadMailDetail(final int status,
                                          ResultCallback<Boolean> callback) {
        executeInAnAsyncTask(new InnerRunnable<Boolean>(){

            @Override
            public void handleExecuteResult(
                    ApiResult result) {
                // The status int is not range-checked here; the datasource's boolean becomes the
                // callback result.
                result.result = DatasourceManager.getTagDatasource().setAutoDownloadMailDetail(getAccountName(), status);
            }
        }, callback);
    }

    @Override
    public void updateSystemCalendarVisible(final String systemCalendarId,
                                            final boolean visible, ResultCallback<Boolean> callback) {
        executeInAnAsyncTask(new InnerRunnable<Boolean>(){

            @Override
            public void handleExecuteResult(
                    ApiResult result) {
                // Keyed by systemCalendarId rather than account, so a calendar's visibility is the
                // same for every instance.
                result.result = DatasourceManager.getTagDatasource().updateSystemCalendarVisible(systemCalendarId, visible);
            }
        }, callback);
    }

    @Override
    public boolean querySystemCalendarVisible(String systemCalendarId) {
        // Reads the flag synchronously for the same systemCalendarId key used by
        // updateSystemCalendarVisible.
        return DatasourceManager.getTagDatasource().querySystemCalendarVisible(systemCalendarId);
    }
}
