/*
 * Maps the settings screens' drawables to resource ids, which a reader resolves through a Context.
 */
package app.res2;

import com.alibaba.cloudmail.R;

/** Drawables of the settings screens. */
public final class DrawableIds {

    /**
     * The three logo fields, cloudMailAppLogo, internalAppLogo and logoEnglish, name three
     * separate drawables.
     */
    public static final int cloudMailAppLogo = R.drawable.settings_app_logo;
    public static final int internalAppLogo = R.drawable.settings_internal_app_logo;
    public static final int itemBackground = R.drawable.settings_item_background;
    public static final int itemDivider = R.drawable.settings_item_divider;
    public static final int logoEnglish = R.drawable.settings_app_logo_en;
    public static final int swipLeftIcon = R.drawable.settings_swip_left_icon;
    public static final int swipRightIcon = R.drawable.settings_swip_right_icon;

    private DrawableIds() {
    }
}
