/*
 * Shows the SMS-code sign-in screen. launch starts it with no extras. onCreate inflates the
 * layout, sets the title and makes the back bar behave like the system back key. The only dialog
 * built here is the network-error notice.
 */
package com.alibaba.openim.demo.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alibaba.openim.demo.R;
import com.alibaba.openim.demo.base.activity.BaseActivity;

/**
 * Host of LoginByCodeFragment: sign-in by a code sent to the phone by SMS.
 */
public class LoginByCodeActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Needs a live activity to start from; nothing is passed to the new screen.
     */
    public static void launch(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, LoginByCodeActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_by_code);
        findViewById(R.id.back_layout).setOnClickListener(this);
        ((TextView) findViewById(R.id.title)).setText(R.string.login_by_code_title);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Only the network-error id gets a dialog here: a plain message whose single button just
        // dismisses it. Every other id falls through to the base class.
        if (id == NETWORK_ERROR_DIALOG) {
            return new AlertDialog.Builder(this).setMessage(R.string.login_network_error)
                    .setPositiveButton(R.string.sure, null).create();
        }
        return super.onCreateDialog(id);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back_layout) {
            onBackPressed();
        }
    }
}
