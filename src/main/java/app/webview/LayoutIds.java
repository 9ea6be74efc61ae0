/*
 * Keeps layout resource ids in static constants for inflating the compose, attachment, address,
 * preview and dialog screens; one field holds a view id instead.
 */
package app.webview;

import com.alibaba.cloudmail.R;

/**
 * Layouts named by the screens that inflate them.
 */
public final class LayoutIds {

    /**
     * Field names and resource names differ in case, e.g. LAYOUT_INPUT holds R.layout.layout_input
     * and actionBarLayout holds R.layout.action_bar_layout.
     */
    public static final int LAYOUT_INPUT = R.layout.layout_input;
    public static final int actionBarLayout = R.layout.action_bar_layout;
    public static final int addressItem = R.layout.address_item;
    public static final int attach_item_view = R.layout.attach_item_view;
    public static final int attachmentListItem = R.layout.attachment_list_item;
    /**
     * Same field names as in IdRes, but here they hold layouts, not view ids.
     */
    public static final int attachmentToolBar = R.layout.attachment_tool_bar;
    public static final int composeToolBar = R.layout.compose_tool_bar;
    public static final int contactSearchItem = R.layout.contact_search_item;
    // the preview screen's own frame (AttachmentPreviewActivity gives it the id main_store)
    public static final int content_container = R.id.main_store;
    public static final int editorToolBar = R.layout.editor_tool_bar;
    public static final int emailAttachmentItem = R.layout.email_attachment_item;
    public static final int fragment_attachment_download = R.layout.fragment_attachment_download;
    public static final int fragment_image_preview = R.layout.fragment_image_preview;
    public static final int item_image_preview = R.layout.item_image_preview;
    public static final int message_dialog = R.layout.message_dialog;
    public static final int richEditActivity = R.layout.rich_edit_activity;
    public static final int setupEditView = R.layout.setup_edit_view;
    public static final int single_address_bar = R.layout.single_address_bar;
    public static final int toolBar = R.layout.tool_bar;

    /**
     * No instances; the class only carries constants.
     */
    private LayoutIds() {
    }
}
