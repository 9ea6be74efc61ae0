/*
 * Hosts the mail-compose screen. It places a MessageComposeFragmentEx built from the launching
 * intent and gives it composeListener, which opens the contact, file, photo, Beebox and preview
 * screens for results. The attachment menu starts pickers with fixed request codes 2 to 5.
 * onActivityResult passes every result on to the fragment and adds the camera file path for
 * request 2. Page load time is measured from the first onCreate to the first onResume, and back
 * presses go to the fragment while it exists.
 */
package com.alibaba.alimei.mail.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.alibaba.alimei.Email;
import com.alibaba.alimei.activity.attachment.AttachmentPreviewActivity;
import com.alibaba.alimei.activity.contacts.ContactsActivity;
import com.alibaba.alimei.activity.file.FileListActivity;
import com.alibaba.alimei.activity.mailCompose.MessageComposeFragment;
import com.alibaba.alimei.activity.photo.AttachmentPhotoListActivity;
import com.alibaba.alimei.attachment.pick.AttachmentPickBaseActivity;
import com.alibaba.alimei.base.util.ActivityCleaner;
import com.alibaba.alimei.beebox.SelectBeeboxActivity;
import com.alibaba.alimei.motu.trackers.MotuTracker;
import com.alibaba.alimei.sdk.model.AttachmentModel;
import com.alibaba.alimei.sdk.model.LabelModel;
import com.alibaba.alimei.widget.MorePopupWindowV2;
import com.alibaba.cloudmail.R;

import java.io.File;
import java.util.ArrayList;

@SuppressLint({"InflateParams", "ViewHolder"})
public class MessageCompose extends AttachmentPickBaseActivity {

    MessageComposeFragmentEx composeFragment;
    // True until the first onResume, so the timed event covers a single creation-to-resume pass.
    private boolean firstLoad = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Begins before super.onCreate, so the base class's setup is counted in the load time.
        if (firstLoad) {
            MotuTracker.getInstance().beginEvent("写信页加载时间");
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alm_activity_mail_compose);
        hideTitleBar();
        openComposeFragment(getIntent());
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (firstLoad) {
            firstLoad = false;
            MotuTracker.getInstance().endEvent("写信页加载时间");
        }
    }

    private void openComposeFragment(Intent intent) {
        // composeListener is an instance field initialised when the activity is constructed, so it
        // is already set here.
        composeFragment = MessageComposeFragmentEx.newInstance2(intent, composeListener);
        FragmentManager fm  = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // replace puts the fragment into alm_place_holder and swaps out any fragment already
        // there.
        ft.replace(R.id.alm_place_holder, composeFragment);
        ft.commit();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (composeFragment != null) {
            // Request 2 is the camera capture started from the attachment menu. The camera writes
            // into photoFile instead of returning the image, so the path is added to the result
            // intent, and one is created if the camera returns none.
            if (requestCode == 2) {
                // 拍照返回时，把照片文件路径传给Fragment
                if (data == null) {
                    data  = new Intent();
                }
                if (photoFile != null) {
                    data.putExtra("camera_file_path", photoFile.getAbsolutePath());
                }

            }
            // The fragment sees every result before the base class does, whatever the request
            // code.
            composeFragment.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    MessageComposeFragment.MessageComposeListener composeListener = new MessageComposeFragment.MessageComposeListener() {
        @Override
        public void onClickSelectContact(int requestCode) {
            // Opens the contact picker filtered to the email item MIME type.
            startActivityForResult(ContactsActivity.createPickIntent(MessageCompose.this, "vnd.android.cursor.item/email_v2",
                    true), requestCode);
        }

        @Override
        public void onClickSelectFile(int requestCode) {
            Intent intent = new Intent(MessageCompose.this, FileListActivity.class);
            // FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET removes the picker from the task when the task
            // is reset from the launcher.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            startActivityForResult(intent, requestCode);
            // The picker slides in from the bottom, with no exit animation for this screen.
            overridePendingTransition(R.anim.enter_bottom, 0);
        }

        @Override
        public void onClickSelectPic(int requestCode) {
            Intent intent = new Intent();
            intent.setClass(MessageCompose.this, AttachmentPhotoListActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            startActivityForResult(intent, requestCode);
            overridePendingTransition(R.anim.enter_bottom, 0);
        }

        @Override
        public void onClickSelectAddAttachment(int requestCode) {
            // requestCode is ignored here: the menu items use their own codes 2 to 5, and the menu
            // is anchored at the footer view.
            showAttachMenu(findViewById(R.id.footer));
        }

        @Override
        public void onClickSelectBeebox(LabelModel labelModel, int requestCode) {
            SelectBeeboxActivity.start(MessageCompose.this, labelModel, requestCode);
        }

        @Override
        public void onClickSelectAtPerson(int requestCode) {
            startActivityForResult(ContactsActivity.createIntent(MessageCompose.this, "vnd.android.cursor.item/email_v2",
                    true, true), requestCode);
        }

        @Override
        public void onViewAttachment(ArrayList<AttachmentModel> attachmentModels, int requestCode, int selectIndex) {
            AttachmentPreviewActivity.startPreviewForResult(MessageCompose.this, requestCode, attachmentModels,
                    selectIndex);
        }

        @Override
        public boolean isContainsBeeBox() {
            // Beebox is offered only when the global Email.mailType equals the Alimei type's
            // value.
            if (Email.mailType == Email.MailType.Alimei.getValue()) {
                return true;
            }

            return false;
        }
    };


    @Override
    protected void showAttachMenu(View parent) {
        final MorePopupWindowV2 popup = new MorePopupWindowV2(this, parent);
        // Also kept in the inherited popupMenu field; the click handlers use the local popup.
        popupMenu = popup;

        popup.addOperate(getString(R.string.alm_attachment_file), R.drawable.alm_file_dark, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popup.hide();

                Intent intent = new Intent(MessageCompose.this, FileListActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                startActivityForResult(intent, 3);
                overridePendingTransition(R.anim.enter_bottom, 0);
                overridePendingTransition(R.anim.enter_bottom, 0);
            }
        });

        popup.addOperate(getString(R.string.alm_atachment_vedio), R.drawable.alm_video_dark, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popup.hide();
                // A generic content picker limited to video MIME types, returning under request 5.
                Intent intent = new Intent("android.intent.action.GET_CONTENT");
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                intent.setType("video/*");
                startActivityForResult(intent, 5);
            }
        });

        popup.addOperate(getString(R.string.alm_attachment_camara),R.drawable.alm_camera_dark, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popup.hide();
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The public Pictures directory is created if missing, so the camera can write
                // into it.
                File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                if(!storageDir.exists()){
                    storageDir.mkdirs();
                }
                // Named by the current time in milliseconds plus .jpg. The field is read back in
                // onActivityResult for request 2.
                photoFile = new File(storageDir,System.currentTimeMillis() + ".jpg");
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                startActivityForResult(intent, 2);
            }
        });

        popup.addOperate(getString(R.string.alm_attachment_photo), R.drawable.alm_photo_dark, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popup.hide();
                Intent intent = new Intent(MessageCompose.this, AttachmentPhotoListActivity.class);
                intent.putExtra("max_picture_threshold", true);
                intent.putExtra("send_pic", false);
                // The photo list gets Integer.MAX_VALUE minus pickedCount as its selection cap,
                // which is the room left after attachments already picked.
                intent.putExtra("extra_max_select_count", Integer.MAX_VALUE - pickedCount);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                startActivityForResult(intent, 4);
                overridePendingTransition(R.anim.enter_bottom, 0);
            }
        });

        popup.show();
    }

    @Override
    public void onBackPressed() {
        // While a fragment exists, it handles back itself. Only without one does the activity
        // close with its slide-out animation.
        if (composeFragment != null && composeFragment instanceof MessageComposeFragment) {
            composeFragment.onBack();
        } else {
            super.onBackPressed();
            overridePendingTransition(R.anim.no_slide, R.anim.slide_left_exit);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityCleaner.cleanUp(this);
    }

    @Override
    public boolean canSlide(float x, float y) {
        return false;
    }
}
