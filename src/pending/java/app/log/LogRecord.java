/*
 * Represents one analytics log row mapped to table log, whose stored columns are priority, stream
 * ids, event id, timestamp, encoded content and an index. Both building constructors assemble a
 * field map, let StatsCollector fill it for the event, copy its RESERVE3 value into index,
 * serialize the map with LogEncoder and pass the text to setContent. setContent and getContent
 * form a pair: stored content is the Codec.crypt output passed through Crypto.encode, and reading
 * runs Crypto.decode and then Codec.crypt again. Fields marked Ingore live only in memory.
 */
package app.log;

import android.text.TextUtils;

import app.util.LogEncoder;
import app.util.ConfigProvider;
import app.util.StatsCollector;

import com.alibaba.analytics.core.db.annotation.Column;
import com.alibaba.analytics.core.db.annotation.Ingore;
import com.alibaba.analytics.core.db.annotation.TableName;
import com.alibaba.analytics.core.model.LogField;

import app.crypto.Codec;
import app.crypto.Crypto;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.base.BaseRecord;

@TableName("log")
public class LogRecord extends BaseRecord {

    @Column("priority")
    public String priority = "3";

    @Column("streamId")
    public String streamId;

    @Column("eventId")
    public String eventId;
    @Column("time")
    public String time = null;
    @Column("content")
    private String content;
    @Column("_index")
    public String index = "";

    @Ingore
    private String page;
    @Ingore
    private String arg1;
    @Ingore
    private String arg2;
    @Ingore
    private String arg3;
    @Ingore
    private Map<String, String> extras;

    /**
     * In-memory retry counter, starting at 0, that is kept with the record but not stored.
     */
    @Ingore
    private int retryCount = 0;

    public LogRecord() {
    }

    /**
     * Null gives an empty string, a single id is returned as it is, and more ids are joined with
     * commas; an empty list also yields an empty string. Example: [a, b] gives "a,b".
     */
    private String joinList(List<String> stramIds) {
        if (stramIds == null) {
            return "";
        }
        if (stramIds.size() == 1) {
            return stramIds.get(0);
        }
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < stramIds.size(); i++) {
            if (i > 0) {
                stringBuilder.append(",");
            }
            stringBuilder.append(stramIds.get(i));
        }
        return stringBuilder.toString();
    }

    public String getContent() {
        String tempContent = null;
        // Returns null when content is null, when decoding yields null, or when anything throws,
        // since every exception is swallowed.
        try {
            byte[] aa = Crypto.decode(content.getBytes("UTF-8"), 2);
            if (aa != null) {
                aa = Codec.crypt(aa);
                // new String uses the platform default charset, matching the plain getBytes() call
                // in setContent.
                tempContent = new String(aa);
            }
        } catch (Exception e) {
        }
        return tempContent;
    }

    public void setContent(String content) {
        // A null argument, or an encoding failure, leaves the previous content unchanged.
        if (content != null) {
            try {
                byte[] aa = Codec.crypt(content.getBytes());
                aa = Crypto.encode(aa, 2);
                this.content = new String(aa, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }


    public LogRecord(String priority, List<String> stramIds, String eventId, Map<String, String> map) {
        this.priority = priority;
        this.streamId = joinList(stramIds);
        this.eventId = eventId;
        // The timestamp is the creation time in epoch milliseconds, stored as text.
        this.time = String.valueOf(System.currentTimeMillis());
        // fillFields runs before RESERVE3 is read, so a value it places there becomes the index;
        // map must be non-null because it is read directly.
        StatsCollector.getInstance().fillFields(eventId, map);
        this.index = map.get(LogField.RESERVE3.toString());
        String content = LogEncoder.encode(map);
        setContent(content);
    }

    /**
     * 日志构造函数
     */
    public LogRecord(String page, String eventId, String arg1, String arg2, String arg3, Map<String, String> extras) {
        this.eventId = eventId;
        this.page = page;
        this.arg1 = arg1;
        this.arg2 = arg2;
        this.arg3 = arg3;
        this.extras = extras;
        this.time = String.valueOf(System.currentTimeMillis());
        this.priority = ConfigProvider.getInstance().getPriority(eventId);
        // Works on a fresh map, so the puts below and fillFields do not change the caller's
        // extras.
        HashMap<String, String> sendMap = new HashMap<>();
        if (extras != null) {
            // Extras go in first, so the fixed fields put afterwards replace any extras entries
            // with the same keys.
            sendMap.putAll(extras);
        }
        if (!TextUtils.isEmpty(page)) {
            sendMap.put(LogField.PAGE.toString(), page);
        }

        sendMap.put(LogField.EVENTID.toString(), eventId);
        // Null or empty arguments are left out of the map rather than stored as empty values.
        if (!TextUtils.isEmpty(arg1)) {
            sendMap.put(LogField.ARG1.toString(), arg1);
        }
        if (!TextUtils.isEmpty(arg2)) {
            sendMap.put(LogField.ARG2.toString(), arg2);
        }
        if (!TextUtils.isEmpty(arg3)) {
            sendMap.put(LogField.ARG3.toString(), arg3);
        }
        // time was just set from the clock, so this check always passes here.
        if (!TextUtils.isEmpty(time)) {
            sendMap.put(LogField.RECORD_TIMESTAMP.toString(), time);
        }

        StatsCollector.getInstance().fillFields(eventId, sendMap);

        // index becomes null when the map holds no RESERVE3 value, replacing its empty-string
        // default.
        index = sendMap.get(LogField.RESERVE3.toString());

        String content = LogEncoder.encode(sendMap);
        setContent(content);

    }

    public int getRetryCount() {
        return retryCount;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    @Override
    public String toString() {
        // Shows only eventId and index, leaving content and extras out of log output.
        StringBuilder sb = new StringBuilder();
        sb.append("Log [");
        sb.append("eventId=");
        sb.append(eventId);
        sb.append(", index=");
        sb.append(index);
        sb.append("]");
        return sb.toString();
    }

}
