package com.alibaba.alimei.lanucher;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;

import com.alibaba.alimei.lanucher.activity.MainActivity;
import com.alibaba.alimei.ui.library.fragment.MailDetailFragmentEx;
import com.alibaba.alimei.ui.library.fragment.MailListFragmentEx;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.mailserver.StoreProbe;

/** J10: tapping a mail of the list opens its detail with the body from the server, and marks it read there. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostAliMailApplication.class)
public class ReadMailJobTest {

    @Rule
    public final StartHarness harness = new StartHarness();

    @Test
    public void tappedMailOpensWithItsBodyAndIsMarkedRead() throws Exception {
        MainActivity main = harness.logInAsAlice();
        MailListFragmentEx list = MailScreens.findFragment(main.getSupportFragmentManager(), MailListFragmentEx.class);
        View row = MailScreens.scrollToRow(list, "Welcome to the team");
        assertNotNull("no row of the mail", row);
        row.performClick();
        StartHarness.settle();

        // the main screen's pager slides to the mail's detail page
        MailDetailFragmentEx detail = MailScreens.findFragment(main.getSupportFragmentManager(), MailDetailFragmentEx.class);
        assertNotNull("no detail page", detail);
        assertTrue("subject shows", StartHarness.shows(detail.getView(), "Welcome to the team"));
        assertTrue("body shows", bodyShown(detail.getView()).contains("welcome aboard"));
        assertTrue("read on the server",
                StoreProbe.isRead(harness.server.store(), StartHarness.ALICE, "Welcome to the team"));
    }

    /** The HTML the detail's web views were given. */
    static String bodyShown(View root) {
        StringBuilder html = new StringBuilder();
        collect(root, html);
        return html.toString();
    }

    private static void collect(View view, StringBuilder html) {
        if (view instanceof WebView) {
            WebView web = (WebView) view;
            if (shadowOf(web).getLastLoadDataWithBaseURL() != null) {
                html.append(shadowOf(web).getLastLoadDataWithBaseURL().data);
            }
            if (shadowOf(web).getLastLoadData() != null) {
                html.append(shadowOf(web).getLastLoadData().data);
            }
            if (web.getUrl() != null) {
                html.append(web.getUrl());
            }
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), html);
            }
        }
    }
}
