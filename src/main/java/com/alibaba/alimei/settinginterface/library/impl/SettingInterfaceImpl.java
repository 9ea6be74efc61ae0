/*
 * Implements the settings hooks mostly by forwarding each call to a matching SettingsNavigator
 * entry. The list-picker hooks cast the Context to Activity before forwarding. The gesture check
 * asks GestureLockActivity about its mode, and closing the gesture lock releases CacheManager
 * state for the given context instead of opening a page. init is left empty, so nothing needs to
 * run before the other methods.
 */
package com.alibaba.alimei.settinginterface.library.impl;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import app.store.CacheManager;

import app.res2.ArrayIds;
import app.res2.SettingsNavigator;
import app.res2.StringIds;

import com.alibaba.alimei.settinginterface.library.AliMailSettingInterface;
import com.alibaba.alimei.settinginterface.library.impl.activity.GestureLockActivity;

public class SettingInterfaceImpl extends AliMailSettingInterface {
    @Override
    public void nav2SendNickPage(Context context, String accountName) {
        SettingsNavigator.openNickSendSetting(context, accountName);
    }

    @Override
    public void nav2ImapSettingPage(Context context, String accountName) {
        SettingsNavigator.openImapAccountSetting(context, accountName);
    }

    @Override
    public void nav2PrivacyPolicyPage(Context context) {
        SettingsNavigator.openTermsPage(context);
    }

    @Override
    public void nav2NewMailNotifyPage(Context context) {
        SettingsNavigator.openNewMailNotifySetting(context);
    }

    @Override
    public void nav2SettingPage(Context context) {
        SettingsNavigator.openMailSetting(context);
    }

    @Override
    public void nav2GestureLockPage(Context context) {
        SettingsNavigator.openGestureCreate(context);
    }

    /**
     * The result is true only for a GestureLockActivity that reports finger-verify mode; any other
     * activity, including null, falls through to false.
     */
    @Override
    public boolean isGestureVerifyActivity(Activity context) {
        if (context instanceof GestureLockActivity) {
            return ((GestureLockActivity) context).isFingerVerifyMode();
        }
        return false;
    }

    @Override
    public void closeGestureLock(Context context) {
        // Nothing is opened here: closing the lock means releasing whatever CacheManager holds for
        // this context.
        CacheManager.getInstance().release(context);
    }

    @Override
    public void init(Application application) {
    }

    @Override
    public void nav2DefaultSenderMailPage(Context context, String accountName) {
        SettingsNavigator.openDefaultSender(context, accountName);
    }

    @Override
    public void nav2DurationSettings(Context context, int position, long start, long end, String title,
                                     String[] values, String[] ids, String selected) {
        // The cast means the caller must pass an Activity, or a ClassCastException is thrown;
        // position moves from first to last in the forwarded arguments.
        SettingsNavigator.openDurationList((Activity) context,start,end,title,values,ids,selected,position);
    }

    @Override
    public void nav2RepeatSettings(Context context, int position, long start, int selected, long end) {
        // The navigator takes start, selected, end and then position, so the order differs from
        // this method's own parameter order.
        SettingsNavigator.openRepeatEventList((Activity) context,start,selected,end,position);
    }


    @Override
    public void nav2ReminderSetting(Context context, int position, String title, String[] values, String[] ids, String selected) {
        // null is passed in the slot after the title; values, ids and selected pass through
        // unchanged.
        SettingsNavigator.openTitledList((Activity) context, title,
                null,values,ids,selected,position);
    }


    @Override
    public void nav2ShowPicPage(Context context, int selected, int position) {
        // Unlike nav2ReminderSetting, title, values and ids come from this module's resources
        // instead of from the caller.
        String title = context.getString(StringIds.showPicTitle);
        String[] values = context.getResources().getStringArray(ArrayIds.showPicValues);
        String[] ids = context.getResources().getStringArray(ArrayIds.showPicIds);
        // The int selection becomes a string, so a selected value of 1 is sent as "1", the same
        // string form the reminder list receives.
        SettingsNavigator.openTitledList((Activity) context, title,
                null,values,ids,String.valueOf(selected),position);
    }

    @Override
    public void nav2SignaturePage(Context context, int position) {
        SettingsNavigator.openSignatureSetting((Activity)context,position);
    }

    @Override
    public String getPrivatePolicyUrl() {
        // The value is a fixed constant, not read from configuration or resources.
        return "https://terms.example/legal/privacy-policy.html";
    }
}
