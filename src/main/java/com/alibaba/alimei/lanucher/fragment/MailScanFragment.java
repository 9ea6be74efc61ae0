/*
 * Scanning screen built on CaptureFragment that adds an action bar with a back button, reads its
 * options from the arguments, and routes each decoded result. The override m(String) receives the
 * result and calls handleResult, which tries four paths in order: return the text to the calling
 * activity, apply it through InstantPatchManager, open the scan-login verify page, or show
 * ScanDialogFragment. parseArguments runs in onActivityCreated and fills returnData, codeType and
 * accountName, which handleResult and isSecurityLoginUrl read.
 */
package com.alibaba.alimei.lanucher.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import app.account.util.MailUtils;

import com.alibaba.alimei.lanucher.dialog.ScanDialogFragment;
import com.alibaba.alimei.maininterface.library.AliMailMainInterface;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;
import com.google.zxing.BarcodeFormat;
import com.king.zxing.CaptureFragment;
import com.king.zxing.ViewfinderView;
import com.king.zxing.i_2;
import com.yalantis.ucrop.R;

import app.util2.ToastUtils2;
import app.util2.ViewUtils2;

import app.lanvalio.InstantPatchManager;

import ui.actionbar.PrimaryActionBarConfig;
import ui.actionbar.ActionBarView;
import ui.actionbar.ActionBarBuilder;

import java.util.Arrays;

import app.log4.Logger2;

import app.ui.callback.DialogListener;

import app.launcher.BooleanSwitch;

import app.account4.AlimeiSdkProxy;

public class MailScanFragment extends CaptureFragment {
    private static transient IpChange $ipChange;

    /**
     * When true, the scan result goes back to the calling activity instead of being acted on here;
     * it comes from extra "extra.return.data" and defaults to false.
     */
    private boolean returnData = false;
    /**
     * Requested code kind from "extra.code.type". "qr" and "bar" restrict the scanner formats,
     * while any other value or null leaves them as they are; the value is also echoed back in the
     * result intent.
     */
    private String codeType = null;

    /**
     * Current account name captured in parseArguments; used for the viewfinder label and the
     * security-login check.
     */
    private String accountName;
    private ViewfinderView viewfinderView;

    private void handleResult(String result) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-1858080725")) {
            change.ipc$dispatch("-1858080725", new Object[]{this, result});
            return;
        }
        if (returnData) {
            Intent intent = new Intent();
            intent.putExtra("extra.code.type", codeType);
            intent.putExtra("extra.code.data", result);
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        } else if (!BooleanSwitch.isFeatureEnabled() && InstantPatchManager.getInstance().processTestText(result)) {
            ToastUtils2.showShortToast(getActivity(), R.string.alm_lanvalio_apply_success);
            getActivity().onBackPressed();
            Logger2.w("MailScanFragment", "[handleResult] for instant lanvalio");
        } else if (isSecurityLoginUrl(result)) {
            // replaceFirst strips the prefix once and passes the remainder to the verify page; the
            // hosting activity is finished afterwards.
            AliMailMainInterface.getInterfaceImpl().nav2ScanLoginVerifyPage(getActivity(), accountName, result.replaceFirst("alimei://security/login/", ""));
            if (getActivity() != null) {
                getActivity().finish();
            }
        } else {
            showScanDialog(result);
        }
    }

    /**
     * Creates the action bar in code and appends it to the root view from super.onCreateView, so
     * that root must be a ViewGroup or the cast fails.
     */
    private void initTitleBar(View contentView) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-1101162629")) {
            change.ipc$dispatch("-1101162629", new Object[]{this, contentView});
            return;
        }
        ActionBarView actionBarView = ActionBarBuilder.create(getActivity(), new PrimaryActionBarConfig());
        actionBarView.setLeftButton(R.string.alm_icon_left);
        actionBarView.setTitle(R.string.alm_scan);
        actionBarView.setLeftClickListener(new View.OnClickListener() {
            private static transient IpChange $ipChange;

            @Override
            public void onClick(View v) {
                IpChange change = $ipChange;
                if (AndroidInstantRuntime.support(change, "1475371178")) {
                    change.ipc$dispatch("1475371178", new Object[]{this, v});
                    return;
                }
                // A failing back press, for example one with no attached activity, is logged
                // instead of escaping the click handler.
                try {
                    getActivity().onBackPressed();
                } catch (Throwable throwable) {
                    Logger2.errorWithThrowable("MailScanFragment", throwable);
                }
            }
        });
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ((ViewGroup) contentView).addView(actionBarView.getBar(), params);
    }

    /**
     * Reads the current account from AlimeiSdkProxy, not from the arguments, then reads the
     * return-data flag and code type from the bundle. The bundle is non-null when the fragment
     * comes from newInstance, which always sets one.
     */
    private boolean parseArguments() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "2027245181")) {
            return (boolean) change.ipc$dispatch("2027245181", new Object[]{this});
        }
        //更新账号
        Bundle bundle = getArguments();
        accountName = AlimeiSdkProxy.getAccountApi().getCurrentAccountName();
        this.returnData = bundle.getBoolean("extra.return.data", false);
        this.codeType = bundle.getString("extra.code.type");
        return true;
    }

    /**
     * Copies every extra of the launching intent into the arguments, so keys such as
     * "extra.return.data" and "extra.code.type" pass straight through; an intent with no extras
     * yields an empty bundle.
     */
    public static MailScanFragment newInstance(Intent intent) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "256354784")) {
            return (MailScanFragment) change.ipc$dispatch("256354784", new Object[]{intent});
        }
        Bundle bundle = new Bundle();
        if (intent.getExtras() != null) {
            bundle.putAll(intent.getExtras());
        }

        MailScanFragment mailScanFragment = new MailScanFragment();
        mailScanFragment.setArguments(bundle);
        return mailScanFragment;
    }

    private void showScanDialog(final String text) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "121125032")) {
            change.ipc$dispatch("121125032", new Object[]{this, text});
            return;
        }
        // Returns silently when there is no live activity to host the dialog.
        if (ViewUtils2.isActivityFinished(getActivity()) || getActivity() == null) {
            return;
        }
        // A fragment dialog has to be shown on the main thread, so the work is posted through
        // runOnUiThread.
        getActivity().runOnUiThread(new Runnable() {
            private static transient IpChange $ipChange;

            @Override
            public void run() {
                IpChange change = $ipChange;
                if (AndroidInstantRuntime.support(change, "-1920136889")) {
                    change.ipc$dispatch("-1920136889", new Object[]{this});
                    return;
                }
                ScanDialogFragment scanDialogFragment = ScanDialogFragment.newInstance(text);
                scanDialogFragment.setListener(new DialogListener() {
                    private static transient IpChange $ipChange;

                    @Override
                    public void onCancel() {
                        IpChange change = $ipChange;
                        if (AndroidInstantRuntime.support(change, "43847954")) {
                            change.ipc$dispatch("43847954", new Object[]{this});
                            return;
                        }
                        // Calls M().w() only while the activity is not finished. DialogFragment
                        // also dismisses after a cancel, so both callbacks can fire for a single
                        // dialog.
                        if (!ViewUtils2.isActivityFinished(getActivity())) {
                            M().w();
                        }
                    }

                    @Override
                    public void onDismiss() {
                        IpChange change = $ipChange;
                        if (AndroidInstantRuntime.support(change, "120471860")) {
                            change.ipc$dispatch("120471860", new Object[]{this});
                            return;
                        }
                        if (!ViewUtils2.isActivityFinished(getActivity())) {
                            M().w();
                        }
                    }
                });

                scanDialogFragment.show(getFragmentManager(), "scan_dialog_fragment");
            }
        });
    }

    boolean isSecurityLoginUrl(String content) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "3809464")) {
            return (boolean) change.ipc$dispatch("3809464", new Object[]{this, content});
        }
        if (AlimeiSdkProxy.isCommonAccount2(accountName)) {
            return false;
        }
        if (TextUtils.isEmpty(content)) {
            return false;
        }
        return content.startsWith("alimei://security/login/");
    }

    @Override
    public boolean m(String result) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-682701229")) {
            return (boolean) change.ipc$dispatch("-682701229", new Object[]{this, result});
        }
        handleResult(result);
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-1180265733")) {
            return (View) change.ipc$dispatch("-1180265733", new Object[]{this, inflater, container, savedInstanceState});
        }
        // The base view is built first so initTitleBar can add the bar to it and the viewfinder
        // can be looked up using Q().
        View view = super.onCreateView(inflater, container, savedInstanceState);
        initTitleBar(view);
        viewfinderView = ViewUtils2.findView(view, Q());
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "1970645354")) {
            change.ipc$dispatch("1970645354", new Object[]{this, savedInstanceState});
            return;
        }
        super.onActivityCreated(savedInstanceState);
        // parseArguments has to run before the checks below, since they read accountName,
        // returnData and codeType.
        if (!parseArguments() && getActivity() != null) {
            getActivity().finish();
            return;
        }
        // A valid account gets a custom label text, size and white colour; otherwise the
        // viewfinder keeps its defaults.
        if (MailUtils.isValidAccount(accountName)) {
            viewfinderView.setLabelText(getString(R.string.alm_scan_login_alimail));
            viewfinderView.setLabelTextSize(getResources().getDimensionPixelSize(R.dimen.font_size_17_dp));
            viewfinderView.setLabelTextColor(getResources().getColor(R.color.alm_common_primary_white));
        }
        // Format limits apply only when data is returned to the caller: "qr" passes a list holding
        // just QR_CODE, "bar" passes i_2.d, and any other value keeps the scanner's own formats.
        if (returnData) {
            if ("qr".equals(codeType)) {
                // Only scan QR codes
                M().g(Arrays.asList(BarcodeFormat.QR_CODE));
            } else if ("bar".equals(codeType)) {
                // Only scan bar codes
                M().g(i_2.d);
            }
        }
    }
}
