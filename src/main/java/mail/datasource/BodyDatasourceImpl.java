/*
 * Stores and reads mail message bodies in the body database, where each row is tied to a message
 * by messageKey and to an account by accountKey. Content that BodyUtils.isLargeBody marks as large
 * is handed to BodyUtils to store. The row keeps the returned value plus a flag, and queryBodies
 * reads the content back and clears the flag. saveBody removes a message's existing body rows
 * before inserting a new one, and the query paths expect at most one body per message. When there
 * are more, they raise alarms and log, and getMultipleBodyMessage builds a text report of such
 * messages. The writing methods are synchronized on the instance.
 */
package mail.datasource;

import android.database.Cursor;
import android.text.TextUtils;

import com.alibaba.alimei.framework.datasource.BaseDatasource;
import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.alimei.orm.AlimeiOrm;
import com.alibaba.alimei.orm.IDatabase;
import com.alibaba.alimei.orm.query.Delete;
import com.alibaba.alimei.orm.query.Select;
import com.alibaba.alimei.orm.query.Update;
import com.alibaba.alimei.restfulapi.robot.ARFRobotUtils;
import com.alibaba.alimei.sdk.db.mail.entry.Body;
import com.alibaba.alimei.sdk.db.mail.entry.Message;

import app.mail.api.BodyDatasource;
import app.mail.api.DatasourceManager;
import app.log3.Base64Encoder;
import app.log3.CMailLogger;
import app.log3.StackTraceFormatter;
import app.log3.StringConcat;
import app.util6.BodyUtils;
import app.sync2.HtmlTextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BodyDatasourceImpl extends BaseDatasource implements BodyDatasource {
    private static final String TAG = "BodyDatasourceImpl";

    /**
     * Each content kind is handled on its own. If BodyUtils.isLargeBody says it is large, the
     * field holds what saveHtmlBody or saveTextBody returns and the file flag is set. Otherwise
     * the field holds the content itself and the flag is cleared. Empty or null content leaves
     * that field and its flag as they were, and a null body does nothing.
     */
    public static void saveContent(long accountId, String serverId, Body body, String htmlContent, String plainContent) {
        if (body == null) return;

        if (!TextUtils.isEmpty(htmlContent)) {
            if (BodyUtils.isLargeBody(htmlContent)) {
                body.mIsSaveHtmlContentToFile = 1;
                body.mHtmlContent = BodyUtils.saveHtmlBody(accountId, 0, serverId, htmlContent);
            } else {
                //标记此数据是直接存入数据库，非文件
                body.mIsSaveHtmlContentToFile = 0;
                body.mHtmlContent = htmlContent;
            }
        }

        if (!TextUtils.isEmpty(plainContent)) {
            if (BodyUtils.isLargeBody(plainContent)) {
                body.mIsSaveTextContentToFile = true;
                body.mTextContent = BodyUtils.saveTextBody(accountId, 0, serverId, plainContent);
            } else {
                //标记此数据是直接存入数据库，非文件
                body.mIsSaveTextContentToFile = false;
                body.mTextContent = plainContent;
            }
        }
    }

    /**
     * Html is preferred over text, and either is turned into plain text before cutting. With a
     * minSnippetSize of 10, a 25-character result yields its first 10 characters, while a
     * 7-character result is returned whole. If both inputs are empty, the result is "".
     */
    private String getSnippet(String htmlContent, String textContent, int minSnippetSize) {
        String snippet;
        if (!TextUtils.isEmpty(htmlContent)) {
            snippet = HtmlTextUtils.toPlainText(htmlContent);
        } else {
            if (!TextUtils.isEmpty(textContent)) {
                snippet = HtmlTextUtils.toPlainText(textContent);
            } else {
                snippet = "";
            }
        }

        int length = !TextUtils.isEmpty(snippet) ? snippet.length() : 0;
        if (length < minSnippetSize) return snippet;
        return snippet.substring(0, minSnippetSize);
    }

    private Map<Long, Map<Long, String>> queryBodyInfoMap(List<Long> msgKeys) {
        if (msgKeys == null || msgKeys.isEmpty()) return null;

        Select select = new Select(Body.class, getDatabaseName(), "Body");
        select.orInList("messageKey", msgKeys);
        List<Body> bodyList = select.execute();
        if (bodyList == null || bodyList.isEmpty()) return null;

        Map<Long, Map<Long, String>> infoMap = new HashMap<>();
        StringBuilder sb = new StringBuilder();
        for (Body body : bodyList) {
            if (body == null) continue;
            // The builder is shared across rows, so it is emptied before each row's line is built.
            sb.setLength(0);

            long msgId = body.mMessageKey;
            String textContent = body.mTextContent;
            String htmlContent = body.mHtmlContent;
            // Only a 10-character snippet goes into the report, passed through Base64Encoder when
            // it is not empty.
            String snippet = getSnippet(htmlContent, textContent, 10);
            if (!TextUtils.isEmpty(snippet)) {
                snippet = Base64Encoder.encodeString(snippet);
            }
            long mAccountKey = body.mAccountKey;
            String mUuid = body.mUUid;
            sb.append("body:").append(snippet);
            sb.append("@,@").append("accountKey: ").append(mAccountKey);
            sb.append("@,@").append("uuid: ").append(mUuid);

            Map<Long, String> bodyMap = infoMap.get(msgId);
            if (bodyMap == null) {
                bodyMap = new HashMap<>();
                infoMap.put(msgId, bodyMap);
            }
            bodyMap.put(body.mId, sb.toString());
        }
        return infoMap;
    }

    /**
     * Null, empty and one-element lists all count as single, so only two or more bodies count as
     * multiple.
     */
    private boolean isSingleBody(List<Body> bodyList) {
        return (bodyList == null || bodyList.isEmpty()) || bodyList.size() == 1;
    }

    /**
     * First it confirms that the message exists in EmailProvider.db under this account, then it
     * loads the message's bodies. It returns null when the message is missing, when the account
     * does not match, or when there are no body rows. Stored files are read back only when there
     * is exactly one body.
     */
    private List<Body> queryBodies(long accountId, long msgId, String... fields) {
        Message msg = null;
        {
            Select select = new Select(Message.class, "EmailProvider.db", "Message");
            select.addColumns("uuid", "subject", "accountKey");
            select.columnAnd("_id", msgId);
            select.columnAnd("accountKey", accountId);
            msg = (Message) select.executeSingle();
            if (msg == null) {
                Exception e = new Exception("call stack");
                String errorMsg = "queryMsgBody fail for msg not exisits msgId: " + msgId;
                ARFRobotUtils.coreAlarm("sdk.mail.querymsgbody", String.valueOf(1),
                        errorMsg, StackTraceFormatter.getStackTraceString(e));
                CMailLogger.logErrorTaggedThrowable(TAG, errorMsg, e);
                return null;
            }
            // The select already filters on accountKey, and this compares the loaded value again.
            // A mismatch raises alarm code 3 and returns null.
            if (msg.mAccountKey != accountId) {
                String errorMsg = "queryMsgBodysByMsgId fail for accountId: " + accountId + ", msg.mAccountKey: " + msg.mAccountKey;
                ARFRobotUtils.coreAlarm("sdk.mail.querymsgbody", String.valueOf(3),
                        errorMsg, "");
                return null;
            }
        }

        String msgUuid = msg.mUUid;
        Select select = new Select(Body.class, getDatabaseName(), "Body");
        if (fields != null) {
            select.addColumns(fields);
        }
        // The uuid filter is added only when the message has a uuid, so a message without one
        // matches its bodies on messageKey alone.
        if (!TextUtils.isEmpty(msgUuid)) {
            select.columnAnd("body_uuid", msgUuid);
        }
        select.columnAnd("messageKey", msgId);
        List<Body> bodyList = select.execute();
        if (bodyList == null || bodyList.isEmpty()) return null;

        int bodySize = bodyList.size();
        // With several bodies, alarm code 2 lists each body's id and uuid. The list is then
        // returned without reading any files, so flagged fields still hold what the save step
        // returned rather than the content.
        if (!isSingleBody(bodyList)) {
            StringBuilder builder = new StringBuilder();
            builder.append("Msg has multiple body, count: ").append(bodySize)
                    .append(", msgId: ").append(msgId)
                    .append(", subject: ").append(msg.mSubject)
                    .append(", msgUUID: " + msgUuid)
                    .append(", body: (");
            for (Body bodyItem : bodyList){
                builder.append("bodyId: ").append(bodyItem.mId)
                        .append(", bodyUUID: ").append(bodyItem.mUUid)
                        .append(",");
            }
            builder.append(")");
            String errorMsg = builder.toString();
            Exception e = new Exception("call stack");
            ARFRobotUtils.coreAlarm("sdk.mail.querymsgbody", String.valueOf(2),
                    errorMsg, StackTraceFormatter.getStackTraceString(e));
            CMailLogger.logErrorTaggedThrowable(TAG, errorMsg, e);
        } else {
            for (Body body : bodyList) {
                if (body == null) continue;

                // The stored value is replaced by BodyUtils.readBody's result and the flag is
                // cleared. After this, the returned object reports the field as holding the
                // content itself.
                if (body.mIsSaveHtmlContentToFile != 0) {
                    body.mHtmlContent = BodyUtils.readBody(body.mHtmlContent);

                    //标记此数据是从文件读入，非数据库
                    body.mIsSaveHtmlContentToFile = 0;
                }

                if (body.mIsSaveTextContentToFile) {
                    body.mTextContent = BodyUtils.readBody(body.mTextContent);

                    //标记此数据是从文件读入，非数据库
                    body.mIsSaveTextContentToFile = false;
                }
            }
        }
        return bodyList;
    }

    @Override
    protected String getDatabaseName() {
        return "EmailProviderBody.db";
    }

    /**
     * Counts every body row of the account, whichever message it belongs to.
     */
    @Override
    public int countBodies(long accountId) {
        Select select = new Select(Body.class, getDatabaseName(), "Body");
        select.columnAnd("accountKey", accountId);
        return select.count();
    }

    @Override
    public Body queryBody(long accountId, long msgId, String... fields) throws com.alibaba.alimei.sdk.exception.DatasourceException {
        // If queryBodies finds nothing or fails its message checks, the result is null. Several
        // bodies raise DatasourceException with code 2, so a caller gets one body, none, or an
        // exception.
        List<Body> resultList = queryBodies(accountId, msgId, fields);
        if (resultList == null || resultList.isEmpty()) {
            return null;
        }
        if (isSingleBody(resultList)) {
            return resultList.get(0);
        }
        throw new com.alibaba.alimei.sdk.exception.DatasourceException(
                2, "exists multiple mail body for msgId: " + msgId);
    }

    // Builds a report of the body table size and of messages that own more than one body record
    @Override
    public String getMultipleBodyMessage() {
        StringBuilder builder = new StringBuilder();
        // The database is opened by the same name that getDatabaseName returns. Without it, the
        // report is "".
        IDatabase database = AlimeiOrm.getDatabase("EmailProviderBody.db");
        if (database == null) {
            CMailLogger.logErrorTagged(TAG, "checkMultipleBodyRecord fail for db is null");
            return "";
        }

        Cursor c = null;
        // A failing total count is logged and swallowed, and the report simply lacks that line.
        try {
            final String totalCountSql = "select count(*) from Body";
            c = database.rawQuery(totalCountSql, null);
            if (c != null && c.moveToNext()) {
                int bodyCount = c.getInt(0);
                String countStr = StringConcat.concat("body has count: ", String.valueOf(bodyCount));
                CMailLogger.logInfoTagged(TAG, countStr);
                builder.append(countStr).append("\n");
            }

        } catch (Throwable tr) {
            CMailLogger.logErrorThrowable(TAG, tr);
        } finally {
            if (c != null) {
                c.close();
                c = null;
            }
        }

        builder.append("---------------------").append("\n");
        List<Long> duplicateMessageKeyList = null;
        try {
            // Grouping by messageKey yields each message that has more than one body row exactly
            // once.
            final String sql = "select messageKey from Body group by messageKey having count(messageKey) > 1";
            c = database.rawQuery(sql, null);
            int count = c.getCount();
            if (count > 0) {
                CMailLogger.logErrorTagged(TAG,
                        StringConcat.concat("checkMail body duplicate record count: ", String.valueOf(count)));
                duplicateMessageKeyList = new ArrayList<>(count);
                Long msgId = null;
                while (c.moveToNext()) {
                    msgId = c.getLong(0);
                    duplicateMessageKeyList.add(msgId);
                }
            }

        } catch (Throwable tr) {
            CMailLogger.logErrorThrowable(TAG, tr);
        } finally {
            if (c != null) {
                c.close();
                c = null;
            }
        }
        // When the duplicate query fails or finds nothing, "" is returned and the total-count line
        // already in the builder is dropped.
        if (duplicateMessageKeyList == null || duplicateMessageKeyList.isEmpty()) {
            CMailLogger.logErrorTagged(TAG, "has no duplicate body record");
            return "";
        }
        Map<Long, Map<Long, String>> bodyInfoMap = null;
        {
            Map<Long, Map<Long, String>> linkMap = new HashMap<>();
            // Keys go to queryBodyInfoMap in batches of 200. For example, 450 keys give 2 full
            // batches (indexes 0–199 and 200–399) and a remainder of 50 taken from 400 to 450.
            // Because the grouped keys are distinct, putAll merges the batches without
            // overwriting.
            final int batchCount = 200;
            int bodySize = duplicateMessageKeyList.size();

            int countPerBatch = bodySize / batchCount;
            int remainCount = bodySize % batchCount;
            List<Long> tempList = new ArrayList<>(batchCount);
            for (int i = 0; i < countPerBatch; i++) {
                tempList.clear();
                tempList.addAll(duplicateMessageKeyList.subList(i * batchCount,
                        i * batchCount + batchCount));
                bodyInfoMap = queryBodyInfoMap(tempList);
                if (bodyInfoMap != null) {
                    linkMap.putAll(bodyInfoMap);
                }
            }

            if (remainCount > 0) {
                tempList.clear();
                tempList.addAll(duplicateMessageKeyList.subList(bodySize - remainCount, remainCount + bodySize - remainCount));
                bodyInfoMap = queryBodyInfoMap(tempList);
                if (bodyInfoMap != null) {
                    linkMap.putAll(bodyInfoMap);
                }
            }
            bodyInfoMap = linkMap;
            if (bodyInfoMap.isEmpty()) {
                CMailLogger.logInfoTagged(TAG, "body table has no duplicate data");
                return "";
            } else {
                // Every account's id and name is written ahead of the per-message sections.
                List<UserAccountModel> userAccounts = DatasourceManager.getAccountDatasource().queryAllAccount();
                if (userAccounts != null && !userAccounts.isEmpty()) {
                    for (UserAccountModel account : userAccounts) {
                        if (account == null) continue;
                        builder.append("accountId: ").append(account.getId())
                                .append(", accountName: ").append(account.accountName).append("\n");
                    }
                    builder.append("----------Account end-----------").append("\n");
                }
                for (Map.Entry<Long, Map<Long, String>> entry : bodyInfoMap.entrySet()) {
                    builder.append("**********Msg begin***********").append("\n");
                    Map<Long, String> bodyMap = entry.getValue();
                    Long msgKeyObj = entry.getKey();
                    long msgKey = 0;
                    // Only positive message keys get a body listing. Any other key is logged and
                    // leaves an empty begin/end pair in the report.
                    if (msgKeyObj != null && (msgKey = msgKeyObj.longValue()) > 0) {
                        builder.append("------body begin begin msgId: ").append(msgKey).append("----------\n");
                        Set<Map.Entry<Long, String>> bodyInfoSet = bodyMap.entrySet();
                        for (Map.Entry<Long, String> bodyItem : bodyInfoSet) {
                            builder.append("body bodyId: ").append(bodyItem.getKey()).append(", bodyInfo: ").append(bodyItem.getValue()).append("\n");
                        }
                        builder.append("------end msgId: ").append(msgKey).append("----------\n");
                    } else {
                        CMailLogger.logErrorTagged(TAG, StringConcat.concat("error msgKeyObj: ", String.valueOf(msgKeyObj)));
                    }
                    builder.append("**********Msg end***********").append("\n");
                }
            }
        }
        return builder.toString();
    }

    @Override
    public synchronized long saveBody(long accountId, long messageId, String htmlContent, String plainContent, String introText, String msgUuid) {
        // Returns -1 when the message is not found. Otherwise it returns body.save()'s result.
        // Being synchronized keeps the delete-then-insert pair from interleaving with other writes
        // on this instance.
        Message msg = DatasourceManager.getConversationDatasource().queryMessage(accountId, messageId);
        if (msg == null) return -1;

        {
            // deleteBodiesByIds matches on messageKey only. So all earlier body rows of this
            // message are removed before the new one is inserted, which keeps one body per
            // message.
            deleteBodiesByIds(accountId, Arrays.asList(messageId));
        }

        // An empty uuid falls back to the message's own, so the body can match the body_uuid
        // filter in queryBodies.
        if (TextUtils.isEmpty(msgUuid)) {
            msgUuid = msg.mUUid;
        }
        Body body = new Body();
        body.mMessageKey = messageId;
        body.mAccountKey = accountId;
        // The message's serverId is passed along for the storage BodyUtils uses for large content.
        saveContent(accountId, msg.mServerId, body, htmlContent, plainContent);
        body.mIntroText = introText;
        body.mUUid = msgUuid;
        return body.save();
    }

    @Override
    public synchronized int deleteByMessageId(long messageId) {
        // Returns the number of rows removed. Every call is logged at error level, and removing
        // more than one row also raises alarm code 2.
        Delete delete = new Delete(Body.class, getDatabaseName(), "Body");
        delete.columnAnd("messageKey", messageId);
        int delCount = delete.execute();
        CMailLogger.logErrorTagged(TAG, "delete body count: " + delCount + ", msgId: " + messageId);
        if (delCount > 1) {
            String errorMsg = "Message has mulitple body record, count: " + delCount + ", delete it";
            Exception e = new Exception("call stack");
            ARFRobotUtils.coreAlarm("sdk.mail.querymsgbody", String.valueOf(2),
                    errorMsg, StackTraceFormatter.getStackTraceString(e));
            CMailLogger.logErrorTaggedThrowable(TAG, errorMsg, e);
        }

        return delCount;
    }

    @Override
    public synchronized int deleteBodiesByAccount(long accountId) {
        Delete delete = new Delete(Body.class, getDatabaseName(), "Body");
        delete.columnAnd("accountKey", accountId);
        return delete.execute();
    }

    @Override
    public synchronized int deleteBodiesByIds(long accountId, List<Long> messageIds) {
        // accountId does not appear in any condition, so rows are matched by messageKey alone. The
        // same Delete object is reused, with resetDelete called before each batch's list is added,
        // and each batch's count is added to the total.
        if (messageIds == null || messageIds.isEmpty()) {
            return 0;
        }
        // Delete in batches of 200 message keys
        int deleteCount = 0;
        final int batchCount = 200;
        int messageSize = messageIds.size();
        int countPerBatch = messageSize / batchCount;
        int remainCount = messageSize % batchCount;
        List<Long> tempList = new ArrayList<>(batchCount);
        Delete delete = new Delete(
                Body.class, "EmailProviderBody.db", "Body");
        for (int i = 0; i < countPerBatch; i++) {
            tempList.clear();
            tempList.addAll(messageIds.subList(i * batchCount, i * batchCount + batchCount));
            delete.resetDelete();
            delete.orInList("messageKey", tempList);
            deleteCount += delete.execute();
        }
        if (remainCount > 0) {
            tempList.clear();
            delete.resetDelete();
            // The end index works out to messageSize, so this takes the tail. For 450 ids that is
            // subList(400, 450).
            tempList.addAll(messageIds.subList(messageSize - remainCount, remainCount + messageSize - remainCount));
            delete.orInList("messageKey", tempList);
            deleteCount += delete.execute();
        }
        return deleteCount;
    }

    @Override
    public synchronized boolean updateBody(long accountId, long msgId,
                                           String htmlContent, String textContent, String... fields) {
        // The whole body is replaced through saveBody, so intro text becomes null and the uuid
        // falls back to the message's. It returns false when the message is missing and true when
        // saveBody returns a positive value.
        return saveBody(accountId, msgId, htmlContent, textContent, null, null) > 0;
    }

    @Override
    public int getBodyState(long accountId, long msgId) {
        // Runs an update that sets sourceMessageKey to -1 on rows matching account_key and
        // messageKey, and returns the update's result.
        Update update = new Update(Body.class, getDatabaseName(), "Body");
        update.addUpdateColumn("sourceMessageKey", -1);
        update.columnAnd("account_key", accountId);
        update.columnAnd("messageKey", msgId);
        return update.execute();
    }
}
