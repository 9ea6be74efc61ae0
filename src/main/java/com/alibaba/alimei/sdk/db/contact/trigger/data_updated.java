/*
 * Declares an after-update trigger on data that refreshes raw_contacts display_name and sort_key
 * from an updated name row's data3 and data11.
 */
package com.alibaba.alimei.sdk.db.contact.trigger;

import com.alibaba.alimei.orm.TriggerEntry;
import com.alibaba.alimei.orm.annotation.Trigger;
import com.alibaba.alimei.sqlite.SQLiteTrigger;

@Trigger(name="data_updated", onTableName="data", triggerType= SQLiteTrigger.TriggerType.After, triggerOperation=SQLiteTrigger.TriggerOperation.Update)
public class data_updated extends TriggerEntry {
    public static final String TRIGGER_NAME = "data_updated";
    public static final String SQL_SELECT_MIMETYPE = "SELECT _id FROM mimetypes WHERE mimetype='vnd.android.cursor.item/name'";

    public static final String MIME_TYPE = "vnd.android.cursor.item/name";

    /**
     * NEW holds the row's values after the update. Only a row whose mimetype_id is the name
     * mimetype passes the IN subquery, so other updates leave raw_contacts untouched.
     */
    @Trigger.TriggerStatement(statementOrder = 0, statement="UPDATE raw_contacts SET display_name=NEW.data3, sort_key=NEW.data11 WHERE _id=NEW.raw_contact_id AND"
            + " NEW.mimetype_id IN"
            + " ("
            + SQL_SELECT_MIMETYPE
            + ")"
            + ";")
    public String updateRawContacts;
}
