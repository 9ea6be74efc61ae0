/*
 * Shows one mail attachment as a download screen, a swipeable image preview or a document view.
 * Callers launch it through startForActivity or startForFragment, which pack the attachment list,
 * the selected index and flags into the intent. onCreate only requests permissions, and onGranted
 * then runs loadAttachments. That method checks the extras, sets imagePreview, builds the matching
 * fragment and passes it to showFragment. imagePreview, set there once, also drives the status bar
 * color, full-screen mode and the fragment's container, and currentFragment receives forwarded
 * activity results.
 */
package com.alibaba.alimei.biz.base.ui.library.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.account.util.MailUtils;

import com.alibaba.alimei.biz.base.ui.library.fragment.AttachmentDocumentFragment;
import com.alibaba.alimei.biz.base.ui.library.fragment.AttachmentDownloadFragment;
import com.alibaba.alimei.biz.base.ui.library.fragment.ImageAttachmentPreviewFragment;
import com.alibaba.alimei.sdk.model.AttachmentModel;
import com.alibaba.doraemon.utils.CommonUtils;
import com.alibaba.mail.base.activity.base.BaseActivity;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import app.util2.MimeTypeUtil;

import java.util.ArrayList;
import java.util.List;

import com.alibaba.alimei.ui.library.ViewIds;
import app.webview.ColorIds;
import app.webview.LayoutIds;
import app.util4.CollectionUtils2;

public class AttachmentPreviewActivity extends BaseActivity {
    /**
     * Intent key for the whole attachment list, not a single id.
     */
    private static final String EXTRA_ATTACHMENT_ID = "extra_attachment_param";
    private static final String EXTRA_DOWNLOAD = "extra_download";
    private static final String EXTRA_INDEX = "extra_index";
    /**
     * When true, the chosen preview fragment is told to forbid saving.
     */
    private static final String EXTRA_PREVIEW_FORBIDDEN_SAVE = "extra_preview_forbidden_save";
    private static transient IpChange $ipChange;
    /**
     * Set by loadAttachments; it stays null if the activity finishes early, and then results are
     * not forwarded.
     */
    private Fragment currentFragment;
    /**
     * False until loadAttachments picks an image preview.
     */
    private boolean imagePreview;

    /**
     * Every invalid input ends in finish(): a missing list, a bad index, a null entry at the
     * index, or no account name.
     */
    private void loadAttachments() {
        IpChange ipChange = $ipChange;
        // As in every method here, a supported $ipChange takes over the call and the body is
        // skipped.
        if (AndroidInstantRuntime.support(ipChange, "-794611324")) {
            ipChange.ipc$dispatch("-794611324", new Object[]{this});
            return;
        }
        Intent intent = getIntent();
        List parcelableArrayListExtra = intent.getParcelableArrayListExtra(EXTRA_ATTACHMENT_ID);
        int intExtra = intent.getIntExtra(EXTRA_INDEX, -1);
        // Neither start helper puts server_id, so on those paths this is null.
        String stringExtra = intent.getStringExtra("server_id");
        if (parcelableArrayListExtra == null) {
            Log.e("AttachmentPreview", "attachment list null, so return");
            finish();
        } else if (-1 == intExtra || intExtra >= parcelableArrayListExtra.size()) {
            // Reached for an index of -1, the default when the extra is missing, or one at or past
            // the list end.
            Log.e("AttachmentPreview", "error params index = " + intExtra + ", attachmentList size = " + parcelableArrayListExtra.size());
            finish();
        } else {
            boolean booleanExtra = intent.getBooleanExtra(EXTRA_DOWNLOAD, false);
            AttachmentModel attachmentModel = (AttachmentModel) parcelableArrayListExtra.get(intExtra);
            if (attachmentModel == null) {
                finish();
                return;
            }
            String stringExtra2 = intent.getStringExtra("account_name");
            // An empty or missing account name falls back to the current account from MailUtils.
            if (TextUtils.isEmpty(stringExtra2)) {
                stringExtra2 = MailUtils.getCurrentAccountName2();
            }
            if (TextUtils.isEmpty(stringExtra2)) {
                finish();
                return;
            }
            String resolveMimeType = MimeTypeUtil.resolveMimeType(attachmentModel.name, attachmentModel.contentType);
            // The fragment container is created in code and set as the whole content view.
            FrameLayout frameLayout = new FrameLayout(this);
            frameLayout.setId(ViewIds.main_store);
            setContentView(frameLayout);
            // Both the file name and the resolved MIME type must look like an image.
            this.imagePreview = MimeTypeUtil.isImageFile(attachmentModel.name) && MimeTypeUtil.matchesAny(resolveMimeType, MimeTypeUtil.imageMimeTypes);
            boolean booleanExtra2 = intent.getBooleanExtra(EXTRA_PREVIEW_FORBIDDEN_SAVE, false);
            boolean booleanExtra3 = intent.getBooleanExtra("eml_mail", false);
            // The download flag is checked first, so a downloadable image still gets the download
            // fragment.
            if (booleanExtra) {
                this.currentFragment = AttachmentDownloadFragment.newInstance(attachmentModel);
            } else if (this.imagePreview) {
                // Keeps only the image attachments and shifts the selected index to match: each
                // non-image before the original index lowers it by one. With [pdf, jpg, doc, png]
                // and index 3, two non-images come first, so i becomes 1 and points at png in
                // [jpg, png].
                ArrayList arrayList = new ArrayList();
                int size = parcelableArrayListExtra.size();
                int i = intExtra;
                for (int i2 = 0; i2 < size; i2++) {
                    AttachmentModel attachmentModel2 = (AttachmentModel) parcelableArrayListExtra.get(i2);
                    // Here the MIME type comes from the name alone, with an empty content type.
                    String resolveMimeType2 = MimeTypeUtil.resolveMimeType(attachmentModel2.name, "");
                    if (MimeTypeUtil.isImageFile(attachmentModel2.name) && MimeTypeUtil.matchesAny(resolveMimeType2, MimeTypeUtil.imageMimeTypes)) {
                        arrayList.add(attachmentModel2);
                    } else if (i2 < intExtra) {
                        i--;
                    }
                }
                // If no attachment passes the image test, there is nothing to page through, so the
                // activity closes.
                if (arrayList.size() <= 0) {
                    finish();
                    return;
                }
                this.currentFragment = ImageAttachmentPreviewFragment.newInstance(stringExtra2, stringExtra, arrayList, i, booleanExtra2);
            } else {
                this.currentFragment = AttachmentDocumentFragment.newInstance(stringExtra2, stringExtra, attachmentModel, booleanExtra2, booleanExtra3);
            }
            showFragment(this.currentFragment);
        }
    }

    /**
     * A null fragment is ignored. An image preview replaces android.R.id.content and covers the
     * window, while other fragments go into LayoutIds.content_container. commitAllowingStateLoss
     * commits even after the activity's state was saved, though the change may then not be
     * restored.
     */
    private void showFragment(Fragment fragment) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1188498711")) {
            ipChange.ipc$dispatch("-1188498711", new Object[]{this, fragment});
        } else if (fragment == null) {
        } else {
            FragmentTransaction beginTransaction = getSupportFragmentManager().beginTransaction();
            if (this.imagePreview) {
                beginTransaction.replace(android.R.id.content, fragment);
            } else {
                beginTransaction.replace(LayoutIds.content_container, fragment);
            }
            beginTransaction.commitAllowingStateLoss();
        }
    }

    /**
     * Always opens a preview, never the download screen, with z as the forbid-save flag and no eml
     * flag. list is cast to ArrayList, so any other List type throws ClassCastException. A null
     * activity does nothing.
     */
    public static void startForActivity(Activity activity, int i, String str, List<AttachmentModel> list, int i2, boolean z) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1196596857")) {
            ipChange.ipc$dispatch("-1196596857", new Object[]{activity, Integer.valueOf(i), str, list, Integer.valueOf(i2), Boolean.valueOf(z)});
        } else if (activity == null) {
        } else {
            Intent intent = new Intent();
            intent.setClass(activity, AttachmentPreviewActivity.class);
            intent.putParcelableArrayListExtra(EXTRA_ATTACHMENT_ID, (ArrayList) list);
            intent.putExtra(EXTRA_INDEX, i2);
            intent.putExtra(EXTRA_DOWNLOAD, false);
            intent.putExtra(EXTRA_PREVIEW_FORBIDDEN_SAVE, z);
            intent.putExtra("account_name", str);
            activity.startActivityForResult(intent, i);
        }
    }

    /**
     * z selects the download screen, z2 is passed on as eml_mail, and saving is never forbidden.
     * The result returns to the fragment under request code i. A null or detached fragment
     * launches nothing, and list must be an ArrayList or null.
     */
    public static void startForFragment(Fragment fragment, int i, String str, boolean z, List<AttachmentModel> list, int i2, boolean z2) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1624516521")) {
            ipChange.ipc$dispatch("-1624516521", new Object[]{fragment, Integer.valueOf(i), str, Boolean.valueOf(z), list, Integer.valueOf(i2), Boolean.valueOf(z2)});
        } else if (fragment == null || fragment.getActivity() == null) {
        } else {
            Intent intent = new Intent();
            intent.setClass(fragment.getActivity(), AttachmentPreviewActivity.class);
            intent.putParcelableArrayListExtra(EXTRA_ATTACHMENT_ID, (ArrayList) list);
            intent.putExtra(EXTRA_INDEX, i2);
            intent.putExtra(EXTRA_DOWNLOAD, z);
            intent.putExtra(EXTRA_PREVIEW_FORBIDDEN_SAVE, false);
            intent.putExtra("account_name", str);
            intent.putExtra("eml_mail", z2);
            fragment.startActivityForResult(intent, i);
        }
    }

    @Override
    protected int getStatusBarColor() {
        IpChange ipChange = $ipChange;
        // Uses color_alm_b only while imagePreview is set, otherwise the base activity's color.
        return AndroidInstantRuntime.support(ipChange, "-362075459") ? ((Integer) ipChange.ipc$dispatch("-362075459", new Object[]{this})).intValue() : this.imagePreview ? getResources().getColor(ColorIds.color_alm_b) : super.getStatusBarColor();
    }

    @Override
    protected boolean isFullScreenEnable() {
        IpChange ipChange = $ipChange;
        // Full screen mirrors imagePreview, so it reads false for any call made before
        // loadAttachments chose an image preview.
        return AndroidInstantRuntime.support(ipChange, "141289764") ? ((Boolean) ipChange.ipc$dispatch("141289764", new Object[]{this})).booleanValue() : this.imagePreview;
    }

    @Override
    protected void onActivityResult(int i, int i2, Intent intent) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1172016230")) {
            ipChange.ipc$dispatch("-1172016230", new Object[]{this, Integer.valueOf(i), Integer.valueOf(i2), intent});
            return;
        }
        // The current fragment sees the result before the base class handles it; with no fragment
        // yet, only super runs.
        Fragment fragment = this.currentFragment;
        if (fragment != null) {
            fragment.onActivityResult(i, i2, intent);
        }
        super.onActivityResult(i, i2, intent);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-2100505369")) {
            ipChange.ipc$dispatch("-2100505369", new Object[]{this, bundle});
            return;
        }
        super.onCreate(bundle);
        // When CommonUtils reports the target-33 case, image and video media permissions are
        // requested; otherwise external storage write access is.
        if (CommonUtils.needCompatTarget33(this)) {
            requestPermission("android.permission.READ_MEDIA_IMAGES", "android.permission.READ_MEDIA_VIDEO");
        } else {
            requestPermission("android.permission.WRITE_EXTERNAL_STORAGE");
        }
    }

    @Override
    public void onDenied(List<String> list, boolean z) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-976129547")) {
            ipChange.ipc$dispatch("-976129547", new Object[]{this, list, Boolean.valueOf(z)});
            return;
        }
        // A refusal closes the activity, since the attachment is never loaded.
        super.onDenied(list, z);
        finish();
    }

    @Override
    public void onGranted(List<String> list, boolean z) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-990883523")) {
            ipChange.ipc$dispatch("-990883523", new Object[]{this, list, Boolean.valueOf(z)});
        } else if (CollectionUtils2.isCollectionEmpty(list)) {
        } else {
            // loadAttachments runs only for a non-empty list with z true; otherwise this method
            // does nothing.
            if (z) {
                loadAttachments();
            }
        }
    }
}
