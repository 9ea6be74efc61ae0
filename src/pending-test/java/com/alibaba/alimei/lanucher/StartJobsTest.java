package com.alibaba.alimei.lanucher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.alimei.lanucher.activity.EnvironmentSettingActivity;
import com.alibaba.alimei.lanucher.activity.MailScanActivity;
import com.alibaba.alimei.lanucher.activity.MainActivity;
import com.alibaba.alimei.lanucher.activity.ScanLoginVerifyActivity;
import com.alibaba.alimei.lanucher.activity.Welcome;
import com.alibaba.alimei.lanucher.fragment.HomeFragment;
import com.alibaba.alimei.lanucher.fragment.MailScanFragment;
import com.alibaba.alimei.restfulapi.support.Settings;
import com.alibaba.alimei.ui.library.ResourceIds;
import com.alibaba.alimei.ui.library.UiResourceIds;
import com.alibaba.alimei.ui.library.activity.MailDoubleFactorLoginActivity;
import com.alibaba.alimei.ui.library.activity.MailLoginActivity;
import com.alibaba.alimei.ui.library.activity.MailSecondVerifyLoginActivity;
import com.alibaba.alimei.ui.library.activity.ValidateAccountLockActivity;
import com.alibaba.cloudmail.R;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;

import app.account4.MailFacade;
import app.context2.ArtifactRegistry;

/**
 * The start's jobs (J1 to J7) through the app as it joins its code: the Application
 * from the manifest, the launcher activity, the stand-in mail server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostAliMailApplication.class)
public class StartJobsTest {

    /** Accounts of the stand-in's data file with login checks (see its README lines). */
    private static final String FRANK = "frank@example.com";
    private static final String GRACE = "grace@example.com";
    private static final String HEIDI = "heidi@example.com";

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
        Activity login = openLogin();
        StartHarness.logIn(login, StartHarness.ALICE, "not-her-password");
        assertTrue(shows(StartHarness.topRoot(login), "The account or the password is wrong"));
        assertNull(MailFacade.getAccountApi().getDefaultAccountName());
    }

    /**
     * J3 account lock: the third wrong password in a row opens the check-code page; the code that
     * the server's image shows unlocks the account, and the login goes on with the password typed.
     */
    @Test
    public void lockedAccountIsUnlockedByImageCheckCode() throws Exception {
        Activity login = openLogin();
        StartHarness.logIn(login, FRANK, "wrong-1");
        StartHarness.retypePassword(login, "wrong-2");
        StartHarness.retypePassword(login, "wrong-3");
        assertTrue(harness.server.store().isLocked(FRANK));

        Intent request = shadowOf(login).peekNextStartedActivity();
        ValidateAccountLockActivity lock = harness.followTo(login, ValidateAccountLockActivity.class);
        String code = harness.server.store().imageCheckCode(request.getStringExtra("key_session_id"));
        ((EditText) lock.findViewById(ResourceIds.checkCodeInput)).setText(code);
        assertTrue(StartHarness.clickText(lock.getWindow().getDecorView(), lock.getString(UiResourceIds.confirmButton)));
        StartHarness.settle();
        assertFalse(harness.server.store().isLocked(FRANK));

        ((EditText) StartHarness.currentPage(login).findViewById(ResourceIds.passwordEdit)).setText("frank-pass");
        StartHarness.returnResult(login, request, lock);
        harness.followTo(login, MainActivity.class);
        assertEquals(FRANK, MailFacade.getAccountApi().getDefaultAccountName());
    }

    /** J3 security questions: the answers given on the double-factor page complete the login. */
    @Test
    public void securityQuestionAnswersCompleteLogin() throws Exception {
        Map<String, String> answers = new LinkedHashMap<>();
        answers.put("Name of your first school?", "Hillside");
        answers.put("City you were born in?", "Lyon");
        Activity login = openLogin();
        StartHarness.logIn(login, GRACE, "grace-pass");

        Intent request = shadowOf(login).peekNextStartedActivity();
        MailDoubleFactorLoginActivity page = harness.followTo(login, MailDoubleFactorLoginActivity.class);
        assertEquals(answers.keySet(), new HashSet<>(request.getStringArrayListExtra("questions")));
        // what the page's script hands the app when the user submits the answers
        JsonObject qa = new JsonObject();
        answers.forEach(qa::addProperty);
        JsonObject params = new JsonObject();
        params.add("QA", qa);
        JsonObject message = new JsonObject();
        message.addProperty("action", "loginWithQuestions");
        message.add("params", params);
        WebView web = page.findViewById(ResourceIds.webView);
        ((MailDoubleFactorLoginActivity.JsCallback) shadowOf(web).getJavascriptInterface("Android"))
                .AlimailNativeProcess(message.toString());

        StartHarness.returnResult(login, request, page);
        harness.followTo(login, MainActivity.class);
        assertEquals(GRACE, MailFacade.getAccountApi().getDefaultAccountName());
    }

    /** J3 second verify by SMS: the code sent to the account's phone completes the login. */
    @Test
    public void smsSecondVerifyCodeCompletesLogin() throws Exception {
        Activity login = openLogin();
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
        logInAsAlice();
        scanAndConfirm("web-code-1");
        assertEquals(StartHarness.ALICE, harness.server.store().qrCodeAccount("web-code-1"));
    }

    /** J6 error path: a code the web client never showed gets the server's answer, and nothing is confirmed. */
    @Test
    public void unknownWebLoginCodeShowsServerAnswer() throws Exception {
        logInAsAlice();
        Activity verify = scanAndConfirm("web-code-unknown");
        assertEquals("the QR code is not valid or was used", ShadowToast.getTextOfLatestToast());
        assertTrue(verify.isFinishing());
        assertNull(harness.server.store().qrCodeAccount("web-code-unknown"));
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

    private Activity openLogin() throws Exception {
        ActivityController<Welcome> welcome = harness.launch();
        harness.agree(welcome.get());
        return harness.follow(welcome.get()).get();
    }

    private MainActivity logInAsAlice() throws Exception {
        Activity login = openLogin();
        StartHarness.logIn(login, StartHarness.ALICE, StartHarness.ALICE_PASSWORD);
        return harness.followTo(login, MainActivity.class);
    }

    /** Scans the web client's code on the scan page and confirms it on the verify page. */
    private Activity scanAndConfirm(String code) throws Exception {
        ActivityController<MailScanActivity> scan = Robolectric.buildActivity(MailScanActivity.class).setup();
        MailScanFragment page = (MailScanFragment) scan.get().getSupportFragmentManager().getFragments().get(0);
        page.m("alimei://security/login/" + code);
        StartHarness.settle();
        Activity verify = harness.followTo(scan.get(), ScanLoginVerifyActivity.class);
        verify.findViewById(R.id.ok_btn).performClick();
        StartHarness.settle();
        return verify;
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
