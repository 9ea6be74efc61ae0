/*
 * Logs in as Alice, walks from the main screen to the settings hub and then to its language page,
 * taps the row labelled French, and checks that the stored setting, the default locale and the
 * help-page tag all begin with "fr". Each tap is followed by a settle so that queued work runs
 * before the next screen is picked up.
 */
package com.alibaba.alimei.lanucher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.alibaba.alimei.lanucher.activity.MainActivity;
import com.alibaba.alimei.settinginterface.library.impl.activity.AliMeiSettings;
import com.alibaba.alimei.settinginterface.library.impl.activity.SettingsListActivity;
import com.alibaba.alimei.ui.library.ResourceIds;

import app.account4.MailFacade;
import app.util2.AppUtils;
import app.res2.ViewIds;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Locale;

/** Picking French on the hub's language page stores it in the settings, and the app's locale and the language tag of its help pages follow. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostAliMailApplication.class)
public class LanguageJobTest {

    /**
     * The harness supplies the login, the settling of queued work and the following of started
     * activities that this test relies on.
     */
    @Rule
    public final StartHarness harness = new StartHarness();

    @Test
    public void pickedLanguageIsStored() throws Exception {
        MainActivity main = harness.logInAsAlice();
        main.findViewById(ResourceIds.resIdLowerG0).performClick();
        StartHarness.settle();
        AliMeiSettings hub = harness.followTo(main, AliMeiSettings.class);

        hub.findViewById(ViewIds.language).performClick();
        StartHarness.settle();
        SettingsListActivity page = harness.followTo(hub, SettingsListActivity.class);
        ListView list = page.findViewById(ViewIds.languageListView);
        // The row is matched by its localized label rather than by a fixed position, so reordering
        // the list does not break the test.
        String french = page.getString(com.alibaba.cloudmail.R.string.language_french);
        // Row stays -1 when no label matches. The loop does not break, so if two rows match, the
        // last one is used.
        int row = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (french.equals(list.getAdapter().getItem(i))) {
                row = i;
            }
        }
        assertTrue(row >= 0);
        // The row view is freshly made by the adapter, and the position doubles as the id. The
        // click returns true only when an item-click listener handled it.
        assertTrue(list.performItemClick(list.getAdapter().getView(row, null, list), row, row));
        StartHarness.settle();

        // Only the first two characters are compared, so both "fr" and "fr-FR" pass. A value
        // shorter than two characters would throw.
        assertEquals("fr", MailFacade.getSettingApi().queryLanguage().substring(0, 2));
        assertEquals("fr", Locale.getDefault().getLanguage());
        assertEquals("fr", AppUtils.getLanguageTag().substring(0, 2));
    }
}
