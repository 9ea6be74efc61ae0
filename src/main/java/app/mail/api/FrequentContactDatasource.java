/*
 * Declares the frequent-contact store per account name: recording addresses from one conversation
 * or from a list of mails, trimming by type and max count, and querying.
 */
package app.mail.api;

import com.alibaba.alimei.restfulapi.data.AliAddress;
import com.alibaba.alimei.restfulapi.data.Mail;
import com.alibaba.alimei.sdk.model.FrequentContactModel;

import java.util.List;

public interface FrequentContactDatasource {
    void saveAddresses(String accountName, long conversationId, List<AliAddress> addresses);

    void deleteFrequentContacts(int contactType, int maxCount, String accountName);

    void saveContactsFromMails(String accountName, List<Mail> mailList);

    List<FrequentContactModel> queryFrequentContacts(String accountName, int maxCount);

    /**
     * This overload filters by keyword with a limit and an optional pinyin match, whereas the one
     * above takes only the account and a max count.
     */
    List<FrequentContactModel> queryFrequentContacts(String keyword, int limit,
            boolean includePinyin, String accountName);
}
