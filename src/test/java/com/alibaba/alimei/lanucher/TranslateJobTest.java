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
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import app.contact.res.ContactIds;
import app.menu.MenuItem2;
import app.res2.ViewIds;
import app.resource.IdRes;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * J16: the translate settings (from alice's card) take a default target language that the screen
 * shows again when it opens anew; the read mail's "translate" action then shows the subject and
 * the body as the server translated them into it. The mail page's own script (not in the tree)
 * is played here as the page would: it hands the body to ServerTranslate and returns the answer.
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

        MailDetailFragmentEx detail = OpenedMail.open(main, "Welcome to the team");
        detail.getView().findViewById(R.id.more).performClick();
        StartHarness.settle();
        MailMoreActionFragment more = MailScreens.findFragment(main.getSupportFragmentManager(), MailMoreActionFragment.class);
        assertNotNull("more actions", more);
        ListView actions = more.getDialog().findViewById(ResourceIds.more_action_list);
        assertTrue("translate action", tapAction(actions, 80));
        StartHarness.settle();
        assertTrue("subject translated", StartHarness.shows(detail.getView(), "[fr] WELCOME TO THE TEAM"));

        // the page: asked to translate the body, it sends it to the server through the app
        TitleBarWebView page = OpenedMail.find(detail.getView(), TitleBarWebView.class);
        JsonObject ask = argument(shadowOf(page).getLastEvaluatedJavascript(), "NativeCallJSFunction(");
        JsonObject texts = new JsonObject();
        texts.add("body", ask.getAsJsonObject("bizUserInfo").get("content"));
        JsonObject request = new JsonObject();
        request.addProperty("callbackId", "page-1");
        request.add("bizUserInfo", new JsonObject());
        request.getAsJsonObject("bizUserInfo").add("texts", texts);
        request.getAsJsonObject("bizUserInfo").addProperty("sourceLanguage", "auto");
        request.getAsJsonObject("bizUserInfo").addProperty("targetLanguage", "fr");
        page.jsCallNative("ServerTranslate", request.toString());
        StartHarness.settle();
        JsonObject answer = argument(shadowOf(page).getLastEvaluatedJavascript(), "CallbackToJS(");
        String body = answer.getAsJsonObject("bizUserInfo").getAsJsonObject("data").getAsJsonObject("translated")
                .getAsJsonObject("body").get("translated").getAsString();
        JsonObject done = new JsonObject();
        done.add("callbackId", ask.get("callbackId"));
        done.add("bizUserInfo", new JsonObject());
        done.getAsJsonObject("bizUserInfo").addProperty("isSuccess", true);
        done.getAsJsonObject("bizUserInfo").add("data", new JsonObject());
        done.getAsJsonObject("bizUserInfo").getAsJsonObject("data").addProperty("content", body);
        done.getAsJsonObject("bizUserInfo").getAsJsonObject("data").addProperty("targetLanguage", "fr");
        page.jsCallbackNative("TranslateJsCallbackToNative", done.toString());
        StartHarness.settle();
        assertTrue("body translated", shown(page).contains("WELCOME ABOARD"));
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

    /** The JSON that a script the app ran hands to the page's function (a quoted JSON text). */
    private static JsonObject argument(String script, String function) {
        assertNotNull("no script run", script);
        int start = script.lastIndexOf(function) + function.length();
        String quoted = script.substring(start, script.lastIndexOf(")}"));
        return JsonParser.parseString(JsonParser.parseString(quoted).getAsString()).getAsJsonObject();
    }
}
