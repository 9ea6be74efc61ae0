/*
 * Keeps view ids in static constants, each under its R.id name, for the compose, attachment,
 * address, rich-edit and progress views.
 */
package app.webview;

import com.alibaba.cloudmail.R;

/**
 * View ids of the compose, attachment and address widgets.
 */
public final class IdRes {
    /**
     * action_bar and action_bar_left are separate ids despite the shared prefix.
     */
    public static final int action_bar = R.id.action_bar;
    public static final int action_bar_left = R.id.action_bar_left;
    /**
     * addressName and address_name are two distinct ids; the same holds for attach_icon,
     * attachment_icon and attachmentIcon, and for the name and size pairs, so picking the near
     * twin finds a different view.
     */
    public static final int addressAvatar = R.id.addressAvatar;
    public static final int addressName = R.id.addressName;
    public static final int address_name = R.id.address_name;
    public static final int attach_icon = R.id.attach_icon;
    public static final int attach_name = R.id.attach_name;
    public static final int attach_size = R.id.attach_size;
    /**
     * The four attachment slot ids run from attachmentFirst to attachmentFourth; alphabetical
     * order here puts Fourth before Second.
     */
    public static final int attachmentFirst = R.id.attachmentFirst;
    public static final int attachmentFourth = R.id.attachmentFourth;
    public static final int attachmentIcon = R.id.attachmentIcon;
    public static final int attachmentImage = R.id.attachmentImage;
    public static final int attachmentName = R.id.attachmentName;
    public static final int attachmentSecond = R.id.attachmentSecond;
    public static final int attachmentThird = R.id.attachmentThird;
    /**
     * attachmentToolBar and composeToolBar also name layouts in LayoutIds; these fields are view
     * ids and those are layout ids, and one cannot stand in for the other.
     */
    public static final int attachmentToolBar = R.id.attachmentToolBar;
    public static final int attachment_icon = R.id.attachment_icon;
    public static final int attachment_name = R.id.attachment_name;
    public static final int attachment_size = R.id.attachment_size;
    public static final int avatar = R.id.avatar;
    public static final int avatarView = R.id.avatarView;
    public static final int bigAttachmentIcon = R.id.bigAttachmentIcon;
    /**
     * boldId, italicId, underlineId, orderedListId, unorderedListId, fontSizeId and clearId end in
     * Id, as do editTextId, menuId, opsId and titleId; the suffix is part of the resource name.
     */
    public static final int boldId = R.id.boldId;
    public static final int clearId = R.id.clearId;
    public static final int composeAttachButton = R.id.composeAttachButton;
    public static final int composeFormatButton = R.id.composeFormatButton;
    public static final int composeSendButton = R.id.composeSendButton;
    public static final int composeSignButton = R.id.composeSignButton;
    public static final int composeToolBar = R.id.composeToolBar;
    public static final int deleteButton = R.id.deleteButton;
    public static final int editTextId = R.id.editTextId;
    public static final int fileInfoLayout = R.id.fileInfoLayout;
    public static final int fileNameText = R.id.fileNameText;
    public static final int fileSizeText = R.id.fileSizeText;
    public static final int fileTypeIcon = R.id.fileTypeIcon;
    public static final int fontSizeId = R.id.fontSizeId;
    public static final int fragmentContainer = R.id.fragmentContainer;
    public static final int image_view = R.id.image_view;
    public static final int italicId = R.id.italicId;
    public static final int menuId = R.id.menuId;
    public static final int message = R.id.message;
    public static final int nameText = R.id.nameText;
    public static final int nameView = R.id.nameView;
    public static final int opsId = R.id.opsId;
    public static final int orderedListId = R.id.orderedListId;
    /**
     * progress_bar, progress_container, progress_text and progress_wheel share a prefix but are
     * four ids.
     */
    public static final int progress_bar = R.id.progress_bar;
    public static final int progress_container = R.id.progress_container;
    public static final int progress_text = R.id.progress_text;
    public static final int progress_wheel = R.id.progress_wheel;
    public static final int richEditToolBar = R.id.richEditToolBar;
    public static final int titleId = R.id.titleId;
    public static final int underlineId = R.id.underlineId;
    public static final int unorderedListId = R.id.unorderedListId;
    public static final int videoInfoLayout = R.id.videoInfoLayout;
    public static final int videoSizeText = R.id.videoSizeText;
    public static final int view_pager = R.id.view_pager;

    /**
     * No instances; the class only carries constants.
     */
    private IdRes() {
    }
}
