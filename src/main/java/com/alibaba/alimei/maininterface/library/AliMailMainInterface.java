/*
 * Declares the main module's service surface (navigation, push service, privacy updates, device
 * and client identifiers, key-value writes, logout and the mail list page) as overridable default
 * methods. Callers get an instance through getInterfaceImpl, which asks InterfaceFactory to create
 * the implementation registered for this class. All but the four Alilang methods first test the
 * shared static $ipChange hook with AndroidInstantRuntime.support and a per-method key, and when
 * it is supported they forward the call through ipc$dispatch. Without the hook, void methods do
 * nothing and value-returning ones yield null, false or 0, so callers must handle those defaults.
 */
package com.alibaba.alimei.maininterface.library;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.alibaba.alimei.base.interfaces.BaseInterface;
import com.alibaba.alimei.base.interfaces.InterfaceFactory;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import java.io.File;

/**
 * Every method is public and non-final, so a subclass can replace any of these defaults; init is
 * the only one marked as an override of BaseInterface.
 */
public class AliMailMainInterface extends BaseInterface {
    /**
     * Hook shared by all methods of the class; each method reads it once into a local before
     * testing it, so the support check and the dispatch use the same reference.
     */
    private static transient IpChange $ipChange;

    /**
     * Static accessor: the returned object comes from InterfaceFactory unless the hook intercepts,
     * so repeated calls return whatever the factory returns, not necessarily one cached instance.
     */
    public static AliMailMainInterface getInterfaceImpl() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "165068225")) {
            // The argument array is empty because this method is static and has no receiver;
            // instance methods below put this first instead.
            return (AliMailMainInterface) ipChange.ipc$dispatch("165068225", new Object[0]);
        }
        // The class literal selects which implementation the factory builds; the result is typed
        // by the generic createImpl, so no cast is needed here.
        return InterfaceFactory.getInstance().createImpl(AliMailMainInterface.class);
    }

    /**
     * The same key string appears in the support test and in the dispatch call of each method;
     * changing one without the other would break forwarding for that method.
     */
    public void onSDKInit(Context context) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-741106747")) {
            // Arguments are packed in declaration order after this, which is the order the
            // dispatch target receives them in.
            ipChange.ipc$dispatch("-741106747", new Object[]{this, context});
        }
    }

    public void nav2WelcomePage(Context context) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "509607580")) {
            ipChange.ipc$dispatch("509607580", new Object[]{this, context});
        }
    }

    public void nav2HomePage(Context context, String from, Bundle bundle, int flag) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "176727970")) {
            // The int flag is boxed with Integer.valueOf because the dispatch array holds only
            // objects.
            ipChange.ipc$dispatch("176727970", new Object[]{this, context, from, bundle, Integer.valueOf(flag)});
        }
    }

    /**
     * The three nav2ScanPage overloads each use their own key, so the hook can handle each one
     * separately; none of them delegates to another.
     */
    public void nav2ScanPage(Context context) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1110741369")) {
            ipChange.ipc$dispatch("-1110741369", new Object[]{this, context});
        }
    }

    public void nav2ScanPage(Context context, Bundle bundle) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1894597357")) {
            ipChange.ipc$dispatch("1894597357", new Object[]{this, context, bundle});
        }
    }

    public void nav2ScanPage(Context context, Bundle bundle, int requestCode) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1396994634")) {
            ipChange.ipc$dispatch("-1396994634", new Object[]{this, context, bundle, Integer.valueOf(requestCode)});
        }
    }

    public void consumePrivacyImportantUpdate(Context context) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "451647673")) {
            ipChange.ipc$dispatch("451647673", new Object[]{this, context});
        }
    }

    public void consumePrivacyNormalUpdate(Context context) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1816392360")) {
            ipChange.ipc$dispatch("1816392360", new Object[]{this, context});
        }
    }

    public void nav2ScanLoginVerifyPage(Context context, String scanToken, String deviceId) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-367766701")) {
            ipChange.ipc$dispatch("-367766701", new Object[]{this, context, scanToken, deviceId});
        }
    }

    public void nav2EnviromentPage(Context context) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1780105407")) {
            ipChange.ipc$dispatch("-1780105407", new Object[]{this, context});
        }
    }

    public void checkVersionUpdate(Context context, boolean isBackgroundCheck) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-357799857")) {
            // The boolean is boxed with Boolean.valueOf for the object array, like every primitive
            // argument in this class.
            ipChange.ipc$dispatch("-357799857", new Object[]{this, context, Boolean.valueOf(isBackgroundCheck)});
        }
    }

    public String getXPNToken() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "709138411")) {
            return (String) ipChange.ipc$dispatch("709138411", new Object[]{this});
        }
        // Without the hook no token is available, so callers receive null rather than an empty
        // string.
        return null;
    }

    public boolean isSupportFcm() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1483399211")) {
            // The dispatch result is cast to Boolean and unboxed, so a null result from the hook
            // would throw NullPointerException here.
            return ((Boolean) ipChange.ipc$dispatch("-1483399211", new Object[]{this})).booleanValue();
        }
        // Defaults to false, so callers treat FCM as unsupported unless an override or the hook
        // says otherwise.
        return false;
    }

    public boolean isGp() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "236045293")) {
            return ((Boolean) ipChange.ipc$dispatch("236045293", new Object[]{this})).booleanValue();
        }
        return false;
    }

    public String getUtDeviceID() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1141105992")) {
            return (String) ipChange.ipc$dispatch("-1141105992", new Object[]{this});
        }
        return null;
    }

    public void startMailPushService(Context context) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1540827406")) {
            ipChange.ipc$dispatch("1540827406", new Object[]{this, context});
        }
    }

    public void stopMailPushService(Context context) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "74265756")) {
            ipChange.ipc$dispatch("74265756", new Object[]{this, context});
        }
    }

    public void handleNewMailPushTrace(Context context, Object pushData) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "336661828")) {
            ipChange.ipc$dispatch("336661828", new Object[]{this, context, pushData});
        }
    }

    /**
     * unreadCount is passed through unchanged; this default neither checks its range nor stores
     * it.
     */
    public void setBageCount(Context context, int unreadCount) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1392186695")) {
            ipChange.ipc$dispatch("1392186695", new Object[]{this, context, Integer.valueOf(unreadCount)});
        }
    }

    public boolean isIpv6Support() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1779977524")) {
            return ((Boolean) ipChange.ipc$dispatch("1779977524", new Object[]{this})).booleanValue();
        }
        return false;
    }

    /**
     * Neither put method stores anything by default, so a later read of the same key sees no
     * effect from these calls.
     */
    public void putString(Context context, String key, String value) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "837041358")) {
            ipChange.ipc$dispatch("837041358", new Object[]{this, context, key, value});
        }
    }

    public void putBoolean(Context context, String key, boolean value) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1215136891")) {
            ipChange.ipc$dispatch("-1215136891", new Object[]{this, context, key, Boolean.valueOf(value)});
        }
    }

    /**
     * Both privacy checks default to false, meaning no update is reported and callers have nothing
     * to consume.
     */
    public boolean isPrivacyHasImportantUpdate(Context context) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1932411309")) {
            return ((Boolean) ipChange.ipc$dispatch("1932411309", new Object[]{this, context})).booleanValue();
        }
        return false;
    }

    public boolean isPrivacyHasNormalUpdate(Context context) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1384419396")) {
            return ((Boolean) ipChange.ipc$dispatch("-1384419396", new Object[]{this, context})).booleanValue();
        }
        return false;
    }

    public void handleOpenFile(Context context, String filePath, String appId, String ext) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "2044797464")) {
            ipChange.ipc$dispatch("2044797464", new Object[]{this, context, filePath, appId, ext});
        }
    }

    public void handleWebviewUrl(Context context, String url) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1834084716")) {
            ipChange.ipc$dispatch("-1834084716", new Object[]{this, context, url});
        }
    }

    public String getClientId() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "306218894")) {
            return (String) ipChange.ipc$dispatch("306218894", new Object[]{this});
        }
        return null;
    }

    /**
     * The account argument reaches only the dispatch array; the default body ignores it and
     * returns null.
     */
    public String getClientSecretId(String account) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1708928940")) {
            return (String) ipChange.ipc$dispatch("-1708928940", new Object[]{this, account});
        }
        return null;
    }

    /**
     * Returns null by default, so callers must not assume a derived key exists for the given text.
     */
    public String getEncryptPWKey(String text) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-744727407")) {
            return (String) ipChange.ipc$dispatch("-744727407", new Object[]{this, text});
        }
        return null;
    }

    /**
     * Null, not a missing File object, signals that no downloaded version is available by default.
     */
    public File getNewVersionFile(Context context) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "2099215145")) {
            return (File) ipChange.ipc$dispatch("2099215145", new Object[]{this, context});
        }
        return null;
    }

    public String getUtdid() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "114821614")) {
            return (String) ipChange.ipc$dispatch("114821614", new Object[]{this});
        }
        return null;
    }

    public String getUMID() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1937192741")) {
            return (String) ipChange.ipc$dispatch("-1937192741", new Object[]{this});
        }
        return null;
    }

    public int getLauncherIcon() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1162694926")) {
            // The Integer from dispatch is unboxed, so a null result would throw
            // NullPointerException as in the boolean getters.
            return ((Integer) ipChange.ipc$dispatch("-1162694926", new Object[]{this})).intValue();
        }
        // 0 is returned by default, and Android never assigns 0 as a resource id, so callers can
        // test for it.
        return 0;
    }

    public Intent getNotificationIntent(Context context, String action, Bundle bundle) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1812854624")) {
            return (Intent) ipChange.ipc$dispatch("-1812854624", new Object[]{this, context, action, bundle});
        }
        // Null by default, so a caller building a notification must check before using the Intent.
        return null;
    }

    public void notifyFcmSwitchChanged(boolean isOpen) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1668857359")) {
            ipChange.ipc$dispatch("-1668857359", new Object[]{this, Boolean.valueOf(isOpen)});
        }
    }

    /**
     * Two overloads exist, one without and one with an account; they use separate keys and neither
     * calls the other.
     */
    public void notify2SubscribeSetting() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1084248353")) {
            ipChange.ipc$dispatch("-1084248353", new Object[]{this});
        }
    }

    public void restartApp(Context context) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "629708446")) {
            ipChange.ipc$dispatch("629708446", new Object[]{this, context});
        }
    }

    public void notify2SubscribeSetting(String account) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1103069463")) {
            ipChange.ipc$dispatch("-1103069463", new Object[]{this, account});
        }
    }

    public void handleLogout(Context context) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-141209442")) {
            ipChange.ipc$dispatch("-141209442", new Object[]{this, context});
        }
    }

    /**
     * The only method here that overrides BaseInterface; its default does nothing beyond the hook
     * check.
     */
    @Override // com.alibaba.alimei.base.interfaces.BaseInterface
    public void init(Application application) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "505761523")) {
            ipChange.ipc$dispatch("505761523", new Object[]{this, application});
        }
    }

    /**
     * Returns null without the hook, so the host must check before adding the fragment to a page.
     */
    public Fragment createMailListFragment() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "377498387")) {
            return (Fragment) ipChange.ipc$dispatch("377498387", new Object[]{this});
        }
        return null;
    }

    /**
     * Receives the clicked View; the default ignores it.
     */
    public void onMailListPageActionBarRightIconClick(View view) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1247005201")) {
            ipChange.ipc$dispatch("1247005201", new Object[]{this, view});
        }
    }

    public void finsihAllPage(Context context) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1130209629")) {
            ipChange.ipc$dispatch("-1130209629", new Object[]{this, context});
        }
    }

    /**
     * Null by default; callers loading the main page need their own fallback.
     */
    public String getMainPageUrl() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1675745557")) {
            return (String) ipChange.ipc$dispatch("1675745557", new Object[]{this});
        }
        return null;
    }

    /** Signs in through the Alilang login; the host's implementation starts it. */
    public void loginWithAlilang(Context context) {
    }

    /** Whether sign-in goes through the Alilang login. */
    public boolean isAlilangEnable() {
        // False by default, so sign-in does not use the Alilang path unless a subclass overrides
        // this.
        return false;
    }

    /** The Alilang session's token for the account login. */
    public String getAlilangToken() {
        // Null by default, matching the disabled state reported by isAlilangEnable.
        return null;
    }

    /** Ends the Alilang session. */
    public void logoutAlilang(Context context) {
    }
}
