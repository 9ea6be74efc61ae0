package com.alibaba.alimei.lanucher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import com.alibaba.alimei.lanucher.activity.MailScanActivity;
import com.alibaba.alimei.lanucher.activity.MainActivity;
import com.alibaba.alimei.lanucher.activity.ScanLoginVerifyActivity;
import com.alibaba.alimei.lanucher.fragment.MailScanFragment;
import com.alibaba.alimei.ui.library.ResourceIds;
import com.alibaba.cloudmail.R;

import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Scan login: a code the web client never showed gets the answer of the server; a shown code, confirmed on the verify page, logs the web client in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostAliMailApplication.class)
public class ScanLoginJobTest {

    @Rule
    public final StartHarness harness = new StartHarness();

    @Test
    public void unknownCodeGetsServerAnswerThenShownCodeLogsWebClientIn() throws Exception {
        harness.server.store().addQrCode("web-code-1");
        MainActivity main = harness.logInAsAlice();
        // the user lets the app use the camera
        shadowOf(harness.app).grantPermissions(Manifest.permission.CAMERA);
        Activity verify = scanAndConfirm(main, "web-code-unknown");
        // the app shows its toasts in a view of its own
        assertEquals("404:the QR code is not valid or was used",
                ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
        assertTrue(verify.isFinishing());
        assertNull(harness.server.store().qrCodeAccount("web-code-unknown"));

        scanAndConfirm(main, "web-code-1");
        assertEquals(StartHarness.ALICE, harness.server.store().qrCodeAccount("web-code-1"));
    }

    /** Taps the mail list's scan button, scans the web client's code and confirms it on the verify page. */
    private Activity scanAndConfirm(MainActivity main, String code) throws Exception {
        // the scan button takes one tap in 0.8 s
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(main.findViewById(ResourceIds.scan).performClick());
        StartHarness.settle();
        MailScanActivity scan = harness.followTo(main, MailScanActivity.class);
        MailScanFragment page = (MailScanFragment) scan.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof MailScanFragment).findFirst().get();
        // what the camera's decoder hands the page
        page.m("alimei://security/login/" + code);
        StartHarness.settle();
        Activity verify = harness.followTo(scan, ScanLoginVerifyActivity.class);
        verify.findViewById(R.id.ok_btn).performClick();
        StartHarness.settle();
        return verify;
    }
}
