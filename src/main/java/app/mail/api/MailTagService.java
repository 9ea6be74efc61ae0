/*
 * Declares tag management for an account: creating tags, setting their name and color, deleting,
 * listing and fetching them, applying server tag sync and care-order results, and recording last
 * sync and last visit times. Tags are identified by a String tag id within an account id.
 */
package app.mail.api;

import com.alibaba.alimei.restfulapi.response.data.AddTagResult;
import com.alibaba.alimei.restfulapi.response.data.CareOrderResult;
import com.alibaba.alimei.restfulapi.response.data.itemssync.SyncTagResult;
import com.alibaba.alimei.sdk.model.MailTagModel;

import java.util.List;

public interface MailTagService {

    int updateMailTag(long accountId, String accountName, String tagId, long value, boolean flag);

    /**
     * Takes the server's AddTagResult alongside the chosen name and returns the resulting tag
     * model.
     */
    MailTagModel createMailTag(long accountId, String accountName, String name, AddTagResult addTagResult);

    void applyCareOrder(long accountId, String accountName, CareOrderResult result);

    void addDefaultTagForAccount(long accountId);

    boolean setMailTagAttributes(long accountId, String accountName, String tagId, String name, String color);

    void syncMailTags(long accountId, String accountName, SyncTagResult syncTagResult);

    void updateTagLastSyncTime(long accountId, String tagId, long lastSyncTime);

    boolean deleteMailTag(long accountId, String accountName, String tagId);

    MailTagModel getMailTag(long accountId, String tagId);

    List<MailTagModel> getMailTags(long accountId);

    void updateTagLastVisitTime(long accountId, String accountName, String tagId);
}
