/*
 * Collects the layout resource ids of the contact screens, for use with setContentView or
 * LayoutInflater. Unlike the other contact resource holders, the field names here do not follow
 * the resource names. Most resources add a contact_ prefix and switch camel case to underscores,
 * and some carry a numeric suffix, so only the right-hand side shows which file is inflated.
 */
package app.contact.res;

import com.alibaba.cloudmail.R;

/**
 * Layouts of the contact screens.
 */
public final class ContactLayouts {

    /**
     * CONTACT_ITEM, contactItem and contact_item are three different layouts
     * (contact_contact_item, contact_contact_item_2 and contact_contact_item_3). Ids found in the
     * tree of one need not exist in the others, so pick the field by the layout it inflates, not
     * by its name.
     */
    public static final int CONTACT_ITEM = R.layout.contact_contact_item;
    public static final int SECTION_HEADER = R.layout.contact_section_header;
    public static final int SELECTED_ITEM = R.layout.contact_selected_item;
    public static final int TEXT_ITEM = R.layout.contact_text_item;
    public static final int activityContainer = R.layout.contact_activity_container;
    public static final int avatarDialog = R.layout.contact_avatar_dialog;
    public static final int categoryContactList = R.layout.contact_category_contact_list;
    public static final int categoryItem = R.layout.contact_category_item;
    public static final int contactBaseActivity = R.layout.contact_contact_base_activity;
    public static final int contactDetailFragment = R.layout.contact_contact_detail_fragment;
    public static final int contactDetailHeader = R.layout.contact_contact_detail_header;
    public static final int contactItem = R.layout.contact_contact_item_2;
    public static final int contactList = R.layout.contact_contact_list;
    public static final int contactListLayout = R.layout.contact_contact_list_layout;
    public static final int contact_item = R.layout.contact_contact_item_3;
    public static final int contact_item_view = R.layout.contact_contact_item_view;
    public static final int contact_main_header = R.layout.contact_contact_main_header;
    public static final int contentLayout = R.layout.contact_content_layout;
    public static final int corporateFragment = R.layout.contact_corporate_fragment;
    public static final int corporateHeader = R.layout.contact_corporate_header;
    public static final int departmentChainHeader = R.layout.contact_department_chain_header;
    /**
     * departmentItem and department_item likewise point at two layout files, the second with a _2
     * suffix.
     */
    public static final int departmentItem = R.layout.contact_department_item;
    public static final int department_item = R.layout.contact_department_item_2;
    public static final int fragmentContactMainWrapper = R.layout.contact_fragment_contact_main_wrapper;
    public static final int fragment_contact_add = R.layout.contact_fragment_contact_add;
    /**
     * From here on the fields are not in alphabetical order, so look them up by name rather than
     * by position.
     */
    public static final int accountSelectItem = R.layout.contact_account_select_item;
    public static final int group_item = R.layout.contact_group_item;
    public static final int itemInfo = R.layout.contact_item_info;
    public static final int avatarItem = R.layout.contact_avatar_item;
    public static final int mailGroupAdminApproverFragment = R.layout.contact_mail_group_admin_approver_fragment;
    public static final int mailGroupListFragment = R.layout.contact_mail_group_list_fragment;
    public static final int mailGroupMainHeader = R.layout.contact_mail_group_main_header;
    public static final int mailGroupMembersLayout = R.layout.contact_mail_group_members_layout;
    public static final int myInfoFragment = R.layout.contact_my_info_fragment;
    public static final int newCorporate = R.layout.contact_new_corporate;
    public static final int selectableItem = R.layout.contact_selectable_item;
    public static final int searchActivity = R.layout.contact_search_activity;
    public static final int searchFragment = R.layout.contact_search_fragment;
    public static final int sharedContactsHeader = R.layout.contact_shared_contacts_header;
    public static final int spinner_dropdown_item = R.layout.contact_spinner_dropdown_item;
    public static final int spinner_item = R.layout.contact_spinner_item;
    public static final int systemContactListLayout = R.layout.contact_system_contact_list_layout;
    public static final int selectableSection = R.layout.contact_selectable_section;

    /**
     * It holds constants only, and the private constructor blocks instances.
     */
    private ContactLayouts() {
    }
}
