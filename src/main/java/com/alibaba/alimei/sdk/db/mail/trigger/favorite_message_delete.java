/*
 * Declares an AFTER DELETE trigger on Message. Its when clause limits it to deleted rows whose
 * flagFavorite was 1, and for those it runs one UPDATE on Mailbox.
 */
package com.alibaba.alimei.sdk.db.mail.trigger;

import com.alibaba.alimei.orm.TriggerEntry;
import com.alibaba.alimei.orm.annotation.Trigger;
import com.alibaba.alimei.sqlite.SQLiteTrigger;

/**
 * A starred mail removed from a folder lowers the folder's favoriteCount.
 */
@Trigger(name = favorite_message_delete.TRIGGER_NAME, onTableName = "Message", triggerType = SQLiteTrigger.TriggerType.After,
        triggerOperation = SQLiteTrigger.TriggerOperation.Delete,
        whenExpression = "OLD.flagFavorite=1")
public class favorite_message_delete extends TriggerEntry {
    public static final String TRIGGER_NAME = "favorite_message_delete";

    /**
     * Reads OLD.mailboxKey, since a delete has only the old row. A key that matches no Mailbox row
     * changes nothing.
     */
    @Trigger.TriggerStatement(statementOrder = 0, statement = "UPDATE Mailbox SET favoriteCount=favoriteCount-1 WHERE _id=OLD.mailboxKey;")
    public String statement0;
}
