/*
 * Builds the single Configuration for contacts2.db once, when the class loads. The static block
 * passes it the database name and version, registers nine table entries, one view, one trigger and
 * three migrations, then adds it to the list. getDatabaseConfigs returns that list.
 */
package com.alibaba.alimei.sdk.db.contact;

import com.alibaba.alimei.contact.db.entry.AccountDomains;
import com.alibaba.alimei.contact.db.entry.ContactEntry;
import com.alibaba.alimei.orm.Configuration;
import com.alibaba.alimei.sdk.db.contact.entry.CallLog;
import com.alibaba.alimei.sdk.db.contact.entry.ContactCategories;
import com.alibaba.alimei.sdk.db.contact.entry.ContactExtendEntry;
import com.alibaba.alimei.sdk.db.contact.entry.ContactSync;
import com.alibaba.alimei.sdk.db.contact.entry.Mimetypes;
import com.alibaba.alimei.sdk.db.contact.entry.MultiLangDisplayName;
import com.alibaba.alimei.sdk.db.contact.entry.OpenidsEntry;
import com.alibaba.alimei.sdk.db.contact.trigger.contacts_delete;
import com.alibaba.alimei.sdk.db.contact.views.ViewContactExtent;

import java.util.ArrayList;
import java.util.List;

/**
 * The contacts database (contacts2.db): the tables, view, trigger and migrations that the contact
 * datasources read and write.
 */
public final class ContactConfigure {

    public static final String DATABASE_NAME = "contacts2.db";
    public static final int DATABASE_VERSION = 1;

    /**
     * Sized for one entry because the static block adds exactly one configuration.
     */
    private static final ArrayList<Configuration> databaseConfigList = new ArrayList<Configuration>(1);

    static {
        // Name and version go into the configuration here, so editing either constant changes the
        // file and version this configuration describes.
        Configuration configuration = new Configuration(DATABASE_NAME, DATABASE_VERSION);
        configuration.addTableEntry(ContactEntry.class);
        configuration.addTableEntry(ContactExtendEntry.class);
        configuration.addTableEntry(Mimetypes.class);
        configuration.addTableEntry(ContactSync.class);
        configuration.addTableEntry(ContactCategories.class);
        configuration.addTableEntry(MultiLangDisplayName.class);
        configuration.addTableEntry(CallLog.class);
        configuration.addTableEntry(OpenidsEntry.class);
        configuration.addTableEntry(AccountDomains.class);
        configuration.addViewEntry(ViewContactExtent.class);
        // contacts_delete is the only trigger registered for this database. Its statements live in
        // its own class.
        configuration.addTriggerEntry(contacts_delete.class);
        // The three migrations are registered in this order, alongside the table entries they
        // belong to.
        configuration.addMigration(new ContactEntry.ContactExtendMigrate());
        configuration.addMigration(new ContactEntry.ContactMailDisplayNameMigration());
        configuration.addMigration(new AccountDomains.WarningLevelMigration());
        databaseConfigList.add(configuration);
    }

    private ContactConfigure() {
    }

    /**
     * Returns the list the static block filled, so callers get this one configuration.
     */
    public static List<Configuration> getDatabaseConfigs() {
        return databaseConfigList;
    }
}
