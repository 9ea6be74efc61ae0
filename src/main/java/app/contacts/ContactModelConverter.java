/*
 * Static, stateless converters that turn gateway and REST response objects, and frequent-contact
 * records, into the SDK's contact model objects. Single-object converters mostly return null for
 * null input. The list helpers differ: some give a fresh empty list for null or empty input,
 * others give null. The user and department converters read a feature switch once per public call
 * and pass the result down. While that switch is off, missing strings become "" and missing lists
 * become empty lists. While it is on, the nulls are kept.
 */
package app.contacts;

import com.alibaba.alimei.sdk.model.contact.CategoryContactItemModel;
import com.alibaba.alimei.sdk.model.contact.ContactCategoriesModel;
import com.alibaba.alimei.sdk.model.contact.ContactCategoryItemModel;
import com.alibaba.alimei.sdk.model.contact.CategoryContactsModel;
import com.alibaba.alimei.contact.model.ContactInfoResultModel;
import com.alibaba.alimei.contact.model.ContactItemModel;
import com.alibaba.alimei.contact.model.ContactModel;
import com.alibaba.alimei.contact.model.DepartmentChainInfoModel;
import com.alibaba.alimei.contact.model.DepartmentChainModelResult;
import com.alibaba.alimei.contact.model.DepartmentInfoModel;
import com.alibaba.alimei.contact.model.DepartmentInfoModelResult;
import com.alibaba.alimei.contact.model.MailGroupInfoModel;
import com.alibaba.alimei.contact.model.MineContactInfoModel;
import com.alibaba.alimei.contact.model.OrgMailGroupAdminApproverModel;
import com.alibaba.alimei.contact.model.OrgMailGroupItemModel;
import com.alibaba.alimei.contact.model.OrgMailGroupMembersModel;
import com.alibaba.alimei.contact.model.SharedContactCategoryFolderModel;
import com.alibaba.alimei.contact.model.SharedContactCategoryFolderModels;
import com.alibaba.alimei.contact.model.SharedContactModel;
import com.alibaba.alimei.contact.model.SharedContactModels;
import com.alibaba.alimei.contact.model.SharedContactSearchModels;
import com.alibaba.alimei.contact.model.StarredContactModel;
import com.alibaba.alimei.restfulapi.response.data.contact.ContactItemInfo;
import com.alibaba.alimei.restfulapi.response.data.contact.ContactListResult;
import com.alibaba.alimei.restfulapi.response.data.contact.OrgMailGroupAdminsAndApproversResult;
import com.alibaba.alimei.restfulapi.response.data.contact.OrgMailGroupItem;
import com.alibaba.alimei.restfulapi.response.data.gateway.CategoryContactItem;
import com.alibaba.alimei.restfulapi.response.data.gateway.CategoryContactsResult;
import com.alibaba.alimei.restfulapi.response.data.gateway.ContactCategoriesResult;
import com.alibaba.alimei.restfulapi.response.data.gateway.ContactCategoryItem;
import com.alibaba.alimei.restfulapi.response.data.gateway.ContactInfo;
import com.alibaba.alimei.restfulapi.response.data.gateway.ContactInfoResult;
import com.alibaba.alimei.restfulapi.response.data.gateway.DepartmentChainInfo;
import com.alibaba.alimei.restfulapi.response.data.gateway.DepartmentChainResult;
import com.alibaba.alimei.restfulapi.response.data.gateway.DepartmentInfo;
import com.alibaba.alimei.restfulapi.response.data.gateway.DepartmentInfoResult;
import com.alibaba.alimei.restfulapi.response.data.gateway.MailGroupInfo;
import com.alibaba.alimei.restfulapi.response.data.gateway.SharedContact;
import com.alibaba.alimei.restfulapi.response.data.gateway.SharedContactCategoryFolder;
import com.alibaba.alimei.restfulapi.response.data.gateway.SharedContactCategoryFolders;
import com.alibaba.alimei.restfulapi.response.data.gateway.SharedContactRootInfo;
import com.alibaba.alimei.restfulapi.response.data.gateway.SharedContacts;
import com.alibaba.alimei.restfulapi.response.data.gateway.StarContactsResult;
import com.alibaba.alimei.sdk.model.FrequentContactModel;

import app.account.api.FeatureSwitchProvider;
import app.account.api.FrameworkFacade;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.util4.CollectionUtils2;
import app.log3.CMailLogger;

public class ContactModelConverter {

    /**
     * Null or empty input yields a new empty list, never null. Null entries are skipped, so the
     * result size equals the number of non-null inputs, e.g. three entries with one null give two
     * models.
     */
    public static List<ContactModel> toContactModels(List<FrequentContactModel> frequentContactModels) {
        if (CollectionUtils2.isCollectionEmpty(frequentContactModels)) {
            return new ArrayList<ContactModel>(0);
        } else {
            ArrayList<ContactModel> res = new ArrayList<ContactModel>(frequentContactModels.size());
            for (FrequentContactModel oneFeContactModel : frequentContactModels) {
                if (oneFeContactModel == null) continue;

                ContactModel oneCoModel = toContactModel(oneFeContactModel);
                res.add(oneCoModel);
            }

            return res;
        }
    }

    /**
     * Unlike toContactModels, null or empty input returns null rather than an empty list. Callers
     * such as toFolderListModel therefore pass null on to the result. Null folders are dropped
     * because toFolderModel returns null for them.
     */
    public static List<SharedContactCategoryFolderModel> toFolderModels(List<SharedContactCategoryFolder> oneSCCFs) {
        if (CollectionUtils2.isCollectionEmpty(oneSCCFs)) return null;

        List<SharedContactCategoryFolderModel> res = new ArrayList<SharedContactCategoryFolderModel>(oneSCCFs.size());
        for (SharedContactCategoryFolder sccf : oneSCCFs) {
            SharedContactCategoryFolderModel oneSCCFModel = toFolderModel(sccf);
            if (oneSCCFModel == null) continue;

            res.add(oneSCCFModel);
        }
        return res;
    }

    /**
     * Returns null for null or empty input and drops null entries. Both toSharedContactsModel and
     * toSharedContactsResultModel may therefore carry a null contact list.
     */
    public static List<SharedContactModel> toSharedContactModels(List<SharedContact> oneContacts) {
        if (CollectionUtils2.isCollectionEmpty(oneContacts)) return null;

        List<SharedContactModel> res = new ArrayList<SharedContactModel>(oneContacts.size());
        for (SharedContact s : oneContacts) {
            SharedContactModel om = toSharedContactModel(s);
            if (om == null) continue;

            res.add(om);
        }
        return res;
    }

    /**
     * Reads the named switch with a default of false. A missing provider, or any Throwable raised
     * while asking, is logged and also treated as false. In those cases the converters keep
     * substituting "" and empty lists for missing values.
     */
    private static boolean isNullSafeDowngraded() {
        try {
            FeatureSwitchProvider switchProvider = FrameworkFacade.getFeatureSwitch();
            if (switchProvider == null) {
                return false;
            }
            return switchProvider.isFeatureOpen("sdk_contact_model_null_safe_downgrade", false);
        } catch (Throwable e) {
            CMailLogger.logErrorTaggedThrowable("ContactModelConverter", "isContactModelNullSafeDowngraded failed", e);
            return false;
        }
    }

    /**
     * Dereferences item without a null check, so callers must pass a non-null item. Every field is
     * copied as is, with no null substitution.
     */
    public static OrgMailGroupItemModel toOrgMailGroupItemModel(OrgMailGroupItem item) {
        OrgMailGroupItemModel orgMailGroupItemModel = new OrgMailGroupItemModel();
        String authority = item.authority;
        orgMailGroupItemModel.contactShare = item.contactShare;
        orgMailGroupItemModel.description = item.description;
        orgMailGroupItemModel.displayEmail = item.displayEmail;
        orgMailGroupItemModel.dynamicMatchRule = item.dynamicMatchRule;
        orgMailGroupItemModel.email = item.email;
        orgMailGroupItemModel.encDisplayEmail = item.encDisplayEmail;
        orgMailGroupItemModel.encDisplayName = item.encDisplayName;
        orgMailGroupItemModel.mailGroupType = item.mailGroupType;
        orgMailGroupItemModel.maxAccountNum = item.maxAccountNum;
        orgMailGroupItemModel.maxInactiveTime = item.maxInactiveTime;
        orgMailGroupItemModel.authority = authority;
        orgMailGroupItemModel.memberExitNeedApprove = item.memberExitNeedApprove;
        orgMailGroupItemModel.memberNumber = item.memberNumber;
        orgMailGroupItemModel.name = item.name;
        orgMailGroupItemModel.needApprove = item.needApprove;
        orgMailGroupItemModel.newMemberNotice = item.newMemberNotice;
        orgMailGroupItemModel.status = item.status;
        orgMailGroupItemModel.type = item.type;
        return orgMailGroupItemModel;
    }

    /**
     * Returns null for null input. Otherwise it copies each field unchanged into a new model.
     */
    public static ContactItemModel toContactItemModel(ContactItemInfo contactItemInfo) {
        if (contactItemInfo == null) return null;

        ContactItemModel contactItemModel = new ContactItemModel();
        contactItemModel.relatedKeywords = contactItemInfo.relatedKeywords;
        contactItemModel.displayName = contactItemInfo.displayName;
        contactItemModel.displayEmail = contactItemInfo.displayEmail;
        contactItemModel.avatarAddr = contactItemInfo.avatarAddr;
        contactItemModel.departmentId = contactItemInfo.departmentId;
        contactItemModel.email = contactItemInfo.email;
        contactItemModel.encDisplayEmail = contactItemInfo.encDisplayEmail;
        contactItemModel.encDisplayName = contactItemInfo.encDisplayName;
        contactItemModel.name = contactItemInfo.name;
        contactItemModel.nickName = contactItemInfo.nickName;
        contactItemModel.type = contactItemInfo.type;
        return contactItemModel;
    }

    /**
     * Returns null both for a null result and for a result whose data list is null or empty, so a
     * response carrying only a total yields null. Null entries are dropped, but the total is
     * copied from the response rather than recounted. It can therefore differ from the list size.
     */
    public static OrgMailGroupMembersModel toOrgMailGroupMembersModel(ContactListResult contactListResult) {
        if (contactListResult == null) return null;
        OrgMailGroupMembersModel orgMailGroupMembersModel = new OrgMailGroupMembersModel();
        List<ContactItemInfo> dataList = contactListResult.getDataList();
        if (CollectionUtils2.isCollectionEmpty(dataList)) return null;

        List<ContactItemModel> dataListModle = new ArrayList<ContactItemModel>();
        for (ContactItemInfo itemInfo : dataList) {
            ContactItemModel itemModel = toContactItemModel(itemInfo);
            if (itemModel == null) continue;

            dataListModle.add(itemModel);
        }
        orgMailGroupMembersModel.setDataList(dataListModle);
        orgMailGroupMembersModel.setTotal(contactListResult.getTotal());
        return orgMailGroupMembersModel;
    }

    /**
     * Admins and approvers are converted separately, so either may be null while the other is
     * populated, e.g. admins present and approvers empty gives a null approvers field.
     */
    public static OrgMailGroupAdminApproverModel toOrgMailGroupAdminApproverModel(OrgMailGroupAdminsAndApproversResult result) {
        if (result == null) return null;

        OrgMailGroupAdminApproverModel orgMailGroupAdminApproverModel = new OrgMailGroupAdminApproverModel();
        ContactListResult admins = result.getAdmins();
        orgMailGroupAdminApproverModel.admins = toOrgMailGroupMembersModel(admins);
        ContactListResult approvers = result.getApprovers();
        orgMailGroupAdminApproverModel.approvers = toOrgMailGroupMembersModel(approvers);
        return orgMailGroupAdminApproverModel;
    }

    /**
     * Returns null for a null item. The constructor arguments must stay in this order: id, email,
     * first, middle and last name, display name, then category ids.
     */
    public static CategoryContactItemModel toCategoryContactModel(CategoryContactItem item) {
        if (item == null) return null;

        return new CategoryContactItemModel(item.getId(),
                item.getEmail(),
                item.getFirstName(),
                item.getMiddleName(),
                item.getLastName(),
                item.getDisplayName(),
                item.getCategoryIds());
    }

    /**
     * Each string and list field goes through stringOrEmpty or listOrEmpty with the same flag.
     * With the switch off, a missing email becomes "" and missing departmentIds an empty list. The
     * flag is passed in so that a list conversion reads the switch only once.
     */
    private static MineContactInfoModel toUserModelWithFlag(ContactInfo info, boolean isNullSafeDowngraded) {
        if (info == null) {
            return null;
        }

        return new MineContactInfoModel(listOrEmpty(info.getDepartmentIds(), isNullSafeDowngraded),
                stringOrEmpty(info.getEmail(), isNullSafeDowngraded),
                listOrEmpty(info.getEmailAliases(), isNullSafeDowngraded),
                stringOrEmpty(info.getEmployeeNo(), isNullSafeDowngraded),
                stringOrEmpty(info.getId(), isNullSafeDowngraded),
                stringOrEmpty(info.getJobTitle(), isNullSafeDowngraded),
                stringOrEmpty(info.getName(), isNullSafeDowngraded),
                stringOrEmpty(info.getNickname(), isNullSafeDowngraded),
                stringOrEmpty(info.getOfficeLocation(), isNullSafeDowngraded),
                stringOrEmpty(info.getStatus(), isNullSafeDowngraded),
                stringOrEmpty(info.getType(), isNullSafeDowngraded),
                stringOrEmpty(info.getWorkLocation(), isNullSafeDowngraded));
    }

    /**
     * The switch is read once before the loop, so every user in one result gets the same null
     * handling. A null users list gives an empty model list. Null users are skipped, and the total
     * is taken from the response, not counted.
     */
    public static ContactInfoResultModel toUserListModel(ContactInfoResult infoResult) {
        if (infoResult == null) return null;

        boolean isNullSafeDowngraded = isNullSafeDowngraded();
        List<MineContactInfoModel> users = new ArrayList<MineContactInfoModel>();
        if (infoResult.getUsers() != null) {
            for (ContactInfo info : infoResult.getUsers()) {
                MineContactInfoModel u = toUserModelWithFlag(info, isNullSafeDowngraded);
                if (u == null) continue;

                users.add(u);
            }
        }
        return new ContactInfoResultModel(users, infoResult.getTotal());
    }

    /**
     * Returns null for a null entry. Otherwise both id and name get the caller's null
     * substitution.
     */
    private static DepartmentChainInfoModel toDepartmentChainModel(DepartmentChainInfo info, boolean isNullSafeDowngraded) {
        if (info == null) return null;
        return new DepartmentChainInfoModel(stringOrEmpty(info.getId(), isNullSafeDowngraded), stringOrEmpty(info.getName(), isNullSafeDowngraded));
    }

    /**
     * Reads the switch once for the whole chain. A null departments list yields an empty list, and
     * null entries are skipped, keeping the order of the rest.
     */
    public static DepartmentChainModelResult toDepartmentChainListModel(DepartmentChainResult info) {
        if (info == null) return null;

        boolean isNullSafeDowngraded = isNullSafeDowngraded();
        List<DepartmentChainInfoModel> departments = new ArrayList<DepartmentChainInfoModel>();
        if (info.getDepartments() != null) {
            for (DepartmentChainInfo d : info.getDepartments()) {
                DepartmentChainInfoModel departmentChainInfoModel = toDepartmentChainModel(d, isNullSafeDowngraded);
                if (departmentChainInfoModel == null) continue;

                departments.add(departmentChainInfoModel);
            }
        }

        return new DepartmentChainModelResult(departments);
    }


    /**
     * Returns null for a null department. Id, name, parent id and created time each get the
     * caller's null substitution, so with the switch off a root department's missing parent id
     * becomes "".
     */
    private static DepartmentInfoModel toDepartmentModelWithFlag(DepartmentInfo department, boolean isNullSafeDowngraded) {
        if (department == null) return null;

        return new DepartmentInfoModel(stringOrEmpty(department.getId(), isNullSafeDowngraded),
                stringOrEmpty(department.getName(), isNullSafeDowngraded),
                stringOrEmpty(department.getParentId(), isNullSafeDowngraded),
                stringOrEmpty(department.getCreatedTime(), isNullSafeDowngraded));
    }

    /**
     * Reads the switch once per result. A null departments list produces an empty model list, null
     * departments are skipped, and the total is copied from the response.
     */
    public static DepartmentInfoModelResult toDepartmentListModel(DepartmentInfoResult departmentInfoResult) {
        if (departmentInfoResult == null) return null;

        boolean isNullSafeDowngraded = isNullSafeDowngraded();
        List<DepartmentInfoModel> models = new ArrayList<DepartmentInfoModel>();
        if (departmentInfoResult.getDepartments() != null) {
            for (DepartmentInfo d : departmentInfoResult.getDepartments()) {
                DepartmentInfoModel m = toDepartmentModelWithFlag(d, isNullSafeDowngraded);
                if (m == null) continue;

                models.add(m);
            }
        }

        return new DepartmentInfoModelResult(models, departmentInfoResult.getTotal());
    }

    /**
     * Returns null for a null group. The other values, including lists and booleans, pass through
     * unchanged with no "" or empty-list substitution, so constructor argument order is the only
     * mapping.
     */
    public static MailGroupInfoModel toMailGroupModel(MailGroupInfo mailGroupInfo) {
        if (mailGroupInfo == null) return null;

        return new MailGroupInfoModel(mailGroupInfo.getId(),
                mailGroupInfo.getName(),
                mailGroupInfo.getEmail(),
                mailGroupInfo.getStatus(),
                mailGroupInfo.getCreatedTime(),
                mailGroupInfo.getItemCount(),
                mailGroupInfo.getAdmins(),
                mailGroupInfo.getNeedMessageDeliveryReview(),
                mailGroupInfo.getMessageDeliveryReviewers(),
                mailGroupInfo.getAllowedSenders(),
                mailGroupInfo.getAllowedSenderPolicy(),
                mailGroupInfo.getType(),
                mailGroupInfo.getDynamicMatchRule(),
                mailGroupInfo.getItemCountLimit(),
                mailGroupInfo.getContainOuterMember(),
                mailGroupInfo.isHidden(),
                mailGroupInfo.getCreator(),
                mailGroupInfo.getLastRecvMessageTime(),
                mailGroupInfo.getIgnoreAutoReplyOfMember(),
                mailGroupInfo.getSendMessageToNewMember(),
                mailGroupInfo.getRequireApprovalWhenMemberLeaves(),
                mailGroupInfo.getMemberOnlyVisibleToAdmin());
    }

    /**
     * Returns null for a null folder. Otherwise the seven values are passed positionally, with
     * modified time and the two counts last.
     */
    public static SharedContactCategoryFolderModel toFolderModel(SharedContactCategoryFolder info) {
        if (info == null) return null;
        return new SharedContactCategoryFolderModel(info.getId(),
                info.getName(),
                info.getParentId(),
                info.getCreatedTime(),
                info.getModifiedTime(),
                info.getContactCount(),
                info.getChildFolderCount());
    }

    /**
     * The root info has no modified time or counts, so those are filled with null and 0 through
     * the same folder model constructor as ordinary folders.
     */
    public static SharedContactCategoryFolderModel toRootFolderModel(SharedContactRootInfo rootInfo) {
        if (rootInfo == null) return null;

        return new SharedContactCategoryFolderModel(rootInfo.getId(),
                rootInfo.getName(),
                rootInfo.getParentId(),
                rootInfo.getCreatedTime(),
                null,
                0,
                0);
    }

    /**
     * Returns null for null input. Otseventeen values are passed positionally, with hidden last
     * and no null substitution.
     */
    public static SharedContactModel toSharedContactModel(SharedContact contacts) {
        if (contacts == null) return null;

        return new SharedContactModel(contacts.getId(),
                contacts.getName(),
                contacts.getFolderId(),
                contacts.getEmail(),
                contacts.getWorkPhone(),
                contacts.getPhone(),
                contacts.getHomeAddress(),
                contacts.getCreatedTime(),
                contacts.getModifiedTime(),
                contacts.getCompanyName(),
                contacts.getJobTitle(),
                contacts.getWorkAddress(),
                contacts.getFolderPath(),
                contacts.getNickname(),
                contacts.getManager(),
                contacts.getInfo(),
                contacts.isHidden());
    }

    /**
     * Null or empty input gives a new empty list, never null. Null items are skipped through
     * toCategoryContactModel.
     */
    public static List<CategoryContactItemModel> toCategoryContactModels(List<CategoryContactItem> oneItems) {
        if (CollectionUtils2.isCollectionEmpty(oneItems)) {
            return new ArrayList<CategoryContactItemModel>(0);
        } else {
            List<CategoryContactItemModel> res = new ArrayList<CategoryContactItemModel>();
            for (CategoryContactItem item : oneItems) {
                CategoryContactItemModel oneModel = toCategoryContactModel(item);
                if (oneModel == null) continue;

                res.add(oneModel);
            }
            return res;
        }
    }

    /**
     * Same shape as toCategoryContactModels: an empty list for null or empty input, and null
     * categories dropped.
     */
    public static List<ContactCategoryItemModel> toCategoryItemModels(List<ContactCategoryItem> oneItems) {
        if (CollectionUtils2.isCollectionEmpty(oneItems)) {
            return new ArrayList<ContactCategoryItemModel>(0);
        } else {
            List<ContactCategoryItemModel> res = new ArrayList<ContactCategoryItemModel>();
            for (ContactCategoryItem item : oneItems) {
                ContactCategoryItemModel oneModel = toContactCategoryModel(item);
                if (oneModel == null) continue;

                res.add(oneModel);
            }
            return res;
        }
    }

    /**
     * Only the display name, mail address and full pinyin are carried over. Every other
     * ContactModel field keeps its default.
     */
    public static ContactModel toContactModel(FrequentContactModel frequentContactModel) {
        if (frequentContactModel == null) return null;

        ContactModel res = new ContactModel();
        res.name = frequentContactModel.getDisplayName();
        res.email = frequentContactModel.getMailAddress();
        res.nameInPinyin = frequentContactModel.getPinyinAll();

        return res;
    }

    /**
     * The keyword is echoed into the result unchanged. The contact list is null when the response
     * has no contacts, as toSharedContactModels returns.
     */
    public static SharedContactSearchModels toSharedContactsResultModel(final String keyword, final SharedContacts sharedContacts) {
        if(null == sharedContacts) return null;

        return new SharedContactSearchModels(toSharedContactModels(sharedContacts.getContacts()),
                                keyword,
                                sharedContacts.getTotal());
    }

    // 降级开关打开时保留 null,否则以空值代替
    private static String stringOrEmpty(String value, boolean isNullSafeDowngraded) {
        return value != null ? value : (isNullSafeDowngraded ? null : "");
    }

    /**
     * With the switch off, a missing list becomes Collections.emptyList, an immutable shared
     * instance, so code adding to that list would throw UnsupportedOperationException.
     */
    private static <T> List<T> listOrEmpty(List<T> list, boolean isNullSafeDowngraded) {
        return list != null ? list : (isNullSafeDowngraded ? null : Collections.<T>emptyList());
    }

    /**
     * Returns null for a null result. The contact list is never null here, because
     * toCategoryContactModels returns an empty list for missing contacts.
     */
    public static CategoryContactsModel toCategoryContactsModel(CategoryContactsResult result){
        if(null == result) return null;

        return new CategoryContactsModel(toCategoryContactModels(result.getContacts()), result.getHasMore());
    }

    /**
     * Returns null for a null result. A missing categories list becomes an empty list.
     */
    public static ContactCategoriesModel toContactCategoriesModel(ContactCategoriesResult result){
        if(null == result) return null;

        return new ContactCategoriesModel(toCategoryItemModels(result.getCategories()));
    }

    /**
     * Returns null for a null item. Id, name and item count are copied without substitution.
     */
    public static ContactCategoryItemModel toContactCategoryModel(ContactCategoryItem item){
        if(null == item) return null;

        return new ContactCategoryItemModel(item.getId(), item.getName(), item.getItemCount());
    }

    /**
     * Single-user entry point that reads the switch on each call. Converting many users this way
     * reads it once per user, unlike toUserListModel.
     */
    public static MineContactInfoModel toUserModel(ContactInfo info) {
        return toUserModelWithFlag(info, isNullSafeDowngraded());
    }

    /**
     * Reads the switch on each call, then applies the same null substitution as
     * toDepartmentListModel.
     */
    public static DepartmentInfoModel toDepartmentModel(DepartmentInfo department) {
        return toDepartmentModelWithFlag(department, isNullSafeDowngraded());
    }

    /**
     * Returns null for null input. The folder list inside may be null when the response has no
     * folders, because toFolderModels returns null for that case.
     */
    public static SharedContactCategoryFolderModels toFolderListModel(SharedContactCategoryFolders sharedContactCategoryFolders){
        if(null == sharedContactCategoryFolders) return null;
        return new SharedContactCategoryFolderModels(toFolderModels(sharedContactCategoryFolders.getFolders()), sharedContactCategoryFolders.getTotal());
    }

    /**
     * Returns null for null input. The contact list may be null when empty, and the total comes
     * from the response.
     */
    public static SharedContactModels toSharedContactsModel(SharedContacts result){
        if(null == result) return null;
        return new SharedContactModels(toSharedContactModels(result.getContacts()), result.getTotal());
    }

    /**
     * Returns null for null input. Emails and the has-more flag are passed through unchanged.
     */
    public static StarredContactModel toStarContactsModel(StarContactsResult result){
        if(null == result) return null;
        return new StarredContactModel(result.getEmails(), result.getHasMore());
    }
}
