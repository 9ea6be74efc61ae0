/*
 * Maps the string arrays of the settings screens to their resource ids. A reader gets the items
 * through the array getters of Resources.
 */
package app.res2;

import com.alibaba.cloudmail.R;

/** String arrays of the settings screens. */
public final class ArrayIds {

    /**
     * weekDays, below, names the same array, so both fields give the same items.
     */
    public static final int alm_week_day = R.array.alm_week_day;
    public static final int languageNames = R.array.settings_language_tags;
    public static final int languageTags = R.array.settings_language_tags;
    public static final int optionLabels = R.array.settings_option_labels;
    public static final int optionValues = R.array.settings_option_values;
    /**
     * subject_names, below, is the same array as this one.
     */
    public static final int reFwSubjectSettings = R.array.settings_re_fw_subject;
    public static final int repeat_names = R.array.settings_repeat_names;
    public static final int repeat_values = R.array.settings_repeat_values;
    public static final int settingDarkmode = R.array.settings_darkmode;
    /**
     * This field names a separate array from settingDarkmode; the choice between the two is left
     * to the code that reads them.
     */
    public static final int settingDarkmodeBelowAndroidQ = R.array.settings_darkmode_below_q;
    public static final int showPicIds = R.array.settings_option_values;
    public static final int showPicValues = R.array.settings_option_labels;
    public static final int subject_names = R.array.settings_re_fw_subject;
    public static final int until_names = R.array.settings_until_names;
    public static final int until_values = R.array.settings_until_values;
    public static final int weekDays = R.array.alm_week_day;

    private ArrayIds() {
    }
}
