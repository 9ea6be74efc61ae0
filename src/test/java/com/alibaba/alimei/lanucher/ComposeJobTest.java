/*
 * Drives the compose screen through four sends in one test, checking the harness server's store
 * through StoreProbe after each. The four are a mail to two typed recipients, a draft saved from
 * the back-press sheet and reopened from Drafts, a file shared with an ACTION_SEND intent that
 * goes out as an attachment, and a timed urgent mail the server holds until its clock passes the
 * chosen time. Each step settles the main looper before reading results. The static helpers walk
 * the view tree depth-first to find the send button and the first shown field of a type.
 */
package com.alibaba.alimei.lanucher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.view.inputmethod.EditorInfo;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.alibaba.alimei.lanucher.activity.MainActivity;
import com.alibaba.alimei.ui.library.ResourceIds;
import com.alibaba.alimei.ui.library.activity.MessageCompose;
import com.alibaba.alimei.ui.library.activity.WriteMailSettingActivity;
import com.alibaba.alimei.ui.library.biz.MailFolderListView;
import com.alibaba.alimei.ui.library.fragment.MailListFragmentEx;
import com.alibaba.cloudmail.R;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import standin.mailserver.StoreProbe;
import app.resource.IdRes;

/** Mails written on the compose screen (new, draft, shared file, timed) reach the server, which delivers them (a timed one at its time). */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostAliMailApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ComposeJobTest {

    /**
     * Shared by the first send and its three mailbox checks.
     */
    private static final String SUBJECT = "Notes from the kickoff";

    @Rule
    public final StartHarness harness = new StartHarness();

    @Test
    public void newDraftAndSharedMailsReachTheServer() throws Exception {
        MainActivity main = harness.logInAsAlice();
        // This fragment stays on the main screen for the whole test: its activity's compose button
        // opens each new compose screen, and its title opens the folder list.
        MailListFragmentEx list = MailScreens.findFragment(main.getSupportFragmentManager(), MailListFragmentEx.class);
        list.getActivity().findViewById(ResourceIds.compose).performClick();
        StartHarness.settle();

        Activity compose = harness.followTo(main, MessageCompose.class);
        ((EditText) compose.findViewById(R.id.compose_subject)).setText(SUBJECT);
        // Searched from the whole window, since the send item sits in the title bar outside the
        // content view.
        View send = sendButton(compose.getWindow().getDecorView());
        assertNotNull("no send button", send);
        // no recipient yet: the screen's own check keeps send off
        assertFalse("send is off without a recipient", send.isEnabled());
        // two typed recipients, each ended with the keyboard's Next
        typeRecipient(compose, "bob@example.com");
        typeRecipient(compose, "frank@example.com");
        send.performClick();
        StartHarness.settle();
        // Delivery to both inboxes shows each Next-ended address became a recipient; the
        // sent-folder check shows the sender keeps a copy too.
        assertTrue("delivered to bob",
                StoreProbe.subjects(harness.server.store(), "bob@example.com", "inbox").contains(SUBJECT));
        assertTrue("delivered to frank",
                StoreProbe.subjects(harness.server.store(), "frank@example.com", "inbox").contains(SUBJECT));
        assertTrue("in alice's sent folder",
                StoreProbe.subjects(harness.server.store(), StartHarness.ALICE, "sent").contains(SUBJECT));

        // back, then Save draft: the draft is in Drafts on the server and opens again
        list.getActivity().findViewById(ResourceIds.compose).performClick();
        StartHarness.settle();
        compose = harness.followTo(main, MessageCompose.class);
        typeRecipient(compose, "bob@example.com");
        ((EditText) compose.findViewById(R.id.compose_subject)).setText("Agenda draft");
        // With a recipient and subject filled, back opens a popup sheet instead of closing the
        // screen, so the latest popup window is that sheet.
        compose.onBackPressed();
        // the sheet slides up into view: its enter animation starts one sheet height below
        Animation enter = ((ViewGroup) shadowOf(harness.app).getLatestPopupWindow().getContentView()).getChildAt(0).getAnimation();
        Transformation first = new Transformation();
        // initialize gives the animation a 100-pixel view and parent, so one sheet height is 100.
        // At time 0 the matrix's Y translation must be 100, within half a pixel.
        enter.initialize(100, 100, 100, 100);
        enter.setStartTime(0);
        enter.getTransformation(0, first);
        float[] values = new float[9];
        first.getMatrix().getValues(values);
        assertEquals(100f, values[Matrix.MTRANS_Y], 0.5f);
        // Settling lets the animation run out before the sheet's row is clicked.
        StartHarness.settle();
        assertTrue(MailScreens.clickRow(shadowOf(harness.app).getLatestPopupWindow().getContentView(),
                compose.getString(R.string.save_draft)));
        StartHarness.settle();
        assertTrue("the screen closes", compose.isFinishing());
        assertTrue("in Drafts on the server",
                StoreProbe.subjects(harness.server.store(), StartHarness.ALICE, "drafts").contains("Agenda draft"));
        assertTrue(list.getActivity().findViewById(ResourceIds.title).performClick());
        StartHarness.settle();
        MailFolderListView folders = OpenedMail.find(main.getWindow().getDecorView(), MailFolderListView.class);
        assertTrue(MailScreens.tapRow(folders, main.getString(R.string.mailui_folder_drafts)));
        StartHarness.settle();
        // Counting rows with the subject makes a duplicate row fail as surely as a missing one.
        assertEquals("the draft is listed once", 1,
                java.util.Collections.frequency(MailScreens.listedSubjects(list), "Agenda draft"));
        MailScreens.scrollToRow(list, "Agenda draft").performClick();
        StartHarness.settle();
        Activity reopened = harness.followTo(main, MessageCompose.class);
        assertEquals("Agenda draft", ((EditText) reopened.findViewById(R.id.compose_subject)).getText().toString());
        // Finishing the reopened screen clears it before the share intent builds a new compose
        // screen.
        reopened.finish();

        // a file shared to the app (SEND) goes out as the mail's attachment, once the user allows reading it
        File file = new File(harness.app.getFilesDir(), "agenda.txt");
        Files.write(file.toPath(), "1. kickoff\n2. plan\n".getBytes(StandardCharsets.UTF_8));
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        // Built straight from the intent with Robolectric, not through the main screen, as a share
        // from another app would start it.
        compose = Robolectric.buildActivity(MessageCompose.class, share).setup().get();
        StartHarness.settle();
        // The attachment check comes after the permission answer, since the panel is read only
        // once the grant is in place.
        allowAskedPermissions(compose);
        assertTrue("the file is attached", StartHarness.shows(compose.findViewById(R.id.compose_attachment_panel), "agenda.txt"));
        typeRecipient(compose, "bob@example.com");
        ((EditText) compose.findViewById(R.id.compose_subject)).setText("Shared agenda");
        sendButton(compose.getWindow().getDecorView()).performClick();
        StartHarness.settle();
        String got = StoreProbe.describe(harness.server.store(), "bob@example.com", "inbox", "Shared agenda");
        // The null check runs first, so a missing mail fails this assertion rather than throwing
        // on contains.
        assertTrue(got, got != null && got.contains("attachments=[agenda.txt]"));

        // timed urgent send: the tool bar's options open the send options; timed send (in an hour) and urgent on, Done, send
        list.getActivity().findViewById(ResourceIds.compose).performClick();
        StartHarness.settle();
        compose = harness.followTo(main, MessageCompose.class);
        typeRecipient(compose, "bob@example.com");
        ((EditText) compose.findViewById(R.id.compose_subject)).setText("Timed agenda");
        assertTrue("the options button shows", compose.findViewById(R.id.composeSendButton).isShown());
        assertTrue(compose.findViewById(R.id.composeSendButton).performClick());
        StartHarness.settle();
        // The request is captured before the options screen is followed, because returnResult
        // needs it to hand the options' answer back to compose.
        Intent request = shadowOf(compose).peekNextStartedActivityForResult().intent;
        // the send options' times come from android's Time, which reads Robolectric's clock: the wall clock's time
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        WriteMailSettingActivity options = harness.followTo(compose, WriteMailSettingActivity.class);
        // a tap on the timed send switch: it turns over on the finger's lift
        CompoundButton timed = MailScreens.find(options.findViewById(R.id.timedSendToggle), CompoundButton.class);
        // A down and an up at one point, with no move between, is a tap. The urgent switch below
        // gets the same pair.
        timed.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        timed.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        CompoundButton urgent = MailScreens.find(options.findViewById(R.id.emergencySendToggle), CompoundButton.class);
        urgent.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        urgent.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        assertTrue(StartHarness.clickText(options.getWindow().getDecorView(), options.getString(R.string.doneButton)));
        // Delivers the options screen's result to compose against the captured request. The
        // send-time line then shows on the compose screen.
        StartHarness.returnResult(compose, request, options);
        assertTrue("the send time shows", StartHarness.shows(compose.getWindow().getDecorView(), "will be sent at"));
        sendButton(compose.getWindow().getDecorView()).performClick();
        StartHarness.settle();
        // the server holds it until its time (its clock moved on: 50 minutes, then 70)
        harness.server.setClockOffset(50 * 60_000L);
        StartHarness.settle();
        assertFalse("held before its time",
                StoreProbe.subjects(harness.server.store(), "bob@example.com", "inbox").contains("Timed agenda"));
        harness.server.setClockOffset(70 * 60_000L);
        // settleUntil is used here rather than one settle, so delivery may take more than one
        // round of queued work.
        assertTrue("delivered at its time", StartHarness.settleUntil(() ->
                StoreProbe.subjects(harness.server.store(), "bob@example.com", "inbox").contains("Timed agenda")));
        got = StoreProbe.describe(harness.server.store(), "bob@example.com", "inbox", "Timed agenda");
        // priority=1 in the stored mail's description shows the urgent switch took effect.
        assertTrue("urgent: " + got, got.contains("priority=1"));
        assertTrue(StoreProbe.subjects(harness.server.store(), StartHarness.ALICE, "sent").contains("Timed agenda"));
    }

    /** Answers the screen's request for the media permissions as a user who allows it. */
    static void allowAskedPermissions(Activity activity) {
        // The screen asks through a fragment tagged "permission_request"; if none is attached, no
        // permission was asked and the test fails.
        Fragment request = ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag("permission_request");
        assertNotNull("no permission asked", request);
        // Both media permissions are granted on the application's shadow before the result
        // callback, so whatever the fragment checks there already sees them held.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
        request.onRequestPermissionsResult(0x5e1, new String[0], new int[0]);
        StartHarness.settle();
    }

    /** Types an address into the To field and presses the keyboard's Next. */
    static void typeRecipient(Activity compose, String address) {
        // The To field is a container, so the first shown EditText inside it is where text is
        // typed.
        EditText input = firstEditText(compose.findViewById(R.id.compose_to));
        input.setText(address);
        StartHarness.settle();
        // Next ends the address. Settling after setText and again after Next lets the work each
        // step queues finish before the following step.
        input.onEditorAction(EditorInfo.IME_ACTION_NEXT);
        StartHarness.settle();
    }

    /** The title bar's ops item (the compose screen's only one: send). */
    static View sendButton(View root) {
        // A match needs that id, a shown view and at least one child, and its first child is
        // returned. A hidden or empty bar is passed over and its children are searched instead.
        if (root.getId() == IdRes.subActionBar && root.isShown() && ((ViewGroup) root).getChildCount() > 0) {
            return ((ViewGroup) root).getChildAt(0);
        }
        // Depth-first in child order: the first match wins, and null means nothing matched in the
        // whole tree.
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = sendButton(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Returns the first shown EditText under root, depth-first, or null.
     */
    static EditText firstEditText(View root) {
        return find(root, EditText.class);
    }

    private static <T extends View> T find(View root, Class<T> type) {
        // isShown needs the view and every ancestor visible. Children of a hidden view are
        // searched, but they cannot be shown either, so they never match.
        if (type.isInstance(root) && root.isShown()) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
