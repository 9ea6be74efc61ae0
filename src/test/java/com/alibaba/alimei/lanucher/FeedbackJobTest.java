package com.alibaba.alimei.lanucher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.fragment.app.DialogFragment;

import com.alibaba.alimei.lanucher.activity.MainActivity;
import com.alibaba.cloudmail.R;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.Locale;

import standin.mailserver.NpsBook;

/**
 * J47: leaving a mail (back on its page) asks the stand-in for the NPS survey it holds and shows the
 * NPS dialog with it; the score picked and submitted reaches the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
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
    public void leavingAMailShowsTheSurveyAndSendsTheScore() throws Exception {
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
    }
}
