package app.res2;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.res.Resources;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The settings screens match rows to stored values by text and by index: these resources must
 * stay in step with that code.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = testhost.HostApplication.class)
public class SettingsResourcesTest {

    private final Resources res = RuntimeEnvironment.getApplication().getResources();

    /** AppearanceSettingFragment: row 0 light, 1 dark, 2 default; the check mark goes to the row whose text is the theme's label. */
    @Test
    public void appearanceRowsCarryTheThemeLabelsInTheirOrder() {
        String[] rows = res.getStringArray(ArrayIds.settingDarkmode);
        assertEquals(3, rows.length);
        assertEquals(res.getString(StringIds.themeLight), rows[0]);
        assertEquals(res.getString(StringIds.themeDark), rows[1]);
        assertEquals(res.getString(StringIds.themeDefault), rows[2]);
        String[] older = res.getStringArray(ArrayIds.settingDarkmodeBelowAndroidQ);
        assertEquals(rows[0], older[0]);
        assertEquals(rows[1], older[1]);
    }

    /** LanguageFragment saves no language (follow the system) only when the default label is picked. */
    @Test
    public void languageDefaultIsTheFirstTag() {
        String[] tags = res.getStringArray(ArrayIds.languageTags);
        assertEquals(res.getString(StringIds.languageDefault), tags[0]);
        assertEquals(tags.length, res.getStringArray(ArrayIds.languageNames).length);
    }

    /** AliMeiSettings parses every picture value as an int and shows the label at the same index. */
    @Test
    public void pictureOptionsPairALabelWithEachNumericValue() {
        String[] labels = res.getStringArray(ArrayIds.optionLabels);
        String[] values = res.getStringArray(ArrayIds.optionValues);
        assertEquals(labels.length, values.length);
        for (int i = 0; i < values.length; i++) {
            assertEquals(i, Integer.parseInt(values[i]));
        }
    }
}
