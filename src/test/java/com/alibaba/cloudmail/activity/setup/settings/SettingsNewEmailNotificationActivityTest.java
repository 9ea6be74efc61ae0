/*
 * Drives the new-mail notification settings screen under Robolectric. open(...) starts it with a
 * title pair and the three settings as Intent extras, and the tests then click its on/off rows.
 * onBackPressed() makes the screen set its result, which the tests read from the activity's
 * shadow. The ringtone row's visibility follows the new-mail switch, and a ringtone switched off
 * comes back as a null extra. The last test rebuilds the activity with recreate() and checks that
 * the rows still show the launch settings.
 */
package com.alibaba.cloudmail.activity.setup.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Looper;
import android.view.View;

import com.alibaba.cloudmail.R;
import com.alibaba.cloudmail.activity.setup.settings.view.SetupOnOffView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * The new-mail notification settings: the screen gets the three settings as extras and hands
 * them back as its result on leaving.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = testhost.HostApplication.class, sdk = 35)
public class SettingsNewEmailNotificationActivityTest {

    /**
     * Passing a null ringtone still puts the key, with a null value. setup() runs create, start
     * and resume, and the looper idle lets tasks the screen posted while starting run before any
     * row is read.
     */
    private SettingsNewEmailNotificationActivity open(boolean notify, String ringtone, boolean vibrate) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingsNewEmailNotificationActivity.class)
                .putExtra("AccountTitleBarBaseActivity.title_back", "Settings")
                .putExtra("AccountTitleBarBaseActivity.title_info", "New mail")
                .putExtra("SettingsListActivity.notify_new_email", notify)
                .putExtra("SettingsListActivity.ringtone_notify", ringtone)
                .putExtra("SettingsListActivity.vibrate_notify", vibrate);
        SettingsNewEmailNotificationActivity activity =
                Robolectric.buildActivity(SettingsNewEmailNotificationActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Clicks the row's on_off_view child, so the change goes through that child's click handling
     * rather than the row's.
     */
    private static void toggle(SetupOnOffView row) {
        row.findViewById(R.id.on_off_view).performClick();
    }

    @Test
    public void turningNotificationOnWithNoSoundTurnsTheRingtoneOnAndReturnsTheDefaultSound() {
        SettingsNewEmailNotificationActivity activity = open(false, null, false);
        SetupOnOffView newMail = activity.findViewById(R.id.notify_new_email);
        SetupOnOffView ringtone = activity.findViewById(R.id.ringtone);
        // With new-mail off at launch, the ringtone row starts hidden, which is the state the
        // toggle below must change.
        assertEquals(View.GONE, ringtone.getVisibility());

        toggle(newMail);

        // Turning new-mail on reveals the ringtone row already checked, even though no ringtone
        // was passed in.
        assertEquals(View.VISIBLE, ringtone.getVisibility());
        assertTrue(ringtone.isChecked());
        activity.onBackPressed();
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // Each default passed to getBooleanExtra is the opposite of the expected value, so a
        // missing extra fails the assertion instead of passing by accident.
        assertTrue(result.getBooleanExtra("SettingsListActivity.notify_new_email", false));
        // When no ringtone was given, the returned sound is the system's default notification Uri
        // in string form.
        assertEquals(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION).toString(),
                result.getStringExtra("SettingsListActivity.ringtone_notify"));
        assertFalse(result.getBooleanExtra("SettingsListActivity.vibrate_notify", true));
    }

    @Test
    public void aSilencedRingtoneIsReturnedAsNoSound() {
        // Every setting starts on, with a specific ringtone Uri, so the ringtone switch below is
        // the only change.
        SettingsNewEmailNotificationActivity activity = open(true, "content://media/ring/7", true);
        SetupOnOffView ringtone = activity.findViewById(R.id.ringtone);
        assertTrue(ringtone.isChecked());

        toggle(ringtone);
        activity.onBackPressed();

        Intent result = shadowOf(activity).getResultIntent();
        // Switching the ringtone off returns the ringtone extra as null, not the Uri the screen
        // was opened with. Vibrate keeps its launch value.
        assertNull(result.getStringExtra("SettingsListActivity.ringtone_notify"));
        assertTrue(result.getBooleanExtra("SettingsListActivity.vibrate_notify", false));
    }

    @Test
    public void aRotatedScreenStillShowsTheSettingsItWasOpenedWith() {
        // This Intent has no title extras and no ringtone, so the screen starts with only the
        // notify and vibrate settings.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingsNewEmailNotificationActivity.class)
                .putExtra("SettingsListActivity.notify_new_email", true)
                .putExtra("SettingsListActivity.vibrate_notify", true);
        ActivityController<SettingsNewEmailNotificationActivity> controller =
                Robolectric.buildActivity(SettingsNewEmailNotificationActivity.class, intent).setup();

        // recreate() destroys and rebuilds the activity, so controller.get() below returns the new
        // instance, not the one setup() made.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();

        SetupOnOffView vibrate = controller.get().findViewById(R.id.vibrate);
        assertEquals(View.VISIBLE, vibrate.getVisibility());
        assertTrue(vibrate.isChecked());
    }
}
