/*
 * Declares an AFTER INSERT trigger on Message. Its when clause limits it to new rows with
 * flagRead=0, and it raises their folder's unreadCount by one.
 */
package com.alibaba.alimei.sdk.db.mail.trigger;

import com.alibaba.alimei.orm.TriggerEntry;
import com.alibaba.alimei.orm.annotation.Trigger;
import com.alibaba.alimei.sqlite.SQLiteTrigger;

/**
 * An unread mail added to a folder raises the folder's unreadCount.
 */
@Trigger(name = unread_message_insert.TRIGGER_NAME, onTableName = "Message", triggerType = SQLiteTrigger.TriggerType.After,
        triggerOperation = SQLiteTrigger.TriggerOperation.Insert,
        whenExpression = "NEW.flagRead=0")
public class unread_message_insert extends TriggerEntry {
    public static final String TRIGGER_NAME = "unread_message_insert";

    /**
     * Reads NEW.mailboxKey, the inserted row's folder. Inserting a read mail never reaches this
     * statement.
     */
    @Trigger.TriggerStatement(statementOrder = 0, statement = "UPDATE Mailbox SET unreadCount=unreadCount+1 WHERE _id=NEW.mailboxKey;")
    public String statement0;
}
