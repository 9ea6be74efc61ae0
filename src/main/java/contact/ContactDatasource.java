/*
 * Declares the contacts store: applying server results for contacts, blacklist, recent contacts,
 * own card and categories, writing back dirty items, local edits, queries and search, display
 * names per language, and lookups between emails and open ids. Callers get the implementation
 * through getInstance, and observers of contact groups or category groups learn of changes through
 * the two static notify helpers.
 */
package contact;

import com.alibaba.alimei.contact.datasource.impl.ContactDatasourceImpl;
import com.alibaba.alimei.contact.model.ContactGroupModel;
import com.alibaba.alimei.contact.model.ContactModel;
import com.alibaba.alimei.contact.model.SearchContactModel;
import com.alibaba.alimei.contact.model.UserSelfContactModel;
import com.alibaba.alimei.framework.datasource.FrameworkDatasourceCenter;
import com.alibaba.alimei.restfulapi.data.contact.ContactItem;
import com.alibaba.alimei.restfulapi.data.contact.UserSelfContact;
import com.alibaba.alimei.restfulapi.response.data.gateway.ContactCategoriesResult;
import com.alibaba.alimei.restfulapi.response.data.itemssync.SyncBlackContactResult;
import com.alibaba.alimei.restfulapi.response.data.itemssync.SyncContactResult;
import com.alibaba.alimei.restfulapi.response.data.itemssync.SyncRecentedContactResult;
import com.alibaba.alimei.restfulapi.response.data.itemsupdate.SingleContactUpdateResult;
import com.alibaba.alimei.sdk.db.contact.entry.MultiLangDisplayName;
import com.alibaba.alimei.restfulapi.response.data.GetWukongEmailResult;
import com.alibaba.alimei.sdk.model.EmailOpenIdsGroupModel;
import com.alibaba.alimei.sdk.model.contact.EmailOpenIdsModel;
import com.alibaba.alimei.sdk.model.contact.ContactCategoryGroupModel;
import com.alibaba.alimei.sdk.model.contact.ContactCategoryItemModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Contacts of contacts2.db (contacts, blacklist, recent contacts, own card, categories and display
 * names), implemented by ContactDatasourceImpl. Changes are posted to the observers of
 * ContactGroupModel and ContactCategoryGroupModel.
 */
public interface ContactDatasource {

    /**
     * Resolved from FrameworkDatasourceCenter by ContactDatasourceImpl's class, so callers never
     * construct the implementation themselves.
     */
    static ContactDatasource getInstance() {
        return FrameworkDatasourceCenter.getInstance().getDatasourceInstance(ContactDatasourceImpl.class);
    }

    /**
     * Posts the given group as changed content under ContactGroupModel's class, the key its
     * observers listen on.
     */
    static void notifyContactChanged(ContactGroupModel contactGroup) {
        FrameworkDatasourceCenter.getInstance().postContentChanged(ContactGroupModel.class, contactGroup);
    }

    /**
     * Same as notifyContactChanged, but under ContactCategoryGroupModel's class for category
     * observers.
     */
    static void notifyCategoryChanged(ContactCategoryGroupModel categoryGroup) {
        FrameworkDatasourceCenter.getInstance().postContentChanged(ContactCategoryGroupModel.class, categoryGroup);
    }

    boolean addBlackUser(long accountKey, String accountName, List<String> addBlacklist);
    boolean clearRecentContacts(long accountKey, String accountName);
    boolean deleteAllContact(long accountKey);
    void deleteAllBlackUser(long accountKey);
    boolean deleteBlackUser(long accountKey, String accountName, List<String> deleteBlacklist);
    ContactModel deleteContact(long accountKey, String accountName, long contactId);
    ContactModel deleteContactFromDB(long accountKey, String accountName, long contactId);
    /**
     * This and the next three take a server result plus the account as both key and name;
     * handleSyncContactResult also takes a folder id.
     */
    void handleCategoriesSyncResult(long accountKey, String accountName, ContactCategoriesResult result);
    void handleSyncBlackContactResult(long accountKey, String accountName, SyncBlackContactResult result);
    void handleSyncContactResult(long accountKey, String accountName, long folderId, SyncContactResult result);
    void handleSyncRecentedContactResult(long accountKey, String accountName, SyncRecentedContactResult result);
    void handleSyncUserSelfContact(long accountKey, String accountName, UserSelfContact selfContact);
    void handleUpdateSelfUserInfo(long accountKey, String accountName, String displayName, String senderEmail);
    boolean isBlackUser(long accountKey, List<String> emailList);
    List<ContactModel> queryAllBlackContacts(long accountKey);
    /**
     * Two overloads: this one returns a map keyed by an Integer, while the one taking folderType
     * returns a flat list for that type.
     */
    Map<Integer, List<ContactModel>> queryAllContacts(long accountKey);
    HashMap<String, String> queryAllDisplayName(String accountName, String langEnum);
    List<ContactModel> queryAllEmailContacts(long accountKey);
    List<ContactModel> queryAllRecentedContacts(long accountKey);
    List<ContactCategoryItemModel> queryCategories(long accountKey);
    ContactModel queryContact(long accountKey, long contactId);
    ContactModel queryContactIgnoreFlag(long accountKey, long contactId);
    List<ContactItem> queryDirtyContacts(long accountKey, HashMap<Integer, Long> map);
    /**
     * Display names are looked up by account name and language rather than by account key; an
     * overload further down takes a list of emails and returns a map keyed by String.
     */
    String queryDisplayName(String accountName, String senderEmail, String langEnum);
    List<MultiLangDisplayName> queryDisplayNamesByKey(String accountName, String key, String lang);
    Set<String> queryUserSelfAliasSet(long accountKey);
    UserSelfContactModel queryUserSelfContact(long accountKey);
    ContactModel queryUserSelfContactModel(long accountKey);
    void removeContactData(long accountKey, String accountName);
    ContactModel saveContact(long accountKey, String accountName, ContactModel contactModel);
    /**
     * Saves a single name; the Map overload below saves many names for one language in one call.
     */
    boolean saveDisplayName(String accountName, String senderEmail, String displayName, String langEnum);
    List<SearchContactModel> searchContacts(long accountKey, String s);
    void updateDirtyBlackContacts(long accountKey, String accountName, List<SingleContactUpdateResult> results);
    /**
     * Unlike the other writes, this takes a contact id and an account name but no account key.
     */
    void updateDirtyContact(long contactId, String accountName, SingleContactUpdateResult result);
    boolean updateSelfInfo(long accountKey, String displayName, String senderEmail);
    boolean saveDisplayName(String accountName, Map<String, String> displayNames, String lang);
    Map<String, MultiLangDisplayName> queryDisplayName(String accountName, List<String> emails, String lang);
    /**
     * Overload of queryContact that finds the contact by email instead of by id.
     */
    ContactModel queryContact(long accountKey, String email);
    List<ContactModel> queryAllContacts(long accountKey, int folderType);
    /**
     * The open-id methods from here on take no account key or name, unlike the rest of the
     * interface.
     */
    EmailOpenIdsModel queryEmailModelByOpenid(long openId);
    HashMap<String, EmailOpenIdsModel> queryEmails(List<Long> openIds);
    List<EmailOpenIdsModel> queryAllEmailOpenIds();
    ArrayList<String> queryEmailsWithNoOpenId(int limit);
    EmailOpenIdsGroupModel handleSyncWukongEmailsResult(GetWukongEmailResult result);
}
