/*
 * Gathers, for each custom view, an attribute array meant for obtainStyledAttributes and the
 * indexes that pick single values out of the TypedArray that call returns. Each int[] lists the
 * attributes of one view. Each int beside it is the position of one attribute in that array, so it
 * only makes sense against a TypedArray obtained with its own array. A value is fetched with a
 * getter such as getDimensionPixelSize at the matching index, along with a default. All arrays and
 * indexes come from the generated R class at class load.
 */
package app.resource;

import com.alibaba.cloudmail.R;

/**
 * The styleable arrays and attribute indexes that the custom views read, under the names their
 * code uses (res/values/start-ui_attrs.xml).
 */
public final class StyleableAttrs {
    /**
     * The action bar group maps camelCase field names onto the sab_-prefixed attributes, such as
     * actionBarStyle_start for sab_start. In layout XML the attribute is written with the sab_
     * prefix.
     */
    public static final int[] actionBarStyle = R.styleable.SabActionBarStyle;
    public static final int actionBarStyle_start = R.styleable.SabActionBarStyle_sab_start;
    public static final int actionBarStyle_end = R.styleable.SabActionBarStyle_sab_end;
    public static final int actionBarStyle_titleColor = R.styleable.SabActionBarStyle_sab_titleColor;
    public static final int actionBarStyle_corner = R.styleable.SabActionBarStyle_sab_corner;
    public static final int actionBarStyle_padding = R.styleable.SabActionBarStyle_sab_padding;
    public static final int actionBarStyle_icon = R.styleable.SabActionBarStyle_sab_icon;
    public static final int actionBarStyle_stroke = R.styleable.SabActionBarStyle_sab_stroke;
    public static final int actionBarStyle_radius = R.styleable.SabActionBarStyle_sab_radius;
    public static final int actionBarStyle_margin = R.styleable.SabActionBarStyle_sab_margin;
    public static final int actionBarStyle_offset = R.styleable.SabActionBarStyle_sab_offset;
    public static final int actionBarStyle_background = R.styleable.SabActionBarStyle_sab_background;

    /**
     * actionLayoutItemStyle is the only SabActionLayout attribute listed here, and it is read from
     * the TypedArray of actionLayout.
     */
    public static final int[] actionLayout = R.styleable.SabActionLayout;
    public static final int actionLayoutItemStyle = R.styleable.SabActionLayout_sab_itemStyle;

    public static final int[] SettingItemView = R.styleable.SabSettingItemView;
    public static final int SettingItemView_rightIcon = R.styleable.SabSettingItemView_sab_rightIcon;
    public static final int SettingItemView_rightText = R.styleable.SabSettingItemView_sab_rightText;

    /**
     * iconFontCheckBoxChecked indexes sab_checked within SabIconFontTextView. It must be read from
     * the TypedArray of iconFontTextView, even though its name speaks of a check box.
     */
    public static final int[] iconFontTextView = R.styleable.SabIconFontTextView;
    public static final int iconFontTextViewText = R.styleable.SabIconFontTextView_sab_text;
    public static final int iconFontCheckBoxChecked = R.styleable.SabIconFontTextView_sab_checked;

    /**
     * SetupCheckView_checked also names sab_checked, but as a position within SabSetupCheckView.
     * The two checked indexes need not be equal, so neither can stand in for the other.
     */
    public static final int[] SetupCheckView = R.styleable.SabSetupCheckView;
    public static final int SetupCheckView_label = R.styleable.SabSetupCheckView_sab_label;
    public static final int SetupCheckView_checked = R.styleable.SabSetupCheckView_sab_checked;

    /**
     * The slide view fields use upper-case names for the sab_canSlide, sab_exitMode and
     * sab_edgeRegion attributes, and all three index into SLIDE_VIEW.
     */
    public static final int[] SLIDE_VIEW = R.styleable.SabSlideView;
    public static final int SLIDE_VIEW_CAN_SLIDE = R.styleable.SabSlideView_sab_canSlide;
    public static final int SLIDE_VIEW_EXIT_MODE = R.styleable.SabSlideView_sab_exitMode;
    public static final int SLIDE_VIEW_EDGE_REGION = R.styleable.SabSlideView_sab_edgeRegion;

    public static final int[] SettingEditableItemView = R.styleable.SabSettingEditableItemView;
    public static final int SettingEditableItemView_hint = R.styleable.SabSettingEditableItemView_sab_hint;

    /**
     * These are indexes into FAST_SCROLL_VIEW for margins, text size and text padding. MARGIN_Y is
     * listed before MARGIN_X here, but the order of fields has no bearing on the index values.
     */
    public static final int[] FAST_SCROLL_VIEW = R.styleable.SabFastScrollView;
    public static final int FAST_SCROLL_VIEW_MARGIN_Y = R.styleable.SabFastScrollView_sab_marginY;
    public static final int FAST_SCROLL_VIEW_MARGIN_X = R.styleable.SabFastScrollView_sab_marginX;
    public static final int FAST_SCROLL_VIEW_TEXT_SIZE = R.styleable.SabFastScrollView_sab_textSize;
    public static final int FAST_SCROLL_VIEW_TEXT_PADDING = R.styleable.SabFastScrollView_sab_textPadding;

    /**
     * Each index here is read against ROUND_LINEAR_LAYOUT only. sab_first, sab_middle, sab_last
     * and sab_single are separate entries with separate positions.
     */
    public static final int[] ROUND_LINEAR_LAYOUT = R.styleable.SabRoundLinearLayout;
    public static final int ROUND_LINEAR_LAYOUT_FIRST = R.styleable.SabRoundLinearLayout_sab_first;
    public static final int ROUND_LINEAR_LAYOUT_MIDDLE = R.styleable.SabRoundLinearLayout_sab_middle;
    public static final int ROUND_LINEAR_LAYOUT_LAST = R.styleable.SabRoundLinearLayout_sab_last;
    public static final int ROUND_LINEAR_LAYOUT_SINGLE = R.styleable.SabRoundLinearLayout_sab_single;

    /**
     * AbsSettingItemView, SettingItemView and SettingEditableItemView are three separate arrays.
     * An index from one group, read against another group's TypedArray, returns a different
     * attribute or none.
     */
    public static final int[] AbsSettingItemView = R.styleable.SabAbsSettingItemView;
    public static final int AbsSettingItemView_description = R.styleable.SabAbsSettingItemView_sab_description;
    public static final int AbsSettingItemView_descriptionSize = R.styleable.SabAbsSettingItemView_sab_descriptionSize;
    public static final int AbsSettingItemView_dividerHeight = R.styleable.SabAbsSettingItemView_sab_dividerHeight;
    public static final int AbsSettingItemView_arrowSize = R.styleable.SabAbsSettingItemView_sab_arrowSize;
    public static final int AbsSettingItemView_rightViewEnabled = R.styleable.SabAbsSettingItemView_sab_rightViewEnabled;
    public static final int AbsSettingItemView_divider = R.styleable.SabAbsSettingItemView_sab_divider;
    public static final int AbsSettingItemView_icon = R.styleable.SabAbsSettingItemView_sab_icon;
    public static final int AbsSettingItemView_iconColor = R.styleable.SabAbsSettingItemView_sab_iconColor;
    public static final int AbsSettingItemView_iconSize = R.styleable.SabAbsSettingItemView_sab_iconSize;
    public static final int AbsSettingItemView_singleLine = R.styleable.SabAbsSettingItemView_sab_singleLine;
    public static final int AbsSettingItemView_title = R.styleable.SabAbsSettingItemView_sab_title;
    public static final int AbsSettingItemView_titleSize = R.styleable.SabAbsSettingItemView_sab_titleSize;

    /**
     * DragRectView keeps the border colours (normalColor, activeColor) apart from the description
     * colours (descNormalColor, descActiveColor), and each has its own index.
     */
    public static final int[] DragRectView = R.styleable.SabDragRectView;
    public static final int DragRectView_normalColor = R.styleable.SabDragRectView_sab_normalColor;
    public static final int DragRectView_activeColor = R.styleable.SabDragRectView_sab_activeColor;
    public static final int DragRectView_borderWidth = R.styleable.SabDragRectView_sab_borderWidth;
    public static final int DragRectView_description = R.styleable.SabDragRectView_sab_description;
    public static final int DragRectView_descNormalColor = R.styleable.SabDragRectView_sab_descNormalColor;
    public static final int DragRectView_descActiveColor = R.styleable.SabDragRectView_sab_descActiveColor;
    public static final int DragRectView_descTextSize = R.styleable.SabDragRectView_sab_descTextSize;

    /**
     * The delineBackground and delineTextColor fields keep the spelling of the attributes
     * sab_delineBackground and sab_delineTextColor, so the field names match the R entries they
     * read.
     */
    public static final int[] CalendarCardView = R.styleable.SabCalendarCardView;
    public static final int CalendarCardView_subjectTextSize = R.styleable.SabCalendarCardView_sab_subjectTextSize;
    public static final int CalendarCardView_subjectTextColor = R.styleable.SabCalendarCardView_sab_subjectTextColor;
    public static final int CalendarCardView_dateTopMargin = R.styleable.SabCalendarCardView_sab_dateTopMargin;
    public static final int CalendarCardView_dateTextSize = R.styleable.SabCalendarCardView_sab_dateTextSize;
    public static final int CalendarCardView_dateTextColor = R.styleable.SabCalendarCardView_sab_dateTextColor;
    public static final int CalendarCardView_locationTopMargin = R.styleable.SabCalendarCardView_sab_locationTopMargin;
    public static final int CalendarCardView_locationTextSize = R.styleable.SabCalendarCardView_sab_locationTextSize;
    public static final int CalendarCardView_locationTextColor = R.styleable.SabCalendarCardView_sab_locationTextColor;
    public static final int CalendarCardView_dateBottomMargin = R.styleable.SabCalendarCardView_sab_dateBottomMargin;
    public static final int CalendarCardView_buttonTextSize = R.styleable.SabCalendarCardView_sab_buttonTextSize;
    public static final int CalendarCardView_acceptBackground = R.styleable.SabCalendarCardView_sab_acceptBackground;
    public static final int CalendarCardView_acceptTextColor = R.styleable.SabCalendarCardView_sab_acceptTextColor;
    public static final int CalendarCardView_tentativeBackground = R.styleable.SabCalendarCardView_sab_tentativeBackground;
    public static final int CalendarCardView_tentativeTextColor = R.styleable.SabCalendarCardView_sab_tentativeTextColor;
    public static final int CalendarCardView_delineBackground = R.styleable.SabCalendarCardView_sab_delineBackground;
    public static final int CalendarCardView_delineTextColor = R.styleable.SabCalendarCardView_sab_delineTextColor;
    public static final int CalendarCardView_iconTextSize = R.styleable.SabCalendarCardView_sab_iconTextSize;
    public static final int CalendarCardView_actionTextSize = R.styleable.SabCalendarCardView_sab_actionTextSize;
    public static final int CalendarCardView_actionTextColor = R.styleable.SabCalendarCardView_sab_actionTextColor;
    public static final int CalendarCardView_responseRowBackground = R.styleable.SabCalendarCardView_sab_responseRowBackground;

    /**
     * AvatarImageView_avatarSize is an attribute index. It is unrelated to DimenRes.avatarSize,
     * which is a dimen resource id.
     */
    public static final int[] AvatarImageView = R.styleable.SabAvatarImageView;
    public static final int AvatarImageView_avatarSize = R.styleable.SabAvatarImageView_sab_avatarSize;
    public static final int AvatarImageView_textSize = R.styleable.SabAvatarImageView_sab_textSize;

    /**
     * Private, because the class only carries arrays and indexes.
     */
    private StyleableAttrs() {
    }
}
