package com.alibaba.alimei.lanucher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.alibaba.alimei.biz.base.ui.library.activity.AttachmentPreviewActivity;
import com.alibaba.alimei.biz.base.ui.library.widget.AttachItemView;
import com.alibaba.alimei.lanucher.activity.MainActivity;
import com.alibaba.cloudmail.R;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import standin.mailserver.MailStore;

/** J14: a mail's attachment opens in the preview screen, which downloads it from the server's FILE host; an image attachment is previewed. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostAliMailApplication.class)
public class AttachmentJobTest {

    @Rule
    public final StartHarness harness = new StartHarness();

    @Test
    public void attachmentIsDownloadedFromThePreviewScreen() throws Exception {
        shadowOf(harness.app).grantPermissions("android.permission.READ_MEDIA_IMAGES",
                "android.permission.READ_MEDIA_VIDEO", "android.permission.WRITE_EXTERNAL_STORAGE");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        MailStore store = harness.server.store();
        String id = store.addMail(StartHarness.ALICE, "inbox", new MailStore.Addr("bob@example.com", "Bob"),
                List.of(new MailStore.Addr(StartHarness.ALICE, null)), "Team photo", "<p>from Friday</p>",
                System.currentTimeMillis(), false);
        store.addAttachment(StartHarness.ALICE, id, "team.png", "image/png", png.toByteArray());
        MainActivity main = harness.logInAsAlice();
        OpenedMail.open(main, "Team photo");
        OpenedMail.find(main.getWindow().getDecorView(), AttachItemView.class).performClick();
        StartHarness.settle();

        Activity preview = harness.followTo(main, AttachmentPreviewActivity.class);
        SubsamplingScaleImageView image = null;
        for (int i = 0; i < 20 && (image == null || image.getSWidth() <= 0); i++) {
            StartHarness.settle();
            image = OpenedMail.find(preview.getWindow().getDecorView(), SubsamplingScaleImageView.class);
        }
        // its size is read from the downloaded file (the viewer reads its EXIF orientation first)
        assertTrue("the image is shown " + (image == null ? null : image.getSWidth() + "x" + image.getSHeight()),
                image != null && image.getSWidth() == 40 && image.getSHeight() == 30);
        preview.finish();

        OpenedMail.open(main, "Welcome to the team");
        AttachItemView item = OpenedMail.find(main.getWindow().getDecorView(), AttachItemView.class);
        assertNotNull("no attachment of the mail", item);
        item.performClick();
        StartHarness.settle();

        preview = harness.followTo(main, AttachmentPreviewActivity.class);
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
