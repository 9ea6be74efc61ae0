package com.alibaba.alimei.lanucher;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.alibaba.alimei.lanucher.activity.MainActivity;
import com.alibaba.alimei.lanucher.push.CommonTimingService;
import com.alibaba.alimei.sdk.model.MailSnippetModel;
import com.alibaba.alimei.ui.library.fragment.MailListFragmentEx;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.RuleChain;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import app.account4.AlimeiSdkProxy;

/**
 * The timed poll of IMAP/SMTP accounts. With carol's IMAP mailbox added, a mail that reaches
 * her server afterwards is fetched when CommonTimingService runs (the app starts it at launch
 * once an account exists, and it pulls every ten minutes).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostAliMailApplication.class)
public class ImapPollJobTest {

    private final StartHarness harness = new StartHarness();
    private final ImapMailbox mailbox = new ImapMailbox();

    @Rule
    public final RuleChain servers = RuleChain.outerRule(harness).around(mailbox);

    @Test
    public void pollFetchesNewImapMail() throws Exception {
        // a mail there first, so that the poll's sync is an incremental one (a known max UID)
        mailbox.deliver("erin@partner.org", "Kickoff", "Monday at nine.");
        MainActivity main = harness.logInAsAlice();
        ImapMailbox.addCarol(harness, main);
        StartHarness.settle();
        MailListFragmentEx list = MailScreens.findFragment(main.getSupportFragmentManager(), MailListFragmentEx.class);
        ImapMailbox.until("carol's inbox is open", () -> MailScreens.listedSubjects(list).contains("Kickoff"));
        mailbox.deliver("dave@partner.org", "Quarterly numbers", "See the sheet.");

        // as AliMailApplication.onCreate starts it when an account exists
        CommonTimingService.start2(harness.app);
        Intent start = shadowOf(harness.app).getNextStartedService();
        ServiceController<CommonTimingService> service = Robolectric.buildService(CommonTimingService.class, start).create();
        Thread.sleep(500);
        service.startCommand(0, 1);

        List<String> subjects = new ArrayList<>();
        for (int i = 0; i < 20 && !subjects.contains("Quarterly numbers"); i++) {
            Thread.sleep(500);
            subjects.clear();
            List<MailSnippetModel> mails = ImapMailbox.<List<MailSnippetModel>>await(
                    cb -> AlimeiSdkProxy.getMailApi(ImapMailbox.CAROL).queryAllLocalMails(cb));
            if (mails != null) {
                for (MailSnippetModel m : mails) {
                    subjects.add(m.subject);
                }
            }
        }
        service.destroy();
        assertTrue(subjects.toString(), subjects.contains("Quarterly numbers"));
        ImapMailbox.until("the open inbox shows it", () -> MailScreens.listedSubjects(list).contains("Quarterly numbers"));
    }
}
