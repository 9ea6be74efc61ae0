/*
 * Declares an AFTER UPDATE OF mailboxKey trigger on Message. It fires only when the folder really
 * changes and the mail's new flagRead is 0, and then runs two UPDATEs on Mailbox.
 */
package com.alibaba.alimei.sdk.db.mail.trigger;

import com.alibaba.alimei.orm.TriggerEntry;
import com.alibaba.alimei.orm.annotation.Trigger;
import com.alibaba.alimei.sqlite.SQLiteTrigger;

/**
 * An unread mail moved to another folder moves its count from the old folder to the new one.
 */
@Trigger(name = unread_message_move.TRIGGER_NAME, onTableName = "Message", triggerType = SQLiteTrigger.TriggerType.After,
        triggerOperation = SQLiteTrigger.TriggerOperation.UpdateOf, ofColumnName = "mailboxKey",
        whenExpression = "OLD.mailboxKey<>NEW.mailboxKey AND NEW.flagRead=0")
public class unread_message_move extends TriggerEntry {
    public static final String TRIGGER_NAME = "unread_message_move";

    /**
     * Runs first by statementOrder. For example, an unread mail moving from folder 3 to folder 7
     * lowers folder 3's unreadCount by 1.
     */
    @Trigger.TriggerStatement(statementOrder = 0, statement = "UPDATE Mailbox SET unreadCount=unreadCount-1 WHERE _id=OLD.mailboxKey;")
    public String statement0;

    /**
     * Runs second, so in that example folder 7's unreadCount rises by 1.
     */
    @Trigger.TriggerStatement(statementOrder = 1, statement = "UPDATE Mailbox SET unreadCount=unreadCount+1 WHERE _id=NEW.mailboxKey;")
    public String statement1;
}
