/*
 * Hosts AttachmentPhotoFragment as the whole window content, passing the selection limit and send
 * flag from the launch intent. A missing limit defaults to Integer.MAX_VALUE, which leaves
 * selection effectively unlimited, and back presses play the no_slide/exit_top transition.
 */
package com.alibaba.alimei.activity.photo;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.alibaba.cloudmail.activity.BaseUserTrackFragmentActivity;
import com.alibaba.alimei.ui.library.R;

public class AttachmentPhotoListActivity extends BaseUserTrackFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Removes the window background so only the fragment's views are drawn.
        getWindow().setBackgroundDrawable(null);
        AttachmentPhotoFragment fragment = AttachmentPhotoFragment.newInstance(
            getIntent().getIntExtra("extra_max_select_count", Integer.MAX_VALUE),
            getIntent().getBooleanExtra("send_pic", false));
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(android.R.id.content, fragment);
        fragmentTransaction.commit();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.no_slide, R.anim.exit_top);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
