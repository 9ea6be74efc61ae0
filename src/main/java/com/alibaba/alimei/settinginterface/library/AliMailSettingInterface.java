/*
 * A base settings interface whose methods are all no-op defaults: navigation hooks that do
 * nothing, a gesture check that returns false, and a policy getter. Callers get an instance
 * through getInterfaceImpl and call the hooks on it, so a subclass that overrides them gives them
 * real behaviour.
 */
package com.alibaba.alimei.settinginterface.library;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.alibaba.alimei.base.interfaces.BaseInterface;
import com.alibaba.alimei.base.interfaces.InterfaceFactory;

public class AliMailSettingInterface extends BaseInterface {

    /**
     * The factory looks up an implementation by this class object; which subclass comes back
     * depends on what the factory has registered, so callers should code only against this base
     * type.
     */
    public static AliMailSettingInterface getInterfaceImpl() {
        return InterfaceFactory.getInstance().createImpl(AliMailSettingInterface.class);
    }

    @Override
    public void init(Application application) {}

    /**
     * The default answers false for every activity, so with no override no screen is ever treated
     * as gesture verification.
     */
    public boolean isGestureVerifyActivity(Activity context) {
        return false;
    }

    public void nav2SendNickPage(Context context,String accountName) {}
    public void nav2ImapSettingPage(Context context,String accountName) {}
    public void nav2PrivacyPolicyPage(Context context) {}
    public void nav2NewMailNotifyPage(Context context) {}
    public void nav2SettingPage(Context context) {}
    public void nav2GestureLockPage(Context context) {}
    public void closeGestureLock(Context context) {}
    public void nav2DefaultSenderMailPage(Context context,String accountName) {}
    /**
     * In the shown subclass these values pass through unchanged to the navigator, with position
     * moved to the end of the argument list.
     */
    public void nav2DurationSettings(Context context, int position, long start, long end, String title, String[]values, String[] ids, String selected) {}
    public void nav2RepeatSettings(Context context, int position, long start, int selected, long end) {}
    public void nav2ReminderSetting(Context context,int position, String title, String[]values, String[] ids, String selected) {}
    public void nav2ShowPicPage(Context context, int selected,int position) {}
    public void nav2SignaturePage(Context context,int position) {}
    public String getPrivatePolicyUrl() {
        return "";
    }
}
