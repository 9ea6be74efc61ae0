/*
 * Keeps drawable resource ids in static constants, so the backgrounds of the address bar, chips
 * and circle buttons are named by fields of this class.
 */
package app.webview;

import com.alibaba.cloudmail.R;

/**
 * Drawable resources named by their readers.
 */
public final class AddressBarDrawables {

    public static final int address_bar_bg_external = R.drawable.address_bar_bg_external;
    public static final int address_bar_bg_invalid = R.drawable.address_bar_bg_invalid;
    public static final int address_bar_bg_normal = R.drawable.address_bar_bg_normal;
    /**
     * From here the field names turn camel case, e.g. chipBgPressedExtra holds
     * R.drawable.chip_bg_pressed_extra.
     */
    public static final int chipBgNormal = R.drawable.chip_bg_normal;
    public static final int chipBgNormalExtra = R.drawable.chip_bg_normal_extra;
    public static final int chipBgPressed = R.drawable.chip_bg_pressed;
    public static final int chipBgPressedExtra = R.drawable.chip_bg_pressed_extra;
    public static final int circleButtonBackground = R.drawable.circle_button_background;
    public static final int circleButtonLeftBackground = R.drawable.circle_button_left_background;

    /**
     * No instances; the class only carries constants.
     */
    private AddressBarDrawables() {
    }
}
