/*
 * Maps the drawables used by lists, popups, menus, calendar cards and image placeholders to
 * constants taken from the generated R class at class load. Field names either keep the resource
 * name or spell it in camelCase or upper case, such as backgroundClassic for background_classic
 * and FAST_SCROLL_THUMB for fast_scroll_thumb. When searching the res folder, use the R name, not
 * the field name.
 */
package app.resource;

import com.alibaba.cloudmail.R;

/**
 * Drawable resources named by their readers.
 */
public final class DrawableRes {

    public static final int FAST_SCROLL_THUMB = R.drawable.fast_scroll_thumb;
    public static final int FAST_SCROLL_THUMB_PRESSED = R.drawable.fast_scroll_thumb_pressed;
    public static final int backgroundClassic = R.drawable.background_classic;
    public static final int backgroundLight = R.drawable.background_light;
    public static final int calendar_card_details_bg = R.drawable.calendar_card_details_bg;
    public static final int calendar_card_header_bg = R.drawable.calendar_card_header_bg;
    public static final int default_image = R.drawable.default_image;
    public static final int floatActionBackground = R.drawable.float_action_background;
    public static final int gridSelector = R.drawable.grid_selector;
    /**
     * There is one ic_file_* icon per file kind. ic_file_jpeg and ic_file_jpg are two distinct
     * resources, so a change to one does not reach the other.
     */
    public static final int ic_file_archive = R.drawable.ic_file_archive;
    public static final int ic_file_audio = R.drawable.ic_file_audio;
    public static final int ic_file_csv = R.drawable.ic_file_csv;
    public static final int ic_file_default = R.drawable.ic_file_default;
    public static final int ic_file_eml = R.drawable.ic_file_eml;
    public static final int ic_file_excel = R.drawable.ic_file_excel;
    public static final int ic_file_gif = R.drawable.ic_file_gif;
    public static final int ic_file_jpeg = R.drawable.ic_file_jpeg;
    public static final int ic_file_jpg = R.drawable.ic_file_jpg;
    public static final int ic_file_pdf = R.drawable.ic_file_pdf;
    public static final int ic_file_png = R.drawable.ic_file_png;
    public static final int ic_file_ppt = R.drawable.ic_file_ppt;
    public static final int ic_file_psd = R.drawable.ic_file_psd;
    public static final int ic_file_text = R.drawable.ic_file_text;
    public static final int ic_file_video = R.drawable.ic_file_video;
    public static final int ic_file_word = R.drawable.ic_file_word;
    public static final int ic_file_wps = R.drawable.ic_file_wps;
    public static final int menu_bg = R.drawable.menu_bg;
    public static final int menu_divider = R.drawable.menu_divider;
    /**
     * The three placeholder fields map to placeholder_glide, placeholder_transform and
     * placeholder_transform_b, which are three separate resources.
     */
    public static final int placeholderGlide = R.drawable.placeholder_glide;
    public static final int placeholderTransform = R.drawable.placeholder_transform;
    public static final int placeholderTransformB = R.drawable.placeholder_transform_b;
    public static final int popupBackground = R.drawable.popup_background;
    public static final int popupDivider = R.drawable.popup_divider;
    public static final int selector = R.drawable.selector;

    /**
     * Private, so the class is used only through its constants.
     */
    private DrawableRes() {
    }
}
