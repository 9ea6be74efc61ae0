/*
 * Keeps a per-account list of frequently used mail contacts in the "frequent_contact" table of
 * EmailProvider.db and searches it. saveContactsFromMails picks the addresses from each mail and
 * hands them to saveAddresses. saveAddresses inserts unseen addresses with pinyin fields filled
 * in, or bumps the use count and modify time of known ones. Rows are matched on account id plus
 * the whitespace-stripped address. Both queries return rows newest modify_time first, converted to
 * models, and deleteFrequentContacts removes the rows with the oldest modify_time.
 */
package datasource;

import android.text.TextUtils;

import com.alibaba.alimei.framework.datasource.BaseDatasource;
import com.alibaba.alimei.orm.AlimeiOrm;
import com.alibaba.alimei.orm.query.Select;
import com.alibaba.alimei.orm.query.Update;
import com.alibaba.alimei.restfulapi.data.AliAddress;
import com.alibaba.alimei.restfulapi.data.Mail;
import com.alibaba.alimei.sdk.db.frequentcontacts.entry.FrequentContactEntry;
import com.alibaba.alimei.sdk.model.FrequentContactModel;

import java.util.ArrayList;
import java.util.List;

import app.mail.api.FrequentContactDatasource;
import pinyin.PinyinConverter;
import pinyin.PinyinConverter.PinyinToken;
import app.util6.ChineseTextDetector;
import app.util6.GrayConfig;
import app.util4.CollectionUtils2;
import app.util4.EmailValidator;
import app.util4.StringUtils2;

public class FrequentContactDatasourceImpl extends BaseDatasource implements FrequentContactDatasource {

    /**
     * The name returned here is the same database name that every query and update below passes
     * explicitly.
     */
    @Override
    protected String getDatabaseName() {
        return "EmailProvider.db";
    }

    /**
     * Copies the six stored fields into a model and returns null for a null entry, so callers that
     * do not filter nulls can add null to their result.
     */
    private FrequentContactModel toModel(FrequentContactEntry frequentContactEntry) {
        if (frequentContactEntry == null) {
            return null;
        }

        FrequentContactModel model = new FrequentContactModel();
        model.setDisplayName(frequentContactEntry.displayName);
        model.setPinyinAll(frequentContactEntry.pinyinAll);
        model.setPinyinInitial(frequentContactEntry.pinyinInitial);
        model.setMailAddress(frequentContactEntry.mailAddress);
        model.setModifyTime(frequentContactEntry.modifyTime);
        model.setUseCount(frequentContactEntry.useCount);
        return model;
    }

    /**
     * For a name containing Chinese, each token's lowercased pinyin is appended to pinyinAll and
     * its first letter to pinyinInitial, so tokens "Zhang","San" give "zhangsan" and "zs". Other
     * names are stored unchanged in both fields. A null entry, an empty name or a null token list
     * leaves the entry's fields as they were.
     */
    private void fillPinyin(FrequentContactEntry frequentContactEntry, String displayName) {

        if (frequentContactEntry == null || TextUtils.isEmpty(displayName)) {
            return;
        }
        if (ChineseTextDetector.containsChinese(displayName)) {
            List<PinyinToken> list = PinyinConverter.getInstance().toPinyinTokens(displayName);
            StringBuilder pinyinAll = new StringBuilder();
            StringBuilder pinyinInitial = new StringBuilder();
            if (list != null) {
                for (PinyinToken pinyinToken : list) {
                    pinyinAll.append(pinyinToken.pinyin.toLowerCase());
                    pinyinInitial.append(pinyinToken.pinyin.toLowerCase().charAt(0));
                }
                frequentContactEntry.pinyinAll = pinyinAll.toString();
                frequentContactEntry.pinyinInitial = pinyinInitial.toString();
            }
        } else {
            frequentContactEntry.pinyinAll = displayName;
            frequentContactEntry.pinyinInitial = displayName;
        }
    }

    @Override
    public void deleteFrequentContacts(int needDeleteCount, int keepCount, String accountId) {
        Select select = new Select(FrequentContactEntry.class, "EmailProvider.db",
                "frequent_contact");
        select.columnAnd("account_id", accountId);
        // With fewer rows than needDeleteCount for this account, nothing is deleted.
        int count = select.count();
        if (count < needDeleteCount) {
            return;
        }
        // The smaller of the two counts is used, e.g. needDeleteCount 500 and keepCount 100 give
        // 100 rows deleted.
        int deleteCount = keepCount > needDeleteCount ? needDeleteCount : keepCount;
        // quotes in the account id are escaped so it stays a single SQL string literal
        String escapedAccountId = String.valueOf(accountId).replace("'", "''");
        // The subquery selects the ids of this account's deleteCount rows with the oldest
        // modify_time, so the most recently used contacts are the ones kept.
        String sql = "delete from frequent_contact where _id in (select _id from frequent_contact where account_id = '" + escapedAccountId + "' order by modify_time asc limit " + deleteCount + ")";
        AlimeiOrm.getDatabase("EmailProvider.db").execRawSQL(sql);

    }

    @Override
    public void saveContactsFromMails(String accountId, List<Mail> mailList) {
        if (mailList == null || mailList.size() == 0) {
            return;
        }
        boolean isSelfMail;
        // Mails without a sender are skipped. When the sender equals accountId, compared exactly,
        // the To recipients are recorded instead of the sender. The mail's date becomes the modify
        // time.
        for (Mail mail : mailList) {
            if (mail.from == null) {
                continue;
            }
            List<AliAddress> listAddress = new ArrayList<>();
            isSelfMail = TextUtils.equals(accountId, mail.from.address);
            if (isSelfMail) {
                if (mail.to != null) {
                    listAddress.addAll(mail.to);
                }
            } else {
                listAddress.add(mail.from);
            }
            saveAddresses(accountId, mail.getDate(), listAddress);
        }
    }

    @Override
    public List<FrequentContactModel> queryFrequentContacts(String selfMailAddress, int limit) {
        Select select = new Select(FrequentContactEntry.class, "EmailProvider.db",
                "frequent_contact");
        select.columnAnd("account_id", selfMailAddress);
        // A non-positive limit becomes 500 and a positive one is raised to at least 500, so 20
        // gives 500 while 800 stays 800.
        if (limit <= 0) {
            limit = 500;
        } else {
            limit = Math.max(limit, 500);
        }
        select.limit(limit);
        select.orderBy("modify_time DESC");
        List<FrequentContactEntry> frequentContactEntries = select.execute();
        // An empty or null result yields a new empty list, never null.
        if (CollectionUtils2.isCollectionEmpty(frequentContactEntries)) {
            return new ArrayList<>(0);
        }

        List<FrequentContactModel> frequentContactModels = new ArrayList<FrequentContactModel>(frequentContactEntries.size());
        for (FrequentContactEntry frequentContactEntry : frequentContactEntries) {
            if (frequentContactEntry == null) {
                continue;
            }
            frequentContactModels.add(toModel(frequentContactEntry));
        }
        return frequentContactModels;
    }

    @Override
    public void saveAddresses(String accountId, long modifyTime, List<AliAddress> addressList) {

        if (addressList == null || addressList.size() == 0) {
            return;
        }

        // The switch is read once per call and applies to every address in the list.
        boolean isFilterInvalidEmailSearch = GrayConfig.isFilterInvalidEmailSearch();

        for (AliAddress address : addressList) {
            if (address == null) {
                continue;
            }
            if (TextUtils.isEmpty(address.address)) {
                continue;
            }
            Select select = new Select(FrequentContactEntry.class, "EmailProvider.db",
                    "frequent_contact");
            select.addColumn("use_count");
            select.addColumn("display_name");
            select.columnAnd("account_id", accountId);
            select.columnAnd("mail_address", StringUtils2.stripWhitespace(address.address));

            //查询当前元素
            FrequentContactEntry entry = (FrequentContactEntry) select.executeSingle();
            // The lookup matches the address with whitespace stripped, as it is stored when a
            // new row is inserted.
            if (entry == null) {
                //没有查询到数据，则插入
                String trimAddress = StringUtils2.stripWhitespace(address.address);
                // An address made only of whitespace becomes empty after stripping and is not
                // inserted.
                if (TextUtils.isEmpty(trimAddress)) {
                    //地址为空，不处理
                    continue;
                }

                // The format check applies only to new rows, so an existing row is still updated
                // even if its address would fail validation.
                if (isFilterInvalidEmailSearch) {
                    if (!EmailValidator.isValidEmail(trimAddress)) {
                        //邮箱格式不合法，不处理
                        continue;
                    }
                }
                // This overwrites the address in the caller's AliAddress object with its stripped
                // form.
                address.address = StringUtils2.stripWhitespace(address.address);
                entry = new FrequentContactEntry();
                entry.mailAddress = address.address;
                entry.displayName = address.alias;
                entry.accountId = accountId;
                entry.modifyTime = modifyTime;
                fillPinyin(entry, address.alias);
                // A new row gets no explicit use count here, only name, address, account, time and
                // pinyin.
                entry.save();
            } else {
                //查询到数据，则更新，主要是更新使用次数，修改使用时间
                Update update = new Update(FrequentContactEntry.class, "EmailProvider.db", "frequent_contact");
                // The new count is the value read by the lookup plus one, e.g. 4 becomes 5.
                update.addUpdateColumn("use_count", entry.useCount + 1);
                update.addUpdateColumn("modify_time", modifyTime);
                // Name and pinyin columns are rewritten only when the alias differs from the
                // stored display name. The pinyin is recomputed from the alias into the entry and
                // then copied into the update.
                if (!TextUtils.equals(entry.displayName, address.alias)) {
                    fillPinyin(entry, address.alias);
                    update.addUpdateColumn("display_name", address.alias);
                    update.addUpdateColumn("pin_yin_all", entry.pinyinAll);
                    update.addUpdateColumn("pin_yin_initial", entry.pinyinInitial);
                }
                // The update uses the same account id and stripped address as the lookup, so it
                // targets the row that lookup found.
                update.columnAnd("account_id", accountId);
                update.columnAnd("mail_address", StringUtils2.stripWhitespace(address.address));
                update.execute();
            }
        }
    }

    @Override
    public List<FrequentContactModel> queryFrequentContacts(String keyword, int limit, boolean includePinyin, String accountId) {
        Select select = new Select(FrequentContactEntry.class, "EmailProvider.db",
                "frequent_contact");
        select.addColumn("display_name");
        select.addColumn("mail_address");
        select.addColumn("pin_yin_all");
        select.addColumn("pin_yin_initial");
        select.addColumn("modify_time");

        // The keyword is LIKE-matched against address, display name and full pinyin, and compared
        // for equality with the initials, all joined with OR.
        select.columnLikeOr("mail_address", keyword);
        select.columnLikeOr("display_name", keyword);
        select.columnLikeOr("pin_yin_all", keyword);
        select.columnOr("pin_yin_initial", keyword);

        // When pinyin search is on and the keyword contains Chinese, the keyword's own pinyin adds
        // two more OR terms. For tokens "Li","Si" these match pin_yin_all LIKE "lisi" and
        // pin_yin_initial "ls".
        if (includePinyin && ChineseTextDetector.containsChinese(keyword)) {
            StringBuilder sb = new StringBuilder();
            StringBuilder sbPini = new StringBuilder();
            List<PinyinToken> list = PinyinConverter.getInstance().toPinyinTokens(keyword);
            if (list != null) {
                for (PinyinToken pinyinToken : list) {
                    sb.append(pinyinToken.pinyin);
                    sbPini.append(pinyinToken.pinyin.charAt(0));
                }
            }
            // Lowercasing after joining gives the same strings that fillPinyin stores by
            // lowercasing each token, so stored and searched pinyin compare alike.
            select.columnLikeOr("pin_yin_all", sb.toString().toLowerCase());
            select.columnOr("pin_yin_initial", sbPini.toString().toLowerCase());
        }
        // This is called after all OR terms and before the account condition is added, so the
        // account filter follows the whole keyword group.
        select.bracket();
        select.and("account_id=?", new Object[]{accountId});
        select.orderBy("modify_time DESC");
        // Unlike the other query, the limit is passed through unchanged.
        select.limit(limit);
        List<FrequentContactModel> frequentContactModelList = new ArrayList<>();
        List<FrequentContactEntry> frequentContactEntries = select.execute();
        // A null result gives an empty list. Each entry is converted through toModel.
        if (frequentContactEntries != null) {
            for (FrequentContactEntry entry : frequentContactEntries) {
                FrequentContactModel frequentContactModel = toModel(entry);
                frequentContactModelList.add(frequentContactModel);
            }
        }
        return frequentContactModelList;
    }
}
