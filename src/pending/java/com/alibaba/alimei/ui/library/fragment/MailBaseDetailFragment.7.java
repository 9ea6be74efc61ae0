package com.alibaba.alimei.ui.library.fragment;

import android.app.Activity;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;
import androidx.annotation.Nullable;
import app.account.api.AccountChangeListener;
import app.bodyscale.ScaleReporter;
import com.alibaba.alimei.biz.base.ui.library.widget.AttachClickListener;
import com.alibaba.alimei.biz.base.ui.library.widget.AttachmentPanel;
import com.alibaba.alimei.biz.base.ui.library.widget.MailNameTextView;
import com.alibaba.alimei.biz.base.ui.library.widget.QuoteLabelProvider;
import com.alibaba.alimei.biz.base.ui.library.widget.RigidWebViewTopView;
import com.alibaba.alimei.biz.base.ui.library.widget.TitleBarWebView;
import com.alibaba.alimei.biz.base.ui.library.widget.TitleBarWebViewFooterView;
import com.alibaba.alimei.h5interface.library.AliMailH5Interface;
import com.alibaba.alimei.sdk.attachment.AttachmentFileUtils2;
import com.alibaba.alimei.sdk.model.AddressModel;
import com.alibaba.alimei.sdk.model.AttachmentModel;
import com.alibaba.alimei.sdk.model.MailDetailModel;
import com.alibaba.alimei.ui.library.ColorRes2;
import com.alibaba.alimei.ui.library.DimenRes;
import com.alibaba.alimei.ui.library.LayoutIds;
import com.alibaba.alimei.ui.library.ResourceIds;
import com.alibaba.alimei.ui.library.widget.EventCardView;
import com.alibaba.alimei.ui.library.widget.TagView;
import com.alibaba.alimei.ui.library.widget.translate.TranslateToolView;
import com.alibaba.alimei.widget.common.AvatarImageView;
import com.alibaba.mail.base.fragment.base.BaseFragment;
import app.util2.TimeUtils;
import app.util4.Md5Utils;
import app.event.EventListener;
import app.log4.Logger2;
import app.ui.longclick.RichCopyLongClickListener;
import app.account4.MailFacade;
import mailsdk.MailSdkProxy;
import mailutil.InlineImageCache;
import app.account.util.MailAttachmentUtils;
import app.mail.render.LayoutChangeListener;
import app.translate.TranslateService;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base fragment for the mail detail screen. It builds the header, the web view with its embedded
 * top and footer views, and the attachment views, and it handles their clicks and web view
 * callbacks.
 */
public abstract class MailBaseDetailFragment extends BaseFragment implements View.OnClickListener, AttachClickListener, EventCardView.OnActionListener, TitleBarWebView.OnScrollChangedListener {
    /**
     * Start time of the body load. The load-finish log subtracts it to report how long loading
     * took.
     */
    protected long bodyUpdateTime = System.currentTimeMillis();
    private int loadRequestId;
    protected boolean bodyLoaded = false;
    /**
     * Attachments keyed by a Long id. Inline downloads and cid or URL image lookups both read from
     * this map.
     */
    protected final HashMap<Long, AttachmentModel> attachmentMap = new HashMap<>();
    protected final List<AttachmentModel> attachmentList = new ArrayList<>();
    protected Activity hostActivity;
    protected String accountName;
    protected String mailId;
    protected MailDetailModel mailDetail;
    protected TitleBarWebView titleBarWebView;

    private View frameView;
    private TagView tagView;
    private View headerView;
    protected View sentView;
    private TextView dateView;
    protected AvatarImageView avatarView;
    protected MailNameTextView fromNameView;
    private TextView fromView;
    protected TextView ccView;
    protected View ccBar;
    protected View ccRow;
    private View bccBar;
    private View bccRow;
    private View contentPanel;
    protected TextView headerView2;
    private View addressesContainer;
    protected TextView subjectView;
    private TextView previewView;
    private View mailHeaderView;
    private View contentBar;
    private TextView signStatusTitle;
    private TextView signStatusDesc;
    private View contentView;
    private View bodyContainer;
    private TextView hintTextView;
    protected View loadingView;
    protected View actionBar;
    private ViewGroup footerContainer;
    private View toolbarView;
    protected View translateView;
    private View extraView;
    protected View bottomBar;

    protected ViewGroup contentContainer;

    private View encryptTipView;
    protected View encryptActionView;
    protected View embeddedTitleBarView;
    protected TextView embeddedSubtitleView;
    protected TextView embeddedDateView;
    protected TextView sendTimeView;

    protected View primaryActionView;
    protected TextView primaryActionText;
    protected TextView draftText;

    protected MailDetailActionListener actionListener;
    protected EventListener attachmentDownloadListener = null;
    protected AccountChangeListener fileOperator = null;

    protected RigidWebViewTopView topView;
    protected ViewStub stub;
    private ViewGroup contactsContainer;
    private View headerDivider;
    private ViewGroup attachmentContainer2;
    protected View attachmentEntryView;
    private ViewGroup attachmentLayout;
    private ViewGroup attachmentContainer;
    protected TitleBarWebViewFooterView attachmentFooterView;
    private ViewGroup bottomContainer;

    protected ViewStub attachmentStub;
    protected TextView attachmentCountText;
    protected TextView attachmentSummaryText;
    protected AttachmentPanel attachmentPanel;

    private boolean isTranslating = false;
    private boolean languageDetected = false;
    private TranslateToolView translateTool;
    protected TranslateService actionHelper;
    protected View attachmentBar;
    protected TextView externalWarningView;
    private TextView attachmentCountView;
    private String currentTag;
    private boolean refreshPending = false;

    public interface MailDetailActionListener {
        void onLinkClick(View view, String type, String data);
        boolean canGoBack();
        void onBack();
        void onDelete2(String accountName);
        void onAddressClick(View view, AddressModel address);
        void onDelete(String accountName);
        void onFlagChanged(String accountName, boolean isFlag);
        void onReply(String accountName);
        void copyText(String label, String content);
        void copyText(String content);
        void composeMail(String srcMailId, String identity, List<AttachmentModel> attachmentList,
                         int oringinalFrom, int requestId, boolean isSkipAttach, Object object);
    }

    /**
     * Downloads inline (cid) attachments that have no usable local copy. An attachment is skipped
     * if it is already downloading, if it has no contentId, or if its content URI points to an
     * existing file. An empty map does nothing.
     */
    protected void loadInlineAttachments() {
        if (attachmentMap.size() > 0) {
            Collection<AttachmentModel> attas = attachmentMap.values();
            final String name = accountName;
            for (AttachmentModel a : attas) {
                if (null != MailFacade.getDownloadingInfo(name, a))
                    continue;
                if (TextUtils.isEmpty(a.contentId))
                    continue;
                if (!TextUtils.isEmpty(a.contentUri) && AttachmentFileUtils2.isAttachmentExists(a))
                    continue;
                // The download listener is set up before every send request, so it is in place
                // before the first download result can arrive.
                initAttachmentDownloadListener();
                MailSdkProxy.sendAttachmentOnly(name, a);
            }
        }
    }

    /**
     * Hides the translate tool and clears both translation flags and the helper's state. It can be
     * called before the tool or the helper exists.
     */
    protected void resetTranslateState() {
        TranslateToolView tool = this.translateTool;
        if (null != tool) {
            tool.setAccountName(accountName);
            this.translateTool.setVisibility(View.GONE);
        }
        isTranslating = false;
        languageDetected = false;
        TranslateService helper = actionHelper;
        if (null != helper) {
            helper.reset();
        }
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle args) {
        try {
            final View rootView = inflater.inflate(LayoutIds.fragment_mail_detail, container, false);
            releaseWebView();
            // Inflated without a parent because it is attached to the web view as its embedded
            // title bar, not to rootView.
            topView = ((RigidWebViewTopView)inflater.inflate(LayoutIds.mail_detail_top_view, null, false));
            translateView = inflater.inflate(LayoutIds.mail_detail_footer_view, null, false);
            translateTool = findViewIn(rootView, ResourceIds.translate_tool);
            translateTool.setVisibility(View.GONE);
            // translateTool must be assigned before resetTranslateState runs. Otherwise the reset
            // skips the null tool and leaves it with a stale account name.
            translateTool.setTranslateImpl(actionHelper);
            resetTranslateState();
            titleBarWebView = findViewIn(rootView, ResourceIds.title_bar_web_view);
            titleBarWebView.setAccountName(accountName);
            titleBarWebView.setEmbeddedTitleBarCompat(topView);
            titleBarWebView.setEmbeddedFooterBar(translateView);
            titleBarWebView.setOnTitleBarWebView(new QuoteLabelProvider() {
                @Override
                public void onScaleChanged(float scale) {
                    // The web view can report a scale change after the fragment is no longer
                    // valid, so such late callbacks are ignored.
                    if (!isFragmentValid()) {
                        return;
                    }
                    // Before the detail has loaded, the scale is reported with an empty time
                    // string.
                    ScaleReporter.report(mailDetail != null ? TimeUtils.formatTime(mailDetail.timeStamp) : "", scale);
                }

                @Override
                public void onJsCallback(@Nullable String method, @Nullable String data) {
                    // Both method names are checked independently. Each is forwarded only while
                    // actionHelper exists and is dropped otherwise.
                    if ("TranslateJsCallbackToNative".equals(method)) {
                        if (null != actionHelper) {
                            actionHelper.setDisplayLanguage(data);
                        }
                    }
                    if ("DetectJsCallbackToNative".equals(method)) {
                        if (null != actionHelper) {
                            actionHelper.setTargetLanguage(data);
                        }
                    }
                }

                @Override
                public void onJsNativeCall(String type, String data) {
                    if (actionListener != null) {
                        actionListener.onLinkClick(rootView, type, data);
                    }
                }

                @Override
                public void onNebulaHybridClick2(@Nullable String type, @Nullable String data) {
                    if ("ServerTranslate".equals(type)) {
                        if (null != actionHelper) {
                            actionHelper.onLanguageSelected(data);
                        }
                    }
                }

                @Override
                public void onImageClick2(String url, List<String> urlList) {
                    if (TextUtils.isEmpty(url) || (urlList == null || urlList.isEmpty())) {
                        return;
                    }

                    // The index is taken from the full urlList. Entries skipped in the loop below
                    // (empty URLs, or cid URLs when no attachments are known) are not added to the
                    // preview list, so the preview list can be shorter than urlList.
                    int index = urlList.indexOf(url);
                    if (index < 0 || index >= urlList.size()) {
                        Logger2.verbose("MailBaseDetailFragment", "onImageClick fail for index: " + index + ", can not less than zero or large than urlList size: " + urlList.size());
                        return;
                    }

                    // This local list shadows the attachmentList field of the same name. The field
                    // itself is never touched while building the preview.
                    ArrayList<AttachmentModel> attachmentList = new ArrayList<AttachmentModel>(urlList.size());

                    HashMap<String, AttachmentModel> cidAttachmentMap = null;
                    HashMap<String, AttachmentModel> urlAttachmentMap = null;
                    if (attachmentMap != null && !attachmentMap.isEmpty()) {
                        cidAttachmentMap = new HashMap<String, AttachmentModel>(attachmentMap.size());
                        urlAttachmentMap = new HashMap<String, AttachmentModel>(attachmentMap.size());
                        for (Map.Entry<Long, AttachmentModel> entry : attachmentMap.entrySet()) {
                            AttachmentModel attachment = entry.getValue();
                            // The contentId is used as the key even when it is empty or null,
                            // since HashMap accepts a null key. If two attachments share a
                            // contentId, the later one wins.
                            cidAttachmentMap.put(attachment.contentId, attachment);

                            if (!TextUtils.isEmpty(attachment.contentUri)) {
                                urlAttachmentMap.put(attachment.contentUri, attachment);
                            }
                        }
                    }

                    for (String imageUrl : urlList) {
                        if (TextUtils.isEmpty(imageUrl)) {
                            continue;
                        }

                        AttachmentModel attachment = null;
                        // For "cid:" URLs the four-character prefix is dropped, so "cid:abc" is
                        // looked up as "abc". A contentId with no match yields null, and that null
                        // is still added to the preview list.
                        if (imageUrl.startsWith("cid:")) {
                            String contentId = imageUrl.substring(4);
                            // With no attachments known there is nothing to resolve a cid against,
                            // so the image is left out of the preview list altogether.
                            if (cidAttachmentMap == null) {
                                continue;
                            }

                            attachment = cidAttachmentMap.get(contentId);
                        } else {
                            if (urlAttachmentMap != null && urlAttachmentMap.containsKey(imageUrl)) {
                                attachment = urlAttachmentMap.get(imageUrl);
                            } else {
                                // An image that matches no attachment gets a throwaway model whose
                                // contentUri is the image URL. Only the local size or a cached
                                // file path is filled in below.
                                attachment = new AttachmentModel();
                                attachment.contentUri = imageUrl;
                                if (imageUrl.startsWith("file://")) {
                                    // File.length() returns 0 when the file does not exist, so a
                                    // missing local image reports a size of zero.
                                    File attachmentFile = new File(Uri.parse(imageUrl).getPath());
                                    attachment.size = attachmentFile.length();
                                } else if (imageUrl.startsWith("http")) {
                                    Uri uri = Uri.parse(imageUrl);
                                    String u = uri.getLastPathSegment();
                                    String ext = "";
                                    if (!TextUtils.isEmpty(u)) {
                                        // The extension keeps its dot: a last path segment of
                                        // "photo.jpg" gives ".jpg". A segment without a dot gives
                                        // "", and the cache file name then has no extension.
                                        int idx = u.lastIndexOf(".");
                                        if (idx >= 0 && idx < u.length()) {
                                            ext = u.substring(idx);
                                        }
                                    }

                                    // Use the locally cached copy of the image if one exists
                                    String fname = InlineImageCache.getDir() + Md5Utils.md5String(imageUrl) + ext;
                                    // The cache file name is the cache directory, then the MD5 of
                                    // the full URL, then the extension. It must be built the same
                                    // way wherever the cache is written, or the file will never be
                                    // found.
                                    File imageFile = new File(fname);
                                    if (imageFile.exists()) {
                                        // If no cached file exists, contentUri stays the remote
                                        // URL set above.
                                        attachment.contentUri = Uri.fromFile(imageFile).toString();
                                    }
                                }
                            }
                        }

                        attachmentList.add(attachment);
                    }

                    // The detail model's serverId overrides the fragment's mailId once the detail
                    // has loaded. Before that, the fragment's own mailId is passed.
                    String mailId = MailBaseDetailFragment.this.mailId;
                    String confidentialityIdentity = null;
                    if (MailBaseDetailFragment.this.mailDetail != null) {
                        mailId = MailBaseDetailFragment.this.mailDetail.serverId;
                        if (mailDetail.headerModel != null) {
                            confidentialityIdentity = mailDetail.headerModel.getConfidentialityIdentity();
                        }
                    }

                    MailAttachmentUtils.openImagePreview(
                            MailBaseDetailFragment.this.getActivity(),
                                accountName,
                                attachmentList,
                                mailId,
                                    confidentialityIdentity,
                                    index,
                                    isForwardBlocked());
                }

                @Override
                public void onContactClick2(String contacts) {
                    AliMailH5Interface.getInterfaceImpl().nav2H5Page(getActivity(), contacts);
                }

                @Override
                public void onFinish(boolean success) {
                    // Relies on attachmentFooterView already being set in createContentView. With
                    // no attachments the footer is hidden and the fill height is set to 0;
                    // otherwise the footer fill is recalculated.
                    if (titleBarWebView != null && success) {
                        if (attachmentList.size() == 0) {
                            attachmentFooterView.setVisibility(View.GONE);
                            titleBarWebView.updateFillDivHeight(0.0f);
                        } else {
                            attachmentFooterView.setVisibility(View.VISIBLE);
                            titleBarWebView.refreshFooterFill();
                        }
                    }

                    // Inline attachments are only fetched after a successful load, and only when
                    // the subclass asks for it.
                    if (needsInlineAttachments() && success) {
                        /* Inline attachments are loaded once the page has finished loading */
                        loadInlineAttachments();
                    }

                    // mailDetail may still be null here. The resulting exception is caught so that
                    // a timing log can never break the finish callback.
                    try {
                        // The elapsed time is measured from bodyUpdateTime.
                        Logger2.warn("MailBaseDetailFragment", "load mail onLoadFinish,  messgeID:" + mailDetail.getId()+ " loading spend time:" + (System.currentTimeMillis() - bodyUpdateTime));
                    }catch(Exception e) {
                        Logger2.errorWithThrowable("MailBaseDetailFragment", e);
                    }
                }
            });

            frameView = findViewIn(rootView, ResourceIds.frame_view);
            tagView = findViewIn(rootView, ResourceIds.tag_view);
            bodyContainer = findViewIn(rootView, ResourceIds.body_container);
            previewView = findViewIn(rootView, ResourceIds.preview_view);
            extraView = findViewIn(rootView, ResourceIds.extra_view);
            bottomBar = findViewIn(rootView, ResourceIds.bottom_bar);
            sendTimeView = findViewIn(rootView, ResourceIds.send_time_view);
            attachmentEntryView = findViewIn(rootView, ResourceIds.attachment_entry_view);
            headerDivider = findViewIn(rootView, ResourceIds.header_divider);
            bottomContainer = findViewIn(rootView, ResourceIds.bottom_container);
            signStatusTitle = findViewIn(rootView, ResourceIds.sign_status_title);
            signStatusDesc = findViewIn(rootView, ResourceIds.sign_status_desc);
            toolbarView = findViewIn(rootView, ResourceIds.toolbar_view);
            attachmentContainer = findViewIn(rootView, ResourceIds.attachment_container);
            dateView = findViewIn(rootView, ResourceIds.date_view);
            headerView = findViewIn(rootView, ResourceIds.header_view);

            attachmentStub = findViewIn(rootView, ResourceIds.attachment_stub);
            stub = findViewIn(rootView, ResourceIds.detail_stub);

            sentView = findViewIn(rootView, ResourceIds.sent_view);
            headerView2 = findViewIn(rootView, ResourceIds.header_text);
            externalWarningView = findViewIn(rootView, ResourceIds.external_warning_view);
            avatarView = findViewIn(rootView, ResourceIds.avatar_view);
            fromNameView = findViewIn(rootView, ResourceIds.from_name_view);
            avatarView.setOnClickListener(this);
            fromNameView.setOnClickListener(this);

            ccRow = findViewIn(rootView, ResourceIds.cc_row);
            subjectView = findViewIn(rootView, ResourceIds.subject_view);
            addressesContainer = findViewIn(rootView, ResourceIds.addresses_container);
            attachmentCountView = findViewIn(rootView, ResourceIds.attachment_count_view);
            fromView = findViewIn(rootView, ResourceIds.from_view);

            contentPanel = findViewIn(rootView, ResourceIds.content_panel);
            encryptTipView = findViewIn(rootView, ResourceIds.encrypt_tip_view);

            contactsContainer = findViewIn(rootView, ResourceIds.contacts_container);
            contentBar = findViewIn(rootView, ResourceIds.content_bar);
            footerContainer = findViewIn(rootView, ResourceIds.footer_container);
            bccRow = findViewIn(rootView, ResourceIds.bcc_row);
            attachmentContainer2 = findViewIn(rootView, ResourceIds.attachment_container2);
            bccBar = findViewIn(rootView, ResourceIds.bcc_bar);

            attachmentLayout = findViewIn(rootView, ResourceIds.attachment_layout);
            contentView = findViewIn(rootView, ResourceIds.content_view);

            hintTextView = findViewIn(rootView, ResourceIds.hint_text_view);

            // In secure-load mode the top view gets extra top padding, taken from a dimension
            // resource.
            if (needsSecureLoad()) {
                View tipView = findViewIn(topView, ResourceIds.top_padding_view);
                tipView.setPadding(0, MailBaseDetailFragment.this.getActivity().getApplicationContext().getResources()
                        .getDimensionPixelSize(DimenRes.top_view_padding), 0, 0);
            }

            ccView = findViewIn(rootView, ResourceIds.cc_view);

            // These views live in the footer view inflated above, not in rootView. Looking them up
            // in rootView would not find them.
            attachmentFooterView = findViewIn(translateView, ResourceIds.attachment_footer_view);
            attachmentSummaryText = findViewIn(translateView, ResourceIds.attachment_summary_text);
            attachmentPanel = findViewIn(translateView, ResourceIds.attachment_panel);

            attachmentBar = findViewIn(rootView, ResourceIds.attachment_bar);
            attachmentCountText = findViewIn(rootView, ResourceIds.attachment_count_text);
            attachmentBar.setOnClickListener(this);
            contentView.setOnClickListener(this);

            // Re-layout the web view whenever the embedded title bar changes its layout
            LayoutChangeListener layoutListener = new LayoutChangeListener() {
                @Override
                public void onLayout(View view, boolean changed, int left, int top, int right, int bottom) {
                    // Only layout changes of the embedded top view trigger a relayout of the web
                    // view. Layout events from other views are ignored.
                    if (topView == view) {
                        titleBarWebView.requestLayout();
                    }
                }
            };
            topView.setOnTitleBarLayoutChangedListener(layoutListener);

            loadingView = findViewIn(rootView, ResourceIds.loading_view);
            actionBar = findViewIn(rootView, ResourceIds.action_bar);
            embeddedTitleBarView = findViewIn(topView, ResourceIds.embedded_title_bar);
            embeddedSubtitleView = findViewIn(topView, ResourceIds.embedded_subtitle);
            embeddedDateView = findViewIn(topView, ResourceIds.embedded_date);

            mailHeaderView = findViewIn(rootView, ResourceIds.mail_header_view);
            primaryActionView = findViewIn(rootView, ResourceIds.primary_action_view);
            primaryActionText = findViewIn(rootView, ResourceIds.primary_action_text);
            draftText = findViewIn(rootView, ResourceIds.draft_text);

            encryptActionView = findViewIn(rootView, ResourceIds.encrypt_action_view);

            ccBar = findViewIn(rootView, ResourceIds.cc_bar);
            actionBar.setOnClickListener(this);
            embeddedDateView.setOnClickListener(this);

            int version = Build.VERSION.SDK_INT;
            // On API 32 (Android 12L) and lower, both embedded header texts get the title colour
            // explicitly.
            if (version <= Build.VERSION_CODES.S_V2) {
                embeddedDateView.setTextColor(getResources().getColor(ColorRes2.title_text));
                embeddedSubtitleView.setTextColor(getResources().getColor(ColorRes2.title_text));
            }

            addressesContainer.setOnClickListener(this);
            primaryActionView.setOnClickListener(this);
            encryptActionView.setOnClickListener(this);
            ccBar.setOnClickListener(this);
            attachmentEntryView.setOnClickListener(this);
            headerDivider.setOnClickListener(this);
            toolbarView.setOnClickListener(this);
            headerView.setOnClickListener(this);

            attachmentPanel.setOnAttachClickListener(this);
            subjectView.setOnLongClickListener(new RichCopyLongClickListener() {
                @Override
                @Nullable
                public CharSequence getCopyText() {
                    // Returns an empty string instead of null when the subject view is gone.
                    if (subjectView == null) {
                        return "";
                    }
                    return subjectView.getText();
                }
            });

            // The layout root must be a ViewGroup. If the cast fails, the exception is handled by
            // the catch below like any other setup failure.
            contentContainer = (ViewGroup) rootView;
            return rootView;
        } catch (Exception e) {
            Logger2.errorWithThrowable("MailBaseDetailFragment", e);
            finishHostActivity();
            return null;
        }

    }
}
