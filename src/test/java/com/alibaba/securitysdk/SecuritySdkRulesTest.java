package com.alibaba.securitysdk;

import static org.junit.Assert.assertEquals;

import com.alibaba.securitysdk.http.HttpResponseHelper;
import com.alibaba.securitysdk.http.TypeInfo;
import com.alibaba.securitysdk.util.SDKEnviroment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

/** The security SDK's rules that need no identity server: its request addresses and its reply parsing. */
@RunWith(RobolectricTestRunner.class)
@Config(application = testhost.HostApplication.class)
public class SecuritySdkRulesTest {

    /** A model of a reply entry, as the SDK's callbacks declare them. */
    public static class Entry {
        public String name;
    }

    @Test
    public void environmentSetAfterFirstUseMovesEveryAddress() {
        SDKEnviroment.getInstance();
        SDKEnviroment.setEnvironment(SDKEnviroment.Enviroment.DAILY);
        assertEquals(SDKEnviroment.m_strAlilang + "/auth/rpc/identify/login.json",
                SDKEnviroment.getInstance().m_strLoginUrl);
    }

    @Test
    public void arrayReplyIsParsedIntoAnArray() throws Exception {
        byte[] body = "[{\"name\":\"a\"},{\"name\":\"b\"}]".getBytes(StandardCharsets.UTF_8);
        Entry[] entries = HttpResponseHelper.getResult(new ByteArrayInputStream(body),
                new TypeInfo(Entry[].class, Entry.class), "list");
        assertEquals(2, entries.length);
        assertEquals("b", entries[1].name);
    }
}
