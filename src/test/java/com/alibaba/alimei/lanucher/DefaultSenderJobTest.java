/*
 * Goes from the settings hub's account row to alice's info card and its sender page, then picks
 * ALIAS there as her default. It then opens compose from the inbox, checks that ALIAS shows,
 * switches the From row to her other address, sends to bob, and reads the sender back from the
 * server's store. The sender page runs under its ActivityController, so the test can press back
 * and then drive its pause, stop and destroy before compose opens.
 */
package com.alibaba.alimei.lanucher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.alimei.contact.interfaceimpl.activity.ContactMyInfoActivity;
import com.alibaba.alimei.lanucher.activity.MainActivity;
import com.alibaba.alimei.settinginterface.library.impl.activity.AliMeiSettings;
import com.alibaba.alimei.ui.library.ResourceIds;
import com.alibaba.alimei.ui.library.activity.MessageCompose;
import com.alibaba.alimei.ui.library.fragment.MailListFragmentEx;

import app.contact.res.ContactIds;
import com.alibaba.cloudmail.R;
import standin.mailserver.StoreProbe;
import app.res2.ViewIds;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * Default sender: my info's sender row lists alice's address and her aliases from the server's data file;
 * the alias chosen there is the sender the next mail she writes shows; the compose screen's From row picks another of
 * them for that mail, and its recipient sees that one.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostAliMailApplication.class)
public class DefaultSenderJobTest {

    /**
     * tapRow fails unless a row of the sender list shows this address, so it must be one of
     * alice's addresses in the server's data.
     */
    private static final String ALIAS = "sales@example.com";

    @Rule
    public final StartHarness harness = new StartHarness();

    @Test
    public void chosenAliasIsTheNextMailsSender() throws Exception {
        MainActivity main = harness.logInAsAlice();
        main.findViewById(ResourceIds.resIdLowerG0).performClick();
        StartHarness.settle();
        AliMeiSettings hub = harness.followTo(main, AliMeiSettings.class);
        ListView accounts = hub.findViewById(ViewIds.accountList);
        // tapRow returns false when no row shows the text, so a missing account row fails here.
        assertTrue(MailScreens.tapRow(accounts, StartHarness.ALICE));
        StartHarness.settle();
        ContactMyInfoActivity card = harness.followTo(hub, ContactMyInfoActivity.class);
        assertTrue(card.findViewById(ContactIds.emailItem).performClick());
        StartHarness.settle();
        // follow returns the controller of whatever activity the card started, without naming its
        // class, and leaves its lifecycle in the test's hands.
        ActivityController<? extends Activity> controller = harness.follow(card);
        ListView senders = ((com.alibaba.mail.base.component.listview.CommonListView) controller.get()
                .findViewById(ViewIds.senderList)).getListView();
        // A negative position means that no row of the list shows the address.
        assertTrue(MailScreens.positionShowing(senders, StartHarness.ALICE) >= 0);
        assertTrue(MailScreens.positionShowing(senders, "alice.smith@example.com") >= 0);
        assertTrue(MailScreens.tapRow(senders, ALIAS));
        // leaving the page saves the choice
        controller.get().onBackPressed();
        // The controller runs the page's remaining lifecycle itself, so the page is done before
        // the inbox is used again.
        controller.pause().stop().destroy();
        StartHarness.settle();

        MailListFragmentEx list = MailScreens.findFragment(main.getSupportFragmentManager(), MailListFragmentEx.class);
        // The compose button is looked up in the activity that hosts the list fragment.
        list.getActivity().findViewById(ResourceIds.compose).performClick();
        StartHarness.settle();
        Activity compose = harness.followTo(main, MessageCompose.class);
        assertTrue(StartHarness.shows(compose.getWindow().getDecorView(), ALIAS));
        // the From row picks another of her addresses for this mail, and the mail goes out from it
        compose.findViewById(R.id.bottom_bar_view).performClick();
        StartHarness.settle();
        assertTrue(MailScreens.clickRow(StartHarness.topRoot(compose), "alice.smith@example.com"));
        StartHarness.settle();
        assertTrue(StartHarness.shows(compose.getWindow().getDecorView(), "alice.smith@example.com"));
        // The To field nests its text box, which firstEditText from ComposeJobTest finds.
        ComposeJobTest.firstEditText(compose.findViewById(R.id.compose_to)).setText("bob@example.com");
        ((EditText) compose.findViewById(R.id.compose_subject)).setText("From sales");
        ComposeJobTest.sendButton(compose.getWindow().getDecorView()).performClick();
        StartHarness.settle();
        // The sender is read from the mail bob received with this subject. Expecting the other
        // address rather than ALIAS shows that the pick made on the From row wins over the saved
        // default.
        assertEquals("alice.smith@example.com", StoreProbe.sender(harness.server.store(), "bob@example.com", "From sales"));
    }
}
