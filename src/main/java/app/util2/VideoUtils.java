package app.util2;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.alibaba.mail.base.fragment.media.AlbumInfo;
import com.alibaba.mail.base.fragment.media.MediaInfo;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.log4.Logger2;

public class VideoUtils {
    private static transient IpChange $ipChange;

    private static final String TAG = "VideoUtils";

    /**
     * Returns null when the map query gets no cursor. Otherwise it returns one AlbumInfo per
     * bucket in HashMap iteration order, which is not sorted by date.
     */
    public static List<AlbumInfo> getVideoAlbums(Context context) {
        if ($ipChange != null && AndroidInstantRuntime.support($ipChange, "-688925760")) {
            return (List) $ipChange.ipc$dispatch("-688925760", new Object[]{context});
        } else {
            Map<String, List<MediaInfo>> videoMaps = getVideoMediaMap(context);
            if (null == videoMaps) {
                return null;
            }
            List<AlbumInfo> result = new ArrayList<AlbumInfo>(videoMaps.size());
            for (Map.Entry<String, List<MediaInfo>> map : videoMaps.entrySet()) {
                List<MediaInfo> mediaInfos = map.getValue();
                AlbumInfo info = new AlbumInfo();
                info.title = map.getKey();
                info.mediaInfos = mediaInfos;
                if (mediaInfos != null && mediaInfos.size() > 0) {
                    // The lists are filled from a DATE_MODIFIED DESC query, so index 0 is the most
                    // recently modified video and serves as the album's cover and timestamp.
                    info.coverPath = mediaInfos.get(0).path;
                    info.timestamp = mediaInfos.get(0).timeStmap;
                    info.count = mediaInfos.size();
                } else {
                    // Lists built by getVideoMediaMap always hold at least one item, so only a
                    // null or empty list reaches this branch.
                    info.count = 0;
                }
                result.add(info);
            }

            return result;
        }
    }

    /**
     * Returns null for a null context or album name. It also returns null when the query fails
     * before the list exists; for example, a null cursor makes getCount throw, and that is caught
     * and logged.
     */
    public static List<MediaInfo> getVideosInAlbum(Context context, String albumName) {
        if ($ipChange != null && AndroidInstantRuntime.support($ipChange, "319272961")) {
            return (List) $ipChange.ipc$dispatch("319272961", new Object[]{context, albumName});
        } else {
            if (context == null || albumName == null) {
                Logger2.verbose(TAG, "getMediaInfos return null for context or albumName null");
                return null;
            }
            Cursor cursor = null;
            ArrayList<MediaInfo> infos = null;
            try {
                String[] PROJ = new String[]{
                        MediaStore.Video.Media.DATA,
                        MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
                        MediaStore.Video.Media.DATE_MODIFIED,
                        MediaStore.Video.Media.SIZE
                };
                Logger2.verbose(TAG, "[getMediaInfos] begin query mediaInfo for albumName: " + albumName);
                // The album name is bound to the ? placeholder as a selection argument, so it
                // needs no quoting; rows come back newest first.
                cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, PROJ, MediaStore.Video.Media.BUCKET_DISPLAY_NAME + "=?", new String[]{albumName}, MediaStore.Video.Media.DATE_MODIFIED + " DESC");
                infos = new ArrayList<MediaInfo>(cursor.getCount());
                while (cursor.moveToNext()) {
                    String path = "file://" + cursor.getString(cursor.getColumnIndex((MediaStore.Video.Media.DATA)));
                    String bucketName = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.BUCKET_DISPLAY_NAME));
                    long timeStmap = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.DATE_MODIFIED));
                    long size = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.SIZE));
                    // DATE_MODIFIED is in seconds, so a value of 1500 becomes 1,500,000
                    // milliseconds.
                    infos.add(new MediaInfo(bucketName, path, timeStmap * 1000, size));
                }
                Logger2.verbose(TAG, "[getMediaInfos] end query mediaInfo for albumName: " + albumName);
            } catch (Throwable e) {
                // A failure after the list was created returns the rows read so far instead of
                // null.
                Logger2.error(TAG, "getMediaInfos exception, albumName: " + albumName, e);
            } finally {
                // The cursor is closed on every path, including after an exception.
                if (cursor != null) {
                    cursor.close();
                }
            }
            return infos;
        }
    }

    /**
     * Requires a non-null context, because getApplicationContext is called before the try block.
     */
    public static Map<String, List<MediaInfo>> getVideoMediaMap(Context context) {
        if ($ipChange != null && AndroidInstantRuntime.support($ipChange, "-604060687")) {
            return (Map) $ipChange.ipc$dispatch("-604060687", new Object[]{context});
        } else {
            Map<String, List<MediaInfo>> result = new HashMap();
            context = context.getApplicationContext();
            Cursor cursor = null;
            try {
                // A null projection requests every column. Rows arrive newest first, so each
                // bucket's list keeps that order.
                cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null, MediaStore.Video.Media.DATE_MODIFIED + " DESC");
                if (cursor == null) {
                    // A null cursor gives null, while an empty cursor gives an empty map; the
                    // finally block runs in both cases.
                    return null;
                } else {
                    while (cursor.moveToNext()) {
                        String path = "file://" + cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));
                        String bucketName = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.BUCKET_DISPLAY_NAME));
                        long timeStmap = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.DATE_MODIFIED));
                        long size = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.SIZE));
                        // The first row of a bucket creates its list, and later rows append to it.
                        // A null bucket name is a valid HashMap key and forms its own group.
                        if (result.containsKey(bucketName)) {
                            List<MediaInfo> mediaInfos = result.get(bucketName);
                            mediaInfos.add(new MediaInfo(bucketName, path, timeStmap * 1000, size));
                        } else {
                            List<MediaInfo> mediaInfos = new ArrayList<MediaInfo>();
                            mediaInfos.add(new MediaInfo(bucketName, path, timeStmap * 1000, size));
                            result.put(bucketName, mediaInfos);
                        }
                    }
                }
            } catch (Throwable e) {
                e.fillInStackTrace();
                // After an exception, the partially built map is returned rather than null.
                Logger2.error(TAG, "read video cause exception", e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return result;
        }
    }
}
