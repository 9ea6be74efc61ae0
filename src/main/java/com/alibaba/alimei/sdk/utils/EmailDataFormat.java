/*
 * Static helpers that turn mail addresses, attachment items and calendars to and from JSON with
 * one shared Gson and JsonParser, split and join "@,@"-delimited token strings, escape and
 * unescape text for HTML, and read one value from a ContentResolver query. The list parsers accept
 * either one JSON object or an array, log parse errors and return null for blank input or on
 * failure. The address serializers return "" for null or empty input instead of JSON. The token
 * parsers return fresh copies of their cached lists, so callers can change what they get back
 * without touching the cache.
 */
package com.alibaba.alimei.sdk.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.alibaba.alimei.emailcommon.mail.Address;
import com.alibaba.alimei.framework.log.DebugLog;
import com.alibaba.alimei.restfulapi.data.AliAddress;
import com.alibaba.alimei.restfulapi.data.BeeboxItem;
import com.alibaba.alimei.restfulapi.data.Mail;
import com.alibaba.alimei.restfulapi.data.calendar.Calendar;
import com.alibaba.alimei.sdk.db.mail.entry.Mailbox;
import com.alibaba.alimei.sdk.model.AddressModel;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Static conversions between mail data and JSON, "@,@" token strings and HTML text. listCache is
 * one plain HashMap read and written by both parseShortTokens and parseBeeboxIds, keyed by the
 * raw input text behind a one-character prefix per parser.
 */
public final class EmailDataFormat {
    private static final Gson gson = new Gson();
    private static final JsonParser jsonParser = new JsonParser();
    /**
     * Matches one of '<', '>' or '&', a run of two or more spaces, or a line break with an
     * optional '\r' before it. A single space does not match, so it is left as is.
     */
    private static final Pattern escapePattern = Pattern.compile("[<>&]| {2,}|\r?\n");
    // Small cache of split token lists; an arbitrary entry is evicted once it holds 12
    private static final HashMap<String, List<String>> listCache = new HashMap<>(12);
    /**
     * One-column projection, so queryDisplayName reads column 0 as the display name.
     */
    private static final String[] displayNameProjection = {OpenableColumns.DISPLAY_NAME};
    /**
     * Shared getter that reads the column as a String; queryFirstString passes it to
     * queryFirstWith.
     */
    private static final CursorGetter<String> stringGetter = new CursorGetter<String>() {
        @Override
        public String getValue(Cursor c, int column) {
            return c.getString(column);
        }
    };

    /**
     * True for totals up to 63; 64 and above are over the limit.
     */
    public static boolean isWithinLimit(int total) {
        return total < 64;
    }

    /**
     * Escapes plain text for HTML display. A run of n spaces becomes n-1 "&nbsp;" plus one normal
     * space, e.g. three spaces give "&nbsp;&nbsp; ". Text with no match is returned as the same
     * instance. text must not be null.
     */
    public static String escapeHtml(String text) {
        Matcher matcher = escapePattern.matcher(text);
        if (matcher.find()) {
            StringBuilder builder = new StringBuilder();
            int start = 0;
            do {
                // Copy the unmatched text between the end of the previous match and the start of
                // this one.
                int last = matcher.start();
                builder.append(text.substring(start, last));
                start = matcher.end();
                // Only the first character of the match picks the replacement. For "\r\n" that
                // character is '\r', so the whole pair becomes a single <br>.
                int idx = text.codePointAt(last);
                if (idx == ' ') {
                    // size is the length of the space run. The pattern only matches runs of two or
                    // more, so at least one &nbsp; is written before the closing normal space.
                    int size = start - last;
                    for (int i = 1; i < size; i++) {
                        builder.append("&nbsp;");
                    }
                    builder.append(' ');
                } else if (idx == '\r' || idx == '\n') {
                    builder.append("<br>");
                } else if (idx == '<') {
                    builder.append("&lt;");
                } else if (idx == '>') {
                    builder.append("&gt;");
                } else if (idx == '&') {
                    builder.append("&amp;");
                }
            } while (matcher.find());
            // Append the tail that follows the last match.
            builder.append(text.substring(start));
            return builder.toString();
        }
        return text;
    }

    /**
     * Null gives "". &amp; is replaced last, so "&amp;lt;" becomes "&lt;" rather than "<". <br> is
     * left as is.
     */
    public static String unescapeHtml(String text) {
        if (text == null) {
            return "";
        } else {
            return text.replace("&nbsp;", " ").replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
        }
    }

    /**
     * The fixed prefix is what isCloudmailId checks for; the random UUID makes each returned id
     * distinct.
     */
    public static String newCloudmailId() {
        return "com_cloudmail_" + UUID.randomUUID().toString();
    }

    public static final boolean isCloudmailId(String id) {
        return id != null && id.startsWith("com_cloudmail_");
    }

    /**
     * True when any tag equals "1" or "2". A null message or a null tag list gives false.
     */
    public static boolean hasFlagTag(Mail msg) {
        if (msg != null && msg.tags != null) {
            for (String bt : msg.tags) {
                if ("1".equals(bt)  || "2".equals(bt)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static int getMailFlags(Mail mailInfo) {
        int flags = 0;
        return flags;
    }

    /**
     * An extension needs a dot that is neither the first nor the last character. "a.PDF" gives
     * "pdf", while ".bashrc" and "file." have no extension and give application/octet-stream.
     * Extensions that MimeTypeMap does not know fall back to "application/" plus the lowercased
     * extension, so "x.foo" gives "application/foo".
     */
    public static String getMimeType(String fileName) {
        if (fileName == null) {
            return null;
        }
        int lastDot = fileName.lastIndexOf('.');
        String extension = null;
        if ((lastDot > 0) && (lastDot < (fileName.length() - 1))) {
            extension = fileName.substring(lastDot + 1).toLowerCase();
        }
        if (extension == null) {
            return "application/octet-stream";
        }
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        if (mime == null) {
            mime = "application/" + extension;
        }
        return mime;
    }

    /**
     * Copies address and alias into an AliAddress, so the JSON has the shape that parseAliAddress
     * and parseAddressModel read back. Null gives "".
     */
    public static String addressModelToJson(AddressModel address) {
        if (address == null) {
            return "";
        }

        AliAddress aliAddress = new AliAddress();
        aliAddress.address = address.address;
        aliAddress.alias = address.alias;
        return addressToJson(aliAddress);
    }

    /**
     * Returns null when the JSON is blank, cannot be parsed, or is not a single object.
     */
    public static AddressModel parseAddressModel(String json) {
        AliAddress aliAddr = parseAliAddress(json);
        if (aliAddr == null) {
            return null;
        }
        AddressModel addrModelModel = new AddressModel();
        addrModelModel.address = aliAddr.address;
        addrModelModel.alias = aliAddr.alias;
        return addrModelModel;
    }

    /**
     * A null or empty list gives "" rather than "[]". Otherwise the result is a JSON array that
     * parseAddressModels can read.
     */
    public static String addressModelsToJson(List<AddressModel> models) {
        if (models == null || models.size() == 0) {
            return "";
        }
        int count = models.size();
        List<AliAddress> aliAddresses = new ArrayList<>(count);
        for (AddressModel model : models) {
            AliAddress aliAddress = new AliAddress();
            aliAddress.address = model.address;
            aliAddress.alias = model.alias;
            aliAddresses.add(aliAddress);
        }

        return aliAddressesToJson(aliAddresses);
    }

    /**
     * Unlike the address serializers, an empty list still serializes to "[]"; only null gives "".
     */
    public static String beeboxesToJson(List<BeeboxItem> beeboxes) {
        if (beeboxes == null) {
            return "";
        }
        return gson.toJson(beeboxes);
    }

    /**
     * A single JSON object becomes a one-item list, and an array becomes one item per element. Any
     * other JSON value returns null, and a parse error is logged and also returns null.
     */
    public static List<BeeboxItem> parseBeeboxes(String result) {
        if (TextUtils.isEmpty(result)) {
            return null;
        }

        List<BeeboxItem> ids = null;
        try {
            JsonElement elem = jsonParser.parse(result);
            if (elem.isJsonObject()) {
                BeeboxItem bid = gson.fromJson(elem, BeeboxItem.class);
                ids = new ArrayList<>(1);
                ids.add(bid);
            } else if (elem.isJsonArray()) {
                JsonArray array = elem.getAsJsonArray();
                int size = array.size();
                ids = new ArrayList<>(size);
                for (int i = 0; i < size; i++) {
                    JsonElement e = array.get(i);
                    BeeboxItem id = gson.fromJson(e, BeeboxItem.class);
                    ids.add(id);
                }
            }
        } catch (Exception e) {
            DebugLog.error("EmailDataFormat " + result, e);
            ids = null;
        }
        return ids;
    }

    /**
     * Merges beebox- ids taken from an "@,@" token string with ids from BeeboxItem JSON. Returns
     * null only when both inputs are empty; otherwise it returns a list, which may be empty.
     */
    public static List<String> getIdsFromJson(String parentIds, String cc) {
        if (TextUtils.isEmpty(parentIds) && TextUtils.isEmpty(cc)) {
            return null;
        }
        List<String> ids = new ArrayList<>();
        if (!TextUtils.isEmpty(parentIds)) {
            List<String> beeboxIdsFromBeebox = parseBeeboxIds(parentIds);
            if (beeboxIdsFromBeebox != null && beeboxIdsFromBeebox.size() > 0) {
                ids.addAll(beeboxIdsFromBeebox);
            }
        }
        if (!TextUtils.isEmpty(cc)) {
            List<BeeboxItem> beeboxesFromBeebox = parseBeeboxes(cc);
            if (beeboxesFromBeebox != null && beeboxesFromBeebox.size() > 0) {
                for (BeeboxItem beeboxInfo : beeboxesFromBeebox) {
                    // An id from the JSON is added only if it is not already in the list.
                    // Duplicates inside the token string pass through addAll and are kept.
                    if (!ids.contains(beeboxInfo.getId())) {
                        ids.add(beeboxInfo.getId());
                    }
                }
            }
        }
        return ids;
    }

    public static String addressToJson(AliAddress address) {
        return address == null ? "" : gson.toJson(address);
    }

    /**
     * Accepts only a JSON object. An array or a primitive returns null, and a parse error is
     * logged and returns null.
     */
    public static AliAddress parseAliAddress(String result) {
        if (result == null || result.trim().length() <= 0) {
            return null;
        }
        AliAddress addr = null;
        try {
            JsonElement elem = jsonParser.parse(result);
            if (elem.isJsonObject()) {
                addr = gson.fromJson(elem, AliAddress.class);
            }
        } catch (Exception e) {
            DebugLog.error("EmailDataFormat " + result, e);
        }
        return addr;
    }

    /**
     * Returns null when parseAliAddresses gives null or an empty list, so this method never
     * returns an empty list.
     */
    public static List<AddressModel> parseAddressModels(String result) {
        List<AddressModel> addressModels = null;
        List<AliAddress> aliAddrs = parseAliAddresses(result);
        if (aliAddrs != null && aliAddrs.size() > 0) {
            int size = aliAddrs.size();
            addressModels = new ArrayList<>(size);
            for (AliAddress aliAddr : aliAddrs) {
                addressModels.add(new AddressModel(aliAddr.address, aliAddr.alias));
            }
        }

        return addressModels;
    }

    public static String mailAddressToJson(Address address) {
        if (address == null) {
            return "";
        }
        AliAddress addr = new AliAddress();
        addr.address = address.getAddress();
        addr.alias = address.getAlias();
        return gson.toJson(addr);
    }

    /**
     * An empty array gives "" through aliAddressesToJson. addresses must not be null, because the
     * loop iterates it directly.
     */
    public static String mailAddressArrayToJson(Address[] addresses) {
        List<AliAddress> addrs = new ArrayList<>();
        for (Address addr : addresses) {
            AliAddress aliAddr = new AliAddress();
            aliAddr.address = addr.getAddress();
            aliAddr.alias = addr.getAlias();
            addrs.add(aliAddr);
        }
        return aliAddressesToJson(addrs);
    }

    public static String aliAddressesToJson(List<AliAddress> address) {
        return (address == null || address.size() <= 0) ? "" : gson.toJson(address);
    }

    public static List<String> parseShortTokens(String text) {
        if (text == null || text.length() == 0) {
            return null;
        }
        // A cache hit skips the split. Text that yields no tokens is never stored, so each call
        // with that text splits it again.
        List<String> tokens = listCache.get("s" + text);
        if (tokens == null) {
            String[] splitStr = text.split("@,@");
            if (splitStr != null) {
                tokens = new ArrayList<>();
                boolean longStr = false;
                for (String str : splitStr) {
                    if (str != null) {
                        str = str.trim();
                        int len = str.length();
                        if (len != 0) {
                            if (len >= 5) {
                                longStr = true;
                            } else {
                                tokens.add(str);
                            }
                        }
                    }
                }
                if (tokens.size() > 0 && !longStr) {
                    // The size is checked before the put, so the map never holds more than 12
                    // entries. This branch runs only on a cache miss, so the put never replaces an
                    // existing key.
                    if (listCache.size() >= 12) {
                        try {
                            String key = null;
                            Iterator<String> keys = listCache.keySet().iterator();
                            if (keys.hasNext()) {
                                key = keys.next();
                            }
                            if (key != null) {
                                listCache.remove(key);
                            }
                        } catch (Throwable th) {
                        }
                    }
                    listCache.put("s" + text, tokens);
                }
            }
        }
        if (tokens == null || tokens.size() <= 0) {
            return null;
        }
        // Return a copy so a caller that changes the list cannot change the cached entry that
        // later calls share.
        List<String> l = new ArrayList<>(tokens.size());
        l.addAll(tokens);
        return l;
    }

    public static List<String> parseBeeboxIds(String text) {
        if (text == null || text.length() == 0) {
            return null;
        }
        List<String> tokens = listCache.get("b" + text);
        if (tokens == null) {
            String[] splitStr = text.split("@,@");
            if (splitStr != null) {
                tokens = new ArrayList<>();
                for (String str : splitStr) {
                    if (str != null) {
                        str = str.trim();
                        if (str.length() != 0) {
                            if (str.startsWith("beebox-")) {
                                tokens.add(str);
                            }
                        }
                    }
                }
                if (tokens.size() > 0) {
                    if (listCache.size() >= 12) {
                        try {
                            String key = null;
                            Iterator<String> keys = listCache.keySet().iterator();
                            if (keys.hasNext()) {
                                key = keys.next();
                            }
                            if (key != null) {
                                listCache.remove(key);
                            }
                        } catch (Throwable th) {
                        }
                    }
                    listCache.put("b" + text, tokens);
                }
            }
        }
        if (tokens == null || tokens.size() <= 0) {
            return null;
        }
        List<String> l = new ArrayList<>(tokens.size());
        l.addAll(tokens);
        return l;
    }

    public static String joinTokens(List<String> tokens) {
        if (tokens == null || tokens.size() <= 0) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        builder.append("@,@");
        for (String token : tokens) {
            builder.append(token).append("@,@");
        }
        return builder.toString();
    }

    public static String wrapToken(String text) {
        return "@,@" + text + "@,@";
    }

    /**
     * A single object is kept even if it has no address. Array elements without an address are
     * dropped by hasAddress. A parse error is logged and returns null, and a value that is neither
     * an object nor an array also returns null.
     */
    public static List<AliAddress> parseAliAddresses(String result) {

        if (result == null || result.trim().length() <= 0) {
            return null;
        }

        List<AliAddress> addrs = null;
        try {
            JsonElement elem = jsonParser.parse(result);
            if (elem.isJsonObject()) {
                AliAddress addr = gson.fromJson(elem, AliAddress.class);
                addrs = new ArrayList<>(1);
                addrs.add(addr);
            } else if (elem.isJsonArray()) {
                JsonArray array = elem.getAsJsonArray();
                int size = array.size();
                addrs = new ArrayList<>(size);
                for (int i = 0; i < size; i++) {
                    JsonElement e = array.get(i);
                    AliAddress ua = gson.fromJson(e, AliAddress.class);
                    if (hasAddress(ua)) {
                        addrs.add(ua);
                    }
                }
            }
        } catch (Exception e) {
            DebugLog.error("EmailDataFormat " + result, e);
            addrs = null;
        }
        return addrs;
    }

    public static String getDisplayName(AliAddress addr) {
        if (addr == null || addr.address == null) {
            return null;
        }
        if (TextUtils.isEmpty(addr.alias)) {
            int pos = addr.address.indexOf("@");
            return (pos <= 0) ? addr.address : addr.address.substring(0, pos);
        } else {
            return addr.alias;
        }
    }

    public static String stripDomain(String email) {
        if (!TextUtils.isEmpty(email)) {
            int pos = email.indexOf("@");
            if (pos > 0) {
                return email.substring(0, pos);
            }
        }
        return email;
    }

    /**
     * Null gives "", and an exception during serialization also gives "".
     */
    public static String calendarToJson(Calendar calendar) {
        try {
            return calendar == null ? "" : gson.toJson(calendar);
        } catch (Exception e) {
        }
        return "";
    }

    public static Calendar parseCalendar(String result) {
        if (result == null || result.trim().length() <= 0) {
            return null;
        }
        Calendar calendar = null;
        try {
            JsonElement elem = jsonParser.parse(result);
            if (elem.isJsonObject()) {
                calendar = gson.fromJson(elem, Calendar.class);
            }
        } catch (Exception e) {
            DebugLog.error("EmailDataFormat " + result, e);
        }
        return calendar;
    }

    public static boolean hasAddress(AliAddress addr) {
        return addr != null && !TextUtils.isEmpty(addr.address);
    }

    public static boolean isValidEmail(String email) {
        int len = email.length();
        int at1 = email.indexOf('@');
        int at2 = email.lastIndexOf('@');
        int dot1 = email.indexOf('.', at2 + 1);
        int dot2 = email.lastIndexOf('.');
        return (
                (at1 > 0) && (at1 == at2)
                && ((at2 + 1) < dot1) && (dot1 <= dot2) && (dot2 < (len - 1))
        );
    }

    /**
     * Falls back to the URI's last path segment when the query returns no row or fails, or when
     * the column is null.
     */
    public static String queryDisplayName(Context context, Uri uri) {
        String name = queryFirst(context, uri, displayNameProjection, null, null, null, 0);
        if (name == null) {
            name = uri.getLastPathSegment();
        }
        return name;
    }

    /**
     * Same as queryFirstString with a null default.
     */
    public static String queryFirst(Context context, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder, int column) {
        return queryFirstString(context, uri, projection, selection, selectionArgs, sortOrder, column, null);
    }

    public static String queryFirstString(Context context, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder, int column, String defaultValue) {
        return queryFirstWith(context, uri, projection, selection, selectionArgs, sortOrder, column, defaultValue, stringGetter);
    }

    /**
     * Returns the getter's value from the first row. It returns defaultValue when the cursor is
     * null or empty, or when any exception is thrown. The inner finally closes the cursor even
     * when the method returns from the first row.
     */
    public static <T> T queryFirstWith(Context context, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder, int column, T defaultValue, CursorGetter<T> getter) {
        try {
            Cursor cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, sortOrder);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        return getter.getValue(cursor, column);
                    }
                } finally {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defaultValue;
    }

    public interface CursorGetter<T> {
        T getValue(Cursor cursor, int column);
    }

    /**
     * Returns the text before the first '/' only when the split gives more than one piece. "a/b"
     * gives "a", "a" gives null, and "/a" gives "". split drops trailing empty strings, so "a/"
     * gives one piece and returns null.
     */
    public static String firstPathSegment(String path) {
        if (path != null) {
            String[] segment = path.split("/");
            if (segment != null && segment.length != 0) {
                if (segment.length == 1) {

                } else if (segment.length > 1) {
                    return segment[0];
                }
            }
        }
        return null;
    }

    /**
     * Returns the part after '/' only when there are exactly two pieces, so "a/b" gives "b".
     * "a/b/c" and "a" are returned unchanged.
     */
    public static String secondPathSegment(String path) {
        if (path == null) {
            return null;
        }
        String[] segment = path.split("/");
        if (segment != null && segment.length == 2) {
            return segment[1];
        }
        return path;
    }

    /**
     * Trims first, then removes every '<' and '>', so " <id@x> " gives "id@x".
     */
    public static String stripAngleBrackets(String subject) {
        return subject != null ? subject.trim().replace("<", "").replace(">", "") : null;
    }

    /**
     * Appends "_" and the current epoch milliseconds; null input gives just the milliseconds.
     * parseTimestampSuffix can read the number back only when str itself contains no '_'.
     */
    public static String withTimestamp(String str) {
        if (str != null) {
            return str + "_" + System.currentTimeMillis();
        }

        return "" + System.currentTimeMillis();
    }

    public static String withTimestampSuffix(String str) {
        if (str != null) {
            return str + "_" + System.currentTimeMillis();
        }
        return "" + System.currentTimeMillis();
    }

    public static String currentTimestampString() {
        return "" + System.currentTimeMillis();
    }

    /**
     * For example, 5 and "inbox" give "5_inbox". A null folderId is appended as "null".
     */
    public static String makeKey(long id, String folderId) {
        final StringBuffer buffer = new StringBuffer();
        buffer.append(id).append('_').append(folderId);
        String key = buffer.toString();
        return key;
    }

    /**
     * Reads the second '_'-separated piece, so "x_123" gives 123, but "a_b_123" tries "b" and
     * returns -1. Null input, no '_' or a piece that is not a number also returns -1.
     */
    public static long parseTimestampSuffix(String str) {
        if (str != null) {
            String[] segment = str.split("_");
            if (segment != null && segment.length >= 2) {
                String ts = segment[1];

                try {
                    return Long.parseLong(ts);
                } catch (Exception e) {

                }
            }
        }

        return -1;
    }

    public static String getDomain(String email) {
        if (email != null) {
            int pos = email.indexOf("@");
            if (pos > 0) {
                return email.substring(pos + 1);
            }
        }

        return email;
    }

    /**
     * A non-empty summary is used as given; otherwise a snippet is built from textBody, and if
     * both are empty the result is null. Line breaks are then removed. A summary that becomes
     * empty after that is returned as a single space.
     */
    public static String resolveSummary(String textBody, String summary) {
        if (!TextUtils.isEmpty(summary)) {
            summary = summary;
        } else if (!TextUtils.isEmpty(textBody)) {
            summary = TextUtilities.makeSnippetFromPlainText(textBody);
        } else {
            summary = null;
        }

        if (summary != null) {
            summary = summary.replace("\n", "").replace("\r", "");
            summary.replaceAll("\\s+", "");
            if (TextUtils.isEmpty(summary)) {
                summary = " ";
            }
        }
        return summary;
    }

    /**
     * True when mType is one of a fixed set of type codes. mailbox must not be null.
     */
    public static boolean isSystemMailbox(Mailbox mailbox) {
        return mailbox.mType == -4 || mailbox.mType == 4 || mailbox.mType == -2 || mailbox.mType == -3
                || mailbox.mType == 2 || mailbox.mType == 8 || mailbox.mType == 9 || mailbox.mType == 10
                || mailbox.mType == 11 || mailbox.mType == 21 || mailbox.mType == 64 || mailbox.mType == 65
                || mailbox.mType == 66 || mailbox.mType == 67 || mailbox.mType == 68 || mailbox.mType == 69
                || mailbox.mType == 70 || mailbox.mType == 71 || mailbox.mType == 72 || mailbox.mType == 73
                || mailbox.mType == 70 || mailbox.mType == 80 || mailbox.mType == 81 || mailbox.mType == 82;
    }
}
