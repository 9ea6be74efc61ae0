/*
 * Shows one attachment's name, size and icon, downloads it when it is not already stored, and
 * reports the outcome to the hosting activity. newInstance stores the model in the arguments.
 * onCreate reads it back, creates the handler and listener, and registers the listener with
 * AttachmentManager. After that, onActivityCreated fills the views and either downloads at once or
 * first asks through a virus dialog. Listener callbacks filter by attachment id and either update
 * progress directly or post a message to the handler. The handler sets the activity result and
 * leaves the screen, and onDestroy unregisters the listener and drops pending messages.
 */
package com.alibaba.alimei.biz.base.ui.library.fragment;

import app.dialog.BaseDialog2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.account.util.MailUtils;
import app.account.util.AttachmentReporter;

import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.biz.base.ui.library.attachment.AttachmentManager;
import com.alibaba.alimei.sdk.attachment.AttachmentFileUtils2;
import com.alibaba.alimei.sdk.model.AttachmentModel;
import com.alibaba.alimei.sdk.model.MailSnippetModel;
import com.alibaba.mail.base.fragment.base.BaseFragment;

import app.util2.MemoryUtils;
import app.util2.MimeTypeUtil;

import app.account.api.FrameworkFacade;
import app.account.api.Callback2;

import java.lang.ref.WeakReference;

import app.webview.IdRes;
import app.webview.LayoutIds;
import app.webview.StringResources;

import app.account4.AlimeiSdkProxy;
import app.account4.MailFacade;

import app.log4.Logger2;

import switches.MailFeatureFlags;

import ui.actionbar.ActionBarBuilder;
import ui.actionbar.ActionBarView;
import ui.actionbar.PrimaryActionBarConfig;

public class AttachmentDownloadFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Created in onCreate with the no-argument Handler constructor, so it runs messages on that
     * thread's Looper; it also clears mDownloading.
     */
    private DownloadHandler mHandler;
    private AttachmentModel mAttachment;
    private ImageView mIcon;
    private TextView mName;
    private TextView mSize;
    private View mContainer;
    private TextView mProgressText;
    private ProgressBar mProgressBar;
    /**
     * Set by startDownload and cleared by the handler; a finish message counts only while it is
     * true.
     */
    private boolean mDownloading;
    /**
     * Kept as a field so onDestroy can remove the same instance it registered.
     */
    private DownloadCallback mDownloadListener;

    @Override
    public boolean canSlide(float x, float y) {
        return false;
    }

    @Override
    protected View createContentView(LayoutInflater paramLayoutInflater, @Nullable ViewGroup paramViewGroup,
            @Nullable Bundle paramBundle) {

        return paramLayoutInflater.inflate(LayoutIds.fragment_attachment_download, null);
    }

    @Override
    public void onViewCreated(View paramView, @Nullable Bundle paramBundle) {
        ViewGroup contentView = (ViewGroup) paramView;

        // Must run before the findView calls' content is shown, because it inserts the bar at
        // index 0, above the inflated layout.
        initTitleBar(contentView);

        mIcon = (ImageView) findView(IdRes.attachment_icon);
        mName = (TextView) findView(IdRes.attachment_name);
        mSize = (TextView) findView(IdRes.attachment_size);
        mContainer = (View) findView(IdRes.progress_container);
        mProgressText = (TextView) findView(IdRes.progress_text);
        mProgressBar = (ProgressBar) findView(IdRes.progress_bar);
    }

    private void initTitleBar(ViewGroup contentView) {
        ActionBarView actionBarView = ActionBarBuilder.create(getActivity(), new PrimaryActionBarConfig());
        actionBarView.setLeftButton(StringResources.action_bar_back);
        actionBarView.setTitle(StringResources.attachment_download_title);
        contentView.addView(actionBarView.getBar(), 0);

        actionBarView.setLeftClickListener(this);
    }

    public static AttachmentDownloadFragment newInstance(AttachmentModel attachment) {
        Bundle args = new Bundle();
        // onCreate reads back this same key, so the fragment must be built through this method or
        // getArguments is null.
        args.putParcelable("attachment_key", attachment);
        AttachmentDownloadFragment fragment = new AttachmentDownloadFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle paramBundle) {
        super.onActivityCreated(paramBundle);
        // Null only when onCreate already finished the activity. It relies on onViewCreated having
        // set the views, which the fragment lifecycle runs first.
        if (mAttachment != null) {
            mName.setText(mAttachment.name);
            mSize.setText(MemoryUtils.formatSize(mAttachment.size));
            mIcon.setImageResource(MimeTypeUtil.getFileType(mAttachment.name));
            // An attachment already on disk only gets its details shown; no download starts and no
            // result is set.
            if (!AttachmentFileUtils2.isAttachmentExists(mAttachment)) {
                showVirusWarningOrDownload();
            }
        }
    }

    private void updateProgress(long progress) {
        Resources resources = getActivity().getApplicationContext().getResources();
        this.mProgressBar.setProgress((int) progress);
        // The download_progress_format string receives the raw long value; for example, 42 is
        // formatted into it as 42.
        this.mProgressText.setText(String.format(resources.getString(StringResources.download_progress_format), progress));
    }

    /**
     * Picks the path by account and virusStatus. A common account downloads directly, and so does
     * virusStatus 1. Status 2 shows the warning message and any other status shows the default
     * message, each with cancel and continue buttons. For example, status 0 on a non-common
     * account shows the default dialog.
     */
    private void showVirusWarningOrDownload() {
        try {
            if (!AttachmentFileUtils2.isAttachmentExists(this.mAttachment)) {
                Context context = getActivity().getApplicationContext();
                int virusStatus = this.mAttachment.virusStatus;
                if (AlimeiSdkProxy.isCommonAccount2(MailUtils.getCurrentAccountName2())) {
                    startDownload();
                } else if (1 != virusStatus) {
                    final BaseDialog2 dialog = new BaseDialog2(getActivity());
                    dialog.setTitle(context.getString(StringResources.virus_dialog_title));
                    String message;
                    if (2 == virusStatus) {
                        message = context.getString(StringResources.virus_warning_message);
                    } else {
                        message = context.getString(StringResources.virus_default_message);
                    }
                    dialog.setMessage(message);
                    // Outside taps and the back key cannot dismiss the dialog, so the user must
                    // choose cancel or continue.
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setBackKeyBlocked(true);
                    dialog.addPositiveButton(context.getString(StringResources.cancel), new View.OnClickListener() {
                        public void onClick(View paramAnonymousView) {
                            // Clicks that arrive after the fragment stops being active are
                            // ignored, so no activity call is made on a stale fragment.
                            if (!AttachmentDownloadFragment.this.isActive()) {
                                return;
                            }
                            dialog.dismiss();
                            if (AttachmentDownloadFragment.this.getActivity() != null) {
                                // Cancel leaves through the activity's back handling without
                                // setting a result.
                                AttachmentDownloadFragment.this.getActivity().onBackPressed();
                            }
                        }
                    });
                    dialog.addNeutralButton(context.getString(StringResources.continue_download), new View.OnClickListener() {
                        public void onClick(View paramAnonymousView) {
                            if (!AttachmentDownloadFragment.this.isActive()) {
                                return;
                            }
                            AttachmentDownloadFragment.this.startDownload();
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                } else {
                    startDownload();
                }
            }
        } catch (Throwable t) {
            // Any failure here is only logged: no download starts and no result is set.
            t.fillInStackTrace();
            Logger2.error("AttachmentDownloadFragment", "show download diaolog exception", t);
        }
    }

    private void startDownload() {
        // The account must exist in the data store under the attachment's accountId, or reading
        // accountName throws.
        String accountName = FrameworkFacade.getDataStore().getAccountById(this.mAttachment.accountId).accountName;
        this.mContainer.setVisibility(View.VISIBLE);
        // Resets the bar and text to zero before the request so earlier progress never shows.
        updateProgress(0);
        AttachmentManager.getInstance(getActivity()).downloadAttachment(accountName, this.mAttachment);
        // The handler acts on a finish message only while this is true. onDownloadResult also
        // ignores results for other attachments. Error messages are not gated by this flag.
        this.mDownloading = true;

        // Looks up the message only to get its serverId for the download report. A null result
        // skips the report, and a failure is only logged; neither affects the download.
        AlimeiSdkProxy.getMailApi(accountName).queryMailById(mAttachment.messageId,
                new Callback2<MailSnippetModel>() {
                    @Override
                    public void onSuccess(MailSnippetModel result) {
                        if (result != null) {
                            AttachmentReporter.reportAttachmentDownload(accountName,
                                    result.serverId, mAttachment);
                        }
                    }

                    @Override
                    public void onException(AlimeiSdkException exception) {
                        Logger2.errorWithThrowable("AttachmentDownloadFragment", exception);
                    }
                });
    }

    /**
     * Holds the fragment through a WeakReference, so the listener registered with
     * AttachmentManager does not keep a destroyed fragment in memory.
     */
    public static final class DownloadCallback implements AttachmentManager.DownloadListener {
        private WeakReference<AttachmentDownloadFragment> fragmentRef;

        public DownloadCallback(AttachmentDownloadFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        private AttachmentDownloadFragment getFragment() {
            return this.fragmentRef.get();
        }

        @Override
        public void onDownloadResult(int result, AttachmentModel attachment, AlimeiSdkException exception) {
            AttachmentDownloadFragment fragment = getFragment();
            if (null != fragment) {
                if (fragment.isActive()) {
                    // A null attachment passes the filter and is treated as this fragment's
                    // result.
                    if (attachment != null
                            && !TextUtils.equals(attachment.attachmentId, fragment.mAttachment.attachmentId)) {
                        return;
                    }
                    Message msg = new Message();
                    // Result code 0 becomes message 2 (finish); every other code becomes message 1
                    // (error).
                    if (result == 0) {
                        msg.what = 2;
                    } else {
                        msg.what = 1;
                        // The server's message is attached only for RPC code 435 while the
                        // download-forbidden flag is on; the handler passes it on as "result_msg".
                        if ((exception != null)
                                && (exception.getRpcResultCode() == 435)
                                && (MailFeatureFlags.isAttachmentDownloadForbidden())) {
                            msg.obj = exception.getRpcResultMsg();
                        }
                    }
                    // Results are posted to the handler rather than acted on here, so the activity
                    // result is set on the handler's thread.
                    fragment.mHandler.sendMessage(msg);
                }
            }
        }

        @Override
        public void onDownloadProgress(int progress, String attachmentId) {
            AttachmentDownloadFragment fragment = getFragment();
            if (null != fragment) {
                if (fragment.isActive()) {
                    // A null attachmentId passes the filter, as in onDownloadResult.
                    if (attachmentId != null
                            && !TextUtils.equals(attachmentId, fragment.mAttachment.attachmentId)) {
                        return;
                    }
                    fragment.updateProgress(progress);
                }
            }
        }
    }

    /**
     * Turns posted download results into an activity result and leaves the screen; it holds the
     * fragment weakly and ignores messages once the fragment is gone or inactive.
     */
    public static final class DownloadHandler extends Handler {
        private WeakReference<AttachmentDownloadFragment> fragmentRef;

        public DownloadHandler(AttachmentDownloadFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            AttachmentDownloadFragment fragment = getFragment();
            if (fragment != null) {
                if (fragment.isActive()) {
                    Intent intent = new Intent();
                    switch (msg.what) {
                        case 1: // download error
                            // An error is acted on even when mDownloading is false, unlike the
                            // finish case.
                            fragment.mDownloading = false;
                            intent.putExtra("result_key", false);
                            if ((msg.obj instanceof String) && (!TextUtils.isEmpty((String) msg.obj)))
                                intent.putExtra("result_msg", (String) msg.obj);
                            // RESULT_OK is used for failure too; the caller
                            // tells the cases apart by "result_key".
                            fragment.getActivity().setResult(Activity.RESULT_OK, intent);
                            // Any throwable from leaving the screen is swallowed, so the result
                            // already set still stands.
                            try {
                                fragment.getActivity().onBackPressed();
                            } catch (Throwable e) {
                                // ignore
                            }
                            break;
                        case 2: // download finish
                            // A finish message is dropped unless this fragment started a download,
                            // so a stray success cannot close the screen.
                            if (fragment.mDownloading) {
                                fragment.mDownloading = false;
                                intent.putExtra("result_key", true);
                                // Returns the attachment id so the caller can tell which
                                // attachment finished.
                                intent.putExtra("attachment_id_key", fragment.mAttachment.attachmentId);
                                fragment.getActivity().setResult(Activity.RESULT_OK, intent);
                                try {
                                    fragment.getActivity().onBackPressed();
                                } catch (Throwable e) {
                                    // ignore
                                }
                            }
                            break;
                    }
                }
            }
        }

        private AttachmentDownloadFragment getFragment() {
            return this.fragmentRef.get();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The action-bar back button finishes the activity without setting a result, and only
        // while the fragment is active.
        if (IdRes.action_bar_left == id && (isActive())) {
            getActivity().finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Parcelable set by newInstance under the same key.
        this.mAttachment = ((AttachmentModel) getArguments().getParcelable("attachment_key"));
        if (this.mAttachment == null) {
            // Returns before the handler and listener exist, so nothing gets registered;
            // onActivityCreated then skips its work because mAttachment is null.
            getActivity().finish();
            return;
        }
        Context applicationContext = getActivity().getApplicationContext();
        this.mHandler = new DownloadHandler(this);
        this.mDownloadListener = new DownloadCallback(this);
        // Registered with the manager obtained from the application context; onDestroy removes it.
        AttachmentManager.getInstance(applicationContext).addListener(this.mDownloadListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the same listener instance registered in onCreate. Handler messages are then
        // cleared so a queued result is not delivered after destroy.
        AttachmentManager.getInstance(MailFacade.getContext()).removeListener(this.mDownloadListener);
        if (this.mHandler != null) {
            this.mHandler.removeCallbacksAndMessages(null);
        }
    }
}
