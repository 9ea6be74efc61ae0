/*
 * Builds the two database configurations the mail layer uses, once, in a static initializer. One
 * is a body database holding only the Body table. The other is the main email database, with
 * message, mailbox, attachment and related tables, twelve triggers and one migration. Both go into
 * one list, body first, which getDatabaseConfigs returns. The constants give each database file
 * name and schema version.
 */
package com.alibaba.alimei.sdk.db.mail;

import com.alibaba.alimei.orm.IDatabase;

import com.alibaba.alimei.orm.Configuration;
import com.alibaba.alimei.orm.migration.Migration;
import com.alibaba.alimei.sdk.db.frequentcontacts.entry.FrequentContactEntry;
import com.alibaba.alimei.sdk.db.mail.entry.Attachment;
import com.alibaba.alimei.sdk.db.mail.entry.BigAttachment;
import com.alibaba.alimei.sdk.db.mail.entry.Body;
import com.alibaba.alimei.sdk.db.mail.entry.MailParticipantsEntry;
import com.alibaba.alimei.sdk.db.mail.entry.MailReadStatusEntry;
import com.alibaba.alimei.sdk.db.mail.entry.MailRevokeStatus;
import com.alibaba.alimei.sdk.db.mail.entry.Mailbox;
import com.alibaba.alimei.sdk.db.mail.entry.Message;
import com.alibaba.alimei.sdk.db.mail.entry.MessageSync;
import com.alibaba.alimei.sdk.db.mail.entry.MailSupportTranslateEntry;
import com.alibaba.alimei.sdk.db.mail.entry.SmimeEntry;
import com.alibaba.alimei.sdk.db.mail.entry.Tag;
import com.alibaba.alimei.sdk.db.mail.entry.UserOrgInfoEntry;
import com.alibaba.alimei.sdk.db.mail.trigger.favorite_message_delete;
import com.alibaba.alimei.sdk.db.mail.trigger.favorite_message_favorite;
import com.alibaba.alimei.sdk.db.mail.trigger.favorite_message_insert;
import com.alibaba.alimei.sdk.db.mail.trigger.favorite_message_move;
import com.alibaba.alimei.sdk.db.mail.trigger.message_count_message_delete;
import com.alibaba.alimei.sdk.db.mail.trigger.message_count_message_insert;
import com.alibaba.alimei.sdk.db.mail.trigger.message_count_message_move;
import com.alibaba.alimei.sdk.db.mail.trigger.message_delete;
import com.alibaba.alimei.sdk.db.mail.trigger.unread_message_delete;
import com.alibaba.alimei.sdk.db.mail.trigger.unread_message_insert;
import com.alibaba.alimei.sdk.db.mail.trigger.unread_message_move;
import com.alibaba.alimei.sdk.db.mail.trigger.unread_message_read;

import java.util.ArrayList;
import java.util.List;

public final class MailConfigure {

    public static final String DATABASE_EMAIL = "EmailProvider.db";
    /**
     * Schema version of EmailProvider.db, passed to its Configuration. It is separate from
     * BODY_DATABASE_VERSION because bodies live in a different file.
     */
    public static final int DATABASE_VERSION = 62;

    public static final String DATABASE_BODY = "EmailProviderBody.db";
    public static final int BODY_DATABASE_VERSION = 11;


    private MailConfigure() {
    }

    /**
     * Holds the body configuration first and the email configuration second, in the order the
     * initializer adds them. getDatabaseConfigs hands out this same instance.
     */
    private static final ArrayList<Configuration> databaseConfigList = new ArrayList<Configuration>();

    static {

        //body database configuration
        {
            // Message bodies get their own database file and version, apart from the message
            // metadata tables.
            Configuration configuration = new Configuration(DATABASE_BODY, BODY_DATABASE_VERSION);

            configuration.addTableEntry(Body.class);

            databaseConfigList.add(configuration);
        }

        //global database configuration
        {
            Configuration configuration = new Configuration(DATABASE_EMAIL, DATABASE_VERSION);

            // Registers the email database tables. FrequentContactEntry comes from the
            // frequentcontacts package but is stored in this same file.
            configuration.addTableEntry(Attachment.class);
            configuration.addTableEntry(Mailbox.class);
            configuration.addTableEntry(Message.class);
            configuration.addTableEntry(MessageSync.class);
            configuration.addTableEntry(Tag.class);
            configuration.addTableEntry(SmimeEntry.class);
            configuration.addTableEntry(MailSupportTranslateEntry.class);
            configuration.addTableEntry(UserOrgInfoEntry.class);
            configuration.addTableEntry(BigAttachment.class);
            configuration.addTableEntry(FrequentContactEntry.class);
            configuration.addTableEntry(MailRevokeStatus.class);
            configuration.addTableEntry(MailParticipantsEntry.class);
            configuration.addTableEntry(MailReadStatusEntry.class);

            // Attaches the trigger classes, whose SQL is declared in their own annotations, to
            // this database only.
            configuration.addTriggerEntry(favorite_message_delete.class);
            configuration.addTriggerEntry(favorite_message_favorite.class);
            configuration.addTriggerEntry(favorite_message_insert.class);
            configuration.addTriggerEntry(favorite_message_move.class);
            configuration.addTriggerEntry(message_count_message_delete.class);
            configuration.addTriggerEntry(message_count_message_insert.class);
            configuration.addTriggerEntry(message_count_message_move.class);
            configuration.addTriggerEntry(message_delete.class);
            configuration.addTriggerEntry(unread_message_delete.class);
            configuration.addTriggerEntry(unread_message_insert.class);
            configuration.addTriggerEntry(unread_message_move.class);
            configuration.addTriggerEntry(unread_message_read.class);


                // Sets syncKey to the string "0" on every Mailbox row whose type is 65 or 70.
                // oldVersion and newVersion are ignored, so the same statement runs whatever the
                // version range.
                Migration cleanCalendarSyncKey = new Migration() {
                    @Override
                    public void up(IDatabase db, int oldVersion, int newVersion) {
                        String sql = "UPDATE Mailbox SET syncKey=\"0\" WHERE type=65 OR type=70";
                        db.execRawSQL(sql);
                    }
                    @Override
                    public String getMigrationUUID() {
                        // The identifier is a constant literal, so it is the same on every run and
                        // for every database version.
                        return "MailConfigure:clean calendar syncKey 1 times";
                    }
                };

                // Added only to the email configuration, so the body database has no migration.
                configuration.addMigration(cleanCalendarSyncKey);


            databaseConfigList.add(configuration);
        }

    }

    public static final String TABLE_NAME_MESSAGE_DELETES = "Message_Deletes";
    public static final String TABLE_NAME_MESSAGE_UPDATES = "Message_Updates";
    public static final String TABLE_NAME_MESSAGE_ADDDRAFTS = "Message_AddDrafts";


    /**
     * Returns the static list itself, typed as List, so every caller shares the same instance.
     */
    public static List<Configuration> getDatabaseConfigs() {
        return databaseConfigList;
    }

}
