/*
 * Shows the client-login screen, with a title bar and a right-hand next button in a selector
 * color. Tapping that button opens one web page through the H5 utility, with the web token
 * attached.
 */
package com.alibaba.alimei.activity.setup.settings;

import android.content.Context;
import android.os.Bundle;

import com.alibaba.alimei.activity.AlimeiActionBarBaseActivity;
import com.alibaba.cloudmail.R;
import com.alipay.android.nebulaapp.H5Utils;

public class AuthorizeClientLoginActivity extends AlimeiActionBarBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alm_authorize_login_activity);


        Context context = getApplicationContext();
        // Passes the back, title and next texts in that order. The back text is a single space,
        // and the next text is the add-authorize-code label whose tap reaches onNextClick.
        updateTitleBar(" ", context.getString(R.string.alm_client_login),
                context.getString(R.string.alm_add_authorize_code));


        // getColor on a selector resource returns one color, so the next button gets a fixed color
        // rather than a state list.
        int rightBtnTextColor = context.getResources().getColor(R.color.alm_text_color_selector);
        setNextColor(rightBtnTextColor);
    }


    @Override
    public void onNextClick() {
        H5Utils.launchSinglePageWithWebToken(getApplicationContext(),
                "http://authcode.example:8888/activity/getDynamicPassword");
    }
}
