package app.util2;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.alibaba.mail.base.fragment.media.AlbumInfo;
import com.alibaba.mail.base.fragment.media.MediaInfo;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import app.log4.Logger2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @desc 获取音乐的专辑文件夹列表
 */
public class MediaUtils {
    /**
     * Each method first checks this field with AndroidInstantRuntime.support and its own id. On
     * true the call goes to ipc$dispatch and the body is skipped.
     */
    private static transient IpChange $ipChange;

    public static List<AlbumInfo> getAlbumList(Context context) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1352046683")) {
            return (List) ipChange.ipc$dispatch("1352046683", new Object[]{context});
        }
        // The map is null only when the resolver returned a null cursor. A failed query gives an
        // empty or partly filled map, so the list is then empty or partial.
        Map<String, List<MediaInfo>> mediaInfoMap = getMediaInfoMap(context);
        if (mediaInfoMap == null) {
            return null;
        }
        // Albums come out in HashMap iteration order, not by recency.
        ArrayList arrayList = new ArrayList(mediaInfoMap.size());
        for (Map.Entry<String, List<MediaInfo>> entry : mediaInfoMap.entrySet()) {
            List<MediaInfo> value = entry.getValue();
            AlbumInfo albumInfo = new AlbumInfo();
            albumInfo.title = entry.getKey();
            albumInfo.mediaInfos = value;
            if (value != null && value.size() > 0) {
                albumInfo.coverPath = value.get(0).path;
                albumInfo.timestamp = value.get(0).timeStmap;
                albumInfo.count = value.size();
            } else {
                // A null or empty list gets count 0 and leaves coverPath and timestamp at their
                // defaults.
                albumInfo.count = 0;
            }
            arrayList.add(albumInfo);
        }
        return arrayList;
    }

    public static List<MediaInfo> getAlbumMediaInfos(Context context, String albumName) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1714304506")) {
            return (List) ipChange.ipc$dispatch("-1714304506", new Object[]{context, albumName});
        }
        ArrayList arrayList = null;
        // Null arguments return null, which is distinct from an empty list for an album with no
        // rows.
        if (context == null || albumName == null) {
            Logger2.verbose("AudioUtils", "getMediaInfos return null for context or albumName null");
            return null;
        }
        Cursor cursor = null;
        try {
            Logger2.verbose("AudioUtils", "[getMediaInfos] begin query mediaInfo for albumName: " + albumName);
            // If query returns null, getCount throws a NullPointerException. The catch logs it,
            // and the method returns null because arrayList is still unset.
            cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, "album=?", new String[]{albumName}, "date_modified DESC");
            arrayList = new ArrayList(cursor.getCount());
            while (cursor.moveToNext()) {
                String str = "file://" + cursor.getString(cursor.getColumnIndex("_data"));
                String string = cursor.getString(cursor.getColumnIndex("album"));
                long j = cursor.getLong(cursor.getColumnIndex("date_modified"));
                long j2 = cursor.getLong(cursor.getColumnIndex("_size"));
                // date_modified is in seconds and multiplying by 1000 gives milliseconds. For
                // example, 1,700,000,000 becomes 1,700,000,000,000.
                arrayList.add(new MediaInfo(string, str, j * 1000, j2));
            }
            Logger2.verbose("AudioUtils", "[getMediaInfos] end query mediaInfo for albumName: " + albumName);
            return arrayList;
        } catch (Throwable th) {
            // A failure inside the loop still returns the rows read so far, because arrayList was
            // created before the loop. The finally block closes the cursor on every path.
            Logger2.error("AudioUtils", "getMediaInfos exception, albumName: " + albumName, th);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return arrayList;
    }

    public static Map<String, List<MediaInfo>> getMediaInfoMap(Context context) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-924971508")) {
            return (Map) ipChange.ipc$dispatch("-924971508", new Object[]{context});
        }
        HashMap hashMap = new HashMap();
        // A null context throws a NullPointerException here, outside the try, so it reaches the
        // caller.
        Context applicationContext = context.getApplicationContext();
        Cursor cursor = null;
        try {
            cursor = applicationContext.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null, "date_modified DESC");
            // This is the only path that returns null. The finally still runs but has no cursor to
            // close.
            if (cursor == null) {
                return null;
            }
            while (cursor.moveToNext()) {
                String str = "file://" + cursor.getString(cursor.getColumnIndex("_data"));
                String string = cursor.getString(cursor.getColumnIndex("album"));
                long j = cursor.getLong(cursor.getColumnIndex("date_modified"));
                long j2 = cursor.getLong(cursor.getColumnIndex("_size"));
                // Rows whose album is null all share the null key, which HashMap allows.
                if (hashMap.containsKey(string)) {
                    ((List) hashMap.get(string)).add(new MediaInfo(string, str, 1000 * j, j2));
                } else {
                    ArrayList arrayList = new ArrayList();
                    arrayList.add(new MediaInfo(string, str, j * 1000, j2));
                    hashMap.put(string, arrayList);
                }
            }
        } catch (Throwable th) {
            th.fillInStackTrace();
            Logger2.error("AudioUtils", "get audio fail", th);
            // On failure the albums read so far are returned instead of null.
            return hashMap;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return hashMap;
    }

}
