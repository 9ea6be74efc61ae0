/*
 * Provides the footer of an H5 privacy-policy page with a policy button and an agree button that
 * share one click handler. Agree, or the disagree choice in the policy dialog, sends a local
 * broadcast "intent.action.policy.broadcast" with boolean "key.agree" and then finishes the
 * hosting Activity. The dialog's cancel button only dismisses it. The root view and both buttons
 * are created in the constructor and stay fixed afterwards.
 */
package app.privacy;

import app.dialog.BaseDialog2;
import app.account.util.DialogFactory;
import app.log4.Logger2;
import app.resources4.ResIdBlockC;
import app.resources4.ResourceStrings;
import app.resources4.ViewIds;
import app.util2.ViewUtils2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alipay.mobile.nebula.view.H5FooterView;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

public class PrivacyPolicyFooterView
        implements H5FooterView, View.OnClickListener {
    /**
     * Redirect hook checked first in each method; when supported for a key the call is forwarded
     * and the body is skipped.
     */
    private static transient IpChange $ipChange;
    /**
     * The view fields are assigned once by inflateView in the constructor; context also decides
     * whether a result can be sent.
     */
    private View agreeButton;
    private Context context;
    private View policyButton;
    private View rootView;

    /**
     * inflateView must run before bindListeners, which dereferences both buttons.
     */
    public PrivacyPolicyFooterView(Context context) {
        this.context = context;
        this.inflateView(context);
        this.bindListeners();
    }

    private void showPolicyDialog() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-557709774")) {
            ipChange.ipc$dispatch("-557709774", new Object[]{this});
            return;
        }
        Context context = this.context;
        final BaseDialog2 dialog = DialogFactory.createDialog(context, context.getString(ResourceStrings.policyDialogTitle), this.context.getString(ResourceStrings.policyDialogMessage));
        // If no dialog could be created the policy click does nothing.
        if (dialog == null) {
            return;
        }
        // The positive slot carries the disagree label; clicking it dismisses the dialog and
        // reports false, which finishes the host.
        dialog.addPositiveButton(this.context.getString(ResourceStrings.policyDialogDisagree), new View.OnClickListener() {
            private static transient IpChange $ipChange;

            @Override
            public void onClick(View view) {
                IpChange iPatchRedirect = $ipChange;
                if (AndroidInstantRuntime.support(iPatchRedirect, "-1820349639")) {
                    iPatchRedirect.ipc$dispatch("-1820349639", new Object[]{this, view});
                    return;
                }
                // A failed dismiss is only logged, so the false result is still sent afterwards.
                try {
                    dialog.dismiss();
                }
                catch (Throwable throwable) {
                    Logger2.errorWithThrowable("PrivatePolicyFooterView", throwable);
                }
                PrivacyPolicyFooterView.this.sendPolicyResult(false);
            }
        });
        // Cancel only closes the dialog: no broadcast, and the page stays open.
        dialog.addNeutralButton(this.context.getString(ResourceStrings.policyDialogCancel), new View.OnClickListener() {
            private static transient IpChange $ipChange;

            @Override
            public void onClick(View view) {
                IpChange iPatchRedirect = $ipChange;
                if (AndroidInstantRuntime.support(iPatchRedirect, "464513816")) {
                    iPatchRedirect.ipc$dispatch("464513816", new Object[]{this, view});
                    return;
                }
                try {
                    dialog.dismiss();
                }
                catch (Throwable throwable) {
                    Logger2.errorWithThrowable("PrivatePolicyFooterView", throwable);
                    return;
                }
            }
        });
        dialog.show();
    }

    // Broadcasts the user's choice and closes the hosting activity.
    private void sendPolicyResult(boolean agree) {
        // Outside an Activity context nothing is broadcast and nothing finishes. The broadcast
        // goes out before finish, and any Throwable is logged and swallowed.
        IpChange iPatchRedirect = $ipChange;
        if (AndroidInstantRuntime.support(iPatchRedirect, "172540836")) {
            iPatchRedirect.ipc$dispatch("172540836", new Object[]{this, Boolean.valueOf(agree)});
            return;
        }
        try {
            if (this.context instanceof Activity) {
                Intent intent = new Intent();
                intent.setAction("intent.action.policy.broadcast");
                intent.putExtra("key.agree", agree);
                LocalBroadcastManager.getInstance(this.context).sendBroadcast(intent);
                ((Activity) this.context).finish();
            }
            return;
        }
        catch (Throwable throwable) {
            Logger2.errorWithThrowable("PrivatePolicyFooterView", throwable);
            return;
        }
    }

    private void bindListeners() {
        IpChange iPatchRedirect = $ipChange;
        if (AndroidInstantRuntime.support(iPatchRedirect, "-228911279")) {
            iPatchRedirect.ipc$dispatch("-228911279", new Object[]{this});
            return;
        }
        // Both buttons route to onClick here, which tells them apart by view id.
        this.policyButton.setOnClickListener((View.OnClickListener) this);
        this.agreeButton.setOnClickListener((View.OnClickListener) this);
    }

    private void inflateView(Context context) {
        IpChange iPatchRedirect = $ipChange;
        if (AndroidInstantRuntime.support(iPatchRedirect, "1051044872")) {
            iPatchRedirect.ipc$dispatch("1051044872", new Object[]{this, context});
            return;
        }
        // Inflated without a parent; the same view is later returned by getContentView.
        this.rootView = View.inflate(context, ResIdBlockC.resourceId, null);
        this.policyButton = (View) ViewUtils2.findView(this.rootView, ViewIds.policyButton);
        this.agreeButton = (View) ViewUtils2.findView(this.rootView, ViewIds.agreeButton);
    }

    @Override
    public void onClick(View view) {
        IpChange iPatchRedirect = $ipChange;
        if (AndroidInstantRuntime.support(iPatchRedirect, "976998822")) {
            iPatchRedirect.ipc$dispatch("976998822", new Object[]{this, view});
            return;
        }
        // Clicks from any other id are ignored.
        int id = view.getId();
        if (ViewIds.policyButton == id) {
            this.showPolicyDialog();
        } else if (ViewIds.agreeButton == id) {
            this.onAgreeClicked();
        }
    }

    private void onAgreeClicked() {
        IpChange iPatchRedirect = $ipChange;
        if (AndroidInstantRuntime.support(iPatchRedirect, "-763345071")) {
            iPatchRedirect.ipc$dispatch("-763345071", new Object[]{this});
            return;
        }
        this.sendPolicyResult(true);
    }

    @Override
    public View getContentView() {
        IpChange iPatchRedirect = $ipChange;
        if (AndroidInstantRuntime.support(iPatchRedirect, "-191499217")) {
            return (View) iPatchRedirect.ipc$dispatch("-191499217", new Object[]{this});
        }
        // Returns the root built in the constructor, not a new view.
        return this.rootView;
    }
}
