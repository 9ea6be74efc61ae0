package com.alibaba.alimei.contacts.provider;

import android.net.Uri;

/**
 * Uris of the contacts provider (ContactsProvider) as the older screens name them: Data.CONTENT_URI is its
 * data view (one row per data item, with mimetype, display_name and sort_key).
 */
public final class ContactsContract {
    private ContactsContract() {
    }

    public static final class Data {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(ContactsProvider.CONTENT_URI, "view_data");

        private Data() {
        }
    }
}
