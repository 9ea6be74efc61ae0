package com.alibaba.alimei.sdk.db.mail.trigger;

import com.alibaba.alimei.orm.TriggerEntry;
import com.alibaba.alimei.orm.annotation.Trigger;
import com.alibaba.alimei.sqlite.SQLiteTrigger;

/**
 * A deleted mail takes its attachment rows with it (its body lives in EmailProviderBody.db).
 */
@Trigger(name = message_delete.TRIGGER_NAME, onTableName = "Message", triggerType = SQLiteTrigger.TriggerType.After,
        triggerOperation = SQLiteTrigger.TriggerOperation.Delete)
public class message_delete extends TriggerEntry {
    public static final String TRIGGER_NAME = "message_delete";

    @Trigger.TriggerStatement(statementOrder = 0, statement = "DELETE FROM Attachment WHERE messageKey=OLD._id;")
    public String statement0;
}
