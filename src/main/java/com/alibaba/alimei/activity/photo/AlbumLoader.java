/*
 * Reads the data path column and the bucket display name column, and throws
 * IllegalArgumentException if either is missing. It then walks the cursor from its current
 * position to the end, appending each path to its bucket's list. Only each list keeps the cursor's
 * order; the map's own order is HashMap's. The cursor is left at its end and is not closed.
 */
package com.alibaba.alimei.activity.photo;

import android.database.Cursor;
import android.provider.MediaStore;

import java.util.HashMap;
import java.util.LinkedList;

/**
 * Groups the pictures of a media-store query by their folder (bucket) name, keeping the query's order.
 */
public class AlbumLoader {

    public static HashMap<String, LinkedList<String>> groupByAlbum(Cursor cursor) {
        HashMap<String, LinkedList<String>> albums = new HashMap<String, LinkedList<String>>();
        int pathColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        int bucketColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
        while (cursor.moveToNext()) {
            String path = cursor.getString(pathColumn);
            if (path == null) {
                continue;
            }
            // A null bucket name still gets its own list, under the null key, which HashMap
            // allows.
            String bucket = cursor.getString(bucketColumn);
            LinkedList<String> paths = albums.get(bucket);
            if (paths == null) {
                paths = new LinkedList<String>();
                albums.put(bucket, paths);
            }
            paths.add(path);
        }
        return albums;
    }
}
