/*
 * Entry point for showing an attachment. Static starters pack the attachment list, the selected
 * index and an optional download flag into the intent. onCreate validates them and picks one
 * fragment: the download screen when the flag is set, a swipeable preview of only the image
 * attachments when the selected file is an image, or a document view otherwise. The chosen
 * fragment fills the content view. Results delivered to the activity are forwarded to that
 * fragment.
 */
package com.alibaba.alimei.activity.attachment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import com.alibaba.alimei.activity.base.AbsBaseActivity;
import com.alibaba.alimei.base.utils.FileTypeUtils;
import com.alibaba.alimei.sdk.AlimeiSdk;
import com.alibaba.alimei.sdk.model.AttachmentModel;

import java.util.ArrayList;
import java.util.List;

public class AttachmentPreviewActivity extends AbsBaseActivity {

    private Fragment currentFragment;

    /**
     * Preview without download mode. It delegates with forDownload set to false.
     */
    public static void startPreviewForResult(Activity activity, int requestCode,
                             List<AttachmentModel> attachmentList, int position) {
        startPreviewForResult(activity, requestCode, false, attachmentList, position);
    }

    public static void startPreviewForResult(Activity activity, int requestCode,
                 boolean forDownload, List<AttachmentModel> attachmentList, int position) {
        Intent intent = new Intent();
        intent.setClass(activity, AttachmentPreviewActivity.class);
        // The list is cast to ArrayList, so callers must pass an ArrayList or this throws
        // ClassCastException.
        intent.putParcelableArrayListExtra("extra_attachment_param",
                (ArrayList<AttachmentModel>) attachmentList);
        intent.putExtra("extra_index", position);
        intent.putExtra("extra_download", forDownload);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Same as the activity version, but the result returns to the given fragment.
     */
    public static void startPreviewForResult(Fragment fragment, int requestCode,
            boolean forDownload, List<AttachmentModel> attachmentList, int position) {
        Intent intent = new Intent();
        intent.setClass(fragment.getActivity(), AttachmentPreviewActivity.class);
        intent.putParcelableArrayListExtra("extra_attachment_param",
                (ArrayList<AttachmentModel>) attachmentList);
        intent.putExtra("extra_index", position);
        intent.putExtra("extra_download", forDownload);
        fragment.startActivityForResult(intent, requestCode);
    }

    /**
     * Starts without waiting for a result. The download extra is absent, so onCreate reads it as
     * false.
     */
    public static void startPreview(Context context,
                    List<AttachmentModel> attachmentList, int position) {
        Intent intent = new Intent();
        intent.setClass(context, AttachmentPreviewActivity.class);
        intent.putParcelableArrayListExtra("extra_attachment_param",
                (ArrayList<AttachmentModel>) attachmentList);
       intent.putExtra("extra_index", position);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        List<AttachmentModel> attachmentList = intent.getParcelableArrayListExtra("extra_attachment_param");
        // A missing index reads as -1, which the check below rejects.
        int index = intent.getIntExtra("extra_index",  -1);
        if (attachmentList == null) {
            Log.e("AttachmentPreview", "attachment list null, so return");
            finish();
            return;
        } else if (-1 == index || index >= attachmentList.size()){
            Log.e("AttachmentPreview", "error params index = " + index
                    + ", attachmentList size = " + attachmentList.size());
            finish();
            return;
        }

        final boolean forDownload = intent.getBooleanExtra("extra_download", false);

        final AttachmentModel attachmentParam = attachmentList.get(index);
        String fileType = FileTypeUtils.getFileType(attachmentParam.name,
                attachmentParam.contentType);
        // Download mode wins over the type check, so even an image goes to the download screen.
        if (forDownload) {
            currentFragment =
                    AttachmentDownloadFragment.newInstance(attachmentParam, AlimeiSdk.getAccountApi().getCurrentAccountName());
        } else if (FileTypeUtils.isFileType(fileType, FileTypeUtils.TYPE_IMAGE)){
            // keep only image attachments and shift the index past skipped ones
            List<AttachmentModel> imageAttachmentList
                    = new ArrayList<AttachmentModel>();
            int size = attachmentList.size();
            int imageIndex = index;
            // Example: for [pdf, img, doc, img] with index 3, the two non-images at 0 and 2 lie
            // before 3. That gives imageIndex 1, which is the selected image in the two-image
            // list.
            for (int i = 0; i < size; i++) {
                AttachmentModel param = attachmentList.get(i);
                String type = FileTypeUtils.getFileType(param.name, param.contentType);
                if (FileTypeUtils.isFileType(type, FileTypeUtils.TYPE_IMAGE)) {
                    imageAttachmentList.add(param);
                } else {
                    if (i < index) {
                        imageIndex--;
                    }
                }
            }

            if (imageAttachmentList == null
                    || imageAttachmentList.size() <= 0) {
                finish();
                return;
            }

            currentFragment = ImageAttachmentPreviewFragment.newInstance(imageAttachmentList, imageIndex);
        } else {
            currentFragment =
                    AttachmentDocumentFragment.newInstance(attachmentParam, AlimeiSdk.getAccountApi().getCurrentAccountName());
        }
        if (currentFragment != null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(android.R.id.content, currentFragment);
            // commitAllowingStateLoss lets the transaction go through even if the activity state
            // has already been saved.
            fragmentTransaction.commitAllowingStateLoss();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards the result to the shown fragment first, then lets the base class handle it too.
        if (currentFragment != null) {
            currentFragment.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
