package com.alibaba.cloudmail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.alimei.base.image.ImagePreviewData;
import com.alibaba.alimei.base.image.ImagePreviewFragment;
import com.alibaba.almpush.service.MailPushBroadcastProcessorService;
import com.alibaba.almpush.service.MailPushBroadcastReceiver;
import com.alibaba.cloudmail.activity.ContactsPickerActivity;
import com.alibaba.cloudmail.activity.FileListActivity;
import com.alibaba.cloudmail.activity.setup.settings.SettingsEditTextActivity;
import com.alibaba.cloudmail.guesturelock.LockManager;
import com.alibaba.cloudmail.guesturelock.LockPatternView;
import com.alibaba.cloudmail.guesturelock.LockSetupActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The oldest version's waiting screens (J53), each opened with the intent its own code sends and
 * checked for one result.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = testhost.HostApplication.class, sdk = 35)
public class WaitingScreensTest {

    @Test
    public void theOldestScreensDoTheirWork() {
        Context app = RuntimeEnvironment.getApplication();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();

        // The settings text editor hands the typed text back.
        SettingsEditTextActivity.startEditText(host, 4, "Back", "Name", null, "Your name", "Ann");
        SettingsEditTextActivity edit = Robolectric.buildActivity(SettingsEditTextActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        ((EditText) edit.findViewById(R.id.edit_text)).setText("Ann Lee");
        edit.onBackPressed();
        assertEquals("Ann Lee", shadowOf(edit).getResultIntent().getStringExtra("SettingsListActivity.value"));

        // The file chooser lists the storage root.
        FileListActivity files = Robolectric.buildActivity(FileListActivity.class).setup().get();
        assertNotNull(((ListView) files.findViewById(R.id.list_file)).getAdapter());

        // The contacts picker opens on its contact list.
        ContactsPickerActivity picker = Robolectric.buildActivity(ContactsPickerActivity.class).setup().get();
        assertNotNull(picker.findViewById(android.R.id.list));

        // Setting a gesture: drawn twice alike, it is saved.
        LockSetupActivity setup = Robolectric.buildActivity(LockSetupActivity.class).setup().get();
        List<LockPatternView.Cell> pattern = LockPatternView.stringToPattern("01258");
        setup.onPatternDetected(pattern);
        setup.onPatternDetected(pattern);
        assertEquals("01258", LockManager.getLockKey(app));
        assertTrue(setup.isFinishing());

        // A boot broadcast is queued for the push processor.
        new MailPushBroadcastReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        Intent queued = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(MailPushBroadcastProcessorService.class.getName(), queued.getComponent().getClassName());
    }

    /** The middle version's image preview pages through its cached pictures and saves the shown one. */
    @Test
    public void theImagePreviewShowsAndSavesACachedPicture() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // a phone with its shared storage mounted; the preview's cache there:
        // <storage>/Android/data/<package>/cache/im/image/<hash of the address>
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File cache = new File(Environment.getExternalStorageDirectory(), "Android/data/" + app.getPackageName() + "/cache/im/image");
        cache.mkdirs();
        ArrayList<ImagePreviewData> images = new ArrayList<>();
        for (String url : new String[]{"https://example.com/one.png", "https://example.com/two.png"}) {
            Bitmap picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
            try (OutputStream out = new FileOutputStream(new File(cache, String.valueOf(url.hashCode())))) {
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            ImagePreviewData image = new ImagePreviewData();
            image.url = url;
            images.add(image);
        }
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ImagePreviewFragment preview = ImagePreviewFragment.newInstance(images, 1);
        host.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, preview).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2/2", ((TextView) preview.getView().findViewById(R.id.title_text)).getText().toString());
        ImageView shown = preview.getView().findViewWithTag(1).findViewById(R.id.image);
        for (int i = 0; i < 100 && shown.getDrawable() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull("the cached picture is shown", shown.getDrawable());

        preview.getView().findViewById(R.id.title_next).performClick();
        File saved = new File(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "https://example.com/two.png".hashCode() + ".png");
        for (int i = 0; i < 100 && !saved.isFile(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("Save copies the shown picture", saved.isFile());
    }
}
