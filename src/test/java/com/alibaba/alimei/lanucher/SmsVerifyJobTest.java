package com.alibaba.alimei.lanucher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.alimei.lanucher.activity.MainActivity;
import com.alibaba.alimei.ui.library.ResourceIds;
import com.alibaba.alimei.ui.library.activity.BindSecurityPhoneActivity;
import com.alibaba.alimei.ui.library.activity.MailSecondVerifyLoginActivity;

import app.account4.MailFacade;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Second verify by SMS: a wrong code opens the page again with the server's message; the code sent to the phone of
 * the account completes the login. Then the bind phone page binds another phone by its SMS code.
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
        // no countdown runs on this page, so a typed code leaves "Get code" usable
        assertTrue(verify.findViewById(ResourceIds.verifyRequestCode).isEnabled());
        verify.findViewById(ResourceIds.verifySubmit).performClick();

        StartHarness.returnResult(login, request, verify);
        harness.followTo(login, MainActivity.class);
        assertEquals(HEIDI, MailFacade.getAccountApi().getDefaultAccountName());

        // bind phone: a wrong code shows the failure tip; the code sent to the new phone binds it and closes the page
        Intent intent = new Intent().putExtra("account_name", HEIDI);
        BindSecurityPhoneActivity bind = Robolectric.buildActivity(BindSecurityPhoneActivity.class, intent).setup().get();
        ((EditText) bind.findViewById(ResourceIds.phoneInput)).setText("13900139000");
        bind.findViewById(ResourceIds.sendCodeButton).performClick();
        StartHarness.settle();
        // the country code, padded to four digits, leads the number
        sms = harness.server.store().lastSms("008613900139000");
        assertNotNull("the code was sent", sms);
        ((EditText) bind.findViewById(ResourceIds.codeInput)).setText(sms.equals("000000") ? "111111" : "000000");
        bind.findViewById(ResourceIds.submitButton).performClick();
        StartHarness.settle();
        assertEquals(View.VISIBLE, bind.findViewById(ResourceIds.errorTip).getVisibility());
        ((EditText) bind.findViewById(ResourceIds.codeInput)).setText(sms);
        bind.findViewById(ResourceIds.submitButton).performClick();
        StartHarness.settleUntil(bind::isFinishing);
        assertEquals("008613900139000", harness.server.store().securityPhone(HEIDI));
        assertTrue(bind.isFinishing());
    }
}
