package com.alibaba.alimei.lanucher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.alibaba.alimei.lanucher.activity.MainActivity;
import com.alibaba.alimei.settinginterface.library.impl.activity.AliMeiSettings;
import com.alibaba.alimei.settinginterface.library.impl.activity.SettingsAboutAliActivity;
import com.alibaba.alimei.ui.library.ResourceIds;

import app.res2.StringIds;
import app.res2.ViewIds;
import app.resource.IdRes;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import standin.mailserver.MtopBook;

/**
 * The About page, opened from the settings hub, shows the installed version; its update check asks the
 * mtop gateway (the stand-in server's MtopBook): while the gateway holds no newer version the page stays as it
 * was; once it holds one, the check offers it in the new-version dialog with its release notes.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = HostAliMailApplication.class)
public class AboutJobTest {

    @Rule
    public final StartHarness harness = new StartHarness();

    @Test
    public void aboutShowsTheVersionAndChecksForUpdates() throws Exception {
        // a phone with its storage mounted (Robolectric starts with none): an update can be downloaded
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MainActivity main = harness.logInAsAlice();
        main.findViewById(ResourceIds.resIdLowerG0).performClick();
        StartHarness.settle();
        AliMeiSettings hub = harness.followTo(main, AliMeiSettings.class);
        hub.findViewById(ViewIds.privacy).performClick();
        StartHarness.settle();
        SettingsAboutAliActivity about = harness.followTo(hub, SettingsAboutAliActivity.class);

        // the title bar shows its title readably: the text is drawn in a colour other than the bar's
        TextView title = about.findViewById(IdRes.title);
        assertEquals(about.getString(StringIds.aboutTitle), title.getText().toString());
        View decor = about.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(shot));
        int[] at = new int[2];
        title.getLocationInWindow(at);
        int[] pixels = new int[title.getWidth() * title.getHeight()];
        shot.getPixels(pixels, 0, title.getWidth(), at[0], at[1], title.getWidth(), title.getHeight());
        assertTrue("title drawn in the bar's own colour",
                Arrays.stream(pixels).anyMatch(p -> Math.abs((p & 0xff) - (pixels[0] & 0xff)) > 0x60));

        String version = harness.app.getPackageManager().getPackageInfo(harness.app.getPackageName(), 0).versionName;
        View versionItem = about.findViewById(ViewIds.versionItem);
        assertTrue("version " + version + " not shown", StartHarness.shows(versionItem, version) && StartHarness.shows(versionItem, "Version"));
        assertTrue(StartHarness.shows(about.findViewById(ViewIds.policyItem), "Mail features"));

        // no newer version on the gateway: it answers the check, nothing is offered
        MtopBook gateway = MtopBook.of(harness.server);
        int asked = gateway.checkedVersions().size();
        assertTrue(versionItem.performClick());
        StartHarness.settle();
        List<String> checked = gateway.checkedVersions();
        assertEquals(asked + 1, checked.size());
        assertEquals(version, checked.get(checked.size() - 1));
        assertFalse(about.isFinishing());
        assertNull(shadowOf(about).getNextStartedActivity());
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());

        // a newer version on the gateway: the check offers it with its notes
        gateway.release("9.1", "Faster sync\nDark mode for the calendar", "apk 9.1".getBytes(StandardCharsets.UTF_8));
        assertTrue(versionItem.performClick());
        StartHarness.settle();
        View dialog = StartHarness.topRoot(about);
        assertTrue(StartHarness.shows(dialog, about.getString(com.alibaba.cloudmail.R.string.alm_settings_about_check_update_version)));
        assertTrue(StartHarness.shows(dialog, "Dark mode for the calendar"));
        assertTrue(StartHarness.shows(dialog, about.getString(com.alibaba.cloudmail.R.string.alm_settings_about_version_update)));
    }
}
