/*
 * Shows one attachment's name, size and icon, and downloads it through the shared
 * AttachmentDownloader while showing progress. onCreate reads the attachment and account name from
 * the arguments and registers a listener. onActivityCreated fills the views and starts the
 * download, first showing a warning dialog on a non-Wi-Fi network when the scan status is not 1.
 * The listener writes progress into the views and posts the final outcome to a Handler, which sets
 * an Intent result on the activity and backs out of it. Both helpers hold the fragment weakly, and
 * onDestroy unregisters the listener and drops queued messages.
 */
package com.alibaba.alimei.ui.library.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.alimei.biz.base.ui.library.attachment.AttachmentDownloader;
import com.alibaba.alimei.biz.base.ui.library.util.ContextHolder;
import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.sdk.AccountManager;
import com.alibaba.alimei.sdk.NetworkUtils;
import com.alibaba.alimei.sdk.model.AttachmentModel;
import com.alibaba.alimei.ui.library.helper.AttachmentUtils;
import com.alibaba.alimei.ui.library.ResourceIds;
import com.alibaba.mail.base.actionbar.ActionBar;
import com.alibaba.mail.base.actionbar.ActionBarFactory;
import com.alibaba.mail.base.actionbar.ActionBarOptions;
import com.alibaba.mail.base.fragment.base.BaseFragment;
import com.alibaba.mail.base.util.FileUtils;
import com.alibaba.mail.base.util.SizeFormatter;
import com.alibaba.mail.base.dialog.LoadingDialog;
import com.alibaba.mail.base.log.Logger;

import java.lang.ref.WeakReference;

public class AttachmentDownloadFragment extends BaseFragment implements View.OnClickListener {

    private ImageView fileIcon;

    private TextView nameView;

    private TextView fileSizeView;

    private View downloadContainer;

    private TextView progressText;

    private ProgressBar progressBar;

    private AttachmentModel attachment;

    private String accountName;

    private DownloadHandler handler;

    private DownloadListener listener;

    /**
     * Set to true only after download() has been requested in startDownload. The success branch of
     * the handler acts only while it is true, so a success report arriving when this fragment
     * started no download is ignored. The failure branch does not check it.
     */
    private boolean downloading;

    @Override
    public boolean canSlide(float downX, float lastX) {
        return false;
    }

    /**
     * The bundle keys must match those read in onCreate. A null attachment or an empty account
     * name makes onCreate finish the activity.
     */
    public static AttachmentDownloadFragment newInstance(AttachmentModel attachment, String mAccountName) {
        Bundle args = new Bundle();
        args.putParcelable("attachment_key", attachment);
        args.putString("accountName_key", mAccountName);
        AttachmentDownloadFragment fragment = new AttachmentDownloadFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only the action bar's left button is handled. It finishes the activity without setting
        // any result.
        if (ResourceIds.id.base_actionbar_left == id) {
            if (!isActive()) {
                return;
            }
            getActivity().finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        attachment = bundle.getParcelable("attachment_key");
        accountName = bundle.getString("accountName_key");
        // When either argument is missing, the activity is finished and handler and listener are
        // never created.
        if (attachment == null || TextUtils.isEmpty(accountName)) {
            getActivity().finish();
        } else {
            // The downloader receives the application context rather than the activity.
            Context context = getActivity().getApplicationContext();
            handler = new DownloadHandler(this);
            listener = new DownloadListener(this);
            // Registered once per fragment instance and removed again in onDestroy.
            AttachmentDownloader.getInstance(context).addListener(listener);
        }
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(ResourceIds.layout.alm_attachment_download_fragment, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // The action bar view is inserted at index 0 of the inflated root, so the layout's root
        // must be a ViewGroup.
        setupActionBar((ViewGroup) view);
        fileIcon = (ImageView) findView(ResourceIds.id.file_icon);
        nameView = (TextView) findView(ResourceIds.id.tv_name);
        fileSizeView = (TextView) findView(ResourceIds.id.tv_file_size);
        downloadContainer = (View) findView(ResourceIds.id.download_container);
        progressText = (TextView) findView(ResourceIds.id.download_progress);
        progressBar = (ProgressBar) findView(ResourceIds.id.progress);
    }

    private void setupActionBar(ViewGroup container) {
        ActionBar actionBar = ActionBarFactory.create(getActivity(), new ActionBarOptions());
        actionBar.setLeftButton(ResourceIds.string.alm_icon_back_android);
        actionBar.setTitle(ResourceIds.string.alm_attachment_detail);
        View view = actionBar.getView();
        container.addView(view, 0);
        actionBar.setLeftClickListener(this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (attachment != null) {
            nameView.setText(attachment.name);
            fileSizeView.setText(SizeFormatter.format(attachment.size));
            fileIcon.setImageResource(FileUtils.getFileIconResId(attachment.name));
        }
        // Download only when AttachmentUtils does not report the file as already downloaded.
        // Otherwise the screen just shows the file details. checkVirusAndDownload repeats this
        // check itself.
        if (!AttachmentUtils.isDownloaded(attachment)) {
            checkVirusAndDownload();
        }
    }

    private void checkVirusAndDownload() {
        try {
            if (AttachmentUtils.isDownloaded(attachment)) {
                return;
            }
            Context context = getActivity().getApplicationContext();
            // A status of 1 counts as safe. A status of 2 picks the danger message, and any other
            // value picks the not-scanned message. For example, status 2 on mobile data shows the
            // danger text, while status 0 shows the no-scan text.
            final int status = attachment.virusStatus;
            boolean isWiFi = NetworkUtils.isWifi(ContextHolder.getContext());
            // 如果是WiFi网络下，直接下载，不显示弹窗
            if (isWiFi) {
                startDownload();
            } else {
                if (1 == status) {
                    // 安全的附件，直接下载
                    startDownload();
                } else {
                    // 其他没法扫描的附件和危险的附件，给提示后再下载
                    final LoadingDialog dialog = new LoadingDialog(getActivity());
                    dialog.setTitle(context.getString(ResourceIds.string.alm_safe_warning));
                    dialog.setMessage(2 == status ? context.getString(ResourceIds.string.alm_danger_warning) : context.getString(ResourceIds.string.alm_no_scan_warning));
                    // Not cancelable, so the user must pick one of the two buttons to close it.
                    dialog.setCancelable(false);
                    dialog.setButtonsVisible(true);
                    dialog.setNegativeButton(context.getString(ResourceIds.string.cancel_action), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!isActive()) {
                                return;
                            }
                            // Cancel leaves by pressing back: no download starts and no result is
                            // set here.
                            dialog.dismiss();
                            if (getActivity() != null) {
                                getActivity().onBackPressed();
                            }
                        }
                    });
                    dialog.setPositiveButton(context.getString(ResourceIds.string.alm_continue_download), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!isActive()) {
                                return;
                            }
                            // The download is requested before the dialog is dismissed, so the
                            // progress area appears beneath it.
                            startDownload();
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }
            }
        } catch (Throwable e) {
            // Any failure while deciding or showing the dialog is logged and swallowed. In that
            // case no download starts and the screen stays open.
            e.fillInStackTrace();
            Logger.error("AttachmentDownloadFragment", "show download diaolog exception", e);
        }
    }

    private void startDownload() {
        // The progress area is shown and reset to 0 before the downloader is asked. Only
        // afterwards is downloading marked true, which the handler's success branch requires.
        downloadContainer.setVisibility(View.VISIBLE);
        updateProgress(0);
        AttachmentDownloader.getInstance(getActivity()).download(accountName, this.attachment);
        downloading = true;
    }

    private void updateProgress(long progress) {
        Resources resources = getActivity().getApplicationContext().getResources();
        // The value is cast straight to int, so the bar's range comes from its own max. The same
        // value is formatted with the alm_download_progress string; for example, onProgress(42,
        // ...) sets the bar to 42 and formats 42 into the text.
        progressBar.setProgress((int) progress);
        progressText.setText(String.format(resources.getString(ResourceIds.string.alm_download_progress), progress));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Uses the application context from AccountManager, not the fragment's activity, to reach
        // the same downloader singleton.
        AttachmentDownloader.getInstance(AccountManager.getAppContext()).removeListener(listener);
        if (handler != null) {
            // Passing null removes every pending message, so no result is set and no back press
            // happens after destruction.
            handler.removeCallbacksAndMessages(null);
        }
    }
    /**
     * UI handler
     */
    private static final class DownloadHandler extends Handler {

        /**
         * A weak reference lets the fragment be collected even while messages for it are still
         * queued.
         */
        private WeakReference<AttachmentDownloadFragment> fragmentRef;

        public DownloadHandler(AttachmentDownloadFragment fragment) {
            fragmentRef = new WeakReference<AttachmentDownloadFragment>(fragment);
        }

        private AttachmentDownloadFragment getFragment() {
            return fragmentRef.get();
        }

        @Override
        public void handleMessage(Message msg) {
            AttachmentDownloadFragment fragment = getFragment();
            // Messages for a fragment that has been collected or is no longer active are dropped.
            if (null == fragment || !fragment.isActive()) {
                return;
            }
            Intent data;
            // 2 means success and 1 means failure, matching the codes chosen in
            // DownloadListener.onDownloadFinished.
            switch (msg.what) {
                case 2:
                    if (fragment.downloading) {
                        fragment.downloading = false;
                        data = new Intent();
                        // The result carries result_key true and the attachment id. Both outcomes
                        // use RESULT_OK, so the caller tells them apart only by result_key.
                        data.putExtra("result_key", true);
                        data.putExtra("attachment_id_key", fragment.attachment.attachmentId);
                        fragment.getActivity().setResult(Activity.RESULT_OK, data);
                        try {
                            // Any exception thrown while leaving the activity is ignored, so the
                            // handler never fails here.
                            fragment.getActivity().onBackPressed();
                        } catch (Throwable e) {
                            // ignored
                        }
                    }
                    break;
                case 1:
                    // Failure clears downloading regardless of its previous value.
                    fragment.downloading = false;
                    data = new Intent();
                    data.putExtra("result_key", false);
                    // result_msg is added only when the message object is a non-empty String, so
                    // callers must allow it to be absent.
                    if (msg.obj instanceof String && !TextUtils.isEmpty((String) msg.obj)) {
                        data.putExtra("result_msg", (String) msg.obj);
                    }
                    fragment.getActivity().setResult(Activity.RESULT_OK, data);
                    try {
                        fragment.getActivity().onBackPressed();
                    } catch (Throwable e) {
                        // ignored
                    }
                    break;
            }
        }
    }

    private static final class DownloadListener implements AttachmentDownloader.Callback {

        /**
         * Held weakly for the same reason as in DownloadHandler, since the downloader singleton
         * keeps this listener until it is removed.
         */
        private WeakReference<AttachmentDownloadFragment> fragmentRef;

        public DownloadListener(AttachmentDownloadFragment fragment) {
            fragmentRef = new WeakReference<AttachmentDownloadFragment>(fragment);
        }

        private AttachmentDownloadFragment getFragment() {
            return fragmentRef.get();
        }

        @Override
        public void onProgress(int current, String total) {
            AttachmentDownloadFragment fragment = getFragment();
            if (null == fragment || !fragment.isActive()) {
                return;
            }
            // Only the current value is used. The total string is ignored, so current must already
            // be on the bar's scale.
            fragment.updateProgress(current);
        }

        @Override
        public void onDownloadFinished(int success, AttachmentModel attachmentModel, AlimeiSdkException exception) {
            AttachmentDownloadFragment fragment = getFragment();
            if (null == fragment || !fragment.isActive()) {
                return;
            }
            Message msg = new Message();
            // A success code of 0 means success, and any other value is treated as failure.
            if (success == 0) {
                msg.what = 2;
            } else {
                msg.what = 1;
                // The server's text is forwarded only for RPC result code 435 and only when
                // BaseConfig enables server messages. Otherwise the failure result carries no
                // message.
                if (null != exception && exception.getRpcResultCode() == 435 && com.alibaba.alimei.baseconfiglibrary.config.BaseConfig.isServerMessageEnabled()) {
                    msg.obj = exception.getRpcResultMsg();
                }
            }
            // The handler was built with no Looper argument in onCreate, so the message is handled
            // on that thread's looper, where the activity result and back press take place.
            fragment.handler.sendMessage(msg);
        }
    }

}
