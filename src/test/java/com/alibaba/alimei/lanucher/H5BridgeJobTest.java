/*
 * Opens the terms H5 page from the settings hub and drives three bridge actions directly on its
 * page object. mailGatewayRequest and getAuthCode are answered through a capturing
 * H5BridgeContext, which keeps either the result or the error in a one-slot array. searchMail gets
 * no context; it is checked through the search screen it starts and what that screen shows. The
 * gateway answer must report success and carry alice's address, and the auth code must be
 * non-empty.
 */
package com.alibaba.alimei.lanucher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.alibaba.alimei.lanucher.activity.MainActivity;
import com.alibaba.alimei.settinginterface.library.impl.activity.AliMeiSettings;
import com.alibaba.alimei.ui.library.ResourceIds;
import com.alibaba.alimei.ui.library.activity.CMailSearchActivity;
import com.alibaba.alimei.ui.library.fragment.CMailSubjectSearchFragment;
import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.h5container.api.H5BridgeContext;
import com.alipay.mobile.h5container.api.H5Event;
import com.alipay.mobile.nebulacore.ui.H5StandInActivity;

import app.res2.ViewIds;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * An H5 page opened from the settings hub (terms) calls the mail bridge's mailGatewayRequest; the
 * configured plugin sends it through alice's gateway session and answers the page with the server's data;
 * its getAuthCode is answered with a web token.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostAliMailApplication.class)
public class H5BridgeJobTest {

    @Rule
    public final StartHarness harness = new StartHarness();

    @Test
    public void pageGatewayRequestIsAnsweredWithTheServersData() throws Exception {
        MainActivity main = harness.logInAsAlice();
        main.findViewById(ResourceIds.resIdLowerG0).performClick();
        StartHarness.settle();
        AliMeiSettings hub = harness.followTo(main, AliMeiSettings.class);
        hub.findViewById(ViewIds.terms).performClick();
        StartHarness.settle();
        H5StandInActivity page = harness.followTo(hub, H5StandInActivity.class);

        JSONObject call = new JSONObject();
        call.put("accountEmail", StartHarness.ALICE);
        call.put("path", "/api/contact/mine");
        call.put("method", "POST");
        // A one-element array lets the anonymous context write the answer back, because a local
        // captured by it must be effectively final.
        final JSONObject[] answer = new JSONObject[1];
        page.getPage().dispatch("mailGatewayRequest", call, new H5BridgeContext() {
            @Override
            public boolean sendBridgeResult(JSONObject result) {
                answer[0] = result;
                return true;
            }

            // An error becomes a JSON object holding its name, so a failure shows in the assertion
            // message and not as a missing answer.
            @Override
            public boolean sendError(H5Event event, H5Event.Error error) {
                answer[0] = new JSONObject();
                answer[0].put("error", error.name());
                return true;
            }
        });
        // Settling runs whatever the dispatch posted, so an answer delivered later is in place
        // before it is read.
        StartHarness.settle();

        assertNotNull("no answer", answer[0]);
        // The message argument prints the whole answer, so a failed check shows what came back.
        assertEquals(answer[0].toJSONString(), Boolean.TRUE, answer[0].get("isSuccess"));
        assertTrue(answer[0].toJSONString(), answer[0].toJSONString().contains(StartHarness.ALICE));

        // getAuthCode answers the page with a web token of alice's session
        final JSONObject[] authCode = new JSONObject[1];
        page.getPage().dispatch("getAuthCode", new JSONObject(), new H5BridgeContext() {
            @Override
            public boolean sendBridgeResult(JSONObject result) {
                authCode[0] = result;
                return true;
            }

            @Override
            public boolean sendError(H5Event event, H5Event.Error error) {
                authCode[0] = new JSONObject();
                authCode[0].put("error", error.name());
                return true;
            }
        });
        // settleUntil keeps settling until the callback has stored an answer, since this answer
        // may take more than one settle round.
        StartHarness.settleUntil(() -> authCode[0] != null);
        assertNotNull("no auth code answer", authCode[0]);
        String code = authCode[0].getString("authCode");
        assertTrue(authCode[0].toJSONString(), code != null && !code.isEmpty());

        // searchMail opens the mail search of alice with its text and scope (2: subject)
        JSONObject search = new JSONObject();
        search.put("searchText", "Lunch");
        search.put("searchScope", 2);
        // No bridge context is passed, so any result of searchMail is dropped and only the screen
        // it starts is checked.
        page.getPage().dispatch("searchMail", search, null);
        StartHarness.settle();
        // The search screen is followed from the H5 page itself, because that page's activity
        // starts it.
        CMailSearchActivity found = harness.followTo(page, CMailSearchActivity.class);
        assertEquals(StartHarness.ALICE, found.getIntent().getStringExtra("account_name"));
        assertEquals("Lunch", found.getIntent().getStringExtra("search_text"));
        // The default of 0 differs from the expected 2, so a missing extra fails the check.
        assertEquals(2, found.getIntent().getIntExtra("search_scope", 0));
        // the box holds the text and the Subject tab lists the local match
        MailScreens.settleSearch();
        assertEquals("Lunch", MailScreens.shownEditText(found.getWindow().getDecorView()).getText().toString());
        View subject = MailScreens.findFragment(found.getSupportFragmentManager(), CMailSubjectSearchFragment.class).getView();
        // isShown makes the check fail if the matching row sits only in a hidden tab.
        assertTrue("a result row shows", subject.isShown() && StartHarness.shows(subject, "Lunch on Friday?"));
    }
}
