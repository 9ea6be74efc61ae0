package com.alibaba.alimei.lanucher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.alimei.biz.base.ui.library.activity.AttachmentPreviewActivity;
import com.alibaba.alimei.biz.base.ui.library.widget.AttachItemView;
import com.alibaba.alimei.lanucher.activity.MainActivity;
import com.alibaba.alimei.ui.library.fragment.MailDetailFragmentEx;
import com.alibaba.cloudmail.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** J14: a mail's attachment opens in the preview screen, which downloads it from the server's FILE host. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostAliMailApplication.class)
public class AttachmentJobTest {

    @Rule
    public final StartHarness harness = new StartHarness();

    @Test
    public void attachmentIsDownloadedFromThePreviewScreen() throws Exception {
        shadowOf(harness.app).grantPermissions("android.permission.READ_MEDIA_IMAGES",
                "android.permission.READ_MEDIA_VIDEO", "android.permission.WRITE_EXTERNAL_STORAGE");
        MainActivity main = harness.logInAsAlice();
        MailDetailFragmentEx detail = OpenedMail.open(main, "Welcome to the team");
        AttachItemView item = OpenedMail.find(main.getWindow().getDecorView(), AttachItemView.class);
        assertNotNull("no attachment of the mail", item);
        item.performClick();
        StartHarness.settle();

        Activity preview = harness.followTo(main, AttachmentPreviewActivity.class);
        preview.findViewById(R.id.btn_download).performClick();
        StartHarness.settle();
        // off Wi-Fi, and with no virus scan answer yet, the screen asks before it downloads
        StartHarness.clickText(StartHarness.topRoot(preview), harness.app.getString(R.string.okay_action));
        StartHarness.settle();
        StartHarness.clickText(StartHarness.topRoot(preview), harness.app.getString(R.string.alm_continue_download));
        StartHarness.settle();

        // downloaded, the screen opens the local copy
        Intent open = shadowOf(preview).getNextStartedActivity();
        assertNotNull("attachment not opened", open);
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("Monday: setup\nTuesday: codebase tour\nWednesday: first task\n",
                new String(Files.readAllBytes(new File(open.getData().getPath()).toPath()), StandardCharsets.UTF_8));
    }
}
