/*
 * Collects the view ids of the contact screens. Each field holds the R.id whose name is the
 * field's name behind a ct_ prefix, for use with findViewById or as ids set on views built in
 * code. Fields with near names, such as avatar, AVATAR and avatarView, are separate ids, so a
 * lookup finds only the view that carries that exact id. Renaming a field leaves the resource
 * unchanged, but renaming the resource needs the matching R.id on the right-hand side changed too.
 */
package app.contact.res;

import com.alibaba.cloudmail.R;

/**
 * View ids of the contact screens.
 */
public final class ContactIds {

    /**
     * The upper-case ids form a group of their own: AVATAR, EMAIL and NAME are not the same ids as
     * avatar, email and name further down.
     */
    public static final int AVATAR = R.id.ct_AVATAR;
    public static final int DIVIDER = R.id.ct_DIVIDER;
    public static final int EMAIL = R.id.ct_EMAIL;
    public static final int N = R.id.ct_N;
    public static final int NAME = R.id.ct_NAME;
    public static final int S = R.id.ct_S;
    public static final int SECTION_TITLE = R.id.ct_SECTION_TITLE;
    public static final int SELECT_ICON = R.id.ct_SELECT_ICON;
    /**
     * The Item-suffixed ids below are separate from the View, Text and List ids that share their
     * stem, for example adminItem and adminView.
     */
    public static final int accountItem = R.id.ct_accountItem;
    public static final int actionBarContainer = R.id.ct_actionBarContainer;
    public static final int actionNewContact = R.id.ct_actionNewContact;
    public static final int add_item = R.id.ct_add_item;
    public static final int adminItem = R.id.ct_adminItem;
    public static final int adminView = R.id.ct_adminView;
    /**
     * alphabeticBar and alphabeticBarId are two different ids, so a view set up with one is not
     * found by a lookup with the other.
     */
    public static final int alphabeticBar = R.id.ct_alphabeticBar;
    public static final int alphabeticBarId = R.id.ct_alphabeticBarId;
    public static final int approverItem = R.id.ct_approverItem;
    public static final int approverList = R.id.ct_approverList;
    /**
     * These are four avatar ids in a row, and AVATAR and item_avatar sit elsewhere. Each is a
     * distinct id, so use the one that the layout actually declares.
     */
    public static final int avatar = R.id.ct_avatar;
    public static final int avatarImage = R.id.ct_avatarImage;
    public static final int avatarItem = R.id.ct_avatarItem;
    public static final int avatarView = R.id.ct_avatarView;
    public static final int categoryList = R.id.ct_categoryList;
    public static final int checkIcon = R.id.ct_checkIcon;
    public static final int companyItem = R.id.ct_companyItem;
    /**
     * The contact_-prefixed ids keep the resource's own underscore spelling, so in R they read
     * ct_contact_ followed by the rest of the name.
     */
    public static final int contact_address = R.id.ct_contact_address;
    public static final int contact_community = R.id.ct_contact_community;
    public static final int contact_company = R.id.ct_contact_company;
    public static final int contact_company_group = R.id.ct_contact_company_group;
    public static final int contact_date = R.id.ct_contact_date;
    public static final int contact_email = R.id.ct_contact_email;
    public static final int contact_entry_department = R.id.ct_contact_entry_department;
    public static final int contact_entry_list = R.id.ct_contact_entry_list;
    public static final int contact_entry_mail_group = R.id.ct_contact_entry_mail_group;
    public static final int contact_entry_organization = R.id.ct_contact_entry_organization;
    public static final int contact_entry_shared = R.id.ct_contact_entry_shared;
    public static final int contact_header_entries = R.id.ct_contact_header_entries;
    public static final int contact_im = R.id.ct_contact_im;
    public static final int contact_name = R.id.ct_contact_name;
    public static final int contact_organization = R.id.ct_contact_organization;
    public static final int contact_phone = R.id.ct_contact_phone;
    public static final int contact_remark = R.id.ct_contact_remark;
    public static final int contact_website = R.id.ct_contact_website;
    public static final int contentContainer = R.id.ct_contentContainer;
    public static final int contentSection = R.id.ct_contentSection;
    public static final int createButton = R.id.ct_createButton;
    public static final int departmentChainList = R.id.ct_departmentChainList;
    public static final int departmentList = R.id.ct_departmentList;
    /**
     * email, emailItem, emailText, textEmail, item_email, contact_email and EMAIL are seven
     * separate ids.
     */
    public static final int email = R.id.ct_email;
    public static final int emailItem = R.id.ct_emailItem;
    public static final int emailText = R.id.ct_emailText;
    public static final int extraView = R.id.ct_extraView;
    public static final int feedbackView = R.id.ct_feedbackView;
    public static final int fragmentContainer = R.id.ct_fragmentContainer;
    public static final int g0 = R.id.ct_g0;
    public static final int groupContainer = R.id.ct_groupContainer;
    public static final int helpView = R.id.ct_helpView;
    public static final int i0 = R.id.ct_i0;
    public static final int infoContainer = R.id.ct_infoContainer;
    public static final int inviteButton = R.id.ct_inviteButton;
    public static final int item_avatar = R.id.ct_item_avatar;
    public static final int item_divider = R.id.ct_item_divider;
    public static final int item_email = R.id.ct_item_email;
    public static final int item_indicator = R.id.ct_item_indicator;
    /**
     * The item_-prefixed ids form their own set, apart from similarly named ids without the
     * prefix; item_list, for one, is neither listView nor listContainer.
     */
    public static final int item_list = R.id.ct_item_list;
    public static final int item_name = R.id.ct_item_name;
    public static final int item_select = R.id.ct_item_select;
    public static final int label_text = R.id.ct_label_text;
    public static final int label_view = R.id.ct_label_view;
    public static final int listContainer = R.id.ct_listContainer;
    public static final int listView = R.id.ct_listView;
    public static final int m = R.id.ct_m;
    public static final int mailListContainer = R.id.ct_mailListContainer;
    public static final int mailListPlaceholder = R.id.ct_mailListPlaceholder;
    /**
     * The mailapp_ ids likewise keep their resource spelling after the ct_ prefix.
     */
    public static final int mailapp_bottom_id = R.id.ct_mailapp_bottom_id;
    public static final int mailapp_contact_editor = R.id.ct_mailapp_contact_editor;
    public static final int mailapp_empty_view_id = R.id.ct_mailapp_empty_view_id;
    public static final int mailapp_list_view_id = R.id.ct_mailapp_list_view_id;
    public static final int mailapp_select_contact_hlist_view = R.id.ct_mailapp_select_contact_hlist_view;
    public static final int mailapp_select_header_id = R.id.ct_mailapp_select_header_id;
    public static final int memberItem = R.id.ct_memberItem;
    public static final int memberListView = R.id.ct_memberListView;
    public static final int menuContainer = R.id.ct_menuContainer;
    /**
     * Name ids follow the same pattern: name, nameItem, nameText, textName, item_name,
     * contact_name and NAME are all distinct.
     */
    public static final int name = R.id.ct_name;
    public static final int nameDisplayTag = R.id.ct_nameDisplayTag;
    public static final int nameItem = R.id.ct_nameItem;
    public static final int nameText = R.id.ct_nameText;
    public static final int o = R.id.ct_o;
    public static final int overlay_text = R.id.ct_overlay_text;
    public static final int profile = R.id.ct_profile;
    public static final int progressWheel = R.id.ct_progressWheel;
    public static final int r = R.id.ct_r;
    public static final int retry = R.id.ct_retry;
    public static final int rootContainer = R.id.ct_rootContainer;
    public static final int searchButton = R.id.ct_searchButton;
    public static final int signatureItem = R.id.ct_signatureItem;
    public static final int statusSection = R.id.ct_statusSection;
    /**
     * subtitleId and titleId carry an Id suffix in both the field and the resource name, unlike
     * most ids in this class.
     */
    public static final int subtitleId = R.id.ct_subtitleId;
    public static final int syncView = R.id.ct_syncView;
    public static final int textEmail = R.id.ct_textEmail;
    public static final int textName = R.id.ct_textName;
    public static final int titleId = R.id.ct_titleId;
    public static final int y0 = R.id.ct_y0;

    /**
     * It holds constants only, and the private constructor keeps it from being instantiated.
     */
    private ContactIds() {
    }
}
