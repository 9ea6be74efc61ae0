package com.laiwang.protocol.media;

import android.graphics.BitmapFactory;

import java.io.File;

/**
 * Stand-in for the Laiwang protocol's media id codec (the protocol library and its media server are
 * not served): the only media are local pictures, so a media id is the picture's local path, and
 * its size is read from the file. Anything else is no media id.
 */
public class MediaIdManager {

    public static String transferToMediaIdFromUrl(String url) throws MediaIdEncodingException {
        if (url == null) {
            throw new MediaIdEncodingException("no url");
        }
        String path = url.startsWith("file://") ? url.substring("file://".length()) : url;
        if (!new File(path).isFile()) {
            throw new MediaIdEncodingException("not a media url: " + url);
        }
        return path;
    }

    public static MediaId transferToMediaIdObj(String mediaId) throws MediaIdEncodingException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(mediaId, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            throw new MediaIdEncodingException("not a picture: " + mediaId);
        }
        return new MediaId(mediaId, options.outWidth, options.outHeight);
    }
}
