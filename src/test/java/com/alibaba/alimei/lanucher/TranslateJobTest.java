package com.alibaba.alimei.lanucher;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.alibaba.alimei.biz.base.ui.library.widget.TitleBarWebView;
import com.alibaba.alimei.contact.interfaceimpl.activity.ContactMyInfoActivity;
import com.alibaba.alimei.lanucher.activity.MainActivity;
import com.alibaba.alimei.mail.activity.CMailTranslateSettingDetailActivity;
import com.alibaba.alimei.settinginterface.library.impl.activity.AliMeiSettings;
import com.alibaba.alimei.ui.library.ResourceIds;
import com.alibaba.alimei.ui.library.fragment.MailDetailFragmentEx;
import com.alibaba.alimei.ui.library.fragment.MailMoreActionFragment;
import com.alibaba.cloudmail.R;

import app.contact.res.ContactIds;
import app.menu.MenuItem2;
import app.res2.ViewIds;
import app.resource.IdRes;

import org.junit.Rule;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The translate settings (from alice's card) take a default target language that the screen
 * shows again when it opens anew; the read mail's "translate" action then shows the subject and
 * the body as the server translated them into it, for two mails. The body goes through the mail
 * page's own script (assets/other/readmail/content_new.html), run here with Rhino.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostAliMailApplication.class)
public class TranslateJobTest {

    @Rule
    public final StartHarness harness = new StartHarness();

    @Test
    public void settingsPickTheLanguageAndTheMailIsTranslatedIntoIt() throws Exception {
        MainActivity main = harness.logInAsAlice();
        CMailTranslateSettingDetailActivity settings = openTranslateSettings(main);
        // each row says what it sets
        assertTrue(StartHarness.shows(settings.findViewById(ResourceIds.translateHintSwitch), "Hide the translation bar"));
        assertTrue(StartHarness.shows(settings.findViewById(ResourceIds.defaultLanguageItem), "Translate into"));
        assertTrue(settings.findViewById(ResourceIds.defaultLanguageItem).performClick());
        StartHarness.settle();
        PopupWindow popup = shadowOf(harness.app).getLatestPopupWindow();
        assertTrue("language list", MailScreens.tapRow(popup.getContentView().findViewById(IdRes.menu_list), "Français"));
        StartHarness.settle();
        assertTrue(StartHarness.shows(settings.findViewById(ResourceIds.defaultLanguageItem), "Français"));
        settings.finish();
        Activity again = Robolectric.buildActivity(CMailTranslateSettingDetailActivity.class, settings.getIntent()).setup().get();
        StartHarness.settle();
        assertTrue("seen again", StartHarness.shows(again.findViewById(ResourceIds.defaultLanguageItem), "Français"));

        assertTrue("body translated", translated(main, "Welcome to the team", "[fr] WELCOME TO THE TEAM", "WELCOME ABOARD"));
        main.getOnBackPressedDispatcher().onBackPressed();
        StartHarness.settle();
        assertTrue("second body translated", translated(main, "Lunch on Friday?", "[fr] LUNCH ON FRIDAY?", "SHALL WE HAVE LUNCH"));
    }

    /**
     * Opens the mail, taps "translate" in its more actions: the subject shows translated, and the mail
     * page's own script (run here as the web view runs it) sends the body to the server through the app
     * and hands the answer back; whether the page then shows the body translated.
     */
    private static boolean translated(MainActivity main, String subject, String subjectShown, String bodyShown) {
        MailDetailFragmentEx detail = OpenedMail.open(main, subject);
        TitleBarWebView view = OpenedMail.find(detail.getView(), TitleBarWebView.class);
        Context js = Context.enter();
        try {
            js.setOptimizationLevel(-1);
            Scriptable page = js.initStandardObjects();
            ScriptableObject.putProperty(page, "window", page);
            ScriptableObject.putProperty(page, "App", Context.javaToJS(view, page));
            String html = shadowOf(view).getLastLoadDataWithBaseURL().data;
            js.evaluateString(page, html.substring(html.indexOf("<script>") + 8, html.indexOf("</script>")), "page", 1, null);

            detail.getView().findViewById(R.id.more).performClick();
            StartHarness.settle();
            MailMoreActionFragment more = MailScreens.findFragment(main.getSupportFragmentManager(), MailMoreActionFragment.class);
            assertNotNull("more actions", more);
            assertTrue("translate action", tapAction(more.getDialog().findViewById(ResourceIds.more_action_list), 80));
            StartHarness.settle();
            assertTrue("subject translated", StartHarness.shows(detail.getView(), subjectShown));
            // what the app asks of the page, then what the server answered through the app
            String ran = null;
            for (int i = 0; i < 4 && !shown(view).contains(bodyShown); i++) {
                String script = shadowOf(view).getLastEvaluatedJavascript();
                if (script != null && !script.equals(ran)) {
                    js.evaluateString(page, ran = script, "app", 1, null);
                }
                StartHarness.settle();
            }
            return shown(view).contains(bodyShown);
        } finally {
            Context.exit();
        }
    }

    /** What the page was last given to show. */
    private static String shown(TitleBarWebView page) {
        StringBuilder html = new StringBuilder();
        if (shadowOf(page).getLastLoadDataWithBaseURL() != null) {
            html.append(shadowOf(page).getLastLoadDataWithBaseURL().data);
        }
        if (shadowOf(page).getLastLoadData() != null) {
            html.append(shadowOf(page).getLastLoadData().data);
        }
        return html.append(page.getUrl()).toString();
    }

    /** Settings hub, alice's account row, her card's translation row. */
    private CMailTranslateSettingDetailActivity openTranslateSettings(MainActivity main) throws Exception {
        main.findViewById(ResourceIds.resIdLowerG0).performClick();
        StartHarness.settle();
        AliMeiSettings hub = harness.followTo(main, AliMeiSettings.class);
        ListView accounts = hub.findViewById(ViewIds.accountList);
        assertTrue(MailScreens.tapRow(accounts, StartHarness.ALICE));
        StartHarness.settle();
        ContactMyInfoActivity card = harness.followTo(hub, ContactMyInfoActivity.class);
        assertTrue(card.findViewById(ContactIds.accountItem).performClick());
        StartHarness.settle();
        return harness.followTo(card, CMailTranslateSettingDetailActivity.class);
    }


    private static boolean tapAction(ListView list, int action) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof MenuItem2 && ((MenuItem2) item).getAction() == action) {
                return list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
            }
        }
        return false;
    }
}
