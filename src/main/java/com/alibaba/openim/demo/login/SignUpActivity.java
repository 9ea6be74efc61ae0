/*
 * Sign-up screen with a title and a back control that closes it. launch starts it plainly. The two
 * launchForRestult variants also store the request code in the intent under REQUEST_CODE_KEY and
 * start it for a result, from either an activity or a fragment.
 */
package com.alibaba.openim.demo.login;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alibaba.openim.demo.R;
import com.alibaba.openim.demo.base.activity.BaseActivity;

public class SignUpActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Extra key under which both launchForRestult variants store the request code.
     */
    private static final String REQUEST_CODE_KEY = "request_code_key";

    public static void launch(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, SignUpActivity.class);
        activity.startActivity(intent);

    }

    public static void launchForRestult(Activity activity, int requestCode) {
        Intent intent = new Intent();
        intent.setClass(activity, SignUpActivity.class);
        intent.putExtra(REQUEST_CODE_KEY, requestCode);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void launchForRestult(Fragment fragment, int requestCode) {
        Intent intent = new Intent();
        intent.setClass(fragment.getActivity(), SignUpActivity.class);
        intent.putExtra(REQUEST_CODE_KEY, requestCode);
        // Starting from the fragment routes the result to that fragment's onActivityResult.
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);
        initViews();
    }

    private void initViews() {
        findViewById(R.id.back_layout).setOnClickListener(this);
        ((TextView)findViewById(R.id.title)).setText(R.string.signup_wukong);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_layout:
                onBackClick();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * The back control goes through onBackPressed, so both ways out end in finish.
     */
    private void onBackClick() {
        onBackPressed();
    }

}
