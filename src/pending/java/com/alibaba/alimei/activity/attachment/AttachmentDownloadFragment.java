/*
 * Screen that downloads one mail attachment and reports the outcome to the hosting activity.
 * newInstance packs the attachment and account name into the arguments, and onCreate unpacks them.
 * onCreate also registers a listener with AttachmentManager. Once the activity exists, the file's
 * name, size and icon are shown. If the file is not yet on disk, the download starts either
 * directly or after a virus-warning dialog. Progress callbacks update the bar. Finish callbacks go
 * through a Handler, which sets the activity result and leaves the screen. onDestroy unregisters
 * the listener and drops pending messages.
 */
package com.alibaba.alimei.activity.attachment;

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

import com.alibaba.alimei.base.attachment.AttachmentManager;
import com.alibaba.alimei.base.utils.FileSizeUtils;
import com.alibaba.alimei.base.utils.FileTypeUtils;
import com.alibaba.alimei.base.utils.AppSettings;
import com.alibaba.alimei.base.utils.Logger2;
import com.alibaba.alimei.fragment.AbsBaseFragment;
import com.alibaba.alimei.sdk.AlimeiSdk;
import com.alibaba.alimei.sdk.model.AttachmentModel;
import com.alibaba.alimei.ui.library.R;
import com.alibaba.alimei.util.AttachmentHelper;
import com.alibaba.alimei.widget.mail.CustomAlertDialog;

import java.lang.ref.WeakReference;

public class AttachmentDownloadFragment extends AbsBaseFragment {

    private View backView;
    private ImageView fileIconView;
    private TextView nameView;
    private TextView fileSizeView;
    private TextView progressView;
    private View downloadContainer;
    private ProgressBar progressBar;
    /**
     * Kept in a field so that onDestroy can pass the same instance to removeListener.
     */
    private DownloadListener downloadListener;
    private DownloadHandler downloadHandler;
    /**
     * Set by startDownload and cleared by the handler. A success message is acted on only while
     * this is true.
     */
    private boolean downloading;


    private AttachmentModel attachment;
    private String accountName;

    /**
     * The attachment and account name travel through the fragment arguments, so onCreate can read
     * them back after the fragment is recreated.
     */
    public static AttachmentDownloadFragment newInstance(AttachmentModel
            attachmentParam, String accountName) {
        AttachmentDownloadFragment fragment =
                new AttachmentDownloadFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("attachment_key", attachmentParam);
        bundle.putString("accountName_key", accountName);
        fragment.setArguments(bundle);
        return fragment;
    }
    /**
     * Builds the handler and listener only after the arguments are valid, so both stay null when
     * the activity is being finished for missing data.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        attachment = bundle.getParcelable("attachment_key");
        accountName = bundle.getString("accountName_key");
        // A missing attachment or an empty account name cannot be downloaded, so the host activity
        // is closed rather than showing an empty screen.
        if (attachment == null || TextUtils.isEmpty(accountName)) {
            getActivity().finish();
            return;
        }

        Context context = getActivity().getApplicationContext();
        downloadHandler = new DownloadHandler(this);
        downloadListener = new DownloadListener(this);
        // The application context is used for the manager lookup, and the listener holds the
        // fragment weakly, so registration does not pin the activity.
        AttachmentManager.getInstance(context).addListener(downloadListener);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.alm_attachment_download_fragment, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        backView = retrieveView(R.id.back_view);
        fileIconView = retrieveView(R.id.file_icon);
        nameView = retrieveView(R.id.tv_name);
        fileSizeView = retrieveView(R.id.tv_file_size);
        downloadContainer = retrieveView(R.id.download_container);
        progressView = retrieveView(R.id.download_progress);
        progressBar = retrieveView(R.id.progress);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initBackClick();

        if (attachment != null) {
            String fileType = FileTypeUtils.getFileTypeByName(attachment.name);
            nameView.setText(attachment.name);
            fileSizeView.setText(FileSizeUtils.formatFileSize(attachment.size));
            fileIconView.setImageResource(
                    FileTypeUtils.getFileIcon(attachment.name, fileType)
            );
        }
        // An attachment that is already downloaded only has its details shown, and no download or
        // warning is started.
        if (!AttachmentHelper.isDownloaded(attachment)) {
            checkVirusAndDownload();
        }

    }

    private void initBackClick() {
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Activity activity = getActivity();
                if (activity != null) {
                    activity.finish();
                }
            }
        });
    }

    /**
     * Picks between downloading at once and asking first. Any throwable raised while building or
     * showing the dialog is caught and logged, so the screen stays open without a download.
     */
    private void checkVirusAndDownload() {
        try {
            if (!AttachmentHelper.isDownloaded(attachment)) {
                Context context = getActivity().getApplicationContext();
                final int virusStatus = attachment.virusStatus;
                // When the user has turned safety warnings off, the virus status is ignored
                // entirely.
                if(AppSettings.getInstance().isSafeWarningDisabled()) {
                    startDownload();
                } else if (1 != virusStatus) {
                    // not confirmed safe: ask the user before downloading
                    final CustomAlertDialog dialog = new CustomAlertDialog(getActivity());
                    dialog.setTitle(context.getString(R.string.alm_safe_warning));
                    // Status 2 selects the danger text. Any other status except 1 selects the
                    // no-scan text.
                    String content = (2 == virusStatus) ?
                            context.getString(R.string.alm_danger_warning) : context.getString(R.string.alm_no_scan_warning);
                    dialog.setMessage(content);
                    // Touching outside the dialog does not dismiss it, so it ends through one of
                    // its buttons.
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.disableBack(true);
                    // Cancelling dismisses the dialog and backs out of the screen without
                    // downloading.
                    dialog.setNegativeButton(context.getString(R.string.cancel_action), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            if (getActivity() != null) {
                                getActivity().onBackPressed();
                            }
                        }
                    });
                    // Continuing starts the download before the dialog is dismissed.
                    dialog.setPositiveButton(context.getString(R.string.alm_continue_download),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    startDownload();
                                    dialog.dismiss();
                                }
                            }
                    );
                    dialog.show();
                } else {
                    startDownload();
                }
            }
        } catch (Throwable e) {
            e.fillInStackTrace();
            Logger2.error("AttachmentDownloadFragment", "show download diaolog exception", e);
        }
    }

    /**
     * Shows the progress area reset to 0, then asks AttachmentManager to save the file for this
     * account.
     */
    private void startDownload() {
        downloadContainer.setVisibility(View.VISIBLE);
        updateProgress(0);
        AttachmentManager.getInstance(getActivity())
                .saveAttachment(accountName, attachment);
        // The Handler was created on the main thread in onCreate, so its messages run after this
        // method returns, and a success message therefore always sees this flag set.
        downloading = true;
    }

    /**
     * The same value drives both the bar, cast to int, and the formatted label. For example, 42
     * sets the bar to 42 and fills the label's format string with 42.
     */
    private void updateProgress(long progress) {
        Resources resources = getActivity().getApplicationContext().getResources();
        progressBar.setProgress((int)progress);
        progressView.setText(String.format(resources.getString(R.string.alm_download_progress), progress));
    }

    /**
     * Unregisters the listener and clears queued handler messages, so no result is posted to an
     * activity that is going away.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        AttachmentManager.getInstance(AlimeiSdk.getContext())
                .removeListener(downloadListener);
        // The handler is null when onCreate returned early for bad arguments.
        if (downloadHandler != null) {
            downloadHandler.removeCallbacksAndMessages(null);
        }
    }


    /**
     * Receives AttachmentManager callbacks for every attachment. It holds the fragment weakly and
     * ignores callbacks once the fragment is gone or invalid.
     */
    private static final class DownloadListener
            implements AttachmentManager.OnDownloadAttachmentListener {
        private WeakReference<AttachmentDownloadFragment> fragmentRef;

        public DownloadListener(AttachmentDownloadFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        private AttachmentDownloadFragment getFragment() {
            return fragmentRef.get();
        }

        @Override
        public void onAttachmentStatusById(int progress, String attachmentId) {
            AttachmentDownloadFragment fragment = getFragment();
            // Progress is applied only for the attachment this screen is downloading, matched by
            // id.
            if (fragment != null && fragment.isFragmentValid()
                    && TextUtils.equals(attachmentId, fragment.attachment.attachmentId)) {
                fragment.updateProgress(progress);
            }
        }

        @Override
        public void onAttachmentStatus(int code, AttachmentModel param) {
            AttachmentDownloadFragment fragment = getFragment();
            if (fragment != null && fragment.isFragmentValid()) {
                // Events for other attachments are dropped. A null model is not filtered out, so
                // it still ends the screen.
                if (param != null
                        && !TextUtils.equals(param.attachmentId, fragment.attachment.attachmentId)) {
                    return;
                }
                // 0 means the download succeeded
                int what = (code == 0)? 2 : 1;
                // For example, code 0 posts message 2 (success) and code 5 posts message 1
                // (failure). Posting moves the result handling onto the handler's thread.
                fragment.downloadHandler.sendEmptyMessage(what);
            }
        }
    }

    /**
     * Turns finish messages into an activity result, then goes back. It holds the fragment weakly
     * and ignores messages once the fragment is gone or invalid.
     */
    private static final class DownloadHandler extends Handler {
        private WeakReference<AttachmentDownloadFragment> fragmentRef;

        public DownloadHandler(AttachmentDownloadFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        private AttachmentDownloadFragment getFragment() {
            return fragmentRef.get();
        }

        @Override
        public void handleMessage(Message msg) {
            AttachmentDownloadFragment fragment = getFragment();
            if (fragment == null || !fragment.isFragmentValid()) {
                return;
            }
            final Intent intent = new Intent();
            switch (msg.what) {
                // Failure is reported whether or not a download was started. It sets RESULT_OK
                // with a false result flag.
                case 1:
                    fragment.downloading = false;
                    intent.putExtra("result_key", false);
                    fragment.getActivity().setResult(Activity.RESULT_OK, intent);
                    // A throwable from onBackPressed is swallowed, so it does not escape
                    // handleMessage.
                    try {
                        fragment.getActivity().onBackPressed();
                    } catch (Throwable e) {
                    }
                    break;
                case 2:
                    // Success counts only for a download this fragment started. It returns
                    // RESULT_OK with a true flag and the attachment id.
                    if (fragment.downloading) {
                        fragment.downloading = false;
                        intent.putExtra("result_key", true);
                        intent.putExtra("attachment_id_key", fragment.attachment.attachmentId);
                        fragment.getActivity().setResult(Activity.RESULT_OK, intent);
                        try {
                            fragment.getActivity().onBackPressed();
                        } catch (Throwable e) {
                        }
                    }
                    break;
            }
        }
    }
}
