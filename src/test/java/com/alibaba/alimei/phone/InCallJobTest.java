package com.alibaba.alimei.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.alimei.framework.FilePathInvoker;
import com.alibaba.alimei.framework.account.AccountListener;
import com.alibaba.alimei.orm.Configuration;
import com.alibaba.alimei.orm.query.Delete;
import com.alibaba.alimei.orm.query.Select;
import com.alibaba.alimei.sdk.db.contact.ContactConfigure;
import com.alibaba.alimei.sdk.db.contact.entry.CallLog;
import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.phone.call.InCallFragment;
import com.alibaba.alimei.phone.ui.DialtactsActivity;
import com.alibaba.alimei.phone.ui.InCallActivity;
import com.alibaba.alimei.restfulapi.StandInRestClient;
import com.alibaba.alimei.lanucher.StartHarness;
import com.alibaba.cloudmail.R;
import com.rallavex.mfw.sdk.PLCM_MFW_CallHandle;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import app.account.api.AccountConfigSource;
import app.account.api.AppInfoProvider;
import app.account.api.Callback2;
import app.account.api.FrameworkFacade;
import app.context2.ArtifactRegistry;
import app.crypto2.EncryptProvider;
import okhttp3.OkHttpClient;
import standin.mailserver.MailStandInServer;

/**
 * VoIP call: the call screen's fragment, given the extras the dial pad hands InCallActivity,
 * registers the logged-in account with the video-call stand-in, places the call, shows it
 * connected, and the hang-up button ends it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = testhost.HostApplication.class, sdk = 35)
public class InCallJobTest {
    private static final String ACCOUNT = "alice@example.com";

    private MailStandInServer server;

    @Before
    public void setUp() throws Exception {
        server = MailStandInServer.start(0);
        server.store().addAccount(ACCOUNT, "alice-secret", "Alice");
        StandInRestClient.pointAt(server);
        ArtifactRegistry.init(RuntimeEnvironment.getApplication());
        FrameworkFacade.registerModel(PlainCipher.class);
        FrameworkFacade.initWithHandler(RuntimeEnvironment.getApplication(), new HostAppInfo(),
                new Handler(Looper.getMainLooper()));
        // the call log lives in the contacts database, which the mail service registers at start
        FrameworkFacade.addConfigSource(new AccountConfigSource() {
            @Override
            public List<Configuration> getConfigurations() {
                return ContactConfigure.getDatabaseConfigs();
            }

            @Override
            public AccountListener getAccountListener() {
                return null;
            }
        });
        // Login reports back through a callback. The flag is set on success and on failure alike,
        // so waitFor ends either way, and the default-account assertion then tells which of the
        // two happened.
        final boolean[] done = new boolean[1];
        FrameworkFacade.getAccountApi().login(ACCOUNT, "alice-secret", new Callback2<com.alibaba.alimei.framework.model.UserAccountModel>() {
            @Override
            public void onSuccess(com.alibaba.alimei.framework.model.UserAccountModel model) {
                done[0] = true;
            }

            @Override
            public void onException(AlimeiSdkException e) {
                done[0] = true;
            }
        });
        waitFor(() -> done[0]);
        assertEquals(ACCOUNT, FrameworkFacade.getAccountApi().getDefaultAccountName());
        Uri ringback = Uri.parse("android.resource://" + RuntimeEnvironment.getApplication().getPackageName()
                + "/" + R.raw.ringback);
        // The ringback resource is given media info with a 2000 ms duration, because Robolectric's
        // shadow media player does not accept a data source that has no registered info.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), ringback),
                new ShadowMediaPlayer.MediaInfo(2000, 0));
    }

    @After
    public void tearDown() throws Exception {
        // Logout uses the same flag pattern as login, so the server is stopped only after
        // logoutAll has reported.
        final boolean[] done = new boolean[1];
        FrameworkFacade.getAccountApi().logoutAll(new Callback2<Callback2.Singleton>() {
            @Override
            public void onSuccess(Callback2.Singleton s) {
                done[0] = true;
            }

            @Override
            public void onException(AlimeiSdkException e) {
                done[0] = true;
            }
        });
        waitFor(() -> done[0]);
        server.stop();
        // ArtifactRegistry keeps the context it was given, so clearing it lets the next test's
        // init take that test's application.
        ArtifactRegistry.context = null;
    }

    @Test
    public void callIsPlacedConnectedAndEndedByHangUp() throws Exception {
        // A bare FragmentActivity hosts the fragment. The fragment therefore runs apart from
        // InCallActivity, with only the extras that the dial pad would pass.
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        FragmentActivity activity = controller.get();
        Bundle extras = new Bundle();
        extras.putBoolean("isOutcomeCall", true);
        extras.putString("dial_name", "Bob");
        extras.putString("phone_number", "bob@example.com");
        InCallFragment fragment = new InCallFragment();
        fragment.setArguments(extras);
        // commitNow attaches the fragment synchronously, so its view exists when the assertions
        // below read it.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        // The call is placed asynchronously, so the test waits for PhoneManager to hold a call
        // handle before checking it.
        waitFor(() -> PhoneManager.getCallHandle() != null);
        PLCM_MFW_CallHandle call = PhoneManager.getCallHandle();
        // The registration id begins with the account address followed by "@", which shows that
        // the logged-in account is the one registered.
        assertTrue(PhoneManager.getRegId().startsWith(ACCOUNT + "@"));
        assertEquals(Collections.singletonList(call), PhoneManager.getCoreHandle().getActiveCalls());
        TextView name = fragment.getView().findViewById(R.id.name);
        assertEquals("Bob", name.getText().toString());
        // The duration field reads 00:00 once the fragment has shown the call as connected and
        // started its timer.
        waitFor(() -> "00:00".equals(((TextView) fragment.getView().findViewById(R.id.call_duration)).getText().toString()));

        fragment.getView().findViewById(R.id.hang_up).performClick();

        // Hang-up ends the call and finishes the host activity. The call handle is cleared and a
        // call log row is written.
        waitFor(activity::isFinishing);
        assertTrue(call.isTerminated());
        assertNull(PhoneManager.getCallHandle());
        assertTrue(PhoneManager.getCoreHandle().getActiveCalls().isEmpty());
        // CallLog rows are read straight from the callLog table of contacts2.db. There is exactly
        // one row, for the dialled address.
        List<CallLog> log = new Select(CallLog.class, "contacts2.db", "callLog").execute();
        assertEquals(1, log.size());
        assertEquals("bob@example.com", log.get(0).phone_number);
        assertEquals(2, log.get(0).type);
        // PhoneManager keeps its listeners across tests, so the fragment is removed by hand.
        PhoneManager.removeListener(fragment);
    }

    /** A call the other side ends is logged with the time it was connected, not with none. */
    @Test
    public void callEndedByThePeerIsLoggedWithItsDuration() throws Exception {
        // Rows left by earlier tests are deleted so that the single-row assertion below counts
        // only this call.
        new Delete(CallLog.class, "contacts2.db", "callLog").execute();
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        FragmentActivity activity = controller.get();
        Bundle extras = new Bundle();
        extras.putBoolean("isOutcomeCall", true);
        extras.putString("dial_name", "Bob");
        extras.putString("phone_number", "bob@example.com");
        InCallFragment fragment = new InCallFragment();
        fragment.setArguments(extras);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        waitFor(() -> PhoneManager.getCallHandle() != null);
        PLCM_MFW_CallHandle call = PhoneManager.getCallHandle();
        waitFor(() -> "00:00".equals(((TextView) fragment.getView().findViewById(R.id.call_duration)).getText().toString()));
        // The shadow clock is moved on by 65 s and 1.1 s of real time also passes. The connected
        // time therefore exceeds the 1000 ms asserted below, whichever clock the duration is taken
        // from.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(65));
        Thread.sleep(1100);

        // the peer hangs up
        call.TerminateCall();

        waitFor(activity::isFinishing);
        List<CallLog> log = new Select(CallLog.class, "contacts2.db", "callLog").execute();
        assertEquals(1, log.size());
        // The failure message shows the recorded duration.
        assertTrue(String.valueOf(log.get(0).duration), log.get(0).duration >= 1000);
        PhoneManager.removeListener(fragment);
        new Delete(CallLog.class, "contacts2.db", "callLog").execute();
    }

    /**
     * The dial pad refuses a number of three digits; a fourth digit and Call open the call screen,
     * which goes through trying, ringing and connected on the stand-in until hung up; the finished
     * call is listed in the dial pad's call log, and tapping that row calls the number again.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void dialPadCallsANumberAndListsItInTheCallLog() throws Exception {
        // a registration and call log rows left by another test of this process
        PhoneManager.unregister(ACCOUNT);
        new Delete(CallLog.class, "contacts2.db", "callLog").execute();
        ActivityController<DialtactsActivity> dialer = Robolectric.buildActivity(DialtactsActivity.class).setup();
        DialtactsActivity dialActivity = dialer.get();
        // Idling the main looper runs the work that the activity posted during setup, before any
        // keys are pressed.
        shadowOf(Looper.getMainLooper()).idle();
        for (int key : new int[] {R.id.one, R.id.two, R.id.three}) {
            dialActivity.findViewById(key).performClick();
        }
        TextView digits = dialActivity.findViewById(R.id.dial_number_view);
        assertEquals("123", digits.getText().toString());
        dialActivity.findViewById(R.id.dialer).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("phoneNumber can not be less than 4", ShadowToast.getTextOfLatestToast());
        // With the number refused, no call screen was started.
        assertNull(shadowOf(dialActivity).getNextStartedActivity());

        dialActivity.findViewById(R.id.four).performClick();
        dialActivity.findViewById(R.id.dialer).performClick();
        Intent callIntent = shadowOf(dialActivity).getNextStartedActivity();
        assertEquals(InCallActivity.class.getName(), callIntent.getComponent().getClassName());
        assertEquals("1234", callIntent.getStringExtra("phone_number"));
        // Once the call screen has been started, the digit field is cleared.
        assertEquals("", digits.getText().toString());
        callAndHangUp(callIntent, "1234");

        ListView callLog = dialActivity.findViewById(R.id.call_log_list);
        // The call log list loads asynchronously, so the test waits until it shows the one
        // finished call.
        waitFor(() -> callLog.getAdapter().getCount() == 1);
        // performItemClick with a null view at position 0 taps the newest row. That row starts a
        // new call intent for the same number.
        callLog.performItemClick(null, 0, 0);
        Intent again = shadowOf(dialActivity).getNextStartedActivity();
        assertEquals("1234", again.getStringExtra("phone_number"));
        callAndHangUp(again, "1234");
        List<CallLog> log = new Select(CallLog.class, "contacts2.db", "callLog").execute();
        assertEquals(2, log.size());
        // the list shows both calls, newest first
        waitFor(() -> callLog.getAdapter().getCount() == 2);
        StartHarness.screenshot(dialActivity, "dial-pad-call-log");
        new Delete(CallLog.class, "contacts2.db", "callLog").execute();
    }

    /**
     * Starts InCallActivity with the given intent, waits until the call is connected, hangs up,
     * and then stops and destroys the finished screen the way the system would. It returns only
     * after the account's registration has been dropped. Event types are collected by a listener
     * that is removed in finally, so a failed assertion does not leave it attached to
     * PhoneManager.
     */
    private void callAndHangUp(Intent callIntent, String number) throws Exception {
        final java.util.List<Integer> states = new java.util.ArrayList<Integer>();
        PhoneManager.OnMfwEventListener stateListener = event -> states.add(event.getEvent().GetEventType());
        PhoneManager.addListener(stateListener);
        ActivityController<InCallActivity> call = Robolectric.buildActivity(InCallActivity.class, callIntent).setup();
        InCallActivity callActivity = call.get();
        try {
            waitFor(() -> PhoneManager.getCallHandle() != null);
            PLCM_MFW_CallHandle handle = PhoneManager.getCallHandle();
            assertEquals(number, ((TextView) callActivity.findViewById(R.id.name)).getText().toString());
            waitFor(() -> "00:00".equals(((TextView) callActivity.findViewById(R.id.call_duration)).getText().toString()));
            // All three event types must have been seen before hang-up. The message lists every
            // type recorded, which shows which one is missing.
            assertTrue(states.toString(), states.containsAll(java.util.Arrays.asList(5, 6, 13)));
            callActivity.findViewById(R.id.hang_up).performClick();
            waitFor(callActivity::isFinishing);
            assertTrue(handle.isTerminated());
            // Event type 8 must follow the hang-up.
            assertTrue(states.contains(8));
            assertNull(PhoneManager.getCallHandle());
        } finally {
            PhoneManager.removeListener(stateListener);
        }
        // the finished call screen is no longer the top task when it stops
        ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
        // The task list is made to report DialtactsActivity on top, so that when the call screen
        // stops it finds it is no longer the top task.
        top.topActivity = new ComponentName(callActivity, DialtactsActivity.class);
        shadowOf((ActivityManager) callActivity.getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(top));
        call.pause().stop().destroy();
        // the call screen's end unregisters the account from the call service
        waitFor(() -> "defaultSipRegId".equals(PhoneManager.getRegId()));
    }

    /** Registration needs a full address, and an account already registered is not registered again. */
    @Test
    public void registerRefusesBareNamesAndRegistersAnAccountOnce() throws Exception {
        // init is called again here so this test does not depend on another test having set
        // PhoneManager up.
        PhoneManager.init(RuntimeEnvironment.getApplication());
        // a registration left by another test of this process
        PhoneManager.unregister(ACCOUNT);
        final int[] registered = new int[1];
        // Counts events of type 1. Their total after two register calls for the same account must
        // be 1.
        PhoneManager.OnMfwEventListener listener = event -> {
            if (event.getEvent().GetEventType() == 1) {
                registered[0]++;
            }
        };
        PhoneManager.addListener(listener);
        try {
            try {
                // A name without a domain makes register throw IllegalStateException.
                PhoneManager.register("alice");
                fail("a name without a domain was registered");
            } catch (IllegalStateException expected) {
            }

            PhoneManager.register(ACCOUNT);
            waitFor(() -> registered[0] == 1);
            // The second register call is for the same account. The loop idles the looper ten
            // times with 20 ms sleeps, so a second event would have arrived before the count is
            // checked.
            PhoneManager.register(ACCOUNT);
            for (int i = 0; i < 10; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }

            assertEquals(1, registered[0]);
            // The core still reports the account's registration id as registered.
            assertTrue(PhoneManager.getCoreHandle().isRegistered(PhoneManager.getRegId()));
        } finally {
            PhoneManager.removeListener(listener);
            // Unregistering in finally keeps this registration from reaching later tests of the
            // process.
            PhoneManager.unregister(ACCOUNT);
        }
    }

    /**
     * Polls the condition every 20 ms for up to 20 s of wall time, idling the main looper on each
     * pass so that posted work runs. The final assertion makes a timeout fail with "timed out",
     * and a condition that throws ends the wait with its exception.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("timed out", condition.call());
    }

    /** The column cipher registered for the test (the app registers its DES provider). */
    public static final class PlainCipher extends EncryptProvider {
        @Override
        public String encrypt(String data, String key) {
            // encrypt and decrypt both return the data unchanged, so encrypted columns are stored
            // and read back as plain text.
            return data;
        }

        @Override
        public String decrypt(String data, String key) {
            return data;
        }

        @Override
        public String getKey() {
            return "k";
        }

        @Override
        public String getIv() {
            return "iv";
        }
    }

    static final class HostAppInfo implements AppInfoProvider {
        @Override public String getTokenUrl(String s1) { return StandInRestClient.APP_KEY; }
        @Override public FilePathInvoker getFilePathInvoker() { return null; }
        @Override public String getSecurityToken() { return null; }
        @Override public boolean isDebugMode() { return false; }
        @Override public boolean isPublicCloud(String s1) { return true; }
        @Override public boolean isOAuthEnable(String s1) { return false; }
        @Override public String getServerUrl(String s1) { return s1; }
        @Override public String getPublicApiDomain(String s1) { return null; }
        @Override public String getPrivateApiLocationDomain() { return null; }
        @Override public String getMailApiLocationAuthUrl(String s1) { return null; }
        @Override public String getNetInfo() { return "wifi"; }
        @Override public String getOsInfo() { return "35"; }
        @Override public String getAppName(String s1) { return "standin-test"; }
        @Override public String getAppVersion() { return "11"; }
        @Override public String getClientSecret(String s1) { return null; }
        @Override public String getClientId(String s1) { return "standin-test"; }
        @Override public String getDeviceModel() { return "1.0.0"; }
        @Override public String getUserUid() { return null; }
        @Override public void setUserUid(String uId) { }
        @Override public String getLanguage() { return "en"; }
        @Override public String getAccountToken(String accountName) { return accountName; }
        @Override public String getUtdid() { return "utdid"; }
        @Override public String getUtDeviceId() { return "device"; }
        @Override public String getDingtalkSessionId() { return null; }
        @Override public List<String> getLoginAccounts() { return Collections.emptyList(); }
        @Override public String getFileDirectory(String accountName) { return accountName; }
        @Override public OkHttpClient getOkHttpClient() { return null; }
        @Override public String getUserAgent() { return "standin-test"; }
        @Override public boolean isGaeaConfigOpen(String key, boolean defaultValue) { return defaultValue; }
        @Override public String getGaeaConfigValue(String s1, String s2) { return s2; }
        @Override public boolean isFirstAccountDefault() { return true; }
        @Override public boolean isPadOrFoldDevice() { return false; }
        @Override public boolean isSignEnabled(String accountName) { return true; }
        @Override public Object getAutoLoginExtraInfo() { return null; }
        @Override public boolean isSupportIpv6() { return false; }
    }
}
