/*
 * Adds an attachment pick menu to a title-bar activity. showPickMenu builds a popup whose two
 * entries start the image picker or the file chooser for a result, passing pickMode as the count
 * limit. onActivityResult then collects the returned URIs into pickedUris, which subclasses read
 * after calling super. setPickMode and setMaxFileSize must be called before the menu item is
 * tapped to take effect.
 */
package com.alibaba.alimei.attachment.pick;

import android.content.Intent;
import android.net.Uri;
import android.os.Parcelable;
import android.view.View;

import com.alibaba.alimei.activity.AlimeiActionBarBaseActivity;
import com.alibaba.alimei.widget.MorePopupWindowV2;
import com.alibaba.cloudmail.R;
import com.alibaba.mail.base.activity.FileSelectActivity;
import com.alibaba.mail.base.activity.ImagePickupActivity;

import java.util.ArrayList;

/**
 * Title-bar screen that lets the user pick attachments: its pick menu opens the image picker
 * (request 32) or the file chooser (request 33), and the picked URIs of the last result are kept
 * for the subclass's onActivityResult (read them with getPickedUris after super).
 */
public class AttachmentPickBaseActivity extends AlimeiActionBarBaseActivity {

    public static final int REQUEST_PICK_IMAGE = 32;
    public static final int REQUEST_PICK_FILE = 33;

    /** Most files one pick may return. */
    private int pickMode = 1;
    /**
     * Sent only to the file chooser; the image picker gets no size limit from here.
     */
    private long maxFileSize = Long.MAX_VALUE;
    private ArrayList<Uri> pickedUris;
    private MorePopupWindowV2 pickMenu;

    public void setPickMode(int pickMode) {
        this.pickMode = pickMode;
    }

    public void setMaxFileSize(long maxFileSize) {
        this.maxFileSize = maxFileSize;
    }

    public ArrayList<Uri> getPickedUris() {
        return pickedUris;
    }

    /** Opens the pick menu over parent. */
    public void showPickMenu(View parent) {
        // A new popup is built on each call and kept in pickMenu so the item listeners can hide it
        // before leaving.
        pickMenu = new MorePopupWindowV2(this, parent);
        pickMenu.addOperate(getString(R.string.attachment_pick_image), R.drawable.alm_file_dark, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickMenu.hide();
                Intent intent = new Intent(AttachmentPickBaseActivity.this, ImagePickupActivity.class);
                // Single choice is asked for when pickMode is 1 or less; e.g. 1 gives a
                // single-choice picker and 9 a multi-choice one limited to nine.
                intent.putExtra("extra_single_choice", pickMode <= 1);
                intent.putExtra("maxCount", pickMode);
                startActivityForResult(intent, REQUEST_PICK_IMAGE);
            }
        });
        pickMenu.addOperate(getString(R.string.attachment_pick_file), R.drawable.alm_file_dark, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickMenu.hide();
                Intent intent = new Intent(AttachmentPickBaseActivity.this, FileSelectActivity.class);
                intent.putExtra("maxCount", pickMode);
                intent.putExtra("extra_max_file_size", maxFileSize);
                startActivityForResult(intent, REQUEST_PICK_FILE);
            }
        });
        pickMenu.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reset before any check, so a cancelled result, missing data or another request code
        // leaves null rather than the previous pick; subclasses must handle null.
        pickedUris = null;
        if (resultCode != RESULT_OK || data == null
                || (requestCode != REQUEST_PICK_IMAGE && requestCode != REQUEST_PICK_FILE)) {
            return;
        }
        // Pickers may return a list, a single stream or only a data uri, tried in that order;
        // non-Uri entries are skipped, so a successful result can still give an empty list.
        ArrayList<Parcelable> list = data.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        pickedUris = new ArrayList<Uri>();
        if (list != null) {
            for (Parcelable p : list) {
                if (p instanceof Uri) {
                    pickedUris.add((Uri) p);
                }
            }
        } else {
            Parcelable one = data.getParcelableExtra(Intent.EXTRA_STREAM);
            if (one instanceof Uri) {
                pickedUris.add((Uri) one);
            } else if (data.getData() != null) {
                pickedUris.add(data.getData());
            }
        }
    }
}
