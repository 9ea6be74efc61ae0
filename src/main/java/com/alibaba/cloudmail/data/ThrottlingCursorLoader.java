package com.alibaba.cloudmail.data;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.CursorLoader;

/**
 * Cursor loader of the older list screens (the support library's CursorLoader, which reloads when
 * the content changes).
 */
public class ThrottlingCursorLoader extends CursorLoader {
    public ThrottlingCursorLoader(Context context, Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        super(context, uri, projection, selection, selectionArgs, sortOrder);
    }
}
