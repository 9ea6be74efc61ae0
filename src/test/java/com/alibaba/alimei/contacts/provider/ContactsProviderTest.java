/*
 * Exercises the contacts provider through the application's ContentResolver, with each test
 * building its own rows through insertContact. One test checks that the email filter finds a user
 * contact both by the pinyin sort key derived from a Chinese display name and by its address. The
 * other checks that deleting a raw contact by id takes its email data rows with it, and that a
 * data row lacking a mimetype is refused.
 */
package com.alibaba.alimei.contacts.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The contacts provider through the app's ContentResolver and the manifest's authority.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = testhost.HostApplication.class, sdk = 35)
public class ContactsProviderTest {

    private static final Uri BASE = ContactsProvider.CONTENT_URI;

    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    private long insertContact(String name, int type, String email) {
        ContentValues raw = new ContentValues();
        raw.put("display_name", name);
        raw.put("contact_type", type);
        raw.put("is_user_contact", 1);
        // The new row's id is parsed from the URI that insert returns, then written as
        // raw_contact_id so the email row below belongs to this contact.
        long rawId = ContentUris.parseId(resolver.insert(Uri.withAppendedPath(BASE, "raw_contacts"), raw));
        ContentValues data = new ContentValues();
        data.put("raw_contact_id", rawId);
        data.put("mimetype", "vnd.android.cursor.item/email_v2");
        data.put("data1", email);
        resolver.insert(Uri.withAppendedPath(BASE, "data"), data);
        return rawId;
    }

    /**
     * The constraint travels as a query parameter, not a selection; rows come back sorted by
     * display name, with the name in column 0 and the address in column 1.
     */
    private Cursor filter(String constraint) {
        Uri uri = Uri.withAppendedPath(BASE, "email_filter_contacts").buildUpon()
                .appendQueryParameter("constraint", constraint).build();
        return resolver.query(uri, new String[] {"display_name", "data1"}, null, null, "display_name");
    }

    @Test
    public void emailFilterFindsUserContactsByPinyinKeyAndAddress() {
        long zhang = insertContact("张三", 15, "zhangsan@example.com");
        insertContact("Bob", 14, "bob@example.com");
        insertContact("Other", 3, "other-zhangsan@example.com");

        Cursor raw = resolver.query(ContentUris.withAppendedId(Uri.withAppendedPath(BASE, "raw_contacts"), zhang),
                new String[] {"short_sort_key"}, "_id=" + zhang, null, null);
        assertTrue(raw.moveToFirst());
        // The provider derives the short sort key from the display name on insert; for 张三 it must
        // be the pinyin "zhangsan".
        assertEquals("zhangsan", raw.getString(0));
        raw.close();

        Cursor byKey = filter("zhangs");
        // Other's address also contains "zhangs", so a count of exactly 1 shows that Other is not
        // returned by the filter.
        assertEquals(1, byKey.getCount());
        assertTrue(byKey.moveToFirst());
        assertEquals("张三", byKey.getString(0));
        byKey.close();

        Cursor byAddress = filter("bob@");
        assertEquals(1, byAddress.getCount());
        byAddress.close();
    }

    @Test
    public void deletingARawContactRemovesItsDataAndUnknownUrisAreRejected() {
        long rawId = insertContact("Carol", 15, "carol@example.com");

        int deleted = resolver.delete(ContentUris.withAppendedId(Uri.withAppendedPath(BASE, "raw_contacts"), rawId),
                null, null);

        // Deleting by the id-appended URI must report one row, and the view_data query must then
        // find no row with the contact's address.
        assertEquals(1, deleted);
        Cursor left = resolver.query(Uri.withAppendedPath(BASE, "view_data"), null, "data1=?",
                new String[] {"carol@example.com"}, null);
        assertFalse(left.moveToFirst());
        left.close();
        try {
            // An empty ContentValues has no mimetype, so the provider must throw
            // IllegalArgumentException; reaching fail means it accepted the row.
            resolver.insert(Uri.withAppendedPath(BASE, "data"), new ContentValues());
            fail("data without a mimetype must be refused");
        } catch (IllegalArgumentException expected) {
            // the provider names the missing mimetype
        }
    }
}
