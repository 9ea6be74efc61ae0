package com.alibaba.alimei.lanucher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.alimei.lanucher.activity.Welcome;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import app.lanvalio.InstantPatchManager;

/**
 * J50: the start sets up the instant patch manager and applies what is installed (nothing here);
 * a patch offered by a scanned test code must be built for the running version.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostAliMailApplication.class)
public class InstantPatchJobTest {

    @Rule
    public final StartHarness harness = new StartHarness();

    @Test
    public void startAppliesNoPatchAndRefusesAPatchForAnotherVersion() throws Exception {
        ActivityController<Welcome> welcome = harness.launch();
        harness.agree(welcome.get());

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
    }
}
