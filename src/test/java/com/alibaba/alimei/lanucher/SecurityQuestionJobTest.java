/*
 * Logs in with an account that lands on the double-factor page and checks the questions the login
 * sent there. The test checks the page's web address, then plays the page's script message
 * carrying the answers. The page's result goes back to the login screen, and the test expects the
 * main screen with that account as the default.
 */
package com.alibaba.alimei.lanucher;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.alibaba.alimei.lanucher.activity.MainActivity;
import com.alibaba.alimei.ui.library.ResourceIds;
import com.alibaba.alimei.ui.library.activity.MailDoubleFactorLoginActivity;
import com.google.gson.JsonObject;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;

import app.account4.MailFacade;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Security questions: the answers given on the double-factor page complete the login. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostAliMailApplication.class)
public class SecurityQuestionJobTest {

    @Rule
    public final StartHarness harness = new StartHarness();

    private static final String GRACE = "grace@example.com";

    @Test
    public void securityQuestionAnswersCompleteLogin() throws Exception {
        // Insertion order is kept, so the questions go into the script message in this order.
        Map<String, String> answers = new LinkedHashMap<>();
        answers.put("Name of your first school?", "Hillside");
        answers.put("City you were born in?", "Lyon");
        Activity login = harness.openLogin();
        StartHarness.logIn(login, GRACE, "grace-pass");

        // Peeked, not removed, so the same request intent can be answered later by returnResult.
        Intent request = shadowOf(login).peekNextStartedActivity();
        MailDoubleFactorLoginActivity page = harness.followTo(login, MailDoubleFactorLoginActivity.class);
        // Comparing as sets ignores the order in which the login listed the questions.
        assertEquals(answers.keySet(), new HashSet<>(request.getStringArrayListExtra("questions")));
        // the page reads the account and the session from its address's query
        WebView web = page.findViewById(ResourceIds.webView);
        Uri address = Uri.parse(shadowOf(web).getLastLoadedUrl());
        assertEquals("phone", address.getQueryParameter("wh_ttid"));
        assertEquals(GRACE, address.getQueryParameter("account"));
        // what the page's script hands the app when the user submits the answers
        JsonObject qa = new JsonObject();
        // Each question becomes a property named by the question, valued with its answer.
        answers.forEach(qa::addProperty);
        JsonObject params = new JsonObject();
        params.add("QA", qa);
        JsonObject message = new JsonObject();
        // The message has the form action plus params, with the answers under params.QA.
        message.addProperty("action", "loginWithQuestions");
        message.add("params", params);
        ((MailDoubleFactorLoginActivity.JsCallback) shadowOf(web).getJavascriptInterface("Android"))
                .AlimailNativeProcess(message.toString());

        // The page's outcome goes back to the login screen as the answer to the request peeked
        // above.
        StartHarness.returnResult(login, request, page);
        harness.followTo(login, MainActivity.class);
        // The default account being this user shows that the answers finished the login.
        assertEquals(GRACE, MailFacade.getAccountApi().getDefaultAccountName());
    }
}
