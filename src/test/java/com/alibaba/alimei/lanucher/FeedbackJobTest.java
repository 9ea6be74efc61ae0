package com.alibaba.alimei.lanucher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import com.alibaba.alimei.lanucher.activity.MainActivity;
import com.alibaba.alimei.settinginterface.library.impl.activity.AliMeiSettings;
import com.alibaba.alimei.ui.library.ResourceIds;
import com.alibaba.alimei.ui.library.activity.MessageCompose;
import com.alibaba.cloudmail.R;
import app.res2.ViewIds;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.Locale;

import standin.mailserver.NpsBook;
import standin.mailserver.StoreProbe;

/**
 * Leaving a mail (back on its page) asks the stand-in for the NPS survey it holds and shows the
 * NPS dialog with it; the score picked and submitted reaches the stand-in. Settings -> Help writes the
 * feedback mail, which is sent.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
@Config(application = HostAliMailApplication.class)
public class FeedbackJobTest {

    @Rule
    public final StartHarness harness = new StartHarness();

    private final Locale locale = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    @Test
    public void surveyScoreReachesTheServerAndTheFeedbackMailIsSent() throws Exception {
        NpsBook nps = NpsBook.of(harness.server);
        nps.setSurvey(1, "{\"moduleType\":\"mail\",\"bizType\":\"alimail\"}",
                "{\"title\":\"How likely are you to recommend the mail app?\",\"interactionObj\":{\"style\":4}}");
        // the survey runs in the China locale only
        Locale.setDefault(Locale.CHINA);
        MainActivity main = harness.logInAsAlice();
        OpenedMail.open(main, "Welcome to the team");
        main.onBackPressed();
        StartHarness.settle();

        DialogFragment dialog = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("feedback");
        assertNotNull("the NPS dialog is shown", dialog);
        View page = dialog.getDialog().getWindow().getDecorView();
        // the dialog's list lays out its rows (the scores) as a device's frame does
        page.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        page.layout(0, 0, 1080, 1920);
        assertTrue(StartHarness.shows(page, "How likely are you to recommend the mail app?"));
        assertTrue(page.findViewById(R.id.score_9).performClick());
        assertTrue(page.findViewById(R.id.tv_submit).performClick());
        StartHarness.settle();

        List<String> answers = nps.answers();
        assertEquals(1, answers.size());
        assertTrue(answers.get(0), answers.get(0).contains("\"survey_value\":\"9\""));

        // Settings -> Help writes the feedback mail, which is sent
        Locale.setDefault(locale);
        main.findViewById(ResourceIds.resIdLowerG0).performClick();
        StartHarness.settle();
        AliMeiSettings hub = harness.followTo(main, AliMeiSettings.class);
        hub.findViewById(ViewIds.help).performClick();
        StartHarness.settle();
        Activity compose = harness.followTo(hub, MessageCompose.class);
        int sent = StoreProbe.subjects(harness.server.store(), StartHarness.ALICE, "sent").size();
        ComposeJobTest.sendButton(compose.getWindow().getDecorView()).performClick();
        StartHarness.settle();
        // each button says what it does: both send, the second with the phone number
        assertTrue(StartHarness.shows(StartHarness.topRoot(compose), "Send with my phone number"));
        StartHarness.screenshot(compose, "feedback-confirm");
        assertTrue(StartHarness.clickText(StartHarness.topRoot(compose), compose.getString(R.string.feedback_dialog_positive)));
        StartHarness.settle();
        assertEquals("the feedback mail is in alice's Sent", sent + 1,
                StoreProbe.subjects(harness.server.store(), StartHarness.ALICE, "sent").size());
    }
}
