package com.alibaba.alimei.sdk.datasource;

import com.alibaba.alimei.restfulapi.data.contact.ContactItem;
import com.alibaba.alimei.restfulapi.data.contact.UserSelfContact;
import com.alibaba.alimei.restfulapi.response.data.itemssync.SyncBlackContactResult;
import com.alibaba.alimei.restfulapi.response.data.itemssync.SyncContactResult;
import com.alibaba.alimei.restfulapi.response.data.itemssync.SyncRecentedContactResult;
import com.alibaba.alimei.restfulapi.response.data.itemsupdate.SingleContactUpdateResult;
import com.alibaba.alimei.sdk.db.contact.entry.CallLog;
import com.alibaba.alimei.sdk.db.contact.entry.MultiLangDisplayName;
import com.alibaba.alimei.sdk.db.lookup.entry.RecipientLookup;
import com.alibaba.alimei.sdk.model.AddressModel;
import com.alibaba.alimei.sdk.model.contact.BlackContactModel;
import com.alibaba.alimei.sdk.model.contact.CallLogModel;
import com.alibaba.alimei.sdk.model.contact.ContactModel;
import com.alibaba.alimei.sdk.model.contact.RecentedContactModel;
import com.alibaba.alimei.sdk.model.contact.SearchContactModel;
import com.alibaba.alimei.sdk.model.contact.SendMailAccount;
import com.alibaba.alimei.sdk.model.contact.UserSelfContactModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 联系人数据库操作接口
 */
public interface ContactDatasource {

    /**
     * 保存联系人信息
     * @param address 联系人
     */
    boolean saveAddresses(String userId, List<AddressModel> address);

    /**
     * 保存联系人信息
     * @param address 联系人
     */
    boolean saveContactExtras(String userId, HashMap<String,String> address, String addressGroup);

    /**
     * 根据邮箱地址查询联系人信息
     * @param userId 账号ID
     * @param address 邮箱地址
     * @return 联系人
     */
    HashMap<String, String> getContactExtras(String userId, String address);


    /**
     * 根据邮箱地址查询联系人信息
     * @param accountId 账号ID
     * @param address 邮箱地址
     * @return 联系人
     */
    ContactModel findContactByAddress(long accountId, String address);

    /**
     * 获取所有的联系人邮箱
     * @param accountId 账号ID
     */
    ArrayList<String> listContactEmails(long accountId);

    /**
     * 获取联系人列表
     */
    List<ContactItem> listContactItems(long accountId, HashMap<Integer, Long> friendsGroup);

    /**
     * 查询联系人
     * @param accountId 账号ID
     */
    List<ContactModel> listContacts(long accountId);

    /**
     * 根据邮箱地址查询联系人列表
     * @param accountAddress 账号地址
     * @param recipientAddress 邮箱地址
     * @param recipientType 类型
     * @return 联系人
     */
    List<RecipientLookup> lookupRecipients(String accountAddress, String recipientAddress, int recipientType);
    /**
     * The boolean result is the only outcome the signature reports, so a caller that ignores it
     * cannot tell whether the lookups were stored.
     */
    boolean saveRecipientLookups(List<RecipientLookup> recipientLookups);
    /**
     * targetName and targetAddress are both Strings, and passing them in the wrong order still
     * compiles.
     */
    boolean hasContactForAddress(String targetName, String targetAddress);

    /**
     * 根据邮箱地址以及邮箱所在域查询联系人
     * @param accountAddress 账号地址
     * @param recipientAddress 邮箱地址
     * @param recipientType 类型
     * @param systemName 邮箱所在域
     * @return 联系人
     */
    List<RecipientLookup> lookupRecipientsByDomain(String accountAddress, String recipientAddress, int recipientType, String systemName);
    List<ContactModel> listContactsByAccount(long uid);
    /**
     * accountId is a String here, not the long used by the other methods of this interface. A long
     * id must be converted before the call. All three parameters are Strings, so the compiler does
     * not check their order.
     */
    String resolveDisplayName(String address, String cacheKey, String accountId);

    /**
     * 更新联系人
     *
     * @param accountId 账号ID
     * @param contact   联系人
     * @return 联系人
     */
    ContactModel updateContact(long accountId, ContactModel contact);

    /**
     * 获取联系人
     * @param accountId 账号ID
     * @param contactId 联系人ID
     * @return 联系人
     */
    ContactModel getContactById(long accountId, long contactId);

    /**
     * 查询黑名单
     * @param accountId 账号ID
     * @return 黑名单
     */
    List<BlackContactModel> listBlackContacts(long accountId);

    /**
     * 是不是黑名单
     * @param address 邮箱
     * @return 是否黑名单
     */
    boolean isBlackContact(long uid, String address);

    /**
     * 添加本人信息
     * @param accountId 邮箱账号ID
     * @param selfContact 本人信息
     */
    void saveSelfContact(long accountId, UserSelfContact selfContact);

    /**
     * 删除联系人
     * @param uid 账号ID
     * @param addresses 邮箱地址列表
     */
    boolean deleteContacts(long uid, List<String> addresses);

    /**
     * 查询本人信息
     * @param accountId 邮箱账号
     * @return 本人信息
     */
    UserSelfContactModel getSelfContact(long accountId);


    /**
     * Nothing is returned, so the caller cannot tell from the result whether the address was
     * present.
     */
    void removeRecentContact(long accountId, String address);

    /**
     * 应用同步联系人数据
     * @param accountId 邮箱账号ID
     */
    public void applyContactSync(long accountId, SyncContactResult contactResult);

    /**
     * 应用同步最近联系人
     * @param accountId 邮箱账号ID
     */
    public void applyRecentContactSync(long accountId, SyncRecentedContactResult syncRecentedContactResult);

    /**
     * 应用同步黑名单
     * @param accountId 邮箱账号ID
     */
    public void applyBlackContactSync(long accountId, SyncBlackContactResult blackContactResult);

    /**
     * 应用同步联系人更新信息
     * @param accountId  邮箱账号ID
     * @param singleContactUpdateResult 更新结果
     */
    public void applySingleContactUpdate(long accountId, SingleContactUpdateResult singleContactUpdateResult);
    
    /**
     * 更新联系人字段
     * @param accountId  邮箱账号ID
     * @param fieldName 字段名
     * @param fieldValue 字段值
     */
    public void updateContactField(long accountId, String fieldName, String fieldValue);

    /**
     * 查询最近联系人
     * @param accountId 邮箱账号ID
     * @return 最近联系人列表
     */
    public List<RecentedContactModel> listRecentContacts(long accountId);

    /**
     * 查询发信账号列表
     * @param accountId 邮箱账号ID
     * @param emailFilter 邮箱过滤
     * @return 发信账号列表
     */
    public List<SendMailAccount> listSendMailAccounts(long accountId,String emailFilter);

    /**
     * 查询全部发信账号
     * @param accountId 邮箱账号ID
     * @return 发信账号列表
     */
    public List<SendMailAccount> listAllSendMailAccounts(long accountId);


    /**
     * 保存通话记录
     * @param callLog 通话记录
     */
    public long saveCallLog(CallLog callLog);

    /**
     * 查询手机通话记录
     * @return 通话记录
     */
    public List<CallLogModel> listCallLogs();

    /**
     * 查询联系人信息
     * @param name 名字
     * @param email 邮箱地址
     * @param fuzzyName 模糊名称
     * @return 多语言联系人信息
     */
    public List<MultiLangDisplayName> listDisplayNames(String name, String email, String fuzzyName);

    /**
     * 查询联系人信息
     * @param accountId 账号ID
     * @param displayName 名字
     * @return 搜索结果集
     */
    public List<SearchContactModel> searchContacts(long accountId, String displayName);

    /**
     * 是否存在联系人
     */
    public boolean hasContacts(long uid);

}
