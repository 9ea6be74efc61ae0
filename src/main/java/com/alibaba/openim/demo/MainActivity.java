package com.alibaba.openim.demo;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import android.support.v4.app.FragmentActivity;

/**
 * Where the sign-in screens land: the signed-in user's name over the IM contact list
 * (imkit.contact.controller.ContactFragment, in the layout).
 */
public class MainActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_im_main);
        // An account signed in by SMS code has no nickname yet: its open id stands in.
        String name = IM.getNickerName();
        ((TextView) findViewById(R.id.title)).setText(TextUtils.isEmpty(name) ? String.valueOf(IM.getOpenId()) : name);
    }
}
