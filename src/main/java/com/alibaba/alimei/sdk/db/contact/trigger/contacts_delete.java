/*
 * Declares an after-delete trigger on contacts that removes the contact_extends rows tied to the
 * deleted contact.
 */
package com.alibaba.alimei.sdk.db.contact.trigger;

import com.alibaba.alimei.orm.TriggerEntry;
import com.alibaba.alimei.orm.annotation.Trigger;
import com.alibaba.alimei.sqlite.SQLiteTrigger;

@Trigger(name = "contacts_delete", onTableName = "contacts", triggerType = SQLiteTrigger.TriggerType.After, triggerOperation = SQLiteTrigger.TriggerOperation.Delete)
public class contacts_delete extends TriggerEntry {
    public static final String TRIGGER_NAME = "contacts_delete";

    /**
     * OLD._id is the key of the contacts row just deleted, matched against
     * contact_extends.contactKey.
     */
    @Trigger.TriggerStatement(statementOrder = 0, statement = "DELETE FROM contact_extends WHERE contactKey=OLD._id;")
    public String deleteContacts;

}
