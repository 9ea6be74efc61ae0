/*
 * Locks frank's account on the test server with three wrong passwords in a row, then follows the
 * check-code page that the login screen starts. The code is read from the server store by the
 * session id in that page's intent and then confirmed. The correct password is typed afterwards,
 * and the lock page's result is handed back to the login screen, whose login must then reach
 * MainActivity with frank as the default account.
 */
package com.alibaba.alimei.lanucher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.alibaba.alimei.lanucher.activity.MainActivity;
import com.alibaba.alimei.ui.library.ResourceIds;
import com.alibaba.alimei.ui.library.UiResourceIds;
import com.alibaba.alimei.ui.library.activity.ValidateAccountLockActivity;

import app.account4.MailFacade;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Account lock: the third wrong password in a row opens the check-code page; the code that the server image shows unlocks the account, and the login goes on with the password typed. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostAliMailApplication.class)
public class AccountLockJobTest {

    @Rule
    public final StartHarness harness = new StartHarness();

    private static final String FRANK = "frank@example.com";

    @Test
    public void lockedAccountIsUnlockedByImageCheckCode() throws Exception {
        Activity login = harness.openLogin();
        StartHarness.logIn(login, FRANK, "wrong-1");
        StartHarness.retypePassword(login, "wrong-2");
        StartHarness.retypePassword(login, "wrong-3");
        // The third wrong password must lock the account in the server store itself, before any
        // page is followed.
        assertTrue(harness.server.store().isLocked(FRANK));

        // Peeked rather than taken, so Robolectric's queue of started activities stays as it was
        // for followTo; the intent is kept for its session id and for returning the result below.
        Intent request = shadowOf(login).peekNextStartedActivity();
        ValidateAccountLockActivity lock = harness.followTo(login, ValidateAccountLockActivity.class);
        String code = harness.server.store().imageCheckCode(request.getStringExtra("key_session_id"));
        ((EditText) lock.findViewById(ResourceIds.checkCodeInput)).setText(code);
        assertTrue(StartHarness.clickText(lock.getWindow().getDecorView(), lock.getString(UiResourceIds.confirmButton)));
        StartHarness.settle();
        assertFalse(harness.server.store().isLocked(FRANK));

        ((EditText) StartHarness.currentPage(login).findViewById(ResourceIds.passwordEdit)).setText("frank-pass");
        // The login goes on with the password typed just before the lock page's result comes back,
        // which is why frank ends up as the default account.
        StartHarness.returnResult(login, request, lock);
        harness.followTo(login, MainActivity.class);
        assertEquals(FRANK, MailFacade.getAccountApi().getDefaultAccountName());
    }
}
