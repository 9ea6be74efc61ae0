/*
 * Exercises three parts of the security SDK that run without a server. They are the address table
 * held by the SDKEnviroment singleton, HttpResponseHelper's JSON parsing into a typed array, and
 * the static starters of SDKAuthActivity called with the application as context.
 */
package com.alibaba.securitysdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.alibaba.securitysdk.activity.SDKAuthActivity;
import com.alibaba.securitysdk.http.HttpResponseHelper;
import com.alibaba.securitysdk.http.TypeInfo;
import com.alibaba.securitysdk.util.SDKEnviroment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

/** The security SDK's rules that need no identity server: its request addresses, its reply parsing
 * and the start of its lock screens. */
@RunWith(RobolectricTestRunner.class)
@Config(application = testhost.HostApplication.class)
public class SecuritySdkRulesTest {

    /** A model of a reply entry, as the SDK's callbacks declare them. */
    public static class Entry {
        /**
         * A public class with a public field, so the parser can create entries and fill name from
         * each JSON object.
         */
        public String name;
    }

    @Test
    public void environmentSetAfterFirstUseMovesEveryAddress() {
        // The singleton is created before the environment changes, so the assertion shows that
        // setEnvironment updates an instance that already exists.
        SDKEnviroment.getInstance();
        SDKEnviroment.setEnvironment(SDKEnviroment.Enviroment.DAILY);
        // The expected login address is the static m_strAlilang base, read after the switch,
        // followed by the login path.
        assertEquals(SDKEnviroment.m_strAlilang + "/auth/rpc/identify/login.json",
                SDKEnviroment.getInstance().m_strLoginUrl);
    }

    @Test
    public void arrayReplyIsParsedIntoAnArray() throws Exception {
        byte[] body = "[{\"name\":\"a\"},{\"name\":\"b\"}]".getBytes(StandardCharsets.UTF_8);
        // TypeInfo passes the array type and its element type. The two objects come back in order,
        // as the second entry's name shows.
        Entry[] entries = HttpResponseHelper.getResult(new ByteArrayInputStream(body),
                new TypeInfo(Entry[].class, Entry.class), "list");
        assertEquals(2, entries.length);
        assertEquals("b", entries[1].name);
    }

    @Test
    public void lockScreensOpenFromTheApplicationContext() {
        Application app = RuntimeEnvironment.getApplication();
        // Each starter is called with the Application rather than an Activity. The three Intents
        // are then read back in the order they were started.
        SDKAuthActivity.launchForChannge(app, -1);
        SDKAuthActivity.launchForAuth(app, 3, "app", "zhou.min");
        SDKAuthActivity.launchForIdentify(app, 1, null);
        for (int i = 0; i < 3; i++) {
            Intent started = shadowOf(app).getNextStartedActivity();
            assertEquals(SDKAuthActivity.class.getName(), started.getComponent().getClassName());
        }
    }
}
