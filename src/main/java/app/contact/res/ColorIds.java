/*
 * Collects the contact module's colour resource ids under short names. Each field holds the
 * R.color id named like the field with a ct_ prefix. The values are resource ids, not colours, so
 * they must be resolved through Resources or ContextCompat before they are drawn.
 */
package app.contact.res;

import com.alibaba.cloudmail.R;

/**
 * Colours of the contact screens (the menu rows' "style" is their icon colour).
 */
public final class ColorIds {

    /**
     * Upper-case and camel-case fields point at different resources, so CHECKED and checkedColor,
     * or NORMAL_TEXT and normal_text, are not interchangeable and changing one colour leaves the
     * other unchanged.
     */
    public static final int CHECKED = R.color.ct_CHECKED;
    public static final int NORMAL_TEXT = R.color.ct_NORMAL_TEXT;
    public static final int SELECTED_TEXT = R.color.ct_SELECTED_TEXT;
    public static final int UNCHECKED = R.color.ct_UNCHECKED;
    public static final int blacklistStyle = R.color.ct_blacklistStyle;
    public static final int c = R.color.ct_c;
    public static final int checkedColor = R.color.ct_checkedColor;
    public static final int defaultStyle = R.color.ct_defaultStyle;
    public static final int descriptionTextColor = R.color.ct_descriptionTextColor;
    public static final int divider = R.color.ct_divider;
    public static final int e = R.color.ct_e;
    public static final int f = R.color.ct_f;
    public static final int feedbackColor = R.color.ct_feedbackColor;
    public static final int h = R.color.ct_h;
    public static final int highlight_text = R.color.ct_highlight_text;
    public static final int hintTextColor = R.color.ct_hintTextColor;
    public static final int input_text = R.color.ct_input_text;
    public static final int letter_highlight = R.color.ct_letter_highlight;
    public static final int letter_normal = R.color.ct_letter_normal;
    public static final int menuBackground = R.color.ct_menuBackground;
    public static final int menuSelectorColor = R.color.ct_menuSelectorColor;
    public static final int normal_text = R.color.ct_normal_text;
    public static final int remove_icon = R.color.ct_remove_icon;
    public static final int select_checked = R.color.ct_select_checked;
    public static final int select_unchecked = R.color.ct_select_unchecked;
    /**
     * themeColor and toolbarWidgetColor are separate resources as well, so retinting one does not
     * carry over to the other.
     */
    public static final int themeColor = R.color.ct_themeColor;
    public static final int titleTextColor = R.color.ct_titleTextColor;
    public static final int toolbarWidgetColor = R.color.ct_toolbarWidgetColor;
    public static final int uncheckedColor = R.color.ct_uncheckedColor;

    /**
     * It holds constants only, and the private constructor blocks instances.
     */
    private ColorIds() {
    }
}
