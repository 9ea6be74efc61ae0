/*
 * Declares an AFTER DELETE trigger on Message. Its when clause limits it to rows whose flagRead
 * was 0, and it lowers their folder's unreadCount by one.
 */
package com.alibaba.alimei.sdk.db.mail.trigger;

import com.alibaba.alimei.orm.TriggerEntry;
import com.alibaba.alimei.orm.annotation.Trigger;
import com.alibaba.alimei.sqlite.SQLiteTrigger;

/**
 * An unread mail removed from a folder lowers the folder's unreadCount.
 */
@Trigger(name = unread_message_delete.TRIGGER_NAME, onTableName = "Message", triggerType = SQLiteTrigger.TriggerType.After,
        triggerOperation = SQLiteTrigger.TriggerOperation.Delete,
        whenExpression = "OLD.flagRead=0")
public class unread_message_delete extends TriggerEntry {
    public static final String TRIGGER_NAME = "unread_message_delete";

    /**
     * Reads OLD.mailboxKey, since a delete has only the old row. Deleting a read mail (flagRead 1)
     * never reaches this statement.
     */
    @Trigger.TriggerStatement(statementOrder = 0, statement = "UPDATE Mailbox SET unreadCount=unreadCount-1 WHERE _id=OLD.mailboxKey;")
    public String statement0;
}
