package com.alibaba.alimei.lanucher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.alibaba.alimei.lanucher.activity.MainActivity;
import com.alibaba.alimei.ui.library.ResourceIds;
import com.alibaba.alimei.ui.library.activity.MailSecondVerifyLoginActivity;

import app.account4.MailFacade;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** J3 second verify by SMS: the code sent to the phone of the account completes the login. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostAliMailApplication.class)
public class SmsVerifyJobTest {

    @Rule
    public final StartHarness harness = new StartHarness();

    private static final String HEIDI = "heidi@example.com";

    @Test
    public void smsSecondVerifyCodeCompletesLogin() throws Exception {
        Activity login = harness.openLogin();
        StartHarness.logIn(login, HEIDI, "heidi-pass");

        Intent request = shadowOf(login).peekNextStartedActivity();
        MailSecondVerifyLoginActivity verify = harness.followTo(login, MailSecondVerifyLoginActivity.class);
        verify.findViewById(ResourceIds.verifyRequestCode).performClick();
        StartHarness.settle();
        String sms = harness.server.store().lastSms("13800138000");
        assertNotNull("the code was sent", sms);
        ((EditText) verify.findViewById(ResourceIds.verifyCodeEdit)).setText(sms);
        verify.findViewById(ResourceIds.verifySubmit).performClick();

        StartHarness.returnResult(login, request, verify);
        harness.followTo(login, MainActivity.class);
        assertEquals(HEIDI, MailFacade.getAccountApi().getDefaultAccountName());
    }
}
