/*
 * Declares per-account mail metadata storage: revoke statuses and server revoke query results,
 * read status and read lists, send status, participant maps, address info, and recipient lookup
 * rows.
 */
package app.mail.api;

import com.alibaba.alimei.restfulapi.data.MailSendStatus;
import com.alibaba.alimei.restfulapi.response.data.MailAddrInfoResult;
import com.alibaba.alimei.restfulapi.response.data.MailReadListResult;
import com.alibaba.alimei.restfulapi.response.data.RevokeMailQueryResult;
import com.alibaba.alimei.sdk.db.lookup.entry.RecipientLookup;
import com.alibaba.alimei.sdk.model.MailParticipantsModel;
import com.alibaba.alimei.sdk.model.MailReadStatusModel;
import com.alibaba.alimei.sdk.model.RevokeStatusModel;

import java.util.List;
import java.util.Map;

public interface MailDatasource {
    List<RevokeStatusModel> queryRevokeStatuses(long accountId);

    /**
     * Takes the account id as a String, unlike the long ids the other methods use; saveRecipients
     * writes the same RecipientLookup type this returns.
     */
    List<RecipientLookup> queryRecipients(String accountId, String emailAddress, int recipientCount);

    void updateReadStatus(long accountId, String mailId, boolean isRead);

    void saveRevokeQueryResults(long accountId, List<RevokeMailQueryResult> sendMailInfos);

    void saveReadList(long accountId, String mailId, String keyword, MailReadListResult
            readListResult);

    void clearRevokeStatus(long accountId);

    boolean saveRecipients(List<RecipientLookup> addresses);

    int updateSendStatus(long accountId, String recipientType, MailSendStatus sendStatus);

    /**
     * Participants come back grouped into lists under String keys.
     */
    Map<String, List<MailParticipantsModel>> queryParticipants(long accountId, String includeBcc,
            boolean includeCc);

    void saveAddressInfo(long accountId, String mailAddress, MailAddrInfoResult showAvatar);

    MailReadStatusModel queryReadStatus(long accountId, String conversationId);

    boolean isRecipientExists(String recipients, String lastName);

    RevokeStatusModel queryRevokeStatus(long accountId, String cacheKey);
}
