package com.alibaba.alimei.lanucher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.alimei.lanucher.activity.EnvironmentSettingActivity;
import com.alibaba.alimei.lanucher.activity.MailScanActivity;
import com.alibaba.alimei.lanucher.activity.MainActivity;
import com.alibaba.alimei.lanucher.activity.ScanLoginVerifyActivity;
import com.alibaba.alimei.lanucher.activity.Welcome;
import com.alibaba.alimei.lanucher.fragment.HomeFragment;
import com.alibaba.alimei.lanucher.fragment.MailScanFragment;
import com.alibaba.alimei.restfulapi.support.Settings;
import com.alibaba.alimei.ui.library.activity.MailLoginActivity;
import com.alibaba.cloudmail.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.account4.MailFacade;
import app.context2.ArtifactRegistry;

/**
 * The start's jobs (J1, J2, J4, J5, J6, J7) through the app as it joins its code: the Application
 * from the manifest, the launcher activity, the stand-in mail server.
 */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {

    private StartHarness harness;

    @Before
    public void startServer() throws Exception {
        harness = new StartHarness();
    }

    @After
    public void stopServer() {
        harness.stop();
    }

    /** J1: a first run waits behind the privacy dialog; agreeing starts the app, then login. */
    @Test
    public void firstRunWaitsForPrivacyAgreementThenRoutesToLogin() throws Exception {
        AliMailApplication app = AliMailApplication.getInstance();
        ActivityController<Welcome> welcome = harness.launch();
        assertTrue(app.isSkipInit());
        assertNull("initApp waits", ArtifactRegistry.getContext());
        assertNull(shadowOf(welcome.get()).peekNextStartedActivity());

        harness.agree(welcome.get());
        assertFalse(app.isSkipInit());
        assertNotNull("initApp ran", ArtifactRegistry.getContext());
        assertTrue(harness.follow(welcome.get()).get() instanceof MailLoginActivity);
    }

    /** J1 privacy gate: declining shows the hint and the app stays uninitialised. */
    @Test
    public void decliningPrivacyShowsHintAndStartsNothing() throws Exception {
        ActivityController<Welcome> welcome = harness.launch();
        assertTrue(StartHarness.clickText(StartHarness.topRoot(welcome.get()),
                harness.app.getString(R.string.biz_no_agree)));
        StartHarness.settle();
        assertTrue(shows(StartHarness.topRoot(welcome.get()), harness.app.getString(R.string.alm_private_policy_des)));
        assertTrue(AliMailApplication.getInstance().isSkipInit());
        assertNull(shadowOf(welcome.get()).peekNextStartedActivity());
    }

    /** J2 and J4: alice logs in; the main screen shows the home pager with its tabs. */
    @Test
    public void loginWithServerAccountOpensMainScreen() throws Exception {
        MainActivity main = logInAsAlice();
        assertEquals(StartHarness.ALICE, MailFacade.getAccountApi().getDefaultAccountName());
        HomeFragment home = (HomeFragment) main.getSupportFragmentManager()
                .findFragmentByTag("alimail_home_pager_fragment").getChildFragmentManager()
                .getFragments().stream().filter(f -> f instanceof HomeFragment).findFirst().get();
        home.setCurrentPage(1);
        StartHarness.settle();
        assertEquals(1, home.getCurrentPageIndex());
    }

    /** J2 error path: a wrong password shows the server's own message. */
    @Test
    public void wrongPasswordShowsServerError() throws Exception {
        ActivityController<Welcome> welcome = harness.launch();
        harness.agree(welcome.get());
        Activity login = harness.follow(welcome.get()).get();
        StartHarness.logIn(login, StartHarness.ALICE, "not-her-password");
        assertTrue(shows(StartHarness.topRoot(login), "The account or the password is wrong"));
        assertNull(MailFacade.getAccountApi().getDefaultAccountName());
    }

    /** J5: the saved test environment points every REST host at the stand-in. */
    @Test
    public void environmentSettingPointsHostsAtStandIn() {
        EnvironmentSettingActivity.applyEnvironment(harness.app);
        assertEquals(harness.server.baseUrl(), Settings.getHostUrl(null, 1000));
        assertEquals(harness.server.baseUrl(), Settings.getHostUrl(null, 3000));
        assertEquals(2, EnvironmentSettingActivity.getEnvType(harness.app));
    }

    /** J6: a scanned web-login code, confirmed on the verify page, logs the web client in. */
    @Test
    public void scannedWebLoginCodeIsConfirmedForTheAccount() throws Exception {
        harness.server.store().addQrCode("web-code-1");
        MainActivity main = logInAsAlice();
        ActivityController<MailScanActivity> scan = Robolectric.buildActivity(MailScanActivity.class).setup();
        MailScanFragment page = (MailScanFragment) scan.get().getSupportFragmentManager().getFragments().get(0);
        page.m("alimei://security/login/web-code-1");
        StartHarness.settle();
        Activity verify = harness.followTo(scan.get(), ScanLoginVerifyActivity.class);
        verify.findViewById(R.id.ok_btn).performClick();
        StartHarness.settle();
        assertEquals(StartHarness.ALICE, harness.server.store().qrCodeAccount("web-code-1"));
        assertNotNull(main);
    }

    /** J7: after logging out, the start goes back to the login screen. */
    @Test
    public void logoutReturnsToLogin() throws Exception {
        logInAsAlice();
        MailFacade.logoutAccount(StartHarness.ALICE);
        StartHarness.settle();
        ActivityController<Welcome> again = harness.launch();
        assertTrue(harness.follow(again.get()).get() instanceof MailLoginActivity);
    }

    private MainActivity logInAsAlice() throws Exception {
        ActivityController<Welcome> welcome = harness.launch();
        harness.agree(welcome.get());
        Activity login = harness.follow(welcome.get()).get();
        StartHarness.logIn(login, StartHarness.ALICE, StartHarness.ALICE_PASSWORD);
        return harness.followTo(login, MainActivity.class);
    }

    private static boolean shows(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().contains(text)) {
            return true;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (shows(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
