/*
 * Drives the dialog activity under Robolectric in two cases: a three-entry item array with a
 * simulated row click, and an intent that lacks the array. Each test builds the activity with
 * setup(), so creation and resume have already run against the extras before the shadow's recorded
 * result is read.
 */
package com.alibaba.cloudmail.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.alibaba.cloudmail.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The list-choice dialog screen: the chosen row comes back as the result; without its extras
 * the screen closes with result 1001.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = testhost.HostApplication.class, sdk = 35)
public class EmailDialogActivityTest {

    @Test
    public void theChosenRowIsReturned() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EmailDialogActivity.class)
                .putExtra("title", "Move to")
                .putExtra("string_datas", new String[] {"Inbox", "Archive", "Trash"});
        EmailDialogActivity activity = Robolectric.buildActivity(EmailDialogActivity.class, intent).setup().get();
        ListView list = activity.findViewById(R.id.lv_datas);

        // Position 1 is the second row, so the result should carry index 1 and the array entry
        // there, "Archive".
        list.performItemClick(null, 1, 1L);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(1, result.getIntExtra("itemClickPosition", -1));
        assertEquals("Archive", result.getStringExtra("itemClickData"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutItemsTheScreenClosesWithCode1001() {
        // Only the title is supplied; omitting string_datas is what leads to the 1001 result.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EmailDialogActivity.class)
                .putExtra("title", "Move to");
        EmailDialogActivity activity = Robolectric.buildActivity(EmailDialogActivity.class, intent).setup().get();

        assertEquals(1001, shadowOf(activity).getResultCode());
        // Unlike the click path, this path attaches no result intent.
        assertNull(shadowOf(activity).getResultIntent());
        assertTrue(activity.isFinishing());
    }
}
