/*
 * Keeps color resource ids in static constants, each under the resource's own name, for address
 * bars, attachments, chips, buttons and progress views.
 */
package app.webview;

import com.alibaba.cloudmail.R;

/**
 * Color resources named by their readers.
 */
public final class ColorIds {

    public static final int HINT_COLOR_DEFAULT = R.color.HINT_COLOR_DEFAULT;
    /**
     * Text colours for the external, invalid and normal address states, matching by suffix the
     * three address_bar backgrounds in AddressBarDrawables.
     */
    public static final int address_external_text = R.color.address_external_text;
    public static final int address_invalid_text = R.color.address_invalid_text;
    public static final int address_normal_text = R.color.address_normal_text;
    public static final int attachmentImageMask = R.color.attachmentImageMask;
    public static final int attachmentListSelector = R.color.attachmentListSelector;
    public static final int attachmentSelector = R.color.attachmentSelector;
    public static final int chipText = R.color.chipText;
    public static final int circleButtonLeftText = R.color.circleButtonLeftText;
    public static final int circleButtonRightText = R.color.circleButtonRightText;
    public static final int color_alm_b = R.color.color_alm_b;
    /**
     * Four separate progress colours, one for each of bar, contour, rim and text.
     */
    public static final int progress_bar_color = R.color.progress_bar_color;
    public static final int progress_contour_color = R.color.progress_contour_color;
    public static final int progress_rim_color = R.color.progress_rim_color;
    public static final int progress_text_color = R.color.progress_text_color;
    public static final int textColor = R.color.textColor;

    /**
     * No instances; the class only carries constants.
     */
    private ColorIds() {
    }
}
