package app.mail.api;

import com.alibaba.alimei.restfulapi.response.data.AddTagResult;
import com.alibaba.alimei.restfulapi.response.data.CareOrderResult;
import com.alibaba.alimei.restfulapi.response.data.itemssync.SyncTagResult;
import com.alibaba.alimei.sdk.model.MailTagModel;

import java.util.List;

/**
 * Mail tag storage. Most calls take both the account id and the account name.
 */
public interface MailTagService {

    /**
     * Tag ids are Strings here and in most methods, but deleteMailTag takes a long tag id.
     */
    int updateMailTag(long accountId, String accountName, String tagId, long value, boolean flag);

    MailTagModel createMailTag(long accountId, String accountName, String name, AddTagResult addTagResult);

    void applyCareOrder(long accountId, String accountName, CareOrderResult result);

    void clearMailTags(long accountId);

    boolean setMailTagAttributes(long accountId, String accountName, String tagId, String name, String color);

    void syncMailTags(long accountId, String accountName, SyncTagResult syncTagResult);

    /**
     * The tag id is a long here, unlike the String ids elsewhere in this interface.
     */
    void deleteMailTag(long accountId, String accountName, long tagId);

    boolean isMailTagExists(long accountId, String accountName, String name);

    MailTagModel getMailTag(long accountId, String tagId);

    List<MailTagModel> getMailTags(long accountId);

    void renameMailTag(long accountId, String tagId, String name);
}
