/*
 * Feeds hand-built byte streams to SubscribeRunnable.handleSubscribeSuccessResult. Each
 * SubscribeObserver callback is recorded as a short string in events, so a test compares the whole
 * sequence at once. The runnable is built with null for its first two arguments and a one-account
 * folder map, so only the reading of the stream is exercised. text() writes a header byte, then a
 * varint length, then the UTF-8 payload.
 */
package com.alibaba.alimei.push.subscribe.internal;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.alibaba.alimei.push.exception.AlimeiPushException;
import com.alibaba.alimei.push.subscribe.SubscribeFolder;
import com.alibaba.alimei.push.subscribe.SubscribeObserver;

import org.apache.http.entity.ByteArrayEntity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.context2.ArtifactRegistry;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The push stream's frames as SubscribeRunnable reads them: a header byte (type in the high 4
 * bits, code in the low 4), and for heartbeats and business frames a varint length and UTF-8 text.
 */
@RunWith(RobolectricTestRunner.class)
// ArtifactRegistry keeps the first Application it is given; a sandbox of its own keeps that from
// reaching the other tests that start the registry.
@Config(application = testhost.HostApplication.class, instrumentedPackages = "com.alibaba.alimei.push")
public class SubscribeRunnableTest {

    /**
     * Filled by Recorder, one entry per callback. It is cleared by hand when a test runs two
     * streams.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        // the push log writes through the app's logger, as after AliMailApplication's start
        ArtifactRegistry.init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void readsEveryFrameKindUntilTheServerClosesTheStream() {
        StringBuilder big = new StringBuilder("{\"type\":\"800\",\"data\":{\"folders\":[]},\"pad\":\"");
        // The JSON is padded with x until it holds 300 characters; the closing quote and brace
        // then bring it to 302.
        while (big.length() < 300) {
            big.append('x');
        }
        String message = big.append("\"}").toString();
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // 0x10 is type 1 with code 0 and no body, which reads as the established event.
        stream.write(0x10);
        // 0x90 is type 9, a heartbeat whose text "270" becomes the interval 270.
        text(stream, 0x90, "270");
        // 300+ bytes: a two-byte length
        text(stream, 0xA0, message);
        // 0x30 and 0x20 are body-less frames of types 3 and 2, reported as knocked out and
        // timeout. The end of the bytes then gives server closed.
        stream.write(0x30);
        stream.write(0x20);

        run(stream.toByteArray());

        assertEquals(List.of("established", "heartbeat 270", "message " + message, "knocked out", "timeout",
                "server closed"), events);
    }

    @Test
    public void aTokenAckEndsTheReadAndOtherAcksAreServiceErrors() {
        // 0x12 is type 1 with code 2. It reports the token as invalid and ends the read, so the
        // 0x10 after it yields no established event.
        run(new byte[]{0x12, 0x10});
        assertEquals(List.of("token invalid"), events);

        events.clear();
        // Code 3 becomes a Service exception carrying errorCode 3, and it too ends the read before
        // the next byte.
        run(new byte[]{0x13, 0x10});
        assertEquals(List.of("exception Service errorCode:3"), events);
    }

    @Test
    public void aHeartbeatWithoutANumberCountsAsZeroAndUnknownTypesAreSkipped() {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // 0x50 is type 5, which is not a known kind, so its byte is skipped. The heartbeat text
        // "soon" is not a number and gives an interval of 0.
        stream.write(0x50);
        text(stream, 0x90, "soon");
        run(stream.toByteArray());
        assertEquals(List.of("heartbeat 0", "server closed"), events);
    }

    private void run(byte[] bytes) {
        Map<String, List<SubscribeFolder>> folders = Collections.singletonMap("a@example.com",
                List.of(new SubscribeFolder("2", "2")));
        new SubscribeRunnable(null, null, folders, new Recorder()).handleSubscribeSuccessResult(new ByteArrayEntity(bytes));
    }

    /**
     * Writes the length as a varint: the low 7 bits go in each byte, with the high bit set on
     * every byte but the last. For the 302-byte message, 302 & 0x7f = 46 is written as 46 | 0x80 =
     * 174, then 302 >>> 7 = 2 is written as the last byte.
     */
    private static void text(ByteArrayOutputStream out, int header, String text) {
        byte[] payload = text.getBytes(StandardCharsets.UTF_8);
        out.write(header);
        int length = payload.length;
        while (length >= 0x80) {
            out.write((length & 0x7f) | 0x80);
            length >>>= 7;
        }
        out.write(length);
        out.write(payload, 0, payload.length);
    }

    private final class Recorder implements SubscribeObserver {
        @Override
        public void onConnectionEstablished(Map<String, List<SubscribeFolder>> args) {
            events.add("established");
        }

        @Override
        public void onConnectionKnockedOut(Map<String, List<SubscribeFolder>> args) {
            events.add("knocked out");
        }

        @Override
        public void onConnectionTimeout(Map<String, List<SubscribeFolder>> args) {
            events.add("timeout");
        }

        @Override
        public void onServerCloseStream(Map<String, List<SubscribeFolder>> args) {
            events.add("server closed");
        }

        @Override
        public void onException(Map<String, List<SubscribeFolder>> args, AlimeiPushException pe) {
            String message = pe.getMessage();
            // Only the part of the message before its first comma is kept, as in "errorCode:3",
            // after the exception type.
            events.add("exception " + pe.getExceptionType() + " " + message.substring(0, message.indexOf(',')));
        }

        @Override
        public void onReceiveMessage(Map<String, List<SubscribeFolder>> args, String dataString) {
            events.add("message " + dataString);
        }

        @Override
        public void onTokenInvalid(Map<String, List<SubscribeFolder>> args) {
            events.add("token invalid");
        }

        @Override
        public void onHeartBeat(Map<String, List<SubscribeFolder>> args, long hbInterval) {
            events.add("heartbeat " + hbInterval);
        }

        @Override
        public void onUnsubscribe(Map<String, List<SubscribeFolder>> args) {
            events.add("unsubscribe");
        }

        @Override
        public void onHoldStreamException(Map<String, List<SubscribeFolder>> args, AlimeiPushException pe) {
            events.add("hold stream " + pe.getExceptionType());
        }
    }
}
