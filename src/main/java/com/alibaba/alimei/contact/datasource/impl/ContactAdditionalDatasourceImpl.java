/*
 * Keeps, per account, the list of mail domains treated as internal, both in the contacts database
 * and in memory, and decides whether a recipient address falls outside that list.
 * addOrUpdateExternalArea replaces an account's rows and its cached list, and adds the account's
 * own domain to the list. When the domain cache is empty, buildData rebuilds all three caches from
 * the table. isExernalArea reduces an address to its domain and reports it as outside only for
 * accounts of type 0 that have a domain list. hasExternalArea applies that check to every
 * recipient.
 */
package com.alibaba.alimei.contact.datasource.impl;

import android.text.TextUtils;

import com.alibaba.alimei.contact.db.entry.AccountDomains;
import com.alibaba.alimei.framework.datasource.BaseDatasource;
import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.alimei.orm.query.Delete;
import com.alibaba.alimei.orm.query.Select;
import com.alibaba.alimei.sdk.model.AddressModel;

import app.account.api.FrameworkFacade;
import app.util6.MailUtils;

import contact.ContactAdditionalDatasource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class ContactAdditionalDatasourceImpl extends BaseDatasource implements ContactAdditionalDatasource {
    /**
     * Cached domain list per account key. It is filled lazily from buildData when the whole map is
     * empty, and replaced for one account by addOrUpdateExternalArea.
     */
    private Map<Long, List<String>> mAccountDomains = new ConcurrentHashMap<Long, List<String>>();
    /**
     * Account type per account key, copied from the account store. An account the store cannot
     * find gets no entry here, and isExernalArea then skips the check for it.
     */
    private Map<Long, Integer> mAccountType = new ConcurrentHashMap<Long, Integer>();
    private Map<Long, Integer> mWarningLevelMap = new ConcurrentHashMap<Long, Integer>();

    /**
     * 获取数据
     */
    private synchronized HashMap<Long, List<String>> buildData() {
        // Reads every AccountDomains row. An account has one row per domain, and these rows are
        // folded into a single list under its key.
        List<AccountDomains> list = new Select(AccountDomains.class, getDatabaseName(),
                "AccountDomains").execute();
        if (list == null || list.isEmpty()) {
            return new HashMap<Long, List<String>>();
        }

        HashMap<Long, List<String>> result = new HashMap<Long, List<String>>();
        for (AccountDomains accountDomains : list) {
            if (accountDomains == null) {
                continue;
            }

            long accountKey = accountDomains.accountKey;
            String domains = accountDomains.domains;
            List<String> domainList = result.get(accountKey);
            if (domainList == null) {
                domainList = new ArrayList<String>();
                result.put(accountKey, domainList);
                // The type is looked up once per account, when the first row for that account is
                // seen.
                putAccountType(accountKey);
            }

            if (!domainList.contains(domains)) {
                domainList.add(domains);
            }

            // Each row carries a level. When an account has several rows, the last one read sets
            // the cached value.
            mWarningLevelMap.put(accountKey, accountDomains.warningLevel);
        }

        return result;
    }

    private void putAccountType(long accountKey) {
        UserAccountModel accountModel = FrameworkFacade.getDataStore().getAccountById(accountKey);
        if (accountModel != null) {
            mAccountType.put(accountKey, accountModel.accountType);
        }
    }

    @Override
    public synchronized void addOrUpdateExternalArea(long accountKey, String myMailAddress, List<String> exernalDomains, int warningLevel) {
        // The old rows for this account are deleted first, so the table ends up holding only the
        // new set.
        Delete delete = new Delete(AccountDomains.class, getDatabaseName(), "AccountDomains");
        delete.columnAnd("account_key", accountKey);
        delete.execute();

        if (exernalDomains == null) {
            exernalDomains = new ArrayList<String>();
        }
        // Passing the domains through a set drops duplicates and adds the account's own domain
        // when MailUtils.getDomain returns one. For example, ["a.com","a.com"] plus "b.com"
        // becomes the two entries "a.com" and "b.com", in set order.
        Set<String> mailDomains = new HashSet<String>(exernalDomains);
        String myDomains = MailUtils.getDomain(myMailAddress);
        if (myDomains != null) {
            mailDomains.add(myDomains);
        }

        // The caller's list, or the fresh one made for null, is rewritten in place and then stored
        // as the cached list. Later changes the caller makes to that list object therefore show in
        // the cache.
        exernalDomains.clear();
        exernalDomains.addAll(mailDomains);

        mAccountDomains.remove(accountKey);
        mAccountDomains.put(accountKey, exernalDomains);
        putAccountType(accountKey);
        mWarningLevelMap.put(accountKey, warningLevel);

        // Writes one row per domain, each with the same warning level, in the form buildData reads
        // back.
        for (String domain : exernalDomains) {
            AccountDomains accountDomains = new AccountDomains();
            accountDomains.accountKey = accountKey;
            accountDomains.domains = domain;
            accountDomains.warningLevel = warningLevel;
            accountDomains.save();
        }
    }

    @Override
    public synchronized boolean hasExternalArea(String myAddress, List<AddressModel> addressModels) {
        // The lazy load happens only when no account has a cached list at all.
        if (mAccountDomains.isEmpty()) {
            mAccountDomains.putAll(buildData());
        }

        // Returns true at the first recipient outside the sender's domains. Null entries are
        // skipped, and an empty list gives false.
        for (AddressModel addressModel : addressModels) {
            if (addressModel == null) {
                continue;
            }
            if (isExernalArea(myAddress, addressModel.address)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isExernalArea(long accountId, String address) {
        if (mAccountDomains.isEmpty()) {
            mAccountDomains.putAll(buildData());
        }

        // An account with no list or an empty list has no restriction, so every address counts as
        // internal.
        List<String> domains = mAccountDomains.get(accountId);
        if (domains == null || domains.isEmpty()) {
            return false;
        }

        if (TextUtils.isEmpty(address)) {
            return false;
        }

        Integer accountType = mAccountType.get(accountId);
        if (accountType == null || accountType != 0) {
            // 只有账号类型为 0 时才校验外域
            return false;
        }

        int atIndex = address.indexOf("@");
        if (atIndex >= 0 && atIndex < address.length() - 1) {
            String domain = address.substring(atIndex + 1).toLowerCase();
            return !domains.contains(domain);
        }

        return false;
    }

    @Override
    public boolean isExernalArea(String myAddress, String address) {
        // The sender is resolved by account name; an unknown sender gives false.
        UserAccountModel accountModel = FrameworkFacade.getDataStore().getAccountByName(myAddress);
        if (accountModel == null) {
            return false;
        }

        return isExernalArea(accountModel.getId(), address);
    }

    @Override
    protected String getDatabaseName() {
        return "contacts2.db";
    }

    @Override
    public int getWarningLevel(long accountId) {
        // addOrUpdateExternalArea and buildData fill this map. Until one of them runs in the
        // current process, the level is 0.
        return mWarningLevelMap.containsKey(new Long(accountId)) ? mWarningLevelMap.get(new Long(accountId)) : 0;
    }
}
