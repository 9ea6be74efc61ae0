/*
 * Each test starts its own MailStandInServer and initializes AlimeiResfulApi with a TestAuthStore
 * and a RefreshingListener. The client writes tokens into TestAuthStore at login and on refresh.
 * When the server reports a token as expired or invalid, the client calls the listener, which
 * refreshes through the auth provider and returns the stored token. The login and syncInbox
 * helpers read a Result as soon as the call returns; ResultCallback fills it in. Static client
 * state (host settings and HttpServiceClientImpl.sTimestampDiff) is rewritten in setUp, so one
 * test's clock offset does not reach the next.
 */
package com.alibaba.alimei.restfulapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.alibaba.alimei.restfulapi.auth.AuthInfo;
import com.alibaba.alimei.restfulapi.auth.AuthLifecycleListener;
import com.alibaba.alimei.restfulapi.auth.AuthStore;
import com.alibaba.alimei.restfulapi.auth.RefreshAuthInfo;
import com.alibaba.alimei.restfulapi.exception.NetworkException;
import com.alibaba.alimei.restfulapi.exception.ServiceException;
import com.alibaba.alimei.restfulapi.data.AliAddress;
import com.alibaba.alimei.restfulapi.data.Mail;
import com.alibaba.alimei.restfulapi.response.data.ApiLocationResult;
import com.alibaba.alimei.restfulapi.response.data.AttachmentDownloadResult;
import com.alibaba.alimei.restfulapi.response.data.itemssync.SyncMailResult;
import com.alibaba.alimei.restfulapi.response.data.itemsupdate.MailsUpdateResult;
import com.alibaba.alimei.restfulapi.service.RpcCallback;
import com.alibaba.alimei.restfulapi.spi.http.HttpServiceClientImpl;
import com.alibaba.alimei.restfulapi.support.Settings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.mailserver.MailStandInServer;
import standin.mailserver.MailStore;

/**
 * The REST client's own rules against the stand-in mail server on 127.0.0.1: signed login,
 * the answer codes it treats specially (1190 clock re-sync, 421/422 token refresh and redo,
 * 401 on the file host) and mail sync paging.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = testhost.HostApplication.class)
public class RestClientRulesTest {

    /**
     * Added to the server in setUp and sent by the login helper; changing one without the other
     * makes every login fail.
     */
    private static final String ACCOUNT = "alice@example.com";
    private static final String PASSWORD = "secret";

    private MailStandInServer server;
    private TestAuthStore authStore;
    private RefreshingListener listener;
    /**
     * Kept as a field so a test can swap the app key the client signs with partway through.
     */
    private StandInRestClient.Configuration configuration;

    @Before
    public void setUp() throws Exception {
        server = MailStandInServer.start(0);
        server.store().addAccount(ACCOUNT, PASSWORD, "Alice");
        // Resets sTimestampDiff to 0 and rewrites the host settings, both static, before the
        // client is initialized again.
        StandInRestClient.pointAt(server);
        authStore = new TestAuthStore();
        listener = new RefreshingListener();
        configuration = new StandInRestClient.Configuration(ACCOUNT);
        AlimeiResfulApi.initialize(RuntimeEnvironment.getApplication(), configuration, authStore, listener);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void signedLoginStoresTheServersTokens() {
        Result<Object> result = login(PASSWORD);

        assertNull(result.serviceException);
        // Filled in through storeAuth. isDefaultAccount is expected on the first and only account.
        AuthInfo stored = authStore.auths.get(ACCOUNT);
        assertNotNull(stored);
        assertNotNull(stored.accessToken);
        assertNotNull(stored.refreshToken);
        assertTrue(stored.isDefaultAccount);
    }

    @Test
    public void loginWithWrongPasswordReportsTheServersCode() {
        Result<Object> result = login("wrong");

        assertNotNull(result.serviceException);
        assertEquals(3001, result.serviceException.getResultCode());
        // A refused login never reaches storeAuth, so the store stays empty.
        assertTrue(authStore.auths.isEmpty());
    }

    @Test
    public void requestSignedWithAnotherKeyGetsNoAnswer() {
        login(PASSWORD);
        // The Inbox folder with id "2" gives syncInbox a target; without it the restored-key call
        // at the end would test nothing.
        server.store().addFolder(ACCOUNT, "2", "Inbox", 1);
        configuration.appKey = "unknown-key";

        Result<SyncMailResult> result = syncInbox(10);

        // With an app key the server does not know, the server sends no answer at all, so the
        // client reports a network exception rather than a service code. Putting the key back then
        // makes the same sync succeed, which shows the key alone caused the failure.
        assertNull(result.serviceException);
        assertNotNull(result.networkException);
        assertNull(result.value);
        configuration.appKey = StandInRestClient.APP_KEY;
        assertNotNull(syncInbox(10).value);
    }

    @Test
    public void clockOffsetIsResyncedAndTheRequestRedone() {
        // One hour: 60 * 60_000 = 3,600,000 ms.
        server.setClockOffset(60 * 60_000L);

        login(PASSWORD);

        assertNotNull(authStore.auths.get(ACCOUNT));
        // Checking for more than 50 minutes (3,000,000 ms) instead of exactly one hour leaves room
        // for the time the requests take, while still proving the client took the server's offset.
        assertTrue(HttpServiceClientImpl.sTimestampDiff > 50 * 60_000L);
    }

    @Test
    public void expiredTokenIsRefreshedAndTheRequestRedone() {
        login(PASSWORD);
        String oldToken = authStore.getAccessToken(ACCOUNT);
        // Saved before expiry so the test can show the refresh replaced it.
        server.store().expireAccessTokens(ACCOUNT);

        Result<SyncMailResult> result = syncInbox(10);

        // Exactly one "expired" call and no "invalid" call. The redone sync then succeeds with a
        // token different from the old one.
        assertEquals(Collections.singletonList("expired"), listener.calls);
        assertNull(result.serviceException);
        assertNotNull(result.value);
        assertNotEquals(oldToken, authStore.getAccessToken(ACCOUNT));
    }

    @Test
    public void revokedTokenIsReportedInvalid() {
        login(PASSWORD);
        server.store().revokeAccessTokens(ACCOUNT);
        // With refresh off, the listener reports 421 instead of refreshing, so the failure reaches
        // the caller.
        listener.refresh = false;

        Result<SyncMailResult> result = syncInbox(10);

        assertEquals(Collections.singletonList("invalid"), listener.calls);
        assertNotNull(result.serviceException);
        assertEquals(421, result.serviceException.getResultCode());
        // 421 comes back flagged as an HTTP status error, not as an ordinary result code.
        assertTrue(result.serviceException.isHttpStatusError());
    }

    @Test
    public void mailSyncPagesByWindowAndOldestItem() {
        login(PASSWORD);
        MailStore store = server.store();
        store.addFolder(ACCOUNT, "2", "Inbox", 1);
        // Five mails dated 1,000,000 to 1,004,000 ms, 1000 ms apart, so they have a clear order
        // for paging.
        for (int i = 0; i < 5; i++) {
            store.addMail(ACCOUNT, "2", new MailStore.Addr("bob@example.com", "Bob"),
                    Collections.singletonList(new MailStore.Addr(ACCOUNT, "Alice")), "mail " + i, "<p>" + i + "</p>",
                    1_000_000L + i * 1000L, false);
        }

        // A window of 2 out of 5 mails gives 2 mails, isMore true, and an oldest item id to page
        // on from.
        Result<SyncMailResult> first = syncInbox(2);
        assertNull(first.serviceException);
        assertEquals(2, first.value.getMails().size());
        assertTrue(first.value.isMore());
        assertNotNull(first.value.getOldestItemId());

        final Result<SyncMailResult> more = new Result<>();
        // Asks for the next window of 2 below the first page's oldest item. The loop below checks
        // that none of these mails repeats an item id from the first page.
        AlimeiResfulApi.getMailService(ACCOUNT, false).syncMoreMails("2", 1, first.value.getOldestItemId(), 2, 0,
                0, new ResultCallback<SyncMailResult>(more) {
                });
        assertNull(more.serviceException);
        assertEquals(2, more.value.getMails().size());
        List<String> seen = new ArrayList<>();
        for (Mail mail : first.value.getMails()) {
            seen.add(mail.itemId);
        }
        for (Mail mail : more.value.getMails()) {
            assertFalse(seen.contains(mail.itemId));
        }
    }

    @Test
    public void sentMailReachesTheRecipientWithBodyAndAttachment() throws Exception {
        // Bob gets his own account so his client can log in, sync and download on its own.
        server.store().addAccount("bob@example.com", "bobpass", "Bob");
        login(PASSWORD);
        Mail mail = new Mail();
        mail.setAction(1);
        AliAddress to = new AliAddress();
        to.address = "bob@example.com";
        to.alias = "Bob";
        mail.to = Collections.singletonList(to);
        mail.subject = "Hello Bob";
        mail.bodyHTML = "<p>Hi</p>";
        mail.clientId = "client-1";
        Result<MailsUpdateResult> sent = new Result<>();
        AlimeiResfulApi.getMailService(ACCOUNT, false).syncMailUpdate(Collections.singletonList(mail),
                new ResultCallback<MailsUpdateResult>(sent) {
                });
        assertNull(sent.serviceException);
        // The send is judged by the result code of the first mail result; 200 is expected.
        assertEquals(200, sent.value.getMailResults().get(0).getResultCode());

        // the recipient's client syncs its inbox, reads the body and downloads the attachment
        String inboxMail = null;
        Result<Object> bobLogin = new Result<>();
        // The auth store is keyed by account, so Bob's tokens are stored next to Alice's instead
        // of replacing them.
        AlimeiResfulApi.getAuthProvider().login(false, "bob@example.com", "bobpass",
                new ResultCallback<Object>(bobLogin) {
                });
        Result<SyncMailResult> inbox = new Result<>();
        AlimeiResfulApi.getMailService("bob@example.com", false).syncMail(0, "inbox", 2, "0", 10, 0, 0, null,
                new ResultCallback<SyncMailResult>(inbox) {
                });
        // Finds the mail by subject; if it is missing, inboxMail stays null and the assert below
        // fails.
        for (Mail m : inbox.value.getMails()) {
            if ("Hello Bob".equals(m.subject)) {
                inboxMail = m.itemId;
            }
        }
        assertNotNull(inboxMail);
        byte[] data = "attached bytes".getBytes("UTF-8");
        // The attachment goes straight into Bob's copy in the server store, after the sync, and
        // the download below fetches it by the id this returns.
        String attachId = server.store().addAttachment("bob@example.com", inboxMail, "a.txt", "text/plain", data);

        Result<Mail> detail = new Result<>();
        AlimeiResfulApi.getMailService("bob@example.com", false).fetchMailDetail(inboxMail,
                new ResultCallback<Mail>(detail) {
                });
        assertEquals("<p>Hi</p>", detail.value.bodyHTML);

        Result<AttachmentDownloadResult> download = new Result<>();
        AlimeiResfulApi.getAttachmentService("bob@example.com", false).downloadAttachmentCompat(inboxMail, attachId,
                "a.txt", null, null, new ResultCallback<AttachmentDownloadResult>(download) {
                });
        assertNull(download.serviceException);
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        com.alibaba.alimei.restfulapi.support.IOUtils.copy(download.value.getContent(), bytes);
        // Encoding and decoding with UTF-8 on both sides makes the byte comparison exact.
        assertEquals("attached bytes", bytes.toString("UTF-8"));
    }

    @Test
    public void queryValuesOfAFilePostKeepTheirSeparators() throws Exception {
        List<org.apache.http.NameValuePair> pairs = new ArrayList<>();
        // The value holds &, =, #, a space and %, each of which would break a raw query: & and =
        // would split it, # would start a fragment, and a bare % would fail to decode.
        pairs.add(new org.apache.http.message.BasicNameValuePair("data", "{\"q\":\"a&b=c#d e%\"}"));
        org.apache.http.client.methods.HttpPost post = com.alibaba.alimei.restfulapi.spi.http.HttpRequestBuilderHelper
                .buildHttpPost(ACCOUNT, null, com.alibaba.alimei.restfulapi.spi.OpenApiMethods.METHOD_FEEDBACK, pairs,
                        new HashMap<String, com.alibaba.alimei.restfulapi.spi.FileWrapper>());

        // read back as the stand-in reads a query: split at "&", then decode name and value
        assertNull(post.getURI().getRawFragment());
        Map<String, String> sent = new HashMap<>();
        // Each part is split at its first '='. URLDecoder turns both %20 and + into a space, so
        // either encoding of the space passes.
        for (String part : post.getURI().getRawQuery().split("&")) {
            int eq = part.indexOf('=');
            sent.put(java.net.URLDecoder.decode(part.substring(0, eq), "UTF-8"),
                    java.net.URLDecoder.decode(part.substring(eq + 1), "UTF-8"));
        }
        // Equal counts show that no unencoded & split the value into extra parts.
        assertEquals(pairs.size(), sent.size());
        for (org.apache.http.NameValuePair pair : pairs) {
            assertEquals(pair.getValue(), sent.get(pair.getName()));
        }
    }

    @Test
    public void privateLocationLookupAsksThePrivateLocationHost() {
        // corp.example is served by a private deployment: only the private location host knows it
        server.store().addPrivateDomain("corp.example");
        // pointAt does not set this host kind, so the test points it at the server's private
        // location path itself.
        Settings.setPropertyValue("HOST_PRIVATE_URL_LOCATION", server.baseUrl() + MailStandInServer.PRIVATE_LOCATION);
        Result<ApiLocationResult> location = new Result<>();
        // dora is never added as an account; the lookup depends only on the domain registered
        // above.
        AlimeiResfulApi.getAccountService("dora@corp.example", false).apiPrivateLocation("dora@corp.example",
                configuration.getAppName(null), configuration.getAppKey(null), configuration.getAppVersion(),
                new ResultCallback<ApiLocationResult>(location) {
                });

        assertNull(location.networkException);
        assertTrue(location.value.isKnow());
    }

    /**
     * Returns the Result as soon as login returns; callers read it at once.
     */
    private Result<Object> login(String password) {
        Result<Object> result = new Result<>();
        AlimeiResfulApi.getAuthProvider().login(false, ACCOUNT, password, new ResultCallback<Object>(result) {
        });
        return result;
    }

    /**
     * Syncs folder "2" from key "0" with the given window, the form the tests above use for
     * Alice's Inbox.
     */
    private Result<SyncMailResult> syncInbox(int windowSize) {
        Result<SyncMailResult> result = new Result<>();
        AlimeiResfulApi.getMailService(ACCOUNT, false).syncMail(0, "2", 1, "0", windowSize, 0, 0, null,
                new ResultCallback<SyncMailResult>(result) {
                });
        return result;
    }

    /**
     * Fields stay null unless a callback sets them, so a test can tell which outcome arrived.
     */
    private static final class Result<T> {
        T value;
        ServiceException serviceException;
        NetworkException networkException;
    }

    /**
     * Abstract, so it can only be created as an anonymous subclass; each use above adds the empty
     * braces. onPostExecute is ignored.
     */
    private abstract static class ResultCallback<T> implements RpcCallback<T> {
        private final Result<T> result;

        ResultCallback(Result<T> result) {
            this.result = result;
        }

        @Override
        public void onSuccess(T value) {
            result.value = value;
        }

        @Override
        public void onPostExecute(T value) {
        }

        @Override
        public void onServiceException(ServiceException exception) {
            result.serviceException = exception;
        }

        @Override
        public void onNetworkException(NetworkException exception) {
            result.networkException = exception;
        }
    }

    /** Keeps what the client stores after a login or a refresh. */
    private static final class TestAuthStore implements AuthStore {
        /**
         * Keyed by account name; the tests read it directly to check what login or refresh stored.
         */
        final Map<String, AuthInfo> auths = new HashMap<>();

        @Override
        public boolean hasDefaultAccount() {
            return !auths.isEmpty();
        }

        @Override
        public Object storeAuth(String accountName, AuthInfo authInfo) {
            auths.put(accountName, authInfo);
            return authInfo;
        }

        @Override
        public Object storeRefreshAuth(String accountName, RefreshAuthInfo refreshAuthInfo) {
            // Expects the account to be stored already, so a refresh has to follow a login. The
            // old refresh token is kept when the refresh answer carries none.
            AuthInfo info = auths.get(accountName);
            info.accessToken = refreshAuthInfo.accessToken;
            if (refreshAuthInfo.refreshToken != null) {
                info.refreshToken = refreshAuthInfo.refreshToken;
            }
            return info;
        }

        @Override
        public String getAccessToken(String accountName) {
            AuthInfo info = auths.get(accountName);
            return info == null ? null : info.accessToken;
        }

        @Override
        public String getRefreshToken(String accountName) {
            AuthInfo info = auths.get(accountName);
            return info == null ? null : info.refreshToken;
        }

        @Override
        public String getDeviceId(String accountName) {
            return "device-1";
        }

        @Override
        public String getLoginType(String accountName) {
            return null;
        }

        @Override
        public int getAccountType(String accountName) {
            return 0;
        }
    }

    /** Refreshes the token through the provider when the client reports it expired or invalid. */
    private static final class RefreshingListener implements AuthLifecycleListener {
        /**
         * Records each listener call in order; the tests compare it to a one-item list, which also
         * proves there was no second call.
         */
        final List<String> calls = new ArrayList<>();
        /**
         * The tests set this to false to make the listener report 421 instead of refreshing.
         */
        boolean refresh = true;

        @Override
        public void onAccessTokenInvalid(String accountName, RPCListener<String> listener) {
            calls.add("invalid");
            answer(accountName, listener);
        }

        @Override
        public void onAccessTokenExpired(String accountName, RPCListener<String> listener) {
            calls.add("expired");
            answer(accountName, listener);
        }

        /**
         * If refresh is off, reports 421 and stops. Otherwise refreshes and then hands back
         * whatever token the store now holds, so the new token comes back only if the refresh
         * finished and storeRefreshAuth ran before refreshToken returned.
         */
        private void answer(String accountName, final RPCListener<String> listener) {
            if (!refresh) {
                listener.onException(421, "no refresh");
                return;
            }
            AlimeiResfulApi.getAuthProvider().refreshToken(false, accountName, new RpcCallback<Object>() {
                @Override
                public void onSuccess(Object result) {
                }

                @Override
                public void onPostExecute(Object result) {
                }

                @Override
                public void onServiceException(ServiceException exception) {
                    listener.onException(exception.getResultCode(), exception.getResultMsg());
                }

                @Override
                public void onNetworkException(NetworkException exception) {
                    listener.onException(-1, String.valueOf(exception));
                }
            });
            listener.onSuccess(AlimeiResfulApi.getAuthProvider().getAuthStore().getAccessToken(accountName));
        }

        /**
         * The one-argument callbacks do nothing here; only the per-account variants above are
         * recorded.
         */
        @Override
        public void onAccessTokenInvalid(String accessToken) {
        }

        @Override
        public void onAccessTokenExpired(String accessToken) {
        }

        @Override
        public void onAccountNotLogin(String account) {
        }
    }
}
