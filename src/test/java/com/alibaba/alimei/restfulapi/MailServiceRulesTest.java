/*
 * Each test starts a fresh server with two accounts, logs the client in as ALICE and takes that
 * account's mail service; the BOB account sends the seeded mail, and in one test it is a recipient
 * whose inbox is read. The ok helper checks that a Recorder holds neither a service nor a network
 * exception and returns its value, putting the service exception's text in the failure message.
 * Mail is seeded directly into the server store with mailFromBob or addMail, and the client's
 * calls are then checked against what the store holds.
 */
package com.alibaba.alimei.restfulapi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.alibaba.alimei.restfulapi.data.AliAddress;
import com.alibaba.alimei.restfulapi.data.Mail;
import com.alibaba.alimei.restfulapi.data.ReplyMail;
import com.alibaba.alimei.restfulapi.data.ReplyMailResult;
import com.alibaba.alimei.restfulapi.data.SearchMailFilter;
import com.alibaba.alimei.restfulapi.response.data.PreviewDocUrlResult;
import com.alibaba.alimei.restfulapi.response.data.RevokeMailQueryResult;
import com.alibaba.alimei.restfulapi.response.data.RevokeResult;
import com.alibaba.alimei.restfulapi.response.data.SearchMailResult;
import com.alibaba.alimei.restfulapi.response.data.TokenAllReadResult;
import com.alibaba.alimei.restfulapi.response.data.WaterMarkResult;
import com.alibaba.alimei.restfulapi.response.data.gateway.EmailInfos;
import com.alibaba.alimei.restfulapi.response.data.itemssync.SyncMailResult;
import com.alibaba.alimei.restfulapi.response.data.itemsupdate.MailsUpdateResult;
import com.alibaba.alimei.restfulapi.service.RpcMailService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import standin.mailserver.MailStandInServer;
import standin.mailserver.MailStore;

/**
 * The mail service calls the sdk's mail jobs rest on beyond sync, against the stand-in
 * server: a revoke and the list of revoke states (a list answer), marking a folder read page by
 * page, the filtered attachment search, the gateway's address infos and reply-all draft, and the
 * attachment preview, the account's watermark image, and a logout that waits for no answer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = testhost.HostApplication.class)
public class MailServiceRulesTest {

    private static final String ALICE = "alice@example.com";
    private static final String BOB = "bob@example.com";

    private MailStandInServer server;
    private RpcMailService service;

    @Before
    public void setUp() throws Exception {
        server = MailStandInServer.start(0);
        server.store().addAccount(ALICE, "alice-pass", "Alice");
        server.store().addAccount(BOB, "bob-pass", "Bob");
        StandInRestClient.login(server, ALICE, "alice-pass");
        service = AlimeiResfulApi.getMailService(ALICE, false);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private <T> T ok(StandInRestClient.Recorder<T> recorder) {
        // String.valueOf turns a null exception into "null", so the message can be built even when
        // the call succeeded; on failure it shows the exception.
        assertNull(String.valueOf(recorder.result.serviceException), recorder.result.serviceException);
        assertNull(recorder.result.networkException);
        return recorder.result.value;
    }

    private static AliAddress address(String email) {
        AliAddress address = new AliAddress();
        address.address = email;
        return address;
    }

    /**
     * Stores a mail from BOB to ALICE in her inbox, with the subject also used as the HTML body,
     * and returns its server id.
     */
    private String mailFromBob(String subject, boolean read) {
        return server.store().addMail(ALICE, "inbox", new MailStore.Addr(BOB, "Bob"),
                Collections.singletonList(new MailStore.Addr(ALICE, "Alice")), subject, "<p>" + subject + "</p>",
                System.currentTimeMillis(), read);
    }

    @Test
    public void revokeTakesBackTheDeliveredCopyAndListsItsState() {
        Mail mail = new Mail();
        mail.setAction(1);
        // One recipient is a local account and one is an unknown outside address, so the revoke
        // can succeed for one and fail for the other.
        mail.to = Arrays.asList(address(BOB), address("someone@elsewhere.org"));
        mail.subject = "Oops";
        mail.bodyHTML = "<p>wrong mail</p>";
        StandInRestClient.Recorder<MailsUpdateResult> sent = new StandInRestClient.Recorder<MailsUpdateResult>() {
        };
        service.syncMailUpdate(Collections.singletonList(mail), sent);
        // Action 1 sends the mail, and the first result's itemId is the id the revoke works on.
        String sentId = ok(sent).getMailResults().get(0).getItemId();

        StandInRestClient.Recorder<RevokeResult> revoke = new StandInRestClient.Recorder<RevokeResult>() {
        };
        // The revoke answers only with a task id; its outcome is read from the state list below.
        service.revokeMail(sentId, ALICE, null, revoke);
        assertNotNull(ok(revoke).getTaskId());

        StandInRestClient.Recorder<List<RevokeMailQueryResult>> all =
                new StandInRestClient.Recorder<List<RevokeMailQueryResult>>() {
                };
        service.queryAllRevokeMailStatus(all);
        // The list answer has one entry for the one revoke: two recipients in total, one
        // processed, and the outside address in the failed list.
        List<RevokeMailQueryResult> states = ok(all);
        assertEquals(1, states.size());
        RevokeMailQueryResult state = states.get(0);
        assertEquals(sentId, state.getMailId());
        assertEquals(2, state.getTotalItems());
        assertEquals(1, state.getProcessedItems());
        assertEquals("someone@elsewhere.org", state.getFailedItemList().get(0).email);

        StandInRestClient.Recorder<Object> bobLogin = new StandInRestClient.Recorder<Object>() {
        };
        // Logs in as BOB, so that his own mail service can read his inbox.
        AlimeiResfulApi.getAuthProvider().login(false, BOB, "bob-pass", bobLogin);
        StandInRestClient.Recorder<SyncMailResult> inbox = new StandInRestClient.Recorder<SyncMailResult>() {
        };
        // Syncs BOB's inbox from key "0"; a null or empty mail list shows that the delivered copy
        // was taken out.
        AlimeiResfulApi.getMailService(BOB, false).syncMail(0, "inbox", 2, "0", 10, 0, 0, null, inbox);
        assertTrue(ok(inbox).getMails() == null || ok(inbox).getMails().isEmpty());
    }

    @Test
    public void folderIsMarkedReadPageByPage() {
        // Three unread mails and one read mail: with page size 2, the first call marks two and
        // reports 1 remaining, and the second marks the last one.
        for (int i = 0; i < 3; i++) {
            mailFromBob("unread " + i, false);
        }
        mailFromBob("already read", true);

        StandInRestClient.Recorder<TokenAllReadResult> first = new StandInRestClient.Recorder<TokenAllReadResult>() {
        };
        service.tokenMailReadStatus("inbox", true, 2, null, first);
        assertEquals(1, ok(first).getRemaining());
        assertNotNull(ok(first).getLast());

        StandInRestClient.Recorder<TokenAllReadResult> second = new StandInRestClient.Recorder<TokenAllReadResult>() {
        };
        // The first call passed null as the marker; this one passes the first page's last marker
        // to go on from there.
        service.tokenMailReadStatus("inbox", true, 2, ok(first).getLast(), second);
        assertEquals(0, ok(second).getRemaining());
    }

    @Test
    public void filteredSearchLooksForAttachmentsByName() throws Exception {
        String withFile = mailFromBob("Files", false);
        // Only this mail has an attachment named plan.txt; the other mentions "plan" only in its
        // subject.
        server.store().addAttachment(ALICE, withFile, "plan.txt", "text/plain", "x".getBytes("UTF-8"));
        mailFromBob("The plan", false);

        SearchMailFilter filter = new SearchMailFilter();
        // Filter type 6 restricts the search to attachment names here, so only the mail carrying
        // plan.txt matches.
        filter.setMailFilterType(6);
        StandInRestClient.Recorder<SearchMailResult> found = new StandInRestClient.Recorder<SearchMailResult>() {
        };
        service.searchMail("plan", filter, 20, 0, found);
        assertEquals(1, ok(found).getTotal());
        assertEquals(withFile, ok(found).getMailList().get(0).getItemId());

        StandInRestClient.Recorder<SearchMailResult> all = new StandInRestClient.Recorder<SearchMailResult>() {
        };
        // Without the filter, both mails match "plan".
        service.searchMail("plan", 0, 20, 0, all);
        assertEquals(2, ok(all).getTotal());
    }

    @Test
    public void gatewayAnswersTellAddressesApartAndDraftTheReplyToAll() {
        StandInRestClient.Recorder<EmailInfos> infos = new StandInRestClient.Recorder<EmailInfos>() {
        };
        // The answer keeps the order of the addresses: the local account comes back as USER and
        // the outside address as UNKNOWN.
        service.containsExternOrGroupMail(Arrays.asList(BOB, "someone@elsewhere.org"), infos);
        assertEquals("USER", ok(infos).getInfos().get(0).getType());
        assertEquals("UNKNOWN", ok(infos).getInfos().get(1).getType());

        String mailId = server.store().addMail(ALICE, "inbox", new MailStore.Addr(BOB, "Bob"),
                Arrays.asList(new MailStore.Addr(ALICE, "Alice"), new MailStore.Addr("carl@example.com", "Carl")),
                "Plans", "<p>plans</p>", System.currentTimeMillis(), false);
        StandInRestClient.Recorder<ReplyMailResult> reply = new StandInRestClient.Recorder<ReplyMailResult>() {
        };
        // The reply-all draft goes first to the sender, then to the other recipient, leaves ALICE
        // herself out, and prefixes the subject with "Re: ".
        service.createReplyAllMail(mailId, reply);
        ReplyMail draft = ok(reply).getMessage();
        assertEquals("Re: Plans", draft.getSubject());
        assertEquals(2, draft.getToRecipients().size());
        assertEquals(BOB, draft.getToRecipients().get(0).getEmail());
        assertEquals("carl@example.com", draft.getToRecipients().get(1).getEmail());
    }

    @Test
    public void attachmentPreviewHandsOutTheFileAndRefusesTooLargeOnes() throws Exception {
        String mailId = mailFromBob("Report", false);
        byte[] doc = "quarterly numbers".getBytes("UTF-8");
        String docId = server.store().addAttachment(ALICE, mailId, "report.txt", "text/plain", doc);
        // One byte over 20 MiB (20 971 521 bytes), which the preview refuses.
        String bigId = server.store().addAttachment(ALICE, mailId, "big.bin", null, new byte[20 * 1024 * 1024 + 1]);

        StandInRestClient.Recorder<PreviewDocUrlResult> preview = new StandInRestClient.Recorder<PreviewDocUrlResult>() {
        };
        // Previews by attachment id with source "mail", the mail id and the file name; status
        // "000000" comes with a content src URL.
        AlimeiResfulApi.getDentryService(ALICE, false).previewDoc(docId, null, "mail", mailId, "report.txt", preview);
        assertEquals("000000", ok(preview).getStatus());
        // Fetching that URL directly must give back exactly the stored bytes.
        HttpURLConnection connection = (HttpURLConnection) new URL(ok(preview).getContent().getSrc()).openConnection();
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Copies the body in 4 KB chunks until read returns -1 at end of stream.
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
            assertArrayEquals(doc, body.toByteArray());
        }

        StandInRestClient.Recorder<PreviewDocUrlResult> big = new StandInRestClient.Recorder<PreviewDocUrlResult>() {
        };
        AlimeiResfulApi.getDentryService(ALICE, false).previewDoc(bigId, null, "mail", mailId, "big.bin", big);
        // The oversized attachment answers status "200001" with no content, as a normal answer and
        // not as a service exception.
        assertEquals("200001", ok(big).getStatus());
        assertNull(ok(big).getContent());
    }

    @Test
    public void watermarkIsTheImageTheServerSends() {
        StandInRestClient.Recorder<WaterMarkResult> mark = new StandInRestClient.Recorder<WaterMarkResult>() {
        };
        service.getWaterMark(mark);
        // The answer carries raw image bytes; the test checks that there are more than 8 and that
        // they begin with the first four bytes of the PNG signature.
        byte[] png = ok(mark).getBytes();
        assertTrue(png != null && png.length > 8);
        assertArrayEquals(new byte[] {(byte) 0x89, 'P', 'N', 'G'}, Arrays.copyOf(png, 4));
    }

    /**
     * The test has no assertions and fails only if the call throws.
     */
    @Test
    public void logoutRunsWithoutACallback() {
        // LogoutTask passes no callback: the client must not need one to read the answer (it threw).
        AlimeiResfulApi.getAuthProvider().logout(false, ALICE, null);
    }
}
