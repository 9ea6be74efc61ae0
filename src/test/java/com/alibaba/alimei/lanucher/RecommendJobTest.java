/*
 * Logs in and taps a control on the main screen to reach the settings hub. From there its notice
 * view leads to the recommend page, whose copy button is pressed. The test then reads the URI of
 * the clipboard's first item and accepts either of two app links, so it passes whichever edition
 * the account is given.
 */
package com.alibaba.alimei.lanucher;

import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;

import com.alibaba.alimei.lanucher.activity.MainActivity;
import com.alibaba.alimei.settinginterface.library.impl.activity.AliMeiSettings;
import com.alibaba.alimei.settinginterface.library.impl.activity.MailRecommandActivity;
import com.alibaba.alimei.ui.library.ResourceIds;

import app.res2.ViewIds;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Recommending the app: the hub's recommend page shows the app for alice's edition; its copy button puts the app's link on the clipboard. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostAliMailApplication.class)
public class RecommendJobTest {

    @Rule
    public final StartHarness harness = new StartHarness();

    @Test
    public void recommendCopiesTheAppLink() throws Exception {
        MainActivity main = harness.logInAsAlice();
        main.findViewById(ResourceIds.resIdLowerG0).performClick();
        StartHarness.settle();
        AliMeiSettings hub = harness.followTo(main, AliMeiSettings.class);
        assertTrue(hub.findViewById(ViewIds.notice).performClick());
        StartHarness.settle();
        MailRecommandActivity page = harness.followTo(hub, MailRecommandActivity.class);

        assertTrue(page.findViewById(ViewIds.copyButton).performClick());
        StartHarness.settle();
        ClipboardManager clipboard = harness.app.getSystemService(ClipboardManager.class);
        // String.valueOf turns a null URI into the text "null", so the assertion fails with that
        // text as its message.
        String link = String.valueOf(clipboard.getPrimaryClip().getItemAt(0).getUri());
        assertTrue(link, link.equals("https://mail-internal.example/app.htm")
                || link.equals("https://www.cloudmail.example/cloudmailapp.htm"));
    }
}
