/*
 * Declares an AFTER UPDATE OF flagRead trigger on Message. It fires only when the value actually
 * changes, so setting the same flag again leaves unreadCount alone.
 */
package com.alibaba.alimei.sdk.db.mail.trigger;

import com.alibaba.alimei.orm.TriggerEntry;
import com.alibaba.alimei.orm.annotation.Trigger;
import com.alibaba.alimei.sqlite.SQLiteTrigger;

/**
 * A mail marked read lowers its folder's unreadCount, one marked unread raises it.
 */
@Trigger(name = unread_message_read.TRIGGER_NAME, onTableName = "Message", triggerType = SQLiteTrigger.TriggerType.After,
        triggerOperation = SQLiteTrigger.TriggerOperation.UpdateOf, ofColumnName = "flagRead",
        whenExpression = "OLD.flagRead<>NEW.flagRead")
public class unread_message_read extends TriggerEntry {
    public static final String TRIGGER_NAME = "unread_message_read";

    /**
     * The CASE adds 1 when the new flagRead is 0 and subtracts 1 for any other value. For example,
     * 1→0 adds 1 and 0→1 subtracts 1 in folder NEW.mailboxKey.
     */
    @Trigger.TriggerStatement(statementOrder = 0, statement = "UPDATE Mailbox SET unreadCount=unreadCount+(CASE NEW.flagRead WHEN 0 THEN 1 ELSE -1 END) WHERE _id=NEW.mailboxKey;")
    public String statement0;
}
