/*
 * Hosts the add-item screen; on every resume it opens the AddItemListActivity pop-up and
 * broadcasts the tabchange intent.
 */
package com.alibaba.alimei.activity;

import android.content.Intent;
import android.os.Bundle;

import com.alibaba.cloudmail.R;
import com.alibaba.cloudmail.activity.BaseUserTrackActivity;

public class AddItemActivity extends BaseUserTrackActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alm_add_item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on each resume, so the pop-up starts again each time this activity comes back to
        // the front.
        AddItemListActivity.launch(this);
        sendBroadcast(new Intent("com.alibaba.alimei.tabchange"));
    }

}
