/*
 * Collects the contact module's dimension resource ids. Each field holds the R.dimen id named like
 * the field with a ct_ prefix. The values are ids, so the actual sizes come from Resources, for
 * example getDimensionPixelSize, which converts them to pixels for the current display.
 */
package app.contact.res;

import com.alibaba.cloudmail.R;

/**
 * Dimensions of the contact screens.
 */
public final class ContactDimenRes {

    public static final int blackPaddingHorizontal = R.dimen.ct_blackPaddingHorizontal;
    public static final int blackPaddingVertical = R.dimen.ct_blackPaddingVertical;
    public static final int d = R.dimen.ct_d;
    public static final int descriptionPaddingRight = R.dimen.ct_descriptionPaddingRight;
    public static final int descriptionSize = R.dimen.ct_descriptionSize;
    public static final int hintTextSize = R.dimen.ct_hintTextSize;
    public static final int iconPaddingRight = R.dimen.ct_iconPaddingRight;
    public static final int iconSize = R.dimen.ct_iconSize;
    public static final int icon_text_size = R.dimen.ct_icon_text_size;
    public static final int item_height = R.dimen.ct_item_height;
    public static final int item_padding = R.dimen.ct_item_padding;
    public static final int m = R.dimen.ct_m;
    public static final int menuBottomPadding = R.dimen.ct_menuBottomPadding;
    public static final int menuDividerHeight = R.dimen.ct_menuDividerHeight;
    public static final int menuHorizontalPadding = R.dimen.ct_menuHorizontalPadding;
    /**
     * menuWidth and menuWidthLarge are separate resources, so resizing one leaves the other
     * unchanged, and the caller decides which one applies.
     */
    public static final int menuWidth = R.dimen.ct_menuWidth;
    public static final int menuWidthLarge = R.dimen.ct_menuWidthLarge;
    public static final int minHeight = R.dimen.ct_minHeight;
    public static final int opsItemSize = R.dimen.ct_opsItemSize;
    public static final int rightViewPadding = R.dimen.ct_rightViewPadding;
    public static final int rightViewSize = R.dimen.ct_rightViewSize;
    /**
     * titleSize and titleTextSize are likewise two distinct resources.
     */
    public static final int titleSize = R.dimen.ct_titleSize;
    public static final int titleTextSize = R.dimen.ct_titleTextSize;

    /**
     * It holds constants only, and the private constructor keeps it from being instantiated.
     */
    private ContactDimenRes() {
    }
}
