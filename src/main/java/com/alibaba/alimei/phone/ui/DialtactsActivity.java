/*
 * Shows a dial pad screen: the activity inflates its layout, sets a white window background, and
 * places a fresh DialpadFragment into the placeholder container.
 */
package com.alibaba.alimei.phone.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.alibaba.cloudmail.activity.BaseUserTrackFragmentActivity;
import com.alibaba.alimei.phone.dialer.DialpadFragment;
import com.alibaba.cloudmail.R;

/**
 * This activity holds the {@link DialpadFragment}.
 */
public class DialtactsActivity extends BaseUserTrackFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alm_dial_activity);
        getWindow().setBackgroundDrawableResource(R.drawable.white);

        // A new fragment is created on every onCreate, including recreation after a configuration
        // change, and replace swaps out whatever the container already holds.
        DialpadFragment contactsFragment = new DialpadFragment();
        FragmentManager fragmentManager = this.getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.place_holder, contactsFragment);
        transaction.commit();
    }
}
