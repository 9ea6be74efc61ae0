/*
 * Declares an AFTER DELETE trigger on Message with no when clause, so every deleted row lowers its
 * folder's messageCount by one.
 */
package com.alibaba.alimei.sdk.db.mail.trigger;

import com.alibaba.alimei.orm.TriggerEntry;
import com.alibaba.alimei.orm.annotation.Trigger;
import com.alibaba.alimei.sqlite.SQLiteTrigger;

/**
 * A mail removed from a folder lowers the folder's messageCount.
 */
@Trigger(name = message_count_message_delete.TRIGGER_NAME, onTableName = "Message", triggerType = SQLiteTrigger.TriggerType.After,
        triggerOperation = SQLiteTrigger.TriggerOperation.Delete)
public class message_count_message_delete extends TriggerEntry {
    public static final String TRIGGER_NAME = "message_count_message_delete";

    /**
     * Reads OLD.mailboxKey, since a delete has only the old row. A key that matches no Mailbox row
     * changes nothing.
     */
    @Trigger.TriggerStatement(statementOrder = 0, statement = "UPDATE Mailbox SET messageCount=messageCount-1 WHERE _id=OLD.mailboxKey;")
    public String statement0;
}
