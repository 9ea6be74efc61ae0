/*
 * Logs the default mail account out and reports the outcome to an optional callback. logout first
 * turns away a missing or finished activity and a missing default account. It then shows a loading
 * dialog, registers a listener for the logout event, and only after that asks the main interface
 * and the mail facade to log the user out. The listener finishes the work when the event arrives.
 * On success it releases caches, stops push, opens the login page and runs the cleaner; on failure
 * it releases caches and shows a failure text.
 */
package app.logout;

import android.app.Activity;
import android.text.TextUtils;

import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.alimei.mailinterface.library.AliMailInterface;
import com.alibaba.alimei.maininterface.library.AliMailMainInterface;
import com.alibaba.mail.base.activity.base.BaseActivity;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import app.store.CacheManager;
import cleanup.LogoutCleaner;
import app.util2.ViewUtils2;
import app.event.EventListener;
import app.event.EventMessage;
import app.res2.StringIds;
import app.account4.MailFacade;
import app.account4.AlimeiSdkProxy;
import app.util4.Callback2;

public class LogoutHelper {
    private static transient IpChange $ipChange;

    public static void logout(final Activity activity, final Callback2<Boolean> callback) {
        IpChange ipChange = $ipChange;
        // When the runtime reports a replacement for this method's id, the body is skipped and the
        // call is forwarded through ipc$dispatch at the bottom instead.
        if (!AndroidInstantRuntime.support(ipChange, "-1866674238")) {
            // With no live activity there is nothing to show dialogs on or navigate from, so the
            // callback, if any, gets code "-1" and nothing else happens.
            if (activity == null || ViewUtils2.isActivityFinished(activity)) {
                if (callback != null) {
                    callback.onException("-1", "activity is destroy");
                    return;
                }
                return;
            }
            // The account is read before logout starts, so its accountName is still at hand for
            // the login page afterwards; with no default account the callback gets "-2".
            final UserAccountModel userAccountModel = AlimeiSdkProxy.getAccountApi().getDefaultUserAccount();
            if (userAccountModel == null) {
                if (callback != null) {
                    callback.onException("-2", "default account is null");
                    return;
                }
                return;
            }
            if (activity instanceof BaseActivity) {
                ((BaseActivity) activity).showLoadingDialog(StringIds.logoutLoadingTitle, StringIds.logoutLoadingMessage);
            }
            // Waits for the "logout" event: status 1 means the logout finished, status 2 means it failed.
            final EventListener eventListener = new EventListener() {
                private static transient IpChange $ipChange;

                @Override // app.event.EventListener
                public void onEvent(EventMessage eventMessage) {
                    IpChange ipChange = $ipChange;
                    if (!AndroidInstantRuntime.support(ipChange, "798525981")) {
                        if (TextUtils.equals(eventMessage.action, "logout")) {
                            // Statuses other than 1 and 2 are ignored, and the listener stays
                            // registered until one of them arrives.
                            int i = eventMessage.status;
                            if (i == 1) {
                                MailFacade.getStorage().unregisterEventListener(this);
                                // Both outcomes unregister the listener and release the cache
                                // manager against the facade's context before touching the UI.
                                CacheManager.getInstance().release(MailFacade.getContext());
                                Activity activity1 = activity;
                                // The activity may have finished while waiting for the event, so
                                // the dialog is touched only if it is still alive.
                                if ((activity1 instanceof BaseActivity) && !ViewUtils2.isActivityFinished(activity1)) {
                                    ((BaseActivity) activity).dismissLoadingDialog();
                                }
                                AliMailMainInterface.getInterfaceImpl().stopMailPushService(activity);
                                // Opens the login page for the account name captured before
                                // logout, passing true through as given.
                                AliMailInterface.getInterfaceImpl().nav2LoginPage(activity, userAccountModel.accountName, true);
                                Callback2 callback2 = callback;
                                if (callback2 != null) {
                                    callback2.onSuccess(true);
                                }
                                // Cleanup runs only after the callback has already been told of
                                // success.
                                LogoutCleaner.getInstance().clean();
                            } else if (i == 2) {
                                MailFacade.getStorage().unregisterEventListener(this);
                                CacheManager.getInstance().release(MailFacade.getContext());
                                Activity activity2 = activity;
                                // On failure the loading dialog is shown again with the failure
                                // text; it is not dismissed here.
                                if ((activity2 instanceof BaseActivity) && !ViewUtils2.isActivityFinished(activity2)) {
                                    ((BaseActivity) activity).showLoadingDialog(StringIds.logoutFailedText);
                                }
                                Callback2 callback3 = callback;
                                // Failure is reported as onSuccess(false), not onException, so
                                // callers must check the value.
                                if (callback3 != null) {
                                    callback3.onSuccess(false);
                                }
                            }
                        }
                    } else {
                        ipChange.ipc$dispatch("798525981", new Object[]{this, eventMessage});
                    }
                }
            };
            // Registration comes before the two logout calls below, so an event they raise already
            // has a listener.
            AlimeiSdkProxy.getAccountConfig().registerEventListener(eventListener, "logout");
            AliMailMainInterface.getInterfaceImpl().handleLogout(activity);
            // logoutUser returns nothing here; the outcome is observed only through the listener
            // above.
            MailFacade.logoutUser(userAccountModel);
            return;
        }
        ipChange.ipc$dispatch("-1866674238", new Object[]{activity, callback});
    }
}
