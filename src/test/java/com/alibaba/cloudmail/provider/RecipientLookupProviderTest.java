/*
 * Inserts recipient rows through the ContentResolver and reaches them again in two ways: through
 * the table Uri with an _id selection, or through the row Uri that insert returns. The first test
 * mixes both forms, updating by selection and then querying by row Uri with a further account
 * selection. The second test updates through one row Uri and reads another row to see it
 * unchanged.
 */
package com.alibaba.cloudmail.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.android.emailcommon.provider.RecipientLookupStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The recipient lookup provider through the app's ContentResolver: a stored recipient is
 * found again under the row Uri its insert returns, and an update reaches it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = testhost.HostApplication.class, sdk = 35)
public class RecipientLookupProviderTest {

    /**
     * The table Uri is built from the store's own authority constant, so it follows whatever
     * authority the store declares.
     */
    private static final Uri TABLE = Uri.parse("content://" + RecipientLookupStore.AUTHORITY + "/recipient_lookup");

    @Test
    public void aStoredRecipientIsFoundByItsRowUriAndCanBeRenamed() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues values = new ContentValues();
        values.put("account", "alice@example.com");
        values.put("email", "bob@example.com");
        values.put("name", "Bob");
        // insert returns a row Uri, and parseId reads its trailing id; a positive id shows a row
        // was written.
        Uri row = resolver.insert(TABLE, values);
        long id = ContentUris.parseId(row);
        assertTrue(id > 0);

        ContentValues rename = new ContentValues();
        rename.put("name", "Bobby");
        // The update goes through the table Uri with an _id selection and must report exactly one
        // changed row.
        assertEquals(1, resolver.update(TABLE, rename, "_id=?", new String[] {String.valueOf(id)}));

        // Both the id in the row Uri and the account selection must match. The row carries that
        // account, so the cursor holds the one renamed row.
        Cursor cursor = resolver.query(ContentUris.withAppendedId(TABLE, id), new String[] {"email", "name"},
                "account=?", new String[] {"alice@example.com"}, null);
        assertTrue(cursor.moveToFirst());
        assertEquals("bob@example.com", cursor.getString(0));
        assertEquals("Bobby", cursor.getString(1));
        cursor.close();
    }

    @Test
    public void anUpdateOfOneRowUriLeavesTheOtherRows() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues values = new ContentValues();
        values.put("email", "bob@example.com");
        values.put("name", "Bob");
        Uri bob = resolver.insert(TABLE, values);
        // The same ContentValues is reused: put replaces email and name, so the second row also
        // has no account and differs only in those two fields.
        values.put("email", "carol@example.com");
        values.put("name", "Carol");
        Uri carol = resolver.insert(TABLE, values);

        ContentValues rename = new ContentValues();
        rename.put("name", "Bobby");
        // A row Uri with a null selection must limit the update to that row, so exactly one row
        // changes and the second row keeps the name Carol.
        assertEquals(1, resolver.update(bob, rename, null, null));

        Cursor cursor = resolver.query(carol, new String[] {"name"}, null, null, null);
        assertTrue(cursor.moveToFirst());
        assertEquals("Carol", cursor.getString(0));
        cursor.close();
    }
}
