/*
 * Opens a preview screen for one attachment chosen from a list passed in through intent extras.
 * The static starters put the list, the selected index and two flags into an Intent and start this
 * activity for a result, from an activity or from a fragment. onCreate only asks for write-storage
 * permission. The attachment is loaded once that permission is reported granted, and the activity
 * finishes if permission is denied or the extras are unusable. loadAttachments picks a download,
 * image or document fragment and sets isImageAttachment, which then decides where the fragment is
 * placed, whether full-screen is enabled and the status bar color.
 */
package com.alibaba.alimei.ui.library.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.widget.FrameLayout;

import com.alibaba.alimei.base.utils.CollectionUtils;
import com.alibaba.alimei.sdk.AccountManager;
import com.alibaba.alimei.sdk.model.AttachmentModel;
import com.alibaba.alimei.ui.library.R;
import com.alibaba.alimei.ui.library.fragment.AttachmentDocumentFragment;
import com.alibaba.alimei.ui.library.fragment.AttachmentDownloadFragment;
import com.alibaba.alimei.ui.library.fragment.ImageAttachmentPreviewFragment;
import com.alibaba.mail.base.activity.base.BaseActivity;
import com.alibaba.mail.base.util.FileUtils;

import java.util.ArrayList;
import java.util.List;

public class AttachmentPreviewActivity extends BaseActivity {

    /**
     * Stays false until loadAttachments runs, so full-screen mode and the status bar color use the
     * non-image behaviour before permission is granted.
     */
    private boolean isImageAttachment;

    /**
     * Kept so onActivityResult can forward results to the fragment being shown; null before
     * loading and when loading finishes early.
     */
    private Fragment previewFragment;

    public static void startPreview(Activity activity, int requestCode, List<AttachmentModel> attachmentModelList,
                                    int showIndex, boolean disableDownload) {
        // Delegates with needDownload false, so this entry point never opens the download
        // fragment.
        startPreviewWithSaveOption(activity, requestCode, false, attachmentModelList, showIndex, disableDownload);
    }
    
    public static void startPreviewWithSaveOption(Activity activity, int requestCode, boolean needDownload,
    		List<AttachmentModel> attachmentModelList, int showIndex, boolean disableDownload) {
    	Intent intent = new Intent();
        intent.setClass(activity, AttachmentPreviewActivity.class);
        // The cast requires the caller's list to be an ArrayList; passing any other List type
        // throws ClassCastException here.
        intent.putParcelableArrayListExtra("extra_attachment_param",
                (ArrayList<? extends Parcelable>) attachmentModelList);
        intent.putExtra("extra_index", showIndex);
        intent.putExtra("extra_download", needDownload);
        intent.putExtra("extra_preview_forbidden_save", disableDownload);
        activity.startActivityForResult(intent, requestCode);
    }
    
    public static void startPreviewFromFragment(Fragment currentFragment, int requestCode, boolean needDownload,
            List<AttachmentModel> attachmentModelList, int showIndex) {
    	// Passes disableDownload false, so saving from the preview stays allowed on this path.
    	startPreviewFromFragmentWithSaveOption(currentFragment, requestCode, needDownload, attachmentModelList, showIndex, false);
    }

    public static void startPreviewFromFragmentWithSaveOption(Fragment currentFragment, int requestCode, boolean needDownload,
            List<AttachmentModel> attachmentModelList, int showIndex, boolean disableDownload) {
        Intent intent = new Intent();
        intent.setClass(currentFragment.getActivity(), AttachmentPreviewActivity.class);
        // Same ArrayList requirement as in startPreviewWithSaveOption.
        intent.putParcelableArrayListExtra("extra_attachment_param",
                (ArrayList<? extends Parcelable>) attachmentModelList);
        intent.putExtra("extra_index", showIndex);
        intent.putExtra("extra_download", needDownload);
        intent.putExtra("extra_preview_forbidden_save", disableDownload);
        currentFragment.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Nothing is shown yet: loadAttachments runs only from onGranted, after the permission
        // result arrives.
        requestPermission("android.permission.WRITE_EXTERNAL_STORAGE");
    }

    private void loadAttachments() {
        Intent intent = getIntent();
        ArrayList<AttachmentModel> attachmentModelList = intent.getParcelableArrayListExtra("extra_attachment_param");
        // -1 is the default and marks a missing index.
        int showIndex = intent.getIntExtra("extra_index", -1);
        if (attachmentModelList == null) {
            Log.e("AttachmentPreview", "attachment list null, so return");
            finish();
            return;
        }

        // Rejects the default and any index past the end, e.g. with 3 attachments only 0 to 2 pass
        // this check.
        if ((-1 == showIndex) || (showIndex >= attachmentModelList.size())) {
            Log.e("AttachmentPreview",
                    "error params index = " + showIndex + ", attachmentList size = " + attachmentModelList.size());
            finish();
            return;
        }

        boolean needDownload = intent.getBooleanExtra("extra_download", false);

        AttachmentModel model = attachmentModelList.get(showIndex);
        // The selected file's extension may come from its content type as well as its name, while
        // the loop below passes an empty content type and so judges each file by name alone.
        String name = FileUtils.getFileExtension(model.name, model.contentType);

        FrameLayout frameLayout = new FrameLayout(this);//构造了一个父控件
        frameLayout.setId(com.alibaba.mail.base.component.R.id.base_fragment_parent);
        // The content view is set before any fragment transaction so a container exists when
        // showFragment replaces into it.
        setContentView(frameLayout);//设置内容

        isImageAttachment = FileUtils.isExtensionIn(name, FileUtils.IMAGE_EXTENSIONS);
        boolean disableDownload = intent.getBooleanExtra("extra_preview_forbidden_save", false);

        // A download request wins over the file type, so even an image opens the download
        // fragment.
        if (needDownload) {
            previewFragment = AttachmentDownloadFragment.newInstance(model,
                    AccountManager.getAccountApi().getCurrentAccountName());
        } else if (isImageAttachment) {
            List<AttachmentModel> imageAttachmentList = new ArrayList<>();
            int total = attachmentModelList.size();
            // Position of the selected attachment within the image-only list
            int imageIndex = showIndex;
            for (int i = 0; i < total; i++) {
                model = attachmentModelList.get(i);
                String suffix = FileUtils.getFileExtension(model.name, "");
                if (FileUtils.isExtensionIn(suffix, FileUtils.IMAGE_EXTENSIONS)) {
                    imageAttachmentList.add(model);
                } else if (i < showIndex) {
                    imageIndex--;
                }
            }
            // An empty image list ends the activity instead of showing an empty gallery.
            if (imageAttachmentList.size() > 0) {
                previewFragment = ImageAttachmentPreviewFragment.newInstance(imageAttachmentList,
                        imageIndex, disableDownload);
            } else {
                finish();
                return;
            }
        } else {
            previewFragment = AttachmentDocumentFragment.newInstance(model,
                    AccountManager.getAccountApi().getCurrentAccountName(), disableDownload);
        }
        showFragment(previewFragment);
    }

    private void showFragment(Fragment fragment) {
        if (fragment == null) {
            return;
        }

        if (isImageAttachment) {
            /* For immersive mode, need to fill the whole content */
            FragmentManager supportManager = getSupportFragmentManager();
            FragmentTransaction transaction = supportManager.beginTransaction();
            transaction.replace(android.R.id.content, fragment);
            // Commits even after instance state has been saved, at the cost of this transaction
            // not being part of that saved state.
            transaction.commitAllowingStateLoss();
        } else {
            FragmentManager supportManager = getSupportFragmentManager();
            FragmentTransaction transaction = supportManager.beginTransaction();
            transaction.replace(R.id.base_fragment_parent, fragment);
            transaction.commitAllowingStateLoss();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (previewFragment != null) {
            // Forwarded before the superclass call, because this fragment was not started through
            // the fragment's own startActivityForResult.
            previewFragment.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected boolean isFullScreenEnable() {
        return isImageAttachment;
    }

    @Override
    protected int getStatusBarColor() {
        if (isImageAttachment) {
            return getResources().getColor(R.color.color_373d41);
        }

        return super.getStatusBarColor();
    }

    @Override
    public void onGranted(List<String> permissions, boolean isAllGranted) {
        // A null or empty permission list is ignored and nothing is loaded.
        if (CollectionUtils.isEmpty(permissions)) {
            return;
        }

        // Loads when write permission is in the granted list, whatever isAllGranted says.
        if (permissions.contains("android.permission.WRITE_EXTERNAL_STORAGE")) {
            loadAttachments();
        }
    }

    @Override
    public void onPermissionDenied(List<String> permissions, boolean isAllDenied) {
        super.onPermissionDenied(permissions, isAllDenied);
        // Any denial closes the preview, because the attachment can only load after permission is
        // granted.
        finish();
    }
}
