/*
 * Declares an AFTER UPDATE OF flagFavorite trigger on Message. It fires only when the value
 * actually changes, so rewriting the same flag leaves favoriteCount alone.
 */
package com.alibaba.alimei.sdk.db.mail.trigger;

import com.alibaba.alimei.orm.TriggerEntry;
import com.alibaba.alimei.orm.annotation.Trigger;
import com.alibaba.alimei.sqlite.SQLiteTrigger;

/**
 * A mail starred raises its folder's favoriteCount, one unstarred lowers it.
 */
@Trigger(name = favorite_message_favorite.TRIGGER_NAME, onTableName = "Message", triggerType = SQLiteTrigger.TriggerType.After,
        triggerOperation = SQLiteTrigger.TriggerOperation.UpdateOf, ofColumnName = "flagFavorite",
        whenExpression = "OLD.flagFavorite<>NEW.flagFavorite")
public class favorite_message_favorite extends TriggerEntry {
    public static final String TRIGGER_NAME = "favorite_message_favorite";

    /**
     * The CASE adds 1 when the new flag is 1 and subtracts 1 for any other new value. For example,
     * 0→1 adds 1 and 1→0 subtracts 1. The count goes to the folder in NEW.mailboxKey.
     */
    @Trigger.TriggerStatement(statementOrder = 0, statement = "UPDATE Mailbox SET favoriteCount=favoriteCount+(CASE NEW.flagFavorite WHEN 1 THEN 1 ELSE -1 END) WHERE _id=NEW.mailboxKey;")
    public String statement0;
}
