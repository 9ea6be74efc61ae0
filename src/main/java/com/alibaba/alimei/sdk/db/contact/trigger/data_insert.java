/*
 * Declares an after-insert trigger on data that copies a new name row's data3 and data11 into its
 * raw_contacts row's display_name and sort_key.
 */
package com.alibaba.alimei.sdk.db.contact.trigger;

import com.alibaba.alimei.orm.TriggerEntry;
import com.alibaba.alimei.orm.annotation.Trigger;
import com.alibaba.alimei.sqlite.SQLiteTrigger;

@Trigger(name="data_insert", onTableName="data", triggerType= SQLiteTrigger.TriggerType.After, triggerOperation=SQLiteTrigger.TriggerOperation.Insert)
public class data_insert extends TriggerEntry {
    public static final String TRIGGER_NAME = "data_insert";
    public static final String SQL_SELECT_MIMETYPE = "SELECT _id FROM mimetypes WHERE mimetype='vnd.android.cursor.item/name'";

    public static final String MIME_TYPE = "vnd.android.cursor.item/name";

    /**
     * The subquery maps the name mimetype string to its mimetypes _id. For a row of any other
     * mimetype the IN test fails, so the UPDATE changes nothing. NEW.raw_contact_id picks the
     * parent raw contact.
     */
    @Trigger.TriggerStatement(statementOrder = 0, statement="UPDATE raw_contacts SET display_name=NEW.data3, sort_key=NEW.data11 WHERE _id=NEW.raw_contact_id AND"
            + " NEW.mimetype_id IN"
            + " ("
            + SQL_SELECT_MIMETYPE
            + ")"
            + ";")
    public String updateRawContacts;
}
