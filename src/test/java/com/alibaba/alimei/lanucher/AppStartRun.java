package com.alibaba.alimei.lanucher;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.alibaba.alimei.lanucher.activity.MainActivity;
import com.alibaba.alimei.lanucher.activity.Welcome;
import com.alibaba.alimei.ui.library.activity.MailLoginActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command: the app from its manifest's Application and launcher activity,
 * against the stand-in mail server, with a screenshot of each screen in target/screenshots/:
 * the privacy dialog of a first run, the login screen, and after logging in as alice the main
 * screen with her inbox.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostAliMailApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartRun {

    @Rule
    public final StartHarness harness = new StartHarness();

    @Test
    public void startLogInAndShowInbox() throws Exception {
        ActivityController<Welcome> welcome = harness.launch();
        StartHarness.screenshot(welcome.get(), "1-privacy-dialog");
        harness.agree(welcome.get());

        Activity login = harness.follow(welcome.get()).get();
        assertTrue(login instanceof MailLoginActivity);
        StartHarness.screenshot(login, "2-login");

        StartHarness.logIn(login, StartHarness.ALICE, StartHarness.ALICE_PASSWORD);
        MainActivity main = harness.followTo(login, MainActivity.class);
        StartHarness.settle();
        StartHarness.screenshot(main, "3-main-inbox");
    }
}
