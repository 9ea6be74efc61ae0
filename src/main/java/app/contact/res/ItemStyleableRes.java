/*
 * Pairs each styleable attribute array with the indices used to read it. The int[] fields go to
 * obtainStyledAttributes, and the int fields are positions in the TypedArray that this call
 * returns.
 */
package app.contact.res;

import com.alibaba.cloudmail.R;

/**
 * Styleable attributes of the contact item views: ContactItemView and, as "styleable",
 * AliContactItemView.
 */
public final class ItemStyleableRes {

    /**
     * The ContactItemView_ indices are only valid in a TypedArray obtained with this
     * ContactItemView array.
     */
    public static final int[] ContactItemView = R.styleable.ContactItemView;
    public static final int ContactItemView_label = R.styleable.ContactItemView_ct_label;
    public static final int ContactItemView_showLabel = R.styleable.ContactItemView_ct_showLabel;
    public static final int ContactItemView_contactType = R.styleable.ContactItemView_ct_contactType;
    public static final int ContactItemView_multiple = R.styleable.ContactItemView_ct_multiple;
    public static final int ContactItemView_firstRowFixed = R.styleable.ContactItemView_ct_firstRowFixed;

    /**
     * The unprefixed indices below belong to the AliContactItemView array held here as styleable.
     * Reading them from a ContactItemView TypedArray would give some other attribute or the
     * default value.
     */
    public static final int[] styleable = R.styleable.AliContactItemView;
    public static final int icon = R.styleable.AliContactItemView_ct_icon;
    public static final int iconWidth = R.styleable.AliContactItemView_ct_iconWidth;
    public static final int iconSize = R.styleable.AliContactItemView_ct_iconSize;
    public static final int iconColor = R.styleable.AliContactItemView_ct_iconColor;
    public static final int title = R.styleable.AliContactItemView_ct_title;
    public static final int titleSize = R.styleable.AliContactItemView_ct_titleSize;
    public static final int description = R.styleable.AliContactItemView_ct_description;
    public static final int showDescription = R.styleable.AliContactItemView_ct_showDescription;
    public static final int descriptionSize = R.styleable.AliContactItemView_ct_descriptionSize;
    public static final int divider = R.styleable.AliContactItemView_ct_divider;
    public static final int dividerHeight = R.styleable.AliContactItemView_ct_dividerHeight;
    public static final int showRightView = R.styleable.AliContactItemView_ct_showRightView;

    /**
     * It holds constants only, and the private constructor keeps it from being instantiated.
     */
    private ItemStyleableRes() {
    }
}
