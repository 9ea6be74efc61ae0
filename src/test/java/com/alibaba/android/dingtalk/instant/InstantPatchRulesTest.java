/*
 * Checks the decision steps of InstantRunProcessor. The processor is built from a PatchConfig
 * whose app version is 5.1.0 and whose apply listener appends start, success, or failed plus a
 * code to events. Server answers are JSON strings wrapped by serverAnswer and parsed with
 * InstantUpdateInfo.parseV2. The tests cover parsing, the version check in verify, rollback, and
 * handlePatches on a file that fails patchVerify, with the outcome read back from the recorded
 * events.
 */
package com.alibaba.android.dingtalk.instant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;


import com.alibaba.android.dingtalk.instant.data.InstantUpdateInfo;
import com.alibaba.android.dingtalk.instant.listener.OnApplyPatchListener;
import com.alibaba.android.dingtalk.instant.processor.InstantRunProcessor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** The patch offered by the server is checked against the running app before it is taken. */
@RunWith(RobolectricTestRunner.class)
@Config(application = testhost.HostApplication.class)
public class InstantPatchRulesTest {

    /**
     * JUnit creates a new instance for each test method, so the list starts empty in each test,
     * and its order is the order of the callbacks.
     */
    private final List<String> events = new ArrayList<String>();
    private InstantRunProcessor processor;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        PatchConfig config = new PatchConfig.Builder(app)
                .setAppVersionName("5.1.0")
                .setOnApplyPatchListener(new OnApplyPatchListener() {
                    @Override
                    public void onPatchApplyStart() {
                        events.add("start");
                    }

                    @Override
                    public void onPatchApplySuccess() {
                        events.add("success");
                    }

                    @Override
                    public void onPatchApplyFailed(String code, String msg) {
                        events.add("failed " + code);
                    }
                })
                .build();
        processor = new InstantRunProcessor(config);
    }

    private static String serverAnswer(String patch) {
        // For example, a patch of {"rollback":true} becomes
        // {"data":{"instantpatch":{"rollback":true}}}.
        return "{\"data\":{\"instantpatch\":" + patch + "}}";
    }

    @Test
    public void noPatchFromServerGivesNoInfo() {
        // A response without instantpatch, and one that is not JSON, both parse to null rather
        // than throwing.
        assertNull(InstantUpdateInfo.parseV2("{\"data\":{}}"));
        assertNull(InstantUpdateInfo.parseV2("not json"));
    }

    @Test
    public void patchMustBeBuiltForTheRunningVersion() {
        InstantUpdateInfo other = InstantUpdateInfo.parseV2(serverAnswer(
                "{\"baseVersion\":\"5.0.9\",\"patchVersion\":2,\"httpsUrl\":\"https://h/p.apk\",\"md5\":\"ab\"}"));
        InstantUpdateInfo same = InstantUpdateInfo.parseV2(serverAnswer(
                "{\"baseVersion\":\"5.1.0\",\"patchVersion\":2,\"patchUrl\":\"http://h/p.apk\",\"md5\":\"ab\"}"));

        // baseVersion 5.0.9 differs from the configured 5.1.0, so verify refuses it; 5.1.0 passes,
        // and null is refused.
        assertFalse(processor.verify(other));
        assertTrue(processor.verify(same));
        assertFalse(processor.verify(null));
        // getPatchUrl returns the patchUrl field as sent, http scheme included.
        assertEquals("http://h/p.apk", same.getPatchUrl());
        // Nothing has been applied in this fresh app, so patch version 2 is not reported as
        // patched.
        assertFalse(processor.hasPatched(same));
    }

    @Test
    public void rollbackIsDoneOnlyWhenAsked() {
        InstantUpdateInfo rollback = InstantUpdateInfo.parseV2(serverAnswer("{\"rollback\":true}"));
        InstantUpdateInfo plain = InstantUpdateInfo.parseV2(serverAnswer("{\"baseVersion\":\"5.1.0\"}"));

        // rollback returns true for rollback:true and for a null info, and false for an answer
        // that has a base version but no rollback flag.
        assertTrue(processor.rollback(rollback));
        assertFalse(processor.rollback(plain));
        assertTrue(processor.rollback(null));
    }

    @Test
    public void unsignedPatchFileIsReportedAsFailed() throws Exception {
        File patch = File.createTempFile("patch", ".apk");
        FileOutputStream out = new FileOutputStream(patch);
        // Three arbitrary bytes, not a signed APK, so patchVerify fails on the file.
        out.write(new byte[]{1, 2, 3});
        out.close();
        InstantUpdateInfo info = InstantUpdateInfo.parseV2(serverAnswer(
                "{\"baseVersion\":\"5.1.0\",\"patchVersion\":3,\"md5\":\"x\"}"));

        assertFalse(processor.patchVerify(patch));
        // handlePatches reports start, then one failure with ErrorCode.UNKNOWN's code and no
        // success.
        processor.handlePatches(patch.getAbsolutePath(), info);

        assertEquals("start", events.get(0));
        assertEquals("failed " + ErrorCode.UNKNOWN.getCode(), events.get(1));
        // Exactly two events, so nothing follows the failure.
        assertEquals(2, events.size());
    }
}
