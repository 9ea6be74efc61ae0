package com.alibaba.alimei.lanucher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import androidx.fragment.app.Fragment;

import com.alibaba.alimei.feedbackinterface.AlimeiFeedbackInterface;
import com.alibaba.alimei.lanucher.activity.MainActivity;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * J47: asking for feedback (as the mail screens do on leaving) loads the NPS survey's config from
 * the gateway and shows the NPS dialog on the screen in front.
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
    public void feedbackRequestLoadsTheSurveyAndShowsTheNpsDialog() throws Exception {
        MainActivity main = harness.logInAsAlice();

        JsonObject survey = new JsonObject();
        survey.addProperty("show", 1);
        survey.addProperty("bizInfo", "{\"moduleType\":\"mail\",\"bizType\":\"alimail\"}");
        survey.addProperty("data", "{\"title\":\"How likely are you to recommend the mail app?\","
                + "\"interactionObj\":{\"style\":1}}");
        final List<String> asked = new ArrayList<>();
        harness.server.addRoute("/api/nps/config", call -> {
            asked.add(call.path);
            JsonObject body = new JsonObject();
            body.addProperty("respCode", "0");
            body.addProperty("respMsg", "ok");
            body.addProperty("npsConfig", survey.toString());
            return body;
        });

        // the survey runs in the China locale only
        Locale.setDefault(Locale.CHINA);
        AlimeiFeedbackInterface.Companion.getInstance().showFeedbackDialog(null);
        StartHarness.settle();

        assertEquals(1, asked.size());
        Fragment dialog = main.getSupportFragmentManager().findFragmentByTag("feedback");
        assertNotNull("the NPS dialog is shown", dialog);
    }
}
