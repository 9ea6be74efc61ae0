/*
 * Activity with no screen of its own: it shows the VoIP window through VoipWindowHelper and
 * finishes at once.
 */
package com.alibaba.alimei.voip;

import android.os.Bundle;

import com.alibaba.cloudmail.activity.BaseUserTrackActivity;

public class VoipBlank extends BaseUserTrackActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        VoipWindowHelper.show(this);
        finish();
    }
}
