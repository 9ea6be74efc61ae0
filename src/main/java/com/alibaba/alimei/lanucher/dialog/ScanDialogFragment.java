/*
 * Dialog that shows the text of a scanned code, with web links in it made clickable, and offers a
 * button to copy that text to the clipboard. newInstance stores the text in the arguments bundle
 * under "text". onCreateView reads it back into qrText, which the copy button's click handler uses
 * later. An optional DialogListener, set through setListener, is told about cancel and dismiss
 * after the base class has handled them. Each method first checks the static $ipChange hook for
 * its own key.
 */
package com.alibaba.alimei.lanucher.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.alibaba.alimei.biz.base.ui.library.utils.UrlUtils;
import com.alibaba.cloudmail.R;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import app.ui.callback.DialogListener;

import app.util2.ClipboardUtils;
import app.util2.ToastUtils2;
import app.util2.ViewUtils2;

public class ScanDialogFragment extends DialogFragment {
    private static transient IpChange $ipChange;

    /**
     * Null until setListener is called; both callbacks check for null, so the dialog also works
     * with no listener.
     */
    private DialogListener listener;

    /**
     * Filled in onCreateView from the arguments, and read later by the copy click, so the copied
     * text is the same text that is shown.
     */
    private String qrText;

    public static ScanDialogFragment newInstance(String stringContent) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-1748071475")) {
            return (ScanDialogFragment) change.ipc$dispatch("-1748071475", new Object[]{stringContent});
        }
        ScanDialogFragment scanDialogFragment = new ScanDialogFragment();
        Bundle resultBoundle = new Bundle();
        // The key "text" must match the one read in onCreateView; fragment arguments survive
        // re-creation of the fragment, unlike a constructor parameter.
        resultBoundle.putString("text", stringContent);
        scanDialogFragment.setArguments(resultBoundle);
        return scanDialogFragment;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-950987852")) {
            change.ipc$dispatch("-950987852", new Object[]{this, dialog});
            return;
        }
        // The super call runs first so the base dismissal is complete before the listener is told;
        // onCancel follows the same order.
        super.onDismiss(dialog);
        if (listener != null) {
            listener.onDismiss();
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "862789458")) {
            change.ipc$dispatch("862789458", new Object[]{this, dialog});
            return;
        }
        super.onCancel(dialog);
        if (listener != null) {
            listener.onCancel();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle state) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-747441534")) {
            return (View) change.ipc$dispatch("-747441534", new Object[]{this, inflater, parent, state});
        }
        Bundle bundle = getArguments();
        qrText = bundle.getString("text");

        // Inflated with attachToRoot false because DialogFragment attaches the returned view
        // itself.
        View scanView = inflater.inflate(R.layout.alm_scan_dialog_result,
                parent, false);

        TextView contentTv = ViewUtils2.findView(scanView, R.id.dailog_qr_content);
        UrlUtils.setTextWithWebLinks(getActivity(), contentTv, qrText);
        View copy_text_tv = ViewUtils2.findView(scanView, R.id.qr_text_copy);
        copy_text_tv.setOnClickListener(new View.OnClickListener() {
            private static transient IpChange $ipChange;

            @Override
            public void onClick(View v) {
                IpChange change = $ipChange;
                if (AndroidInstantRuntime.support(change, "1243866353")) {
                    change.ipc$dispatch("1243866353", new Object[]{this, v});
                    return;
                }
                // The toast reflects the boolean from ClipboardUtils; both strings come from the
                // ucrop R class.
                if (ClipboardUtils.copyToClipboard(getActivity(), qrText)) {
                    ToastUtils2.showShortToast(getActivity(), com.yalantis.ucrop.R.string.copy_succeed);
                } else {
                    ToastUtils2.showShortToast(getActivity(), com.yalantis.ucrop.R.string.copy_failed);
                }
            }
        });
        return scanView;
    }

    public void setListener(DialogListener listener) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-1664810038")) {
            change.ipc$dispatch("-1664810038", new Object[]{this, listener});
            return;
        }
        this.listener = listener;
    }
}
