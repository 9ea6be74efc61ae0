package com.alibaba.alimei.lanucher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.alimei.lanucher.activity.MainActivity;
import com.alibaba.alimei.ui.library.ResourceIds;
import com.alibaba.alimei.ui.library.activity.MailSecondVerifyLoginActivity;

import app.account4.MailFacade;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * J3 second verify by SMS: a wrong code opens the page again with the server's message; the code sent to the phone of
 * the account completes the login.
 */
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
        // both buttons carry words
        assertEquals("Get code", ((TextView) verify.findViewById(ResourceIds.verifyRequestCode)).getText().toString());
        assertEquals("Log in", ((TextView) verify.findViewById(ResourceIds.verifySubmit)).getText().toString());
        verify.findViewById(ResourceIds.verifyRequestCode).performClick();
        StartHarness.settle();
        String sms = harness.server.store().lastSms("13800138000");
        assertNotNull("the code was sent", sms);

        // a wrong code: the page opens again with the server's message
        ((EditText) verify.findViewById(ResourceIds.verifyCodeEdit)).setText(sms.equals("000000") ? "111111" : "000000");
        verify.findViewById(ResourceIds.verifySubmit).performClick();
        StartHarness.returnResult(login, request, verify);
        request = shadowOf(login).peekNextStartedActivity();
        verify = harness.followTo(login, MailSecondVerifyLoginActivity.class);
        assertTrue(StartHarness.shows(verify.getWindow().getDecorView(), "the verification code is wrong"));

        ((EditText) verify.findViewById(ResourceIds.verifyCodeEdit)).setText(sms);
        verify.findViewById(ResourceIds.verifySubmit).performClick();

        StartHarness.returnResult(login, request, verify);
        harness.followTo(login, MainActivity.class);
        assertEquals(HEIDI, MailFacade.getAccountApi().getDefaultAccountName());
    }
}
