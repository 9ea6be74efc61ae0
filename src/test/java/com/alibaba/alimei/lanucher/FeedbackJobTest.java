package com.alibaba.alimei.lanucher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import com.alibaba.alimei.feedbackinterface.AlimeiFeedbackInterface;
import com.alibaba.alimei.lanucher.activity.MainActivity;
import com.alibaba.alimei.settinginterface.library.impl.activity.AliMeiSettings;
import com.alibaba.alimei.ui.library.ResourceIds;
import com.alibaba.alimei.ui.library.activity.MessageCompose;
import com.alibaba.cloudmail.R;
import app.res2.ViewIds;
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

import standin.mailserver.StoreProbe;

/**
 * J47: asking for feedback (as the mail screens do on leaving) loads the NPS survey's config from
 * the gateway and shows the NPS dialog on the screen in front; Settings -> Help writes the feedback mail, which is sent.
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
    public void feedbackSurveyShowsAndTheFeedbackMailIsSent() throws Exception {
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
        assertTrue(StartHarness.clickText(StartHarness.topRoot(compose), compose.getString(R.string.feedback_dialog_positive)));
        StartHarness.settle();
        assertEquals("the feedback mail is in alice's Sent", sent + 1,
                StoreProbe.subjects(harness.server.store(), StartHarness.ALICE, "sent").size());
    }
}
