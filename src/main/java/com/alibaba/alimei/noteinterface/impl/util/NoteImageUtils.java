package com.alibaba.alimei.noteinterface.impl.util;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.LruCache;

import com.alibaba.alimei.noteinterface.impl.view.NoteImageSpan;

import java.io.File;

import utils.UriUtils;

/**
 * Image uris of the note editor, and the bitmaps of images already placed in a note, kept by
 * uri so a note's html shows them again without decoding.
 */
public final class NoteImageUtils {

    private static final LruCache<String, Bitmap> PLACED = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    private NoteImageUtils() {
    }

    /** A file on this device (a file: uri or a bare path). */
    public static boolean isLocalUri(Uri uri) {
        if (uri == null) {
            return false;
        }
        String scheme = uri.getScheme();
        return scheme == null || ContentResolver.SCHEME_FILE.equals(scheme);
    }

    /** The file: uri of a picked image (a content: uri), or null when it has no file. */
    public static Uri resolveUri(Context context, Uri uri) {
        if (isLocalUri(uri)) {
            return uri;
        }
        String path = UriUtils.getPathFromUri(context, uri);
        return TextUtils.isEmpty(path) ? null : Uri.fromFile(new File(path));
    }

    /** Keeps the bitmap the span shows under the image's uri. */
    public static void cacheImage(Context context, Uri uri, NoteImageSpan span) {
        if (uri == null || span == null) {
            return;
        }
        Drawable drawable = span.getDrawable();
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            PLACED.put(keyOf(uri), ((BitmapDrawable) drawable).getBitmap());
        }
    }

    /** The bitmap cacheImage kept for the uri, or null. */
    public static Bitmap getCachedImage(Uri uri) {
        return uri == null ? null : PLACED.get(keyOf(uri));
    }

    private static String keyOf(Uri uri) {
        return isLocalUri(uri) ? uri.getPath() : uri.toString();
    }
}
