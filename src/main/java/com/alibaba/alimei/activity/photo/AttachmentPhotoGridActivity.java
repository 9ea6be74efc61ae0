/*
 * Hosts AttachmentPhotoGridFragment as the whole content of the activity, built from the launching
 * intent.
 */
package com.alibaba.alimei.activity.photo;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.alibaba.cloudmail.activity.BaseUserTrackFragmentActivity;

public class AttachmentPhotoGridActivity extends BaseUserTrackFragmentActivity {

    private static final String TAG = AttachmentPhotoGridActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the activity is recreated, the restored fragment is found by tag, so a second one
        // is not added.
        if (getSupportFragmentManager().findFragmentByTag(TAG) == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            Bundle bundle = getIntent().getExtras();
            // A missing limit extra means no limit (Integer.MAX_VALUE) and a missing send_pic
            // means false; the intent's extras are then set as the fragment's arguments.
            AttachmentPhotoGridFragment fragment = AttachmentPhotoGridFragment.newInstance(getIntent().getIntExtra("extra_max_select_count", Integer.MAX_VALUE),getIntent().getBooleanExtra("send_pic", false));
            fragment.setArguments(bundle);
            transaction.add(android.R.id.content, fragment, TAG);
            transaction.commitAllowingStateLoss();
        }
    }
}
