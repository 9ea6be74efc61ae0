/*
 * Checks that an IMAP/SMTP login through the common account API is verified against a local
 * GreenMail server and stored, and that a wrong password is turned away. setUp starts the server
 * with an IMAP and an SMTP endpoint, registers the user, starts the framework with a stub app-info
 * provider and a main-looper handler, then gets the API. tearDown waits for logoutAll before
 * stopping the server and clearing the registry context. Each login goes through await, which
 * turns the callback API into a blocking call by pumping the main looper until a callback arrives
 * or twenty seconds pass.
 */
package com.alibaba.alimei.adpater.api.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.alimei.adpater.CommonAccountApi;
import com.alibaba.alimei.emailcommon.Account;
import com.alibaba.alimei.emailcommon.api.CommonEmailSdk;
import com.alibaba.alimei.emailcommon.mail.Folder;
import com.alibaba.alimei.framework.FilePathInvoker;
import com.alibaba.alimei.framework.SDKError;
import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.framework.model.UserAccountModel;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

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

import app.account.api.AppInfoProvider;
import app.account.api.Callback2;
import app.account.api.FrameworkFacade;
import app.context2.ArtifactRegistry;
import app.login.LoginRequest;
import app.mail.callback.MailOperationCallback;
import okhttp3.OkHttpClient;

/**
 * Adding an IMAP/SMTP account as CommonAdapterFacade hands the login data to
 * CommonAccountApiImpl: the server settings are checked against a mail server on 127.0.0.1
 * (GreenMail) and the account is stored as type 10; a wrong password stores nothing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = testhost.HostApplication.class)
public class CommonAccountLoginTest {

    private static final String USER = "carol@example.com";
    private static final String PASSWORD = "carol-secret";

    private GreenMail server;
    private CommonAccountApi api;

    @Before
    public void setUp() {
        // Port 0 with dynamicPort makes each setup take a free port, so request() must read the
        // real ports back from the server instead of using fixed numbers.
        server = new GreenMail(new ServerSetup[]{
                new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_IMAP).dynamicPort(),
                new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP).dynamicPort()});
        server.start();
        // The login name is the address itself, which matches the loginUserName that request()
        // sends.
        server.setUser(USER, USER, PASSWORD);
        ArtifactRegistry.init(RuntimeEnvironment.getApplication());
        // Callbacks posted to this main-looper handler run only when the looper is idled, which is
        // why await keeps idling it while it waits.
        FrameworkFacade.initWithHandler(RuntimeEnvironment.getApplication(), new TestAppInfo(),
                new Handler(Looper.getMainLooper()));
        // as CommonAdapterFacade.getDefaultAccountApi() asks for it
        api = FrameworkFacade.getApiFactory().getApiInstance("", CommonAccountApiImpl.class);
    }

    @After
    public void tearDown() throws Exception {
        // The explicit type witness is needed because the lambda gives no T to infer. Awaiting the
        // logout lets it finish before the server stops.
        this.<Callback2.Singleton>await(cb -> FrameworkFacade.getAccountApi().logoutAll(cb));
        server.stop();
        ArtifactRegistry.context = null;
    }

    /** The settings as a user enters them on the IMAP login screen. */
    private LoginRequest request(String password) {
        // Incoming and outgoing settings use the same address and password, so a wrong password
        // reaches both servers.
        LoginRequest request = new LoginRequest();
        request.mail = USER;
        request.loginUserName = USER;
        request.incomingPassword = password;
        request.incomingServer = "127.0.0.1";
        // Ports go in as strings, taken from the server's actual bindings.
        request.incomingPort = String.valueOf(server.getImap().getPort());
        // Both GreenMail endpoints are plain IMAP and SMTP, so SSL stays off on both sides.
        request.incomingSsl = false;
        request.smtpPassword = password;
        request.smtpServer = "127.0.0.1";
        request.smtpPort = String.valueOf(server.getSmtp().getPort());
        request.smtpSsl = false;
        return request;
    }

    @Test
    public void addsAnImapAccountAndReachesItsMailbox() throws Exception {
        Outcome<UserAccountModel> login = await(cb -> api.login(request(PASSWORD), cb));

        assertNull(login.error);
        assertEquals(USER, login.value.accountName);
        assertEquals(10, FrameworkFacade.getAccountApi().getAccountType(USER));
        assertTrue(api.isCommonAccount(USER));

        // the stored settings give the engine an account that lists the server's folders
        Account account = api.getAccountByMail(USER);
        // A one-slot array lets the anonymous callback store the list, because it can only capture
        // final locals.
        final List<?>[] folders = new List<?>[1];
        // The assertions right after this call rely on listRemoteFolders having run before
        // listFolders returns, since the looper is not idled in between.
        CommonEmailSdk.getCommonEmailAPI().listFolders(account, new MailOperationCallback() {
            @Override
            public void listRemoteFolders(Account a, List<? extends Folder> list, mail.folder.MailFolderNames names) {
                folders[0] = list;
            }
        });
        assertNotNull(folders[0]);
        // For this user's fresh mailbox, the first folder listed must be INBOX.
        assertEquals("INBOX", ((Folder) folders[0].get(0)).getName());
    }

    @Test
    public void wrongPasswordGivesTheLoginErrorAndStoresNothing() throws Exception {
        Outcome<UserAccountModel> login = await(cb -> api.login(request("wrong"), cb));

        assertNotNull(login.error);
        // A rejected IMAP password must surface as the incoming-auth error code, not as a generic
        // failure.
        assertEquals(SDKError.CommonAccountIncomingAuthError, login.error.getApiError());
        // hasLogin staying false shows that the failed login left no account behind.
        assertFalse(FrameworkFacade.getAccountApi().hasLogin(USER));
    }

    /**
     * Adapts an API method that takes a Callback2 so that await can pass in its own callback.
     */
    private interface Call<T> {
        void run(Callback2<T> callback);
    }

    /**
     * Holds whichever callback fired. Each callback sets done last, after value or error, and the
     * wait loop only checks done.
     */
    private static final class Outcome<T> {
        T value;
        AlimeiSdkException error;
        boolean done;
    }

    /**
     * With a 20-second deadline and a 20 ms sleep, the loop polls about a thousand times at most.
     * Each pass idles the main looper so that posted callbacks can run.
     */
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
        long end = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(20);
        while (!outcome.done && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // If neither callback fires before the deadline, the test fails with "no answer" instead
        // of returning an empty outcome.
        assertTrue("no answer", outcome.done);
        return outcome;
    }

    /**
     * Stub provider for the framework: token, URL and secret lookups return null, getServerUrl
     * passes its argument through, and config lookups return the default they are given.
     */
    private static final class TestAppInfo implements AppInfoProvider {
        @Override public String getTokenUrl(String s1) { return null; }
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
        @Override public String getAppName(String s1) { return "imap-test"; }
        @Override public String getAppVersion() { return "11"; }
        @Override public String getClientSecret(String s1) { return null; }
        @Override public String getClientId(String s1) { return "imap-test"; }
        @Override public String getDeviceModel() { return "1.0.0"; }
        @Override public String getUserUid() { return null; }
        @Override public void setUserUid(String uId) { }
        @Override public String getLanguage() { return "en"; }
        /**
         * The account token and file directory are both just the account name, so every account
         * gets a distinct value without any real token service.
         */
        @Override public String getAccountToken(String accountName) { return accountName; }
        @Override public String getUtdid() { return "utdid"; }
        @Override public String getUtDeviceId() { return "device"; }
        @Override public String getDingtalkSessionId() { return null; }
        /**
         * An empty list means no accounts are reported as logged in when the framework starts.
         */
        @Override public List<String> getLoginAccounts() { return Collections.emptyList(); }
        @Override public String getFileDirectory(String accountName) { return accountName; }
        @Override public OkHttpClient getOkHttpClient() { return null; }
        @Override public String getUserAgent() { return "imap-test"; }
        @Override public boolean isGaeaConfigOpen(String key, boolean defaultValue) { return defaultValue; }
        @Override public String getGaeaConfigValue(String s1, String s2) { return s2; }
        @Override public boolean isFirstAccountDefault() { return true; }
        @Override public boolean isPadOrFoldDevice() { return false; }
        @Override public boolean isSignEnabled(String accountName) { return true; }
        @Override public Object getAutoLoginExtraInfo() { return null; }
        @Override public boolean isSupportIpv6() { return false; }
    }
}
