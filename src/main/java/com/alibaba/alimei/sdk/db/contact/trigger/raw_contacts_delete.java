/*
 * Declares an after-delete trigger on raw_contacts that removes the data rows belonging to the
 * deleted raw contact.
 */
package com.alibaba.alimei.sdk.db.contact.trigger;

import com.alibaba.alimei.orm.TriggerEntry;
import com.alibaba.alimei.orm.annotation.Trigger;
import com.alibaba.alimei.sqlite.SQLiteTrigger;

@Trigger(name = "raw_contacts_delete", onTableName = "raw_contacts", triggerType = SQLiteTrigger.TriggerType.After, triggerOperation = SQLiteTrigger.TriggerOperation.Delete)
public class raw_contacts_delete extends TriggerEntry {
    public static final String TRIGGER_NAME = "raw_contacts_delete";

    /**
     * Matches data.raw_contact_id against OLD._id, the key of the removed raw_contacts row.
     */
    @Trigger.TriggerStatement(statementOrder = 0, statement = "DELETE FROM data WHERE raw_contact_id=OLD._id;")
    public String updateRawContacts;
}
