/*
 * Checks that ConnectionChangeReceiver, given a connectivity broadcast, reads the proxy from an
 * APN content provider and puts its host into the http.proxyHost system property. Apns is
 * registered under the test authority and answers every query with one fixed row.
 */
package android.taobao.util;

import static org.junit.Assert.assertEquals;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = testhost.HostApplication.class)
public class ConnectionChangeReceiverTest {

    public static class Apns extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor cursor = new MatrixCursor(new String[] {"proxy", "port"});
            cursor.addRow(new Object[] {"10.0.0.172", "80"});
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void connectivityChangeAppliesTheApnProxy() {
        Robolectric.buildContentProvider(Apns.class).create("apn.test");
        Uri apn = Uri.parse("content://apn.test/preferapn");
        try {
            // The uri supplier puts null first and the test uri second; the passing assertion
            // shows the null entry does not stop the receiver from reaching the provider.
            new ConnectionChangeReceiver(() -> new Uri[] {null, apn})
                    .onReceive(RuntimeEnvironment.getApplication(), new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            assertEquals("10.0.0.172", System.getProperty("http.proxyHost"));
        } finally {
            // System properties are shared by the whole JVM, so they are cleared in finally, even
            // when the assertion fails.
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
    }
}
