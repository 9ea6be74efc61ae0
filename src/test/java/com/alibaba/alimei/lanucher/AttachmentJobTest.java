package com.alibaba.alimei.lanucher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import com.alibaba.alimei.biz.base.ui.library.activity.AttachmentPreviewActivity;
import com.alibaba.alimei.biz.base.ui.library.widget.AttachItemView;
import com.alibaba.alimei.lanucher.activity.MainActivity;
import com.alibaba.mail.base.activity.CommonWebviewActivity;
import com.alibaba.mail.base.widget.ProgressWheel;
import com.alibaba.alimei.ui.library.fragment.MailDetailFragmentEx;
import com.alibaba.cloudmail.R;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import javax.imageio.ImageIO;

import standin.mailserver.MailStore;

/**
 * A mail's attachment opens in the preview screen, which previews it online or downloads it from the
 * server's FILE host; an image attachment opens in the image preview, which shows the downloaded image.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostAliMailApplication.class)
public class AttachmentJobTest {

    @Rule
    public final StartHarness harness = new StartHarness();

    @Test
    public void attachmentsOpenInThePreviewScreens() throws Exception {
        // The media and storage permissions are granted before login, so the preview screens find
        // them already held.
        shadowOf(harness.app).grantPermissions("android.permission.READ_MEDIA_IMAGES",
                "android.permission.READ_MEDIA_VIDEO", "android.permission.WRITE_EXTERNAL_STORAGE");
        // A plain 40×30 RGB image encoded as PNG bytes; its width of 40 is what the last assertion
        // reads back from the image preview.
        BufferedImage image = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        MailStore store = harness.server.store();
        // addMail returns the new mail's id, which addAttachment uses to hang "team.png" on that
        // mail in alice's store.
        store.addAttachment(StartHarness.ALICE, store.addMail(StartHarness.ALICE, "inbox", new MailStore.Addr("bob@example.com", "Bob"),
                List.of(new MailStore.Addr(StartHarness.ALICE, null)), "Team photo", "<p>us</p>", System.currentTimeMillis(), true),
                "team.png", "image/png", png.toByteArray());
        MainActivity main = harness.logInAsAlice();
        MailDetailFragmentEx detail = OpenedMail.open(main, "Welcome to the team");
        // Takes the first AttachItemView in the decor tree; null means the opened mail rendered no
        // attachment row.
        AttachItemView item = OpenedMail.find(main.getWindow().getDecorView(), AttachItemView.class);
        assertNotNull("no attachment of the mail", item);
        item.performClick();
        StartHarness.settle();

        Activity preview = harness.followTo(main, AttachmentPreviewActivity.class);
        assertEquals("Preview online", ((TextView) preview.findViewById(R.id.btn_preview)).getText().toString());
        // the online preview's route opens the web page screen with the server's preview address
        preview.findViewById(R.id.btn_preview).performClick();
        StartHarness.settle();
        // getNextStartedActivity removes the intent it returns, so the later call after the
        // download sees only activities started since.
        Intent web = shadowOf(preview).getNextStartedActivity();
        assertNotNull("online preview not opened", web);
        // The target is checked through resolveActivity, so the assertion holds whether the intent
        // names its component directly or is matched by the manifest.
        assertEquals(CommonWebviewActivity.class.getName(),
                harness.app.getPackageManager().resolveActivity(web, 0).activityInfo.name);
        assertNotNull("no preview address", web.getStringExtra("extra_url"));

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
        // The view intent's data is a file URI; its path is read straight from disk and compared
        // as UTF-8 text.
        assertEquals("Monday: setup\nTuesday: codebase tour\nWednesday: first task\n",
                new String(Files.readAllBytes(new File(open.getData().getPath()).toPath()), StandardCharsets.UTF_8));
        // isShown is false when the progress view or any of its ancestors is not visible.
        assertFalse("download progress left on screen", preview.findViewById(R.id.download_progress).isShown());

        // an image attachment: the image preview downloads it and shows it, its spinner gone
        main.getOnBackPressedDispatcher().onBackPressed();
        StartHarness.settle();
        OpenedMail.open(main, "Team photo");
        OpenedMail.find(main.getWindow().getDecorView(), AttachItemView.class).performClick();
        StartHarness.settle();
        Activity photo = harness.followTo(main, AttachmentPreviewActivity.class);
        SubsamplingScaleImageView shown = OpenedMail.find(photo.getWindow().getDecorView(), SubsamplingScaleImageView.class);
        assertNotNull("no image view", shown);
        ProgressWheel wheel = OpenedMail.find(photo.getWindow().getDecorView(), ProgressWheel.class);
        // settleUntil repeats the lambda. Each pass draws the view into a 400×300 bitmap, and the
        // loop ends once the image reports loaded and the spinner is GONE.
        assertTrue("image not shown", StartHarness.settleUntil(() -> {
            shown.draw(new Canvas(Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888))); // drawn, it loads its tiles
            return shown.isImageLoaded() && wheel.getVisibility() == View.GONE;
        }));
        // The source width must equal the 40 pixels built above, which ties the shown image to the
        // stored PNG.
        assertEquals(40, shown.getSWidth());
    }
}
