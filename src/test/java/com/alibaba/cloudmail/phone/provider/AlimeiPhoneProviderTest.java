/*
 * Writes rows into the call-log table through the ContentResolver and uses the row Uri each insert
 * returns to query, update and delete single calls. The tests check the order a query returns when
 * no sort order is given, and that a row Uri touches only its own row. They also check that
 * failing statements leave the contacts database helper outside a transaction, and that a delete
 * notifies observers of the deleted row's Uri.
 */
package com.alibaba.cloudmail.phone.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;

import com.alibaba.alimei.contacts.provider.ContactsDatabaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The phone call-log provider through the app's ContentResolver.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = testhost.HostApplication.class, sdk = 35)
public class AlimeiPhoneProviderTest {

    /**
     * Directory Uri of the call log. Inserts return row Uris made from it with the new id
     * appended, which parseId below relies on.
     */
    private static final Uri CALL_LOG = Uri.parse("content://com.alibaba.alimei.phone/callLog");

    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    /**
     * Every row gets the same duration and type and uses the number as its display name too, so
     * rows differ only in number and start time.
     */
    private Uri call(String number, long start) {
        ContentValues values = new ContentValues();
        values.put("display_name", number);
        values.put("phone_number", number);
        values.put("start_time", start);
        values.put("duration", 30);
        values.put("type", 1);
        return resolver.insert(CALL_LOG, values);
    }

    @Test
    public void callsComeNewestFirstAndOneCanBeDeletedById() {
        Uri first = call("10086", 1000L);
        call("10010", 2000L);

        // No sort order is given, so the newest-first order seen here is the provider's own
        // default: the call started at 2000 comes before the one at 1000.
        Cursor all = resolver.query(CALL_LOG, new String[] {"_id", "phone_number"}, null, null, null);
        assertEquals(2, all.getCount());
        assertTrue(all.moveToFirst());
        assertEquals("10010", all.getString(1));
        all.close();

        assertEquals(1, resolver.delete(first, null, null));
        // The id is taken back out of the returned Uri and appended again, so this query targets
        // the row the delete just removed and must find nothing.
        Cursor one = resolver.query(ContentUris.withAppendedId(CALL_LOG, ContentUris.parseId(first)),
                new String[] {"_id"}, null, null, null);
        assertEquals(0, one.getCount());
        one.close();
    }

    @Test
    public void updatingOneCallByItsUriChangesOnlyThatCall() {
        Uri first = call("10086", 1000L);
        Uri second = call("10010", 2000L);
        ContentValues read = new ContentValues();
        read.put("is_read", 1);

        // is_read was never set on insert. Reading 0 for the second call shows that the update
        // through the first row's Uri changed only that row.
        assertEquals(1, resolver.update(first, read, null, null));
        Cursor other = resolver.query(second, new String[] {"is_read"}, null, null, null);
        assertTrue(other.moveToFirst());
        assertEquals(0, other.getInt(0));
        other.close();
    }

    @Test
    public void aFailedQueryOrDeleteLeavesNoTransactionOpen() {
        // Each bad statement is caught and ignored, so the test holds whether the provider throws
        // or returns normally; only the transaction state afterwards matters.
        try {
            resolver.query(CALL_LOG, new String[] {"no_such_column"}, null, null, null);
        } catch (RuntimeException expected) {
        }
        try {
            resolver.delete(CALL_LOG, "no_such_column = 1", null);
        } catch (RuntimeException expected) {
        }
        // inTransaction() is asked only after both failures, so a transaction left open by either
        // the query or the delete makes it true.
        assertFalse(ContactsDatabaseHelper.getInstance(RuntimeEnvironment.getApplication())
                .getWritableDatabase().inTransaction());
    }

    @Test
    public void deletingOneCallNotifiesThatCallsUri() {
        Uri first = call("10086", 1000L);
        // A one-element array lets the anonymous observer set a flag that the test method can
        // read.
        final boolean[] changed = {false};
        // The observer watches only the exact row Uri, with descendants off. Its null Handler
        // makes dispatchChange call onChange directly, so the flag can be read right after the
        // delete without idling a looper.
        resolver.registerContentObserver(first, false, new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange) {
                changed[0] = true;
            }
        });
        assertEquals(1, resolver.delete(first, null, null));
        assertTrue(changed[0]);
    }
}
