/*
 * Exercises login and logout through the framework's AccountApi. Before each test, a mail server
 * is started with one account, StandInRestClient is pointed at it, and the framework is started
 * with a reversing column cipher and fixed app info. Each API call goes through await, which turns
 * the main looper until the callback arrives. The tests check that a login stores a default
 * account and keeps its token encrypted in almfwork.db, that a second login of the same account is
 * refused, and that a wrong password stores nothing. tearDown logs out every account, because the
 * framework's state lasts for the whole process.
 */
package app.account.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.alimei.framework.FilePathInvoker;
import com.alibaba.alimei.framework.SDKError;
import com.alibaba.alimei.framework.account.AccountApi;
import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.alimei.restfulapi.StandInRestClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.context2.ArtifactRegistry;
import app.crypto2.EncryptProvider;
import okhttp3.OkHttpClient;
import standin.mailserver.MailStandInServer;

/**
 * The account side of log in and log out through FrameworkFacade's AccountApi, as the
 * framework is started (initWithHandler), against the stand-in mail server on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = testhost.HostApplication.class)
public class AccountLoginTest {

    /**
     * The account and password the server accepts; wrongPasswordStoresNoAccount sends a different
     * password.
     */
    private static final String ACCOUNT = "alice@example.com";
    private static final String PASSWORD = "alice-secret";
    /**
     * TestAppInfo.getTokenUrl returns this key for every account.
     */
    private static final String APP_KEY = StandInRestClient.APP_KEY;

    private MailStandInServer server;

    @Before
    public void setUp() throws Exception {
        // A new server for each test, so each test starts with only the account added on the next
        // line.
        server = MailStandInServer.start(0);
        server.store().addAccount(ACCOUNT, PASSWORD, "Alice");
        // Done before any API call, so the login requests below reach this server.
        StandInRestClient.pointAt(server);
        // as AliMailApplication.initApp does before the mail service starts the framework
        ArtifactRegistry.init(RuntimeEnvironment.getApplication());
        // Registered before initWithHandler; the database check in the login test depends on this
        // cipher being the one that encodes columns.
        FrameworkFacade.registerModel(ReversingCipher.class);
        // Callbacks go through a handler on the main looper, and that is why await has to idle the
        // main looper to receive them.
        FrameworkFacade.initWithHandler(RuntimeEnvironment.getApplication(), new TestAppInfo(),
                new Handler(Looper.getMainLooper()));
    }

    @After
    public void tearDown() throws Exception {
        // the framework is started once per process, as in the app: leave no account behind
        this.<Callback2.Singleton>await(cb -> FrameworkFacade.getAccountApi().logoutAll(cb));
        // The server is stopped only after logoutAll has answered, since logout may still talk to
        // it.
        server.stop();
        // the next test class's application starts its own registry
        ArtifactRegistry.context = null;
    }

    @Test
    public void loginStoresTheDefaultAccountAndLogoutRemovesIt() throws Exception {
        AccountApi api = FrameworkFacade.getAccountApi();

        Outcome<UserAccountModel> login = await(cb -> api.login(ACCOUNT, PASSWORD, cb));

        assertNull(login.error);
        assertEquals(ACCOUNT, login.value.accountName);
        // This is the first account, and TestAppInfo.isFirstAccountDefault returns true, so it
        // becomes the default.
        assertEquals(ACCOUNT, api.getDefaultAccountName());
        assertTrue(api.hasLogin(ACCOUNT));
        String token = api.getAccessToken(ACCOUNT);
        assertNotNull(token);
        assertFalse(token.isEmpty());
        // almfwork.db holds the token only through the registered column cipher
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(
                FrameworkFacade.getContext().getDatabasePath("almfwork.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
             Cursor cursor = db.rawQuery("SELECT accessToken FROM HostAuth", null)) {
            assertTrue(cursor.moveToFirst());
            // The stored column is the token reversed, which shows the value went through
            // ReversingCipher.encrypt on write. For example, a token "abc" is stored as "cba",
            // while getAccessToken returns "abc".
            assertEquals(new StringBuilder(token).reverse().toString(), cursor.getString(0));
        }

        // Logout has no result value, so its callback type is Callback2.Singleton.
        Outcome<Callback2.Singleton> logout = await(cb -> api.logout(ACCOUNT, cb));

        assertNull(logout.error);
        assertFalse(api.hasLogin(ACCOUNT));
        // The only logged-in account is gone, so no default account remains.
        assertNull(api.getDefaultAccountName());
    }

    @Test
    public void secondLoginOfALoggedInAccountIsRefused() throws Exception {
        AccountApi api = FrameworkFacade.getAccountApi();
        // The first login must succeed, so that the second one meets an account that is already
        // logged in.
        assertNull(this.<UserAccountModel>await(cb -> api.login(ACCOUNT, PASSWORD, cb)).error);

        Outcome<UserAccountModel> again = await(cb -> api.login(ACCOUNT, PASSWORD, cb));

        assertNotNull(again.error);
        // The refusal comes through onException, and its API error is AccountHasLogin.
        assertEquals(SDKError.AccountHasLogin, again.error.getApiError());
    }

    @Test
    public void wrongPasswordStoresNoAccount() throws Exception {
        AccountApi api = FrameworkFacade.getAccountApi();

        Outcome<UserAccountModel> login = await(cb -> api.login(ACCOUNT, "wrong", cb));

        assertNotNull(login.error);
        // A failed login leaves no account and no default behind.
        assertFalse(api.hasLogin(ACCOUNT));
        assertNull(api.getDefaultAccountName());
    }

    /**
     * Lets await pass in its own callback to the API call each test writes as a lambda.
     */
    private interface Call<T> {
        void run(Callback2<T> callback);
    }

    /**
     * done tells a delivered answer from no answer at all, because value may be null even after a
     * success.
     */
    private static final class Outcome<T> {
        T value;
        AlimeiSdkException error;
        boolean done;
    }

    /** Runs the call and turns the main looper until its callback arrives there. */
    private <T> Outcome<T> await(Call<T> call) throws InterruptedException {
        final Outcome<T> outcome = new Outcome<>();
        call.run(new Callback2<T>() {
            @Override
            public void onException(AlimeiSdkException e) {
                outcome.error = e;
                outcome.done = true;
            }

            @Override
            public void onSuccess(T t) {
                outcome.value = t;
                outcome.done = true;
            }
        });
        // Gives the call 20 seconds; on timeout the assertion below reports "no answer" instead of
        // hanging the test.
        long end = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(20);
        while (!outcome.done && System.currentTimeMillis() < end) {
            // Runs every message posted to the main looper, including the callback; the 20 ms
            // sleep gives background work time to post it.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("no answer", outcome.done);
        return outcome;
    }

    /** The column cipher registered for the test (the app registers its DES provider). */
    public static final class ReversingCipher extends EncryptProvider {
        @Override
        public String encrypt(String data, String key) {
            // A null value stays null; any other value is reversed character by character.
            return data == null ? null : new StringBuilder(data).reverse().toString();
        }

        @Override
        public String decrypt(String data, String key) {
            // Reversing twice gives back the original, so decrypting is the same as encrypting.
            return encrypt(data, key);
        }

        @Override
        public String getKey() {
            // The fixed key and iv are never used by encrypt or decrypt.
            return "k";
        }

        @Override
        public String getIv() {
            return "iv";
        }
    }

    /**
     * Fixed answers for the framework's app info; TaskCommandTest uses it too. The config lookups
     * return the default they are given, getServerUrl returns its argument, and no OkHttpClient or
     * security token is supplied.
     */
    static final class TestAppInfo implements AppInfoProvider {
        @Override public String getTokenUrl(String s1) { return APP_KEY; }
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
        /**
         * With true here, the first account that logs in becomes the default, as the login test
         * expects.
         */
        @Override public boolean isFirstAccountDefault() { return true; }
        @Override public boolean isPadOrFoldDevice() { return false; }
        @Override public boolean isSignEnabled(String accountName) { return true; }
        @Override public Object getAutoLoginExtraInfo() { return null; }
        @Override public boolean isSupportIpv6() { return false; }
    }
}
