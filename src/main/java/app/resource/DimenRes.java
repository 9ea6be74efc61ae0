/*
 * Gives each dimension resource that the custom views and popups read a field of the same name,
 * taken from the generated R class when this class is first loaded. Callers pass these ids to
 * Resources methods such as getDimensionPixelSize to get sizes for the current screen density.
 * Every field keeps the resource's own name, so renaming a dimen in the res files means renaming
 * the field too, or the build fails at the R reference.
 */
package app.resource;

import com.alibaba.cloudmail.R;

/**
 * Dimen resources named by their readers.
 */
public final class DimenRes {

    public static final int A = R.dimen.A;
    public static final int SLIDE_EDGE_THRESHOLD = R.dimen.SLIDE_EDGE_THRESHOLD;
    public static final int actionBarHeight = R.dimen.actionBarHeight;
    public static final int avatarSize = R.dimen.avatarSize;
    public static final int avatar_text_size = R.dimen.avatar_text_size;
    public static final int badgeRedDotMaxSize = R.dimen.badgeRedDotMaxSize;
    public static final int badgeRedDotSize = R.dimen.badgeRedDotSize;
    public static final int cornerSize = R.dimen.cornerSize;
    public static final int f = R.dimen.f;
    public static final int floatActionPadding = R.dimen.floatActionPadding;
    public static final int gridSpacing = R.dimen.gridSpacing;
    public static final int itemMargin = R.dimen.itemMargin;
    public static final int marginSize = R.dimen.marginSize;
    public static final int menu_min_width = R.dimen.menu_min_width;
    public static final int o = R.dimen.o;
    public static final int p = R.dimen.p;
    public static final int popupMinWidth = R.dimen.popupMinWidth;
    public static final int promptHorizontalPadding = R.dimen.promptHorizontalPadding;
    public static final int promptIconPaddingStart = R.dimen.promptIconPaddingStart;
    public static final int promptIconTextSize = R.dimen.promptIconTextSize;
    public static final int promptMinHeight = R.dimen.promptMinHeight;
    public static final int promptTextSize = R.dimen.promptTextSize;
    public static final int reason_spacing = R.dimen.reason_spacing;
    public static final int rightTextSize = R.dimen.rightTextSize;
    public static final int strokeSize = R.dimen.strokeSize;
    public static final int t = R.dimen.t;
    /**
     * textHint, textPrimary and textSecondary are dimen entries, so they hold sizes, not colours;
     * read them with getDimension or getDimensionPixelSize.
     */
    public static final int textHint = R.dimen.textHint;
    public static final int textPrimary = R.dimen.textPrimary;
    public static final int textSecondary = R.dimen.textSecondary;
    public static final int titleTextSize = R.dimen.titleTextSize;
    public static final int title_bar_height = R.dimen.title_bar_height;
    public static final int toggleHeight = R.dimen.toggleHeight;
    public static final int toggleMarginEnd = R.dimen.toggleMarginEnd;
    public static final int toggleWidth = R.dimen.toggleWidth;
    public static final int translatePopupMinWidth = R.dimen.translatePopupMinWidth;
    public static final int v = R.dimen.v;
    public static final int watermark_text_size = R.dimen.watermark_text_size;
    public static final int z = R.dimen.z;

    /**
     * The private constructor keeps the class a holder of constants, so nothing creates an
     * instance.
     */
    private DimenRes() {
    }
}
