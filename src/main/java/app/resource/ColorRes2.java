/*
 * Maps colour resources to ids under the same names as the resources, so one search finds both a
 * field and its resource. The values are ids, which a reader resolves through a Context so that
 * theme and night-mode resources apply. The simple name is shared with app.res2.ColorRes2, which
 * holds other colours, so an import must name the package.
 */
package app.resource;

import com.alibaba.cloudmail.R;

/**
 * Color resources named by their readers.
 */
public final class ColorRes2 {

    /**
     * The classic, dark and light accents are three separate resources, and the choice among them
     * is left to the reader.
     */
    public static final int accentClassic = R.color.accentClassic;
    public static final int accentDark = R.color.accentDark;
    public static final int accentLight = R.color.accentLight;
    public static final int avatar_default_bg = R.color.avatar_default_bg;
    /**
     * background, backgroundColor, colorBackground and defaultBackground are four separate
     * resources despite their close names, so each must be looked up by its exact field.
     */
    public static final int background = R.color.background;
    public static final int backgroundColor = R.color.backgroundColor;
    public static final int badgeBackground = R.color.badgeBackground;
    public static final int badgeText = R.color.badgeText;
    public static final int borderColor = R.color.borderColor;
    public static final int calendar_card_detail_text = R.color.calendar_card_detail_text;
    public static final int calendar_card_icon = R.color.calendar_card_icon;
    public static final int calendar_card_response_text = R.color.calendar_card_response_text;
    public static final int calendar_card_ripple = R.color.calendar_card_ripple;
    public static final int calendar_card_subject_text = R.color.calendar_card_subject_text;
    public static final int cell_icon_default = R.color.cell_icon_default;
    public static final int colorBackground = R.color.colorBackground;
    public static final int colorText = R.color.colorText;
    public static final int color_checked = R.color.color_checked;
    public static final int color_unchecked = R.color.color_unchecked;
    public static final int defaultBackground = R.color.defaultBackground;
    /**
     * The active and normal drag rectangle colours are two resources, so the colour for each state
     * can be changed on its own.
     */
    public static final int dragRectActive = R.color.dragRectActive;
    public static final int dragRectNormal = R.color.dragRectNormal;
    public static final int h = R.color.h;
    public static final int i = R.color.i;
    public static final int icon = R.color.icon;
    public static final int iconColor = R.color.iconColor;
    public static final int k = R.color.k;
    public static final int list_refresh_background = R.color.list_refresh_background;
    public static final int paddingColor = R.color.paddingColor;
    public static final int pickerBackground = R.color.pickerBackground;
    public static final int popup_background = R.color.popup_background;
    public static final int pressedDark = R.color.pressedDark;
    public static final int previewStatusBar = R.color.previewStatusBar;
    public static final int promptIconColor = R.color.promptIconColor;
    public static final int promptTextColor = R.color.promptTextColor;
    public static final int rightViewColor = R.color.rightViewColor;
    public static final int roundCornerFill = R.color.roundCornerFill;
    public static final int secondaryDark = R.color.secondaryDark;
    public static final int secondaryLight = R.color.secondaryLight;
    public static final int secondaryTextColor = R.color.secondaryTextColor;
    public static final int selected = R.color.selected;
    public static final int shadow = R.color.shadow;
    public static final int slideShadow = R.color.slideShadow;
    public static final int statusBar = R.color.statusBar;
    public static final int tabTextNormal = R.color.tabTextNormal;
    public static final int tabTextSelected = R.color.tabTextSelected;
    /**
     * The four title fields name four separate resources.
     */
    public static final int titleBarBackground = R.color.titleBarBackground;
    public static final int titleColor = R.color.titleColor;
    public static final int titleDark = R.color.titleDark;
    public static final int titleLight = R.color.titleLight;
    public static final int unselected = R.color.unselected;
    /**
     * watermarkBackgroundColor and watermark_background are separate resources, as are
     * watermarkTextColor and watermark_gradient_start. Code that reads one does not see a change
     * made to another.
     */
    public static final int watermarkBackgroundColor = R.color.watermarkBackgroundColor;
    public static final int watermarkTextColor = R.color.watermarkTextColor;
    public static final int watermark_background = R.color.watermark_background;
    public static final int watermark_gradient_start = R.color.watermark_gradient_start;
    /**
     * wheelSelectedText and wheelText are separate resources, so changing the normal text colour
     * leaves the selected one as it is.
     */
    public static final int wheelSelectedText = R.color.wheelSelectedText;
    public static final int wheelText = R.color.wheelText;

    /**
     * Private so that no instance is made; the class only carries ids.
     */
    private ColorRes2() {
    }
}
