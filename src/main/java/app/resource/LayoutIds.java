/*
 * Lists the layout resources that activities, dialogs, list adapters, menus and popups inflate,
 * each as an int taken from the generated R class when the class loads. Callers hand these ids to
 * LayoutInflater.inflate or setContentView. Names come in two styles: camelCase names for
 * snake_case resources, such as dialogCalendarPicker for dialog_calendar_picker, and names that
 * keep the resource name as it is, such as album_item.
 */
package app.resource;

import com.alibaba.cloudmail.R;

/**
 * Layouts named by the screens that inflate them.
 */
public final class LayoutIds {

    public static final int actionBar = R.layout.action_bar;
    public static final int activityCommonWebview = R.layout.activity_common_webview;
    public static final int activityFileSelect = R.layout.activity_file_select;
    public static final int activityMediaDir = R.layout.activity_media_dir;
    public static final int album_item = R.layout.album_item;
    public static final int app_item_task_cell_view = R.layout.app_item_task_cell_view;
    public static final int app_item_task_group_detail = R.layout.app_item_task_group_detail;
    public static final int camera_item = R.layout.camera_item;
    /**
     * commonListFooter and common_list_footer both read R.layout.common_list_footer, so they
     * always hold the same id and inflate the same layout. Removing one name leaves callers of the
     * other working.
     */
    public static final int commonListFooter = R.layout.common_list_footer;
    public static final int common_list_footer = R.layout.common_list_footer;
    public static final int common_list_view = R.layout.common_list_view;
    public static final int dialog = R.layout.dialog;
    public static final int dialogCalendarPicker = R.layout.dialog_calendar_picker;
    public static final int dialogChoice = R.layout.dialog_choice;
    public static final int dialogInput = R.layout.dialog_input;
    public static final int dialogList = R.layout.dialog_list;
    public static final int filePreview = R.layout.file_preview;
    public static final int fileSelectTab = R.layout.file_select_tab;
    public static final int file_renderer_dir_item = R.layout.file_renderer_dir_item;
    public static final int file_renderer_file_item = R.layout.file_renderer_file_item;
    public static final int floatActionItem = R.layout.float_action_item;
    public static final int footerActionItem = R.layout.footer_action_item;
    public static final int fragment_image_preview = R.layout.fragment_image_preview;
    public static final int imagePreviewItem = R.layout.image_preview_item;
    public static final int imagePreviewPickup = R.layout.image_preview_pickup;
    public static final int image_item = R.layout.image_item;
    public static final int itemChoice = R.layout.item_choice;
    public static final int itemMediaDir = R.layout.item_media_dir;
    public static final int item_slide_from_bottom_menu = R.layout.item_slide_from_bottom_menu;
    public static final int media_item = R.layout.media_item;
    public static final int menu_dialog = R.layout.menu_dialog;
    public static final int menu_dialog_item = R.layout.menu_dialog_item;
    public static final int menu_item_with_icon = R.layout.menu_item_with_icon;
    public static final int setupCheckView = R.layout.setup_check_view;
    public static final int swipCommonListView = R.layout.swip_common_list_view;
    public static final int view_permission_reason = R.layout.view_permission_reason;
    public static final int view_slide_from_bottom_popup = R.layout.view_slide_from_bottom_popup;

    /**
     * The constructor is private, so there are no instances; the class only carries ids.
     */
    private LayoutIds() {
    }
}
