package com.alibaba.alimei.lanucher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.alibaba.alimei.lanucher.activity.MailScanActivity;
import com.alibaba.alimei.lanucher.activity.ScanLoginVerifyActivity;
import com.alibaba.alimei.lanucher.fragment.MailScanFragment;
import com.alibaba.cloudmail.R;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** J6: a code the web client never showed gets the answer of the server; a shown code, confirmed on the verify page, logs the web client in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostAliMailApplication.class)
public class ScanLoginJobTest {

    @Rule
    public final StartHarness harness = new StartHarness();

    @Test
    public void unknownCodeGetsServerAnswerThenShownCodeLogsWebClientIn() throws Exception {
        harness.server.store().addQrCode("web-code-1");
        harness.logInAsAlice();
        Activity verify = scanAndConfirm("web-code-unknown");
        assertEquals("the QR code is not valid or was used", ShadowToast.getTextOfLatestToast());
        assertTrue(verify.isFinishing());
        assertNull(harness.server.store().qrCodeAccount("web-code-unknown"));

        scanAndConfirm("web-code-1");
        assertEquals(StartHarness.ALICE, harness.server.store().qrCodeAccount("web-code-1"));
    }

    /** Scans the web client's code on the scan page and confirms it on the verify page. */
    private Activity scanAndConfirm(String code) throws Exception {
        ActivityController<MailScanActivity> scan = Robolectric.buildActivity(MailScanActivity.class).setup();
        // the camera permission request sits beside the scan page in the fragment manager
        MailScanFragment page = (MailScanFragment) scan.get().getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof MailScanFragment).findFirst().get();
        page.m("alimei://security/login/" + code);
        StartHarness.settle();
        Activity verify = harness.followTo(scan.get(), ScanLoginVerifyActivity.class);
        verify.findViewById(R.id.ok_btn).performClick();
        StartHarness.settle();
        return verify;
    }
}
