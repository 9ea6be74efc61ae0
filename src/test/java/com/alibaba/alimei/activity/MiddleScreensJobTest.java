package com.alibaba.alimei.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.alimei.activity.photo.AttachmentPhotoListActivity;
import com.alibaba.alimei.activity.setup.settings.SettingsEditTextActivity;
import com.alibaba.alimei.lanucher.HostAliMailApplication;
import com.alibaba.alimei.lanucher.StartHarness;
import com.alibaba.cloudmail.R;
import com.aliyun.lunar.ILunarService;
import com.aliyun.lunar.LunarService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * J52: middle-version screens with no newest copy, each started by its manifest entry with the
 * extras its callers send. The text editor cuts the value to the length it is given and hands the
 * edited text back; the album list shows its title and its close button leaves it; the lunar service
 * names the day of the 2016 spring festival (8 February) by that festival.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostAliMailApplication.class)
public class MiddleScreensJobTest {

    @Rule
    public final StartHarness harness = new StartHarness();

    @Test
    public void opensEditorAndAlbumList() {
        Intent edit = new Intent(harness.app, SettingsEditTextActivity.class);
        assertNotNull(harness.app.getPackageManager().resolveActivity(edit, 0));
        edit.putExtra("AccountTitleBarBaseActivity.title_info", "Nickname");
        edit.putExtra("SettingsListActivity.value", "Alice");
        edit.putExtra("SettingsListActivity.length", 5);
        SettingsEditTextActivity editor = Robolectric.buildActivity(SettingsEditTextActivity.class, edit).setup().get();
        EditText text = editor.findViewById(R.id.edit_text);
        assertEquals("Alice", text.getText().toString());
        text.setText("Bobby Brown");
        editor.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        assertEquals("Bobby", shadowOf(editor).getResultIntent().getStringExtra("SettingsListActivity.value"));

        Intent photos = new Intent(harness.app, AttachmentPhotoListActivity.class);
        assertNotNull(harness.app.getPackageManager().resolveActivity(photos, 0));
        AttachmentPhotoListActivity albums = Robolectric.buildActivity(AttachmentPhotoListActivity.class, photos).setup().get();
        TextView title = albums.findViewById(R.id.title);
        assertEquals(albums.getString(R.string.alm_attachment_photo_title), title.getText().toString());
        albums.findViewById(R.id.btn_close).performClick();
        assertTrue(albums.isFinishing());

        Intent lunar = new Intent(harness.app, LunarService.class);
        assertNotNull(harness.app.getPackageManager().resolveService(lunar, 0));
        LunarService service = Robolectric.buildService(LunarService.class, lunar).create().get();
        ILunarService binder = ILunarService.Stub.asInterface(service.onBind(lunar));
        assertEquals(service.getString(R.string.chunjie), binder.getLunarLabel(2016, 1, 8));
    }
}
