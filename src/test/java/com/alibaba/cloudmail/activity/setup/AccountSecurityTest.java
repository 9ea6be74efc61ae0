package com.alibaba.cloudmail.activity.setup;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Account security opened with the intent its createIntent builds: an account the app's
 * account store doesn't hold needs no security step, so the screen closes without a dialog.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = testhost.HostApplication.class, sdk = 35)
public class AccountSecurityTest {

    @Test
    public void anUnknownAccountClosesTheScreenWithoutADialog() {
        AccountSecurity activity = Robolectric.buildActivity(AccountSecurity.class,
                AccountSecurity.createIntent(RuntimeEnvironment.getApplication(), 42L, true)).setup().get();

        assertTrue(activity.isFinishing());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("security_needed"));
    }
}
