package com.alibaba.alimei.lanucher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;

import com.alibaba.alimei.biz.base.ui.library.widget.SetupEditView;
import com.alibaba.alimei.ui.library.activity.AlimeiLoginActivity;
import com.alibaba.alimei.ui.library.activity.MailLoginActivity;
import com.alibaba.alimei.ui.library.fragment.OAuthLoginFragment;
import com.alibaba.cloudmail.R;

import com.alibaba.alimei.lanucher.activity.MainActivity;
import com.alibaba.alimei.lanucher.fragment.HomeFragment;
import com.alibaba.alimei.lanucher.fragment.HomePagerFragment;

import app.account4.MailFacade;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Login: a wrong password shows the message of the server; the right one opens the main screen, whose tabs switch. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostAliMailApplication.class)
public class LoginJobTest {

    @Rule
    public final StartHarness harness = new StartHarness();

    @Test
    public void wrongPasswordShowsServerErrorThenRightOneOpensMainScreen() throws Exception {
        Activity login = harness.openLogin();
        // the other login screen, opened by its class: account, password and the privacy box
        Activity accountLogin = Robolectric.buildActivity(AlimeiLoginActivity.class,
                new Intent(harness.app, AlimeiLoginActivity.class)).setup().get();
        ((SetupEditView) accountLogin.findViewById(R.id.account_email)).setText(StartHarness.ALICE);
        ((SetupEditView) accountLogin.findViewById(R.id.account_password)).setText("not-her-password");
        accountLogin.findViewById(R.id.alm_privacy_check).performClick();
        accountLogin.findViewById(R.id.next).performClick();
        StartHarness.settle();
        assertTrue(StartHarness.shows(StartHarness.topRoot(accountLogin), "The account or the password is wrong"));
        // the older OAuth login page, hosted as the login screen hosts its pages: the web view loads the authorization page
        MailLoginActivity oauthHost = Robolectric.buildActivity(MailLoginActivity.class).setup().get();
        OAuthLoginFragment oauth = new OAuthLoginFragment();
        Bundle oauthArgs = new Bundle();
        oauthArgs.putString("account_name", StartHarness.ALICE);
        oauth.setArguments(oauthArgs);
        oauthHost.addFragment(oauth);
        StartHarness.settle();
        String authPage = shadowOf((WebView) oauth.getView().findViewById(R.id.webView)).getLastLoadedUrl();
        assertTrue(authPage, authPage.contains("login_hint=" + Uri.encode(StartHarness.ALICE)));

        StartHarness.logIn(login, StartHarness.ALICE, "not-her-password");
        assertTrue(StartHarness.shows(StartHarness.topRoot(login), "The account or the password is wrong"));
        assertNull(MailFacade.getAccountApi().getDefaultAccountName());

        StartHarness.retypePassword(login, StartHarness.ALICE_PASSWORD);
        MainActivity main = harness.followTo(login, MainActivity.class);
        assertEquals(StartHarness.ALICE, MailFacade.getAccountApi().getDefaultAccountName());
        // a phone screen (320 dp) shows the bottom tabs only, not the tablet's side tab column
        assertFalse(main.findViewById(com.alibaba.cloudmail.R.id.pad_left_container).isShown());
        // the pager puts its pages (home tabs first) into the activity's fragment manager
        HomePagerFragment pager = (HomePagerFragment) main.getSupportFragmentManager()
                .findFragmentByTag("alimail_home_pager_fragment");
        HomeFragment home = (HomeFragment) pager.getHomeFragment();
        // what the main screen's calendar tab does
        pager.selectTab(1);
        StartHarness.settle();
        assertEquals(1, home.getCurrentPageIndex());
    }
}
