/*
 * Gates app startup on privacy-policy consent and tracks which privacy-policy versions the user
 * has been told about. shouldShowPolicy decides whether consent is still needed, and
 * showPrivacyPolicy shows a non-cancelable consent dialog. Refusing goes through a hint dialog and
 * then an exit dialog, each shown over the consent dialog, which stays open until the user accepts
 * or exits the process. Separately, an important and a normal version tag are kept in the "Email"
 * preference store: the pending checks compare the stored value with the version from
 * ConfigSwitches, and the notify methods record that version and announce it with a local
 * broadcast.
 */
package app.launcher;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.alimei.biz.base.ui.library.utils.UrlUtils;
import com.alibaba.alimei.lanucher.AliMailApplication;
import com.alibaba.alimei.ui.library.utils.MailPreferences;
import com.alibaba.mail.base.BaseComponent;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;
import com.yalantis.ucrop.R;

import app.dialog.BaseDialog2;
import app.log4.Logger2;
import switches.ConfigSwitches;
import app.util2.AppUtils;
import app.util2.ViewUtils2;
import app.util4.PreferenceStore;

public class PrivacyUtils {
    /**
     * When this holds a replacement that AndroidInstantRuntime.support accepts for a method's key,
     * the method forwards its arguments to it and skips its own body; each method and listener
     * below repeats this check.
     */
    private static transient IpChange $ipChange;
    /**
     * Does nothing unless context is non-null and both the version and the tag are non-empty, so a
     * blank configured version is never written or broadcast.
     */
    private static void sendConsumeBroadcast(Context context, String broadcastAction, final String newVersion, final String privacyVersionTag) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "2016335067")) {
            ipChange.ipc$dispatch("2016335067", new Object[]{context, broadcastAction, newVersion, privacyVersionTag});
        } else if (context != null) {
            if (!TextUtils.isEmpty(newVersion)) {
                if (!TextUtils.isEmpty(privacyVersionTag)) {
                    // The version is saved before the broadcast, so a receiver that runs the
                    // matching pending check already finds this version stored.
                    PreferenceStore.putString(context, "Email", privacyVersionTag, newVersion);
                    Intent intent = new Intent(broadcastAction);
                    // Receivers of either action can tell this broadcast apart by the boolean
                    // extra "consume" set to true.
                    intent.putExtra("consume", true);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                }
            }
        }
    }

    // An update is pending when the stored version is missing or older than the latest one.
    private static boolean needsUpdate(Context context, String latestVersion, String versionTag) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "344223731")) {
            return ((Boolean) ipChange.ipc$dispatch("344223731", new Object[]{context, latestVersion, versionTag})).booleanValue();
        } else if (context == null) {
            return false;
        } else {
            if (TextUtils.isEmpty(latestVersion)) {
                return false;
            }
            if (TextUtils.isEmpty(versionTag)) {
                return false;
            }
            // The stored value defaults to "", so a tag that was never recorded reads as empty and
            // is reported as pending.
            String storedVersion = PreferenceStore.getString(context, "Email", versionTag, "");
            if (TextUtils.isEmpty(storedVersion)) {
                return true;
            }
            boolean pending = false;
            try {
                // Pending only when AppUtils.compareVersion(stored, latest) is below zero; a
                // result of zero or above leaves pending false.
                if (AppUtils.compareVersion(storedVersion, latestVersion) < 0) {
                    pending = true;
                }
                return pending;
            } catch (Throwable throwable) {
                Logger2.errorWithThrowable("PrivacyUtils", throwable);
                return false;
            }
        }
    }

    /**
     * True only when the service requires a privacy policy and the user has not yet accepted it;
     * if either condition fails, no dialog is needed.
     */
    public static boolean shouldShowPolicy(Context context) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1406148182")) {
            return ((Boolean) ipChange.ipc$dispatch("-1406148182", new Object[]{context})).booleanValue();
        }
        return BaseComponent.getService().isPrivacyPolicyRequired() && !MailPreferences.isPrivacyPolicyAccepted(context);
    }

    public static void showPrivacyPolicy(Context context, View.OnClickListener onClickListener) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-358314765")) {
            ipChange.ipc$dispatch("-358314765", new Object[]{context, onClickListener});
        } else if (BaseComponent.getService().isPrivacyPolicyRequired()) {
            final BaseDialog2 dialog = new BaseDialog2(context);
            if (BooleanSwitch.isFeatureEnabled()) {
                dialog.setTitle(R.string.alm_google_play_private_policy_notice);
            } else {
                dialog.setTitle(R.string.alm_private_policy_notice);
            }
            // Non-cancelable, so back and outside taps do nothing and the user must pick one of
            // the two buttons.
            dialog.setCancelable(false);
            dialog.setTitleCentered(true);
            View view = View.inflate(context, com.alibaba.cloudmail.R.layout.view_scroll, null);
            TextView textView = (TextView) ViewUtils2.findView(view, com.alibaba.cloudmail.R.id.text_view);
            // LinkMovementMethod makes the links produced by UrlUtils.formatLinks clickable inside
            // the scrolling text.
            textView.setMovementMethod(LinkMovementMethod.getInstance());
            String string = context.getString(R.string.alm_private_policy_notice_des);
            if (BooleanSwitch.isFeatureEnabled()) {
                string = context.getString(R.string.alm_google_play_private_policy_notice_des);
            }
            textView.setText(UrlUtils.formatLinks(context, string, true));
            dialog.setContentView(view);
            // Disagreeing leaves the consent dialog open and shows the hint dialog over it,
            // passing the consent dialog along so the exit path can close it.
            dialog.setNegativeButton(context.getString(R.string.biz_no_agree), new View.OnClickListener() {
                private static transient IpChange $ipChange;

                public void onClick(View view) {
                    IpChange ipChange = $ipChange;
                    if (AndroidInstantRuntime.support(ipChange, "425704350")) {
                        ipChange.ipc$dispatch("425704350", new Object[]{this, view});
                        return;
                    }
                    try {
                        PrivacyUtils.showDisagreeDialog(context, dialog);
                    } catch (Throwable throwable) {
                        Logger2.errorWithThrowable("PrivacyUtils", throwable);
                    }
                }
            });
            dialog.setPositiveButton(context.getString(R.string.biz_agree_with), new View.OnClickListener() {
                private static transient IpChange $ipChange;

                public void onClick(View view) {
                    IpChange ipChange = $ipChange;
                    if (AndroidInstantRuntime.support(ipChange, "-1584399491")) {
                        ipChange.ipc$dispatch("-1584399491", new Object[]{this, view});
                        return;
                    }
                    try {
                        // Acceptance is saved through the application context so it does not
                        // depend on the dialog's context; clearing the skip-init flag afterwards
                        // lets the application go on with its startup.
                        MailPreferences.setPrivacyPolicyAccepted(context.getApplicationContext(), true);
                        AliMailApplication.getInstance().setSkipInit(false);
                        dialog.dismiss();
                        // The caller's listener runs last and receives the clicked button view; it
                        // may be null.
                        View.OnClickListener listener = onClickListener;
                        if (listener != null) {
                            listener.onClick(view);
                        }
                    } catch (Throwable throwable) {
                        Logger2.errorWithThrowable("PrivacyUtils", throwable);
                    }
                }
            });
            dialog.show();
        }
    }

    /**
     * Shows the second-level hint over the consent dialog: "later" closes only the hint and
     * returns to the consent dialog, while disagreeing again leads to the exit dialog.
     */
    private static void showDisagreeDialog(Context context, BaseDialog2 parentDialog) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1001917774")) {
            ipChange.ipc$dispatch("1001917774", new Object[]{context, parentDialog});
            return;
        }
        final BaseDialog2 hintDialog = new BaseDialog2(context);
        hintDialog.setTitle(R.string.base_hint);
        if (BooleanSwitch.isFeatureEnabled()) {
            hintDialog.setMessage(R.string.alm_google_play_private_policy_des);
        } else {
            hintDialog.setMessage(R.string.alm_private_policy_des);
        }
        hintDialog.setNegativeButton(context.getString(R.string.biz_no_agree), new View.OnClickListener() {
            private static transient IpChange $ipChange;

            public void onClick(View view) {
                IpChange ipChange = $ipChange;
                if (AndroidInstantRuntime.support(ipChange, "700463964")) {
                    ipChange.ipc$dispatch("700463964", new Object[]{this, view});
                    return;
                }
                try {
                    // The hint is dismissed before the exit dialog is shown, so only the consent
                    // dialog and the exit dialog remain stacked.
                    hintDialog.dismiss();
                    PrivacyUtils.showExitDialog(context, parentDialog);
                } catch (Throwable throwable) {
                    Logger2.errorWithThrowable("PrivacyUtils", throwable);
                }
            }
        });
        hintDialog.setPositiveButton(context.getString(R.string.alm_later), new View.OnClickListener() {
            private static transient IpChange $ipChange;

            public void onClick(View view) {
                IpChange ipChange = $ipChange;
                if (AndroidInstantRuntime.support(ipChange, "-1309639877")) {
                    ipChange.ipc$dispatch("-1309639877", new Object[]{this, view});
                    return;
                }
                try {
                    hintDialog.dismiss();
                } catch (Throwable throwable) {
                    Logger2.errorWithThrowable("PrivacyUtils", throwable);
                }
            }
        });
        hintDialog.show();
    }

    /**
     * Last step of the refusal path, with no try/catch around its button actions: exiting closes
     * the consent dialog and kills the process, while "later" closes only this dialog and returns
     * to the consent dialog.
     */
    private static void showExitDialog(Context context, BaseDialog2 parentDialog) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1015450575")) {
            ipChange.ipc$dispatch("1015450575", new Object[]{context, parentDialog});
            return;
        }
        final BaseDialog2 exitDialog = new BaseDialog2(context);
        exitDialog.setTitle(R.string.base_hint);
        exitDialog.setMessage(R.string.alm_private_policy_think_des);
        exitDialog.setNegativeButton(context.getString(R.string.biz_exit_app), new View.OnClickListener() {
            private static transient IpChange $ipChange;

            public void onClick(View view) {
                IpChange ipChange = $ipChange;
                if (AndroidInstantRuntime.support(ipChange, "975223578")) {
                    ipChange.ipc$dispatch("975223578", new Object[]{this, view});
                    return;
                }
                // The consent dialog is dismissed before the process is killed; the exit dialog
                // itself is not dismissed.
                parentDialog.dismiss();
                // Kills this app's own process right away, so no code after this line runs.
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        });
        exitDialog.setPositiveButton(context.getString(R.string.alm_later), new View.OnClickListener() {
            private static transient IpChange $ipChange;

            public void onClick(View view) {
                IpChange ipChange = $ipChange;
                if (AndroidInstantRuntime.support(ipChange, "-1034880263")) {
                    ipChange.ipc$dispatch("-1034880263", new Object[]{this, view});
                } else {
                    exitDialog.dismiss();
                }
            }
        });
        exitDialog.show();
    }

    public static void notifyImportantUpdate(Context context) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "570931357")) {
            ipChange.ipc$dispatch("570931357", new Object[]{context});
        } else {
            // Pairs with isImportantUpdatePending: both use the tag "privacy_important_version"
            // and the important version from ConfigSwitches, and once the version is stored a
            // later pending check no longer finds the tag empty.
            sendConsumeBroadcast(context, "consume_privacy_important_update", ConfigSwitches.getPrivacyImportantVersion(), "privacy_important_version");
        }
    }

    public static void notifyNormalUpdate(Context context) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "711621956")) {
            ipChange.ipc$dispatch("711621956", new Object[]{context});
        } else {
            // Same as the important variant but with the normal tag, version and broadcast action;
            // the two tags are stored and checked separately.
            sendConsumeBroadcast(context, "consume_privacy_normal_update", ConfigSwitches.getPrivacyNormalVersion(), "privacy_normal_version");
        }
    }

    public static boolean isImportantUpdatePending(Context context) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1762180925")) {
            return ((Boolean) ipChange.ipc$dispatch("-1762180925", new Object[]{context})).booleanValue();
        }
        // Reads the same tag that notifyImportantUpdate writes, so the two must keep the same key
        // string to stay in step.
        return needsUpdate(context, ConfigSwitches.getPrivacyImportantVersion(), "privacy_important_version");
    }

    public static boolean isNormalUpdatePending(Context context) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1973766042")) {
            return ((Boolean) ipChange.ipc$dispatch("-1973766042", new Object[]{context})).booleanValue();
        }
        return needsUpdate(context, ConfigSwitches.getPrivacyNormalVersion(), "privacy_normal_version");
    }
}
