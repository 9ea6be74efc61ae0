package com.alibaba.openim.demo;

import android.os.Bundle;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

/**
 * Where the sign-in screens land: the signed-in user's name over the IM contact list
 * (imkit.contact.controller.ContactFragment, in the layout).
 */
public class MainActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_im_main);
        ((TextView) findViewById(R.id.title)).setText(IM.getNickerName());
    }
}
