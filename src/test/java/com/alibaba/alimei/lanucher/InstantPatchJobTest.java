package com.alibaba.alimei.lanucher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.alimei.lanucher.activity.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import app.lanvalio.InstantPatchManager;
import app.util2.AppUtils;

import com.android.alibaba.ip.common.PatchInfo;
import com.android.alibaba.ip.server.InstantPatcher;

import java.nio.charset.StandardCharsets;
import java.util.List;

import standin.mailserver.MtopBook;

/**
 * The start sets up the instant patch manager and applies what is installed (nothing here); the
 * main screen's update check offers the patch released on the stand-in, which is downloaded, its md5
 * checked and handed to the hot-patch runtime (one whose md5 does not match is refused); a patch
 * offered by a scanned test code must be built for the running version.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostAliMailApplication.class)
public class InstantPatchJobTest {

    @Rule
    public final StartHarness harness = new StartHarness();

    @Test
    public void patchesAreCheckedAtTheStartAndOnlyAMatchingOneReachesTheRuntime() throws Exception {
        // a patch whose md5 does not match is downloaded and refused
        byte[] patch = "patch classes".getBytes(StandardCharsets.UTF_8);
        MtopBook book = MtopBook.of(harness.server);
        book.releasePatch(AppUtils.getAppVersionName(harness.app), 3, patch, MtopBook.md5Of(new byte[1]));
        harness.logInAsAlice();
        awaitDownload(book, 3);
        assertTrue(InstantPatcher.handedPatches().isEmpty());

        InstantPatchManager patches = InstantPatchManager.getInstance();
        assertEquals(0L, patches.getPatchVersion());
        String code = "{\"dynamicdeploy\":{\"targetversion\":\"0.0.0-other\","
                + "\"url\":\"http://patch-test.example/rpc/apatch/get_instant_patch_by.json?id=1\"}}";
        assertFalse(patches.processTestText(code));
        StartHarness.settle();
        Toast toast = ShadowToast.getLatestToast();
        String shown = toast.getView() instanceof TextView
                ? ((TextView) toast.getView()).getText().toString() : ShadowToast.getTextOfLatestToast();
        assertEquals("targetversion not match.", shown);
        assertFalse("not a patch code", patches.processTestText("alimei://security/login/abc"));

        // the next start's check downloads a released patch, checks it and hands it to the runtime
        book.releasePatch(AppUtils.getAppVersionName(harness.app), 4, patch, MtopBook.md5Of(patch));
        harness.followTo(harness.launch().get(), MainActivity.class);
        awaitDownload(book, 4);
        List<PatchInfo> handed = InstantPatcher.handedPatches();
        assertEquals(1, handed.size());
        assertEquals(4, handed.get(0).patchVersion);
        assertEquals(MtopBook.md5Of(patch), handed.get(0).getMd5());

        // a scanned test code of this version: its patch is fetched from the patch platform and handed on
        book.releasePatch(AppUtils.getAppVersionName(harness.app), 5, patch, MtopBook.md5Of(patch));
        assertTrue(InstantPatchManager.getInstance().processTestText("{\"dynamicdeploy\":{\"targetversion\":\""
                + AppUtils.getAppVersionName(harness.app) + "\",\"url\":\"http://patch-test.example/rpc/apatch/get_instant_patch_by.json?id=5\"}}"));
        awaitDownload(book, 5);
        handed = InstantPatcher.handedPatches();
        assertEquals(2, handed.size());
        assertEquals(5, handed.get(1).patchVersion);
    }

    private static void awaitDownload(MtopBook book, int version) {
        String path = MtopBook.PATCHES + version + ".patch";
        for (int i = 0; i < 30 && !book.patchDownloads().contains(path); i++) {
            StartHarness.settle();
        }
        StartHarness.settle();
        assertTrue(book.patchDownloads().contains(path));
    }
}
