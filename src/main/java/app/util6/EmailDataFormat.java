/*
 * Converts mail data between the forms used by storage, network and display: JSON for addresses,
 * calendars, extension data and revoke items, HTML for quoted replies and escaped text, and
 * "@,@"-delimited strings for recipient lists. Most JSON methods try fastjson first and fall back
 * to Gson only when fastjson throws, so one object can come out formatted differently depending on
 * which path ran. The quote builders read address JSON from a Message and pass it through
 * parseAddressModels and escapeHtml, which ties the parsing and escaping helpers together. The
 * remaining helpers build timestamp and id keys, split paths, and read single values from a
 * ContentResolver query. Shared state is a lazily created JsonParser and a six-entry recipient
 * cache, both held in static fields.
 */
package app.util6;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.alibaba.alimei.emailcommon.helper.HtmlConverter;
import com.alibaba.alimei.emailcommon.mail.Address;
import com.alibaba.alimei.restfulapi.data.AliAddress;
import com.alibaba.alimei.restfulapi.data.AttachExtData;
import com.alibaba.alimei.restfulapi.data.ExtData;
import com.alibaba.alimei.restfulapi.data.Mail;
import com.alibaba.alimei.restfulapi.data.MailExtHeader;
import com.alibaba.alimei.restfulapi.data.calendar.Calendar;
import com.alibaba.alimei.restfulapi.data.encrypt.AttachEptData;
import com.alibaba.alimei.restfulapi.data.encrypt.BodyEptData;
import com.alibaba.alimei.restfulapi.response.data.RevokeMailQueryResult;
import com.alibaba.alimei.restfulapi.support.GsonTools;
import com.alibaba.alimei.sdk.db.mail.entry.Body;
import com.alibaba.alimei.sdk.db.mail.entry.Message;
import com.alibaba.alimei.sdk.model.AddressModel;
import com.alibaba.alimei.sdk.model.ConfidentialityForSaveModel;
import com.alibaba.alimei.sdk.model.ExtentionDataModel;
import com.alibaba.alimei.sdk.model.MailExtDataModel;
import com.alibaba.alimei.sdk.model.MailExtendHeaderModel;
import com.alibaba.alimei.sdk.model.RevokeStatusModel;
import com.alibaba.fastjson.JSON;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import app.mail.api.DatasourceManager;
import app.util4.GsonProvider;
import app.util4.StringUtils2;
import app.log3.CMailLogger;
import app.log3.StringConcat;
import app.account4.MailFacade;
import app.account4.MailResources;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Every member is static and there are no instance fields, so the class is only used through its
 * static methods. The unchecked-warning suppression covers the whole class.
 */
@SuppressWarnings("unchecked")
public final class EmailDataFormat {

    /**
     * regex for find new line pattern.
     */
    private static final Pattern lineBreakPattern = Pattern.compile("(\r\n|\r|\n|\n\r)");

    /**
     * regex for find html special word and metchar.
     */
    private static final Pattern htmlSpecialPattern = Pattern.compile("[<>&]| {2,}|\r?\n");

    /**
     * 联系人行分隔符.
     */
    private static final String HANDLE_SEPARATOR = "@,@";

    /**
     * 联系人解析缓存, 最多缓存6条.
     */
    private static final HashMap<String, List<String>> recipientCache = new HashMap<String, List<String>>(6);

    /**
     * Created on first use by getJsonParser and then reused for every Gson fallback parse in this
     * class.
     */
    private static JsonParser jsonParser;

    /**
     * Single-column projection, so column index 0 in getFileName reads the display name.
     */
    private static final String[] DISPLAY_NAME_PROJECTION = new String[] {
            OpenableColumns.DISPLAY_NAME
    };

    /** 生成带当前时间戳的key */
    public static String generateUniqueKey(final String folderPath) {
        // A null folderPath yields only the millisecond count; otherwise "INBOX" becomes "INBOX_"
        // plus the count. Two keys made in the same millisecond from the same path are equal.
        // parseSuffixLong can read the count back only when the path itself contains no
        // underscore.
        return null == folderPath ? "" + System.currentTimeMillis() : folderPath + "_" + System.currentTimeMillis();
    }

    /**
     * append the current time to the given prefix.
     *
     * @param prefix
     * @return
     */
    public static String appendTimestamp(final String prefix) {
        // Gives the same result as generateUniqueKey for the same argument.
        return null == prefix ? "" + System.currentTimeMillis() : prefix + "_" + System.currentTimeMillis();
    }

    /**
     * generate a key from the current time.
     *
     * @return
     */
    public static String generateTimestampKey() {
        // Concatenating with "" turns the long into its decimal text.
        return "" + System.currentTimeMillis();
    }

    /**
     * get the filename of a given uri.
     *
     * @param context
     * @param uri
     * @return
     */
    public static String getFileName(final Context context, final Uri uri) {

        // Asks the content resolver for the display name; queryString returns null when the cursor
        // is null or empty or the query throws.
        String result = queryString(context, uri, DISPLAY_NAME_PROJECTION, null, null, null, 0);

        // Falls back to the last path segment of the URI, so a provider without a display name
        // still yields a name.
        if (result == null) {
            result = uri.getLastPathSegment();
        }

        return result;
    }

    /**
     * get the mime type of a file with given filename.
     *
     * @param fileName
     * @return
     */
    public static String getMimeType(final String fileName) {
        // Returns null only for null input; every other input yields some type string.
        if (fileName == null) {
            return null;
        }

        String ext = null;
        final int lastDotIndex = fileName.lastIndexOf('.');
        // The dot must be neither the first nor the last character. ".bashrc" and "report."
        // therefore have no extension and get "application/octet-stream", while "Photo.JPG" gives
        // "jpg" after lowercasing.
        if (lastDotIndex > 0 && lastDotIndex < fileName.length() - 1) {
            ext = fileName.substring(lastDotIndex + 1).toLowerCase();
        }

        String ret;
        if (ext == null) {
            ret = "application/octet-stream";
        } else {
            final MimeTypeMap mime = MimeTypeMap.getSingleton();
            ret = mime.getMimeTypeFromExtension(ext);

            // Extensions unknown to MimeTypeMap get a synthesized type, so "data.xyz" becomes
            // "application/xyz" when the map has no entry for it.
            if (ret == null) {
                ret = "application/" + ext;
            }
        }

        return ret;
    }

    /**
     * get a recipients handler from given array with separator '@,@'.
     *
     * @param recipients
     * @return
     */
    public static String handleRecipients(final List<String> recipients) {
        // Example: ["a", "b"] becomes "@,@a@,@b@,@". Null and empty lists both give "".
        // parseRecipientsCached splits this form back into a list.
        if (recipients != null && recipients.size() > 0) {
            final StringBuilder stringBuilder = new StringBuilder();

            stringBuilder.append(HANDLE_SEPARATOR);

            for (final String recipient : recipients) {
                stringBuilder.append(recipient);
                stringBuilder.append(HANDLE_SEPARATOR);
            }

            return stringBuilder.toString();
        }

        return "";
    }

    /**
     * if str is not empty, then wrap it with '@,@'.
     *
     * @param str
     * @return
     */
    public static String wrapIfNotEmpty(final String str) {
        // Null and "" both give "", so no bare pair of separators is produced.
        if (TextUtils.isEmpty(str)) {
            return "";
        }
        return HANDLE_SEPARATOR + str + HANDLE_SEPARATOR;
    }

    /**
     * wrap str with '@,@'.
     *
     * @param str
     * @return
     */
    public static String wrapWithSeparator(final String str) {
        // Applies no empty check, unlike wrapIfNotEmpty, so "" yields "@,@@,@".
        return HANDLE_SEPARATOR + str + HANDLE_SEPARATOR;
    }

    /**
     * build a quoted reply with given message.
     *
     * @param originMessage
     * @return
     */
    public static String buildQuotedBody(final Message originMessage) {

        // Returns null when there is no message or when its body cannot be loaded; a load failure
        // is logged and then treated the same as a missing body.
        if (originMessage == null) {
            return null;
        }

        Body body = null;

        try {
            // The body is looked up by the message's account key and row id.
            body = DatasourceManager
                    .getConversationDatasource()
                    .queryBody(originMessage.mAccountKey, originMessage.mId);

        } catch (Throwable e) {
            CMailLogger.logErrorThrowable("EmailDataFromat", e);
        }

        if (body == null) {
            return null;
        }

        // Only the HTML content of the body is quoted.
        return buildQuotedReply(originMessage, body.mHtmlContent);
    }

    /**
     * build a quoted reply with given message, bodyStr.
     *
     * @param originMessage
     * @param bodyStr
     * @return
     */
    public static String buildQuotedReply(final Message originMessage, final String bodyStr) {

        if (originMessage == null) {
            return null;
        }

        // Labels come from the string resources of the context held by MailFacade, so that context
        // must already be set.
        final Resources resources = MailFacade.getContext().getResources();

        final StringBuilder stringBuilder = new StringBuilder();
        // Header and body go inside one blockquote with an 18px header block; buildQuotedHtml
        // builds the same header without the blockquote or the font size.
        stringBuilder.append("<blockquote>------------------------------------------------------------------<br><div style=\"font-size: 18px;\">");
        stringBuilder.append(resources.getString(MailResources.FROM));
        stringBuilder.append("&nbsp;&nbsp;");
        // mFrom, mTo and mCc hold address JSON; formatAddressesHtml parses and escapes it.
        stringBuilder.append(formatAddressesHtml(originMessage.mFrom));
        stringBuilder.append("<br>");

        stringBuilder.append(resources.getString(MailResources.DATE));
        // Only the date label gets a colon added here; the other labels are used exactly as the
        // resource gives them.
        stringBuilder.append(":&nbsp;&nbsp;");
        stringBuilder.append(formatDateTime(originMessage.mTimeStamp));

        final String to = formatAddressesHtml(originMessage.mTo);
        // The To and Cc lines are left out when their JSON is empty or parses into no address.
        if (!TextUtils.isEmpty(to)) {
            stringBuilder.append("<br>");
            stringBuilder.append(resources.getString(MailResources.TO));
            stringBuilder.append("&nbsp;&nbsp;");
            stringBuilder.append(to);
        }

        final String cc = formatAddressesHtml(originMessage.mCc);
        if (!TextUtils.isEmpty(cc)) {
            stringBuilder.append("<br>");
            stringBuilder.append(resources.getString(MailResources.CC));
            stringBuilder.append("&nbsp;&nbsp;");
            stringBuilder.append(cc);
        }


        stringBuilder.append("<br>");
        stringBuilder.append(resources.getString(MailResources.SUBJECT));
        stringBuilder.append("&nbsp;&nbsp;");
        // The subject is escaped so that any markup in it shows as text.
        stringBuilder.append(escapeHtml(originMessage.mSubject));
        stringBuilder.append("</div><br><br>");

        // bodyStr is already HTML and is appended without escaping.
        stringBuilder.append(bodyStr);
        stringBuilder.append("</blockquote>");

        return stringBuilder.toString();
    }

    /**
     * build quoted
     * @param originMessage
     * @param bodyStr
     * @return
     */
    public static String buildQuotedHtml(final Message originMessage, final String bodyStr) {

        if (originMessage == null) {
            return null;
        }

        final Resources resources = MailFacade.getContext().getResources();

        final StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("------------------------------------------------------------------<br><div>");
        stringBuilder.append(resources.getString(MailResources.FROM));
        stringBuilder.append("&nbsp;&nbsp;");
        stringBuilder.append(formatAddressesHtml(originMessage.mFrom));
        stringBuilder.append("<br>");

        stringBuilder.append(resources.getString(MailResources.DATE));
        stringBuilder.append(":&nbsp;&nbsp;");
        stringBuilder.append(formatDateTime(originMessage.mTimeStamp));

        final String to = formatAddressesHtml(originMessage.mTo);
        if (!TextUtils.isEmpty(to)) {
            stringBuilder.append("<br>");
            stringBuilder.append(resources.getString(MailResources.TO));
            stringBuilder.append("&nbsp;&nbsp;");
            stringBuilder.append(to);
        }

        final String cc = formatAddressesHtml(originMessage.mCc);
        if (!TextUtils.isEmpty(cc)) {
            stringBuilder.append("<br>");
            stringBuilder.append(resources.getString(MailResources.CC));
            stringBuilder.append("&nbsp;&nbsp;");
            stringBuilder.append(cc);
        }


        stringBuilder.append("<br>");
        stringBuilder.append(resources.getString(MailResources.SUBJECT));
        stringBuilder.append("&nbsp;&nbsp;");
        stringBuilder.append(escapeHtml(originMessage.mSubject));
        stringBuilder.append("</div><br>");

        // Unlike buildQuotedReply, a null or empty body is skipped and no wrapping tag is closed
        // afterwards.
        if (!TextUtils.isEmpty(bodyStr)) {
            stringBuilder.append(bodyStr);
        }

        return stringBuilder.toString();
    }

    /**
     * parse key with substr format, only left nearest part xx_1.
     *
     * @param key
     * @return
     */
    public static long parseSuffixLong(final String key) {
        // Returns -1 for null input, for keys without '_', and when the second segment is not a
        // number.
        if (key == null) {
            return -1;
        }

        // Only the segment right after the first underscore is parsed: "INBOX_42" gives 42, while
        // "my_box_42" gives -1 because "box" is not a number.
        final String[] arr = key.split("_");
        if (arr == null || arr.length < 2) {
            return -1;
        }

        final String temp = arr[1];
        try {
            return Long.parseLong(temp);

        } catch (final Exception e) {
            // do nothing.
        }

        return -1;
    }

    /**
     * unescape html string, just for &lt;, &gt;, &amp;.
     *
     * @param text
     * @return
     */
    public static String unescapeHtml(String text) {

        // Null becomes "" here, whereas escapeHtml returns null for null.
        if (text == null) {
            return "";
        }

        // "&amp;" is replaced last, so only one level is decoded: "&amp;lt;" becomes "&lt;", not
        // "<".
        text = text.replace("&lt;", "<");
        text = text.replace("&gt;", ">");
        text = text.replace("&amp;", "&");

        return text;
    }

    /**
     * escape text Html with given text.
     *
     * @param str
     * @return
     */
    public static String escapeHtml(final String str) {
        // Null input gives null. Characters other than space, '&', '"', '\n', '<' and '>' are
        // copied unchanged, including single quotes and tabs.
        if (str == null) {
            return null;
        }
        final int initLen = str.length();

        final StringBuffer stringBuffer = new StringBuffer(initLen);

        boolean lastIsSpace = false;

        // lastIsSpace is reset by every non-space character, so the alternation restarts with a
        // plain space at each new run. Example: "a  b" gives "a &nbsp;b".
        for (int i = 0, len = str.length(); i < len; i++) {
            final char ch = str.charAt(i);
            // Spaces alternate between a plain space and "&nbsp;". For example, four spaces give "
            // &nbsp; &nbsp;". '\r' passes through unchanged, and only '\n' becomes <br/>.
            if (ch == ' ') {
                if (!lastIsSpace) {
                    stringBuffer.append(' ');
                    lastIsSpace = true;
                } else {
                    stringBuffer.append("&nbsp;");
                    lastIsSpace = false;
                }
            } else if (ch == '&') {
                lastIsSpace = false;
                stringBuffer.append("&amp;");
            } else if (ch == '"') {
                lastIsSpace = false;
                stringBuffer.append("&quot;");
            } else if (ch == '\n') {
                lastIsSpace = false;
                stringBuffer.append("<br/>");
            } else if (ch == '<') {
                lastIsSpace = false;
                stringBuffer.append("&lt;");
            } else if (ch == '>') {
                lastIsSpace = false;
                stringBuffer.append("&gt;");
            } else {
                stringBuffer.append(ch);
                lastIsSpace = false;
            }
        }

        return stringBuffer.toString();
    }

    /**
     * escap html text with lineBreaker \r\n \r \n.
     *
     * @param text
     * @return
     */
    public static String escapeHtmlForDisplay(final String text) {
        // text must not be null, because the matcher needs a character sequence. When nothing
        // matches, the same string object is returned without copying.
        final Matcher matcher = htmlSpecialPattern.matcher(text);

        if (matcher.find()) {
            final StringBuilder stringBuilder = new StringBuilder();

            int end;

            int pos = 0;

            do {
                // Text between the previous match and this one is copied verbatim; pos always
                // points just past the last match.
                end = matcher.start();

                stringBuilder.append(text.substring(pos, end));

                pos = matcher.end();

                final int codePoint = text.codePointAt(end);

                // Only a match of two or more spaces can start with a space here, since single
                // spaces are not in the pattern.
                if (codePoint == ' ') {
                    // A run of n spaces becomes n-1 "&nbsp;" followed by one plain space. For
                    // example, three spaces give "&nbsp;&nbsp; ".
                    final int spaceLength = pos - end;

                    for (int j = 1; j < spaceLength; ++j) {
                        stringBuilder.append("&nbsp;");
                    }

                    stringBuilder.append(' ');

                } else if (codePoint == '\r' || codePoint == '\n') {
                    stringBuilder.append("<br>");
                } else if (codePoint == '<') {
                    stringBuilder.append("&lt;");
                } else if (codePoint == '>') {
                    stringBuilder.append("&gt;");
                } else if (codePoint == '&') {
                    stringBuilder.append("&amp;");
                }
            } while (matcher.find());

            // Copies whatever follows the last match.
            stringBuilder.append(text.substring(pos));

            return stringBuilder.toString();
        }

        return text;
    }

    /**
     * test whether email validate.
     *
     * @param email
     * @return
     */
    public static boolean isValidEmail(final String email) {
        final int length = email.length();

        final int atIndex = email.indexOf('@');
        final int atIndex2 = email.lastIndexOf('@');
        final int nextAtIndex = atIndex2 + 1;

        final int dotIndexFirst = email.indexOf('.', nextAtIndex);
        final int dotIndexLast = email.lastIndexOf('.');

        return (atIndex > 0 && // there must be anything before the @-sign
                atIndex == atIndex2 && // and only one @-sign
                nextAtIndex < dotIndexFirst && // and at least one . after the @
                dotIndexFirst <= dotIndexLast && // last dot must be on or after first dot
                dotIndexLast < (length - 1)) // and there must be at least one character after the last dot
                ;
    }

    /**
     * 用来把AddressModel转换成json字符串.
     */
    public static String addressModelToJson(final AddressModel addressModel) {
        // Null gives "" rather than null, like the other address serializers here.
        if (null == addressModel) {
            return "";
        }
        final AliAddress aliAddress = new AliAddress();
        aliAddress.address = addressModel.address;
        aliAddress.alias = addressModel.alias;

        return addressToJson(aliAddress);
    }

    /**
     * 用来把AddressModel List转换成json字符串.
     */
    public static String addressModelsToJson(final List<AddressModel> addresses) {
        final String handlerClass = "EmailDataFromat";
        if (null == addresses || addresses.size() == 0) {
            return "";
        }
        boolean fastJsonSuccess = true;

        String jsonStr;
        try {
            // The second argument turns on fastjson pretty formatting, so this path gives
            // multi-line JSON while the Gson fallback gives compact output.
            jsonStr = JSON.toJSONString(addresses, true);
        } catch (final Throwable e) {
            CMailLogger.logErrorThrowable(handlerClass, e);
            jsonStr = null;
            fastJsonSuccess = false;
        }
        if (!fastJsonSuccess) {
            // The Gson fallback copies each model's address and alias into an AliAddress and
            // serializes that list.
            final List<AliAddress> arrayLists = new ArrayList<AliAddress>(addresses.size());
            for (final AddressModel address : addresses) {
                final AliAddress aliAddress = new AliAddress();
                aliAddress.address = address.address;
                aliAddress.alias = address.alias;
                arrayLists.add(aliAddress);
            }
            return addressesToJson(arrayLists);
        }
        return jsonStr;
    }

    /**
     * 用来把邮件地址对象转换成json字符串.
     */
    public static String mailAddressToJson(final Address mailAddress) {
        if (null == mailAddress) {
            return "";
        }
        final AliAddress aliAddress = new AliAddress();
        aliAddress.address = mailAddress.getAddress();
        aliAddress.alias = mailAddress.getAlias();

        // Goes straight to Gson, with no fastjson attempt.
        return GsonTools.getGsonInstance().toJson(aliAddress);
    }

    /**
     * 用来把邮件地址对象数组转换成json字符串.
     */
    public static String mailAddressesToJson(final Address[] mailAddresses) {
        // A null array throws here; an empty array ends as "" through addressesToJson.
        final List<AliAddress> aliAddresses = new ArrayList<AliAddress>();
        for (final Address mailAddress : mailAddresses) {
            final AliAddress aliAddress = new AliAddress();
            aliAddress.address = mailAddress.getAddress();
            aliAddress.alias = mailAddress.getAlias();
            aliAddresses.add(aliAddress);
        }
        return addressesToJson(aliAddresses);
    }

    /**
     * 用来解析AliAddress转换成的json字符串.
     */
    public static AliAddress parseAddress(String result) {

        AliAddress aliAddress = null;

        // Null, empty or whitespace-only text gives null without any parsing.
        if (result != null && result.trim().length() > 0) {

            final String handlerClass = "EmailDataFromat";
            boolean fastJsonSuccess = true;
            try {
                aliAddress = JSON.parseObject(result, AliAddress.class);
            } catch (Throwable e) {
                CMailLogger.logErrorTagged(handlerClass, StringConcat.concat("parse json fail with fastjson, text: ", result));
                fastJsonSuccess = false;
            }

            // After fastjson throws, the text is logged and reparsed with Gson. JSON that is not
            // an object yields null, and text Gson cannot parse throws its exception to the
            // caller.
            if (!fastJsonSuccess) {
                final JsonElement jsonElement = getJsonParser().parse(result);
                if (jsonElement.isJsonObject()) {
                    aliAddress = GsonTools.getGsonInstance().fromJson(jsonElement, AliAddress.class);
                }
            }

            return aliAddress;
        }
        return null;
    }

    /**
     * 用来解析AliAddress转换成的json字符串.
     */
    public static List<AliAddress> parseAddressList(String result) {

        List<AliAddress> addressList = null;

        if (result != null && result.trim().length() > 0) {

            final String handlerClass = "EmailDataFromat";
            boolean fastJsonSuccess = true;
            try {
                // The fastjson result is returned unfiltered, so entries with an empty address
                // stay in the list.
                addressList = JSON.parseArray(result, AliAddress.class);

            } catch (final Throwable e) {
                CMailLogger.logErrorTaggedThrowable(handlerClass, "fastjson parse address fail", e);
                fastJsonSuccess = false;
            }

            if (!fastJsonSuccess) {
                final JsonElement element = getJsonParser().parse(result);
                // A lone object is accepted and wrapped in a one-element list without the
                // usability check.
                if (element.isJsonObject()) {
                    AliAddress from = GsonTools.getGsonInstance().fromJson(element, AliAddress.class);
                    addressList = new ArrayList<AliAddress>(1);
                    addressList.add(from);
                } else if (element.isJsonArray()){
                    final JsonArray jsonArray = element.getAsJsonArray();
                    int size = jsonArray.size();
                    addressList = new ArrayList<AliAddress>(size);

                    for (int i = 0; i < size; i++) {
                        final JsonElement object = jsonArray.get(i);
                        final AliAddress address = GsonTools.getGsonInstance().fromJson(object, AliAddress.class);
                        // On the array path only, null entries and entries with an empty address
                        // are dropped, so the list may end up empty.
                        if (isUsableAddress(address)) {
                            addressList.add(address);
                        }

                    }
                }
            }

        }

        // Null for blank input, or when fastjson failed and the JSON is neither an object nor an
        // array.
        return addressList;
    }

    public static boolean isUsableAddress(AliAddress aliAddress) {
        // An address counts only when it exists and its address is non-empty; the alias does not
        // matter.
        return aliAddress != null && !TextUtils.isEmpty(aliAddress.address);
    }

    public static String parseDisplayName(AliAddress aliAddress) {
        String displayName = null;
        if (aliAddress != null) {
            if (aliAddress.address != null) {
                if (TextUtils.isEmpty(aliAddress.alias)) {
                    int atIdx = aliAddress.address.indexOf("@");
                    if (atIdx > 0) {
                        displayName = aliAddress.address.substring(0, atIdx);
                    } else {
                        displayName = aliAddress.address;
                    }
                } else {
                    displayName = aliAddress.alias;
                }
            }
        }
        return displayName;
    }

    /**
     * 取邮件地址中@之后的部分.
     *
     * @param email
     * @return
     */
    public static String getEmailDomain(final String email) {
        if (email == null) {
            return null;
        }
        final int atIdx = email.indexOf("@");
        if (atIdx <= 0) {
            return email;
        }
        return email.substring(atIdx + 1);
    }

    /**
     * 用来把AliAddress转换成json字符串.
     */
    public static String addressToJson(final AliAddress aliAddress) {
        if (null == aliAddress) {
            return "";
        }

        String handlerClass = "EmailDataFromat";
        boolean fastJsonSuccess = true;

        String jsonStr = null;
        try {
            // Compact fastjson output; Gson is used only if fastjson throws.
            jsonStr = JSON.toJSONString(aliAddress);

        } catch (final Throwable e) {
            CMailLogger.logErrorTagged(handlerClass, "toJson with fastJson fail for AliAddress");
            fastJsonSuccess = false;
        }

        if (!fastJsonSuccess) {
            jsonStr = GsonTools.getGsonInstance().toJson(aliAddress);
        }

        return jsonStr;
    }

    /**
     * 用来把AliAddress List转换成json字符串.
     */
    public static String addressesToJson(final List<AliAddress> aliAddresses) {
        // Null and empty lists give ""; serialization uses Gson only.
        if (null == aliAddresses || aliAddresses.size() <= 0) {
            return "";
        }
        return GsonTools.getGsonInstance().toJson(aliAddresses);
    }

    public static Calendar parseCalendar(String result) {

        Calendar aliCalendar = null;
        // Same fastjson-then-Gson scheme as parseAddress: blank text and non-object JSON give
        // null, and a Gson parse error reaches the caller.
        if (result != null && result.trim().length() > 0) {

            final String handlerClass = "EmailDataFromat";
            boolean fastJsonSuccess = true;
            try {
                aliCalendar = JSON.parseObject(result, Calendar.class);
            } catch (Throwable e) {
                CMailLogger.logErrorTagged(handlerClass, StringConcat.concat("parse with fastjson fail, text: ", result));
                fastJsonSuccess = false;
            }

            if (!fastJsonSuccess) {
                final JsonElement element = getJsonParser().parse(result);
                if (element.isJsonObject()) {
                    aliCalendar = GsonTools.getGsonInstance().fromJson(element, Calendar.class);
                }
            }

        }
        return aliCalendar;
    }

    public static String calendarToJson(final Calendar calendar) {
        if (null == calendar) {
            return "";
        }
        // Null gives ""; serialization uses Gson only.
        return GsonTools.getGsonInstance().toJson(calendar);
    }

    public static ExtData parseExtData(final String extDataStr) {
        ExtData extData = null;
        if (extDataStr != null && extDataStr.trim().length() > 0) {

            final String handlerClass = "EmailDataFromat";
            boolean fastJsonSuccess = true;
            try {
                extData = JSON.parseObject(extDataStr, ExtData.class);
            } catch (Throwable e) {
                CMailLogger.logErrorTagged(handlerClass, StringConcat.concat("parse with fastjson fail, text:", extDataStr));
                fastJsonSuccess = false;
            }

            // The Gson result is returned at once. For non-object JSON the method falls through to
            // extData, which is still null because fastjson threw before assigning it.
            if (!fastJsonSuccess) {
                final JsonElement element = getJsonParser().parse(extDataStr);
                if (element.isJsonObject()) {
                    return GsonTools.getGsonInstance().fromJson(element, ExtData.class);
                }
            }
        }
        return extData;
    }

    public static MailExtDataModel parseMailExtData(final String extData) {
        // Blank text gives null. Unlike parseExtData, the fallback uses the GsonProvider instance,
        // and a second failure is logged and gives null instead of throwing.
        if (TextUtils.isEmpty(extData)) {
            return null;
        }
        ExtData extDataObj = null;
        boolean success = true;
        try {
            extDataObj = JSON.parseObject(extData, ExtData.class);
        } catch (Throwable e) {
            CMailLogger.logErrorThrowable("EmailDataFromat", e);
            success = false;
        }
        if (!success) {
            try {
                extDataObj = GsonProvider.getGson().fromJson(extData, ExtData.class);
            } catch (Throwable throwable) {
                CMailLogger.logErrorThrowable("EmailDataFromat", throwable);
            }
        }

        if (extDataObj != null) {
            // Decodes the nested encryption and confidentiality strings into typed objects.
            return toExtDataModel(extDataObj);
        }

        return null;
    }

    /**
     * inject the water image
     *
     * @param html
     * @param imageUrl
     * @return
     */
    public static String injectWatermarkBackground(final String html, final String imageUrl) {
        // html is returned unchanged when either argument is empty or the watermark marker is not
        // found.
        if(!TextUtils.isEmpty(imageUrl) && !TextUtils.isEmpty(html)) {
            final StringBuilder stringBuilder = new StringBuilder();
            int index = html.indexOf("div class=\"__aliyun_watermark_body_block\"");

            // The marker must follow at least one character, so a marker at index 0 counts as
            // absent.
            if (index > 0 && index < html.length()) {
                // index now points just past the marker text, inside the opening tag, so the style
                // attribute is written into that tag. Example: marker + ">" becomes marker + "
                // style=\"background:url(U) repeat top left;\"" + ">".
                index = index + "div class=\"__aliyun_watermark_body_block\"".length();

                // When the marker ends the string, the html is copied unchanged.
                if (index >= 0 && index < html.length()) {
                    stringBuilder.append(html.substring(0, index));
                    stringBuilder.append(" style=\"background:url(");
                    stringBuilder.append(imageUrl);
                    stringBuilder.append(") repeat top left;\"");
                    stringBuilder.append(html.substring(index));
                } else {
                    stringBuilder.append(html);
                }
            } else {
                stringBuilder.append(html);
            }
            return stringBuilder.toString();
        }
        return html;
    }

    /**
     * test whether html contains the watermark block
     *
     * @param html
     * @return
     */
    public static boolean hasWatermark(final String html) {
        // Looks for the same marker text that injectWatermarkBackground uses.
        return !TextUtils.isEmpty(html) && html.contains("div class=\"__aliyun_watermark_body_block\"");
    }

    /**
     * build the plain snippet, converting html when snippet is empty
     *
     * @param html
     * @param snippet
     * @return
     */
    public static String buildSnippet(final String html, String snippet) {
        // A given snippet takes precedence; the html is converted to plain text only when the
        // snippet is empty.
        if (TextUtils.isEmpty(snippet)) {
            if (!TextUtils.isEmpty(html)) {
                snippet = HtmlConverter.htmlToText(html);
            } else {
                snippet = null;
            }
        }
        if (snippet != null) {
            // Line breaks and tabs are removed, not turned into spaces, so "a\nb" becomes "ab".
            snippet = snippet.replace("\n", "").replace("\r", "").replace("\t", "");
            snippet.replaceAll("\\s+", "");
            // A result that is empty after stripping becomes a single space, so null comes back
            // only when both the snippet and the html were empty.
            if (TextUtils.isEmpty(snippet)) {
                snippet = " ";
            }
        }
        return snippet;
    }

    public static boolean hasEncryptionTag(final Mail mail) {
        // True as soon as any tag equals "1" or "2"; a null mail or a null tag list gives false.
        if (mail != null && mail.tags != null) {
            for (String tag : mail.tags) {
                if ("1".equals(tag) || "2".equals(tag)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static String getParentPath(final String path) {
        if (null == path) {
            return null;
        }
        // String.split drops trailing empty strings, so "a/b/" is handled like "a/b", and "/"
        // splits into an empty array and gives null.
        final String[] arr = path.split("/");
        if (null == arr || arr.length == 0 ) {
            return null;
        }

        // A path with no '/' has no parent and gives null.
        if (arr.length == 1) {
            return null;
        }

        if (arr.length > 1) {
            final StringBuilder stringBuilder = new StringBuilder();
            // Joins every segment but the last: "a/b/c" gives "a/b", and "/a" splits into "" and
            // "a", giving "".
            for (int index=0,size=arr.length-1;index<size;index++) {
                if (index != 0) {
                    stringBuilder.append("/");
                }
                stringBuilder.append(arr[index]);
            }
            return stringBuilder.toString();
        }
        return null;
    }

    public static int getPriority(final Mail mailDTO) {
        int priority = 0;
        return priority;
    }

    public static AttachExtData parseAttachExtData(final String extendHeaders) {
        // Blank text gives null. Parse failures are logged together with the text and also give
        // null.
        if (TextUtils.isEmpty(extendHeaders)) {
            return null;
        }
        try {
            return GsonProvider.getGson().fromJson(extendHeaders, AttachExtData.class);
        } catch (Throwable throwable) {
            CMailLogger.logErrorTaggedThrowable(
                    "EmailDataFromat",
                    StringUtils2.concatStrings("unpackAttachExtData exception, extendHeaders: ", extendHeaders),
                    throwable);
            return null;
        }
    }

    public static List<RevokeStatusModel.Item> parseRevokeItems(final String items) {
        if (TextUtils.isEmpty(items)) {
            return null;
        }

        List<RevokeStatusModel.Item> itemList = null;

        final String handlerClass = "EmailDataFromat";
        boolean jsonParseSucess = true;
        try {
            // fastjson parses first; when it throws, Gson parses the same text.
            itemList = JSON.parseArray(items, RevokeStatusModel.Item.class);
        } catch (final Throwable e) {
            CMailLogger.logErrorTaggedThrowable(handlerClass, "fastJson to json string fail", e);
            jsonParseSucess = false;
        }

        if (!jsonParseSucess) {
            // The anonymous TypeToken subclass keeps the generic element type of the list, which
            // erasure would otherwise lose. A Gson error here reaches the caller.
            final Type type = new TypeToken<ArrayList<RevokeStatusModel.Item>>() {
            }.getType();

            itemList = GsonTools.getGsonInstance().fromJson(items, type);
        }

        return itemList;
    }

    public static String revokeItemsToJson(final List<RevokeMailQueryResult.Item> itemList) {
        // Null or empty lists give null, not the "" the address serializers return.
        if (itemList == null || itemList.isEmpty()) {
            return null;
        }

        String itemsStr = null;

        final String handlerClass = "EmailDataFromat";
        boolean jsonParseSuccess = true;
        try {
            // Pretty-formatted fastjson output; the Gson fallback is compact.
            itemsStr = JSON.toJSONString(itemList, true);
        } catch (final Throwable e) {
            CMailLogger.logErrorTaggedThrowable(handlerClass, "fastJson to json string fail", e);
            jsonParseSuccess = false;
        }

        if (!jsonParseSuccess) {
            itemsStr = GsonTools.getGsonInstance().toJson(itemList);
        }

        return itemsStr;
    }

    public static MailExtDataModel toExtDataModel(final ExtData extData) {
        if (extData == null) {
            return null;
        }
        // The model is created before any parsing, so it is returned even when a nested parse
        // fails.
        final MailExtDataModel extentionDataModel = new MailExtDataModel();
        // All three parses share one try block: if the body data fails, the attachment and
        // confidentiality fields stay unset even when their strings are valid.
        try {
            if (!TextUtils.isEmpty(extData.bodyEptInfo)) {
                extentionDataModel.bodyEptData = GsonProvider.getGson().fromJson(extData.bodyEptInfo, BodyEptData.class);
            }

            if (!TextUtils.isEmpty(extData.attachEptInfo)) {
                extentionDataModel.attachEptData = GsonProvider.getGson().fromJson(extData.attachEptInfo, AttachEptData.class);
            }

            if (!TextUtils.isEmpty(extData.getConfidentiality())) {
                extentionDataModel.confidentiality = GsonProvider.getGson().fromJson(extData.getConfidentiality(), ConfidentialityForSaveModel.class);
            }

        } catch (Throwable throwable) {
            CMailLogger.logErrorTaggedThrowable("EmailDataFromat", "buildExtDataModel fail", throwable);
        }
        return extentionDataModel;
    }

    public static ExtentionDataModel parseExtentionModel(String extData) {
        // Null when the text is blank or holds no object; a Gson failure inside parseExtData
        // reaches the caller.
        ExtData extDataObj = parseExtData(extData);
        if (extDataObj == null) {
            return null;
        }
        final ExtentionDataModel extentionDataModel = new ExtentionDataModel();
        // atList and imThrough are copied as they are; only the body and attachment strings are
        // decoded, and confidentiality is not read, unlike toExtDataModel.
        extentionDataModel.atList = extDataObj.atList;
        extentionDataModel.imThrough = extDataObj.imThrough;

        try {
            if (!TextUtils.isEmpty(extDataObj.bodyEptInfo)) {
                extentionDataModel.bodyEptData = GsonProvider.getGson().fromJson(extDataObj.bodyEptInfo, BodyEptData.class);
            }

            if (!TextUtils.isEmpty(extDataObj.attachEptInfo)) {
                extentionDataModel.attachEptData = GsonProvider.getGson().fromJson(extDataObj.attachEptInfo, AttachEptData.class);
            }
        } catch (Throwable throwable) {
            CMailLogger.logErrorTaggedThrowable("EmailDataFromat", "buildExtDataModel fail", throwable);
        }
        return extentionDataModel;
    }

    public static MailExtendHeaderModel parseExtendHeaderModel(String extendHeaders) {
        if(TextUtils.isEmpty(extendHeaders)) {
            return null;
        }
        MailExtHeader mailExtHeaderObj = null;
        try {
            // A parse failure is logged and leaves the header null, which toExtendHeaderModel
            // turns into a null result.
            mailExtHeaderObj = GsonTools.getGsonInstance().fromJson(extendHeaders, MailExtHeader.class);
        } catch (Throwable throwable) {
            CMailLogger.logErrorThrowable("EmailDataFromat", throwable);
        }

        return toExtendHeaderModel(mailExtHeaderObj);
    }

    private static MailExtendHeaderModel toExtendHeaderModel(MailExtHeader mailExtHeader) {
        if(mailExtHeader == null) {
            return null;
        }
        // Copies the header values one by one; the confidentiality identity and the S/MIME values
        // are read as fields, the rest through getters.
        MailExtendHeaderModel extendHeaderModel = new MailExtendHeaderModel();
        extendHeaderModel.setConfidentialityIdentity(mailExtHeader.confidentialityIdentity);
        extendHeaderModel.setConfidentialityMail(mailExtHeader.isConfidentialityMail());
        extendHeaderModel.setForbidden(mailExtHeader.isForbidden());
        extendHeaderModel.setActionType(mailExtHeader.getActionType());
        extendHeaderModel.setEncryptMail(mailExtHeader.isEnd2EndEncryptMail());
        extendHeaderModel.setHasWaterMark(mailExtHeader.isConfidentialityHasWaterMark());
        extendHeaderModel.setSmimeRecvEncrypt(mailExtHeader.smimeRecvEncrypt);
        extendHeaderModel.setSmimeRecvSign(mailExtHeader.smimeRecvSign);
        return extendHeaderModel;
    }

    public static String attachExtToJson(final AttachExtData attachExtData) {
        if (attachExtData == null) {
            return null;
        }
        try {
            // Null input and a serialization failure both give null.
            return GsonProvider.getGson().toJson(attachExtData);

        } catch (Throwable throwable) {
            CMailLogger.logErrorTaggedThrowable(
                    "EmailDataFromat",
                    StringUtils2.concatObjects("packAttachExtData exception, extData: ", attachExtData),
                    throwable);
        }

        return null;
    }

    public static String extDataToJson(final ExtData extData) {
        if (null == extData) {
            return "";
        }

        final String handlerClass = "EmailDataFromat";
        boolean fastJsonSuccess = true;

        String jsonStr = null;
        try {
            // Pretty-formatted fastjson output, compact Gson output on failure; null input gives
            // "".
            jsonStr = JSON.toJSONString(extData, true);

        } catch (final Throwable e) {
            CMailLogger.logErrorThrowable(handlerClass, e);
            fastJsonSuccess = false;
        }

        if (!fastJsonSuccess) {
            jsonStr = GsonTools.getGsonInstance().toJson(extData);
        }

        return jsonStr;
    }

    public static String extentionModelToJson(final ExtentionDataModel extentionDataModel) {
        if (null == extentionDataModel) {
            return "";
        }
        // Rebuilds an ExtData whose body and attachment objects become JSON strings again, the
        // same fields parseExtentionModel decodes, and then serializes it.
        final ExtData extData = new ExtData();
        extData.atList = extentionDataModel.atList;
        extData.imThrough = extentionDataModel.imThrough;
        extData.bodyEptInfo = GsonTools.getGsonInstance().toJson(extentionDataModel.getBodyEptData());
        extData.attachEptInfo = GsonTools.getGsonInstance().toJson(extentionDataModel.getAttachEptData());

        return extDataToJson(extData);
    }

    public static String extHeaderToJson(final MailExtHeader extHeader) {
        if (null == extHeader) {
            return "";
        }

        // Starts as "" so that a Gson failure, which is logged, yields "" rather than null.
        String jsonStr = "";
        try {
            jsonStr = GsonTools.getGsonInstance().toJson(extHeader);
        } catch (final Throwable e) {
            CMailLogger.logErrorThrowable("EmailDataFromat", e);
        }

        return jsonStr;
    }

    /**
     * Produces "alias&nbsp;&nbsp;&lt;<a href=\"mailto:addr\" ...>addr</a>&gt;" per address, joined
     * by ';' with none after the last. A null alias falls back to the address, but an empty alias
     * is kept.
     */
    private static String formatAddressesHtml(final String addressesModelStr) {
        // Used by both quote builders for the From, To and Cc lines; JSON that is empty or parses
        // into no address gives "", which the builders use to leave out To and Cc.
        final List<AddressModel> recipientList = EmailDataFormat.parseAddressModels(addressesModelStr);
        if (recipientList == null || recipientList.size() == 0) {
            return "";
        }
        int index = 0;
        final StringBuilder stringBuilder = new StringBuilder();
        for (final AddressModel address : recipientList) {
            index++;
            final String alias = address.alias == null ? address.address : address.alias;
            // The escaped address goes into the href attribute as well, so '"' there becomes
            // &quot;.
            final String escapedAddress = escapeHtml(address.address);
            stringBuilder.append(escapeHtml(alias))
                    .append(
                            "&nbsp;&nbsp;&lt;<a href=\"mailto:"
                    ).append(escapedAddress).append("\" target=\"_blank")
                    .append("\">").append(escapedAddress).append("</a>&gt;");
            if (index < recipientList.size()) {
                stringBuilder.append(";");
            }
        }

        return stringBuilder.toString();
    }

    public static List<AddressModel> parseAddressModels(final String modelStr) {

        // Null for blank text and for an empty parse result; otherwise each AliAddress becomes an
        // AddressModel with the same address and alias.
        final List<AliAddress> addressList = parseAddressList(modelStr);
        if (null == addressList || addressList.size() <= 0) {
            return null;
        }
        final List<AddressModel> addressModels = new ArrayList<AddressModel>(addressList.size());
        for (final AliAddress address : addressList) {
            addressModels.add(new AddressModel(address.address, address.alias));
        }

        return addressModels;
    }

    public static AddressModel parseAddressModel(final String modelStr) {

        // Null when the text is blank or does not hold a JSON object.
        final AliAddress address = EmailDataFormat.parseAddress(modelStr);
        if (null == address) {
            return null;
        }
        final AddressModel addressModel = new AddressModel();
        addressModel.address = address.address;
        addressModel.alias = address.alias;

        return addressModel;
    }

    public static List<String> parseRecipientsCached(final String handleStr) {
        // Null or "" input gives null without touching the cache.
        if (handleStr == null || handleStr.length() == 0) {
            return null;
        }
        List<String> cachedRecipients = recipientCache.get(handleStr);

        if (cachedRecipients == null) {
            // The leading separator yields an empty first piece, which the trim check drops.
            // Example: "@,@a@,@ b @,@" gives ["a", "b"].
            final String[] recipients = handleStr.split(HANDLE_SEPARATOR);

            if (recipients != null) {
                cachedRecipients = new ArrayList<String>();

                boolean isEmpty = false;

                for (final String recipient : recipients) {
                    if (recipient != null) {
                        final String trimRecipient = recipient.trim();
                        if (trimRecipient.length() != 0) {
                            // An excluded recipient is left out of the list and also sets isEmpty,
                            // which keeps this result out of the cache while it is still returned.
                            if (RecipientFilter.isExcluded(trimRecipient)) {
                                isEmpty = true;
                            } else {
                                cachedRecipients.add(trimRecipient);
                            }
                        }
                    }
                }

                // Empty results are not cached either, so such inputs are split again on every
                // call.
                if (cachedRecipients.size() > 0 && !isEmpty) {
                    // At six entries one key is removed first. HashMap iteration order is not
                    // insertion order, so the removed entry is whichever key the iterator yields
                    // first, not necessarily the oldest.
                    if (recipientCache.size() >= 6) {
                        try {
                            String firstKey = null;
                            final Iterator<String> keys = recipientCache.keySet().iterator();

                            if (keys.hasNext()) {
                                firstKey = keys.next();
                            }

                            if (firstKey != null) {
                                recipientCache.remove(firstKey);
                            }
                        } catch (final Throwable throwable) {
                            // do nothing.
                        }
                    }

                    // Stored under the exact handle string, so the same recipients with different
                    // spacing become separate entries.
                    recipientCache.put(handleStr, cachedRecipients);
                }
            }
        }

        // Callers get a fresh copy, so changing the returned list leaves the cached list
        // untouched; an empty result gives null.
        if (cachedRecipients != null && cachedRecipients.size() > 0) {
            final List<String> ret = new ArrayList<String>(
                    cachedRecipients.size());
            ret.addAll(cachedRecipients);

            return ret;
        }

        return null;
    }

    private static String formatDateTime(long timeMillisecond) {
        // Builds a new formatter on every call, using the default locale and time zone, with
        // minute precision.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(timeMillisecond));
    }

    /**
     * 去掉字符串中的<>
     * @param originStr
     * @return
     */
    public static String stripAngleBrackets(String originStr) {
        if (originStr != null) {
            return originStr.trim().replace("<", "").replace(">", "");
        }

        return null;
    }

    /**
     * build a cloudmail entity id
     * @return
     */
    public static final String newCloudMailId() {
        // The random UUID suffix makes each id distinct; isCloudMailKey recognizes these ids by
        // their prefix.
        return "com_cloudmail_" + UUID.randomUUID().toString();
    }

    /**
     * test whether key is a cloudmail key
     * @param key
     * @return
     */
    public static final boolean isCloudMailKey(final String key) {
        // Checks only the prefix, so any string that starts with it matches.
        if (key != null && key.startsWith("com_cloudmail_")) {
            return true;
        }

        return false;
    }

    /**
     * 判断 msgId 是否小于64.
     *
     * @param msgId
     * @return
     */
    public static boolean isWithinLimit(int msgId) {
        // Any negative id also passes.
        return msgId < 64;
    }

    /**
     * attachment content resolver query column.
     */
    public interface CursorReader<T> {
        /**
         * Reads one value at column col from the cursor's current row; queryWithReader calls it
         * only after moving to the first row.
         */
        public T read(Cursor cursor, int col);
    }

    public static <T> T queryWithReader(
            final Context context,
            final Uri uri,
            final String[] projection,
            final String selection,
            final String[] selectionArgs,
            final String sortOrder,
            final int col,
            final T defaultValue,
            final CursorReader<T> cursorReader) {
        // defaultValue comes back when the query gives no cursor, the cursor has no rows, or the
        // query or the reader throws an Exception.
        T result = defaultValue;
        try {
            Cursor cursor = context.getContentResolver().query(
                    uri, projection, selection, selectionArgs, sortOrder);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        result = cursorReader.read(cursor, col);
                    }
                } finally {
                    // The cursor is closed even when the reader throws; that exception then lands
                    // in the outer catch.
                    cursor.close();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    public static String queryString(final Context context, final Uri uri,
            final String[] projection, final String selection, final String[] selectionArgs,
            final String sortOrder, final int col) {
        // Uses null as the default, so callers such as getFileName can test for null and fall
        // back.
        return queryStringOrDefault(context, uri, projection, selection, selectionArgs, sortOrder,
                col, null);
    }

    public static String queryStringOrDefault(final Context context, final Uri uri,
            final String[] projection, final String selection, final String[] selectionArgs,
            final String sortOrder, final int col, final String defaultValue) {
        return queryWithReader(
                context, uri, projection, selection, selectionArgs,
                sortOrder, col, defaultValue,
                new CursorReader<String>() {
                    @Override
                    public String read(Cursor cursor, int col) {
                        // Reads the requested column of the first row as a string.
                        return cursor == null ? null : cursor.getString(col);
                    }
                }
        );
    }

    public static String getLastPathSegment(final String path) {
        String result = path;
        if (path != null) {
            String[] array = path.split("/");
            // Takes the last piece left by split: "a/b/c" gives "c" and "a/b/" gives "b". A path
            // with no '/' and "/" itself come back unchanged, since split gives one piece or none.
            if (array != null && array.length > 1) {
                result = array[array.length - 1];
            }
        }
        return result;
    }

    public static int countPathDepth(final String path) {
        if (path == null) {
            return 0;
        }
        // Counts separators between the kept pieces: "a/b/c" gives 2, "a" and "" give 0, "/a"
        // gives 1, and a trailing '/' adds nothing because split drops trailing empty strings.
        String[] array = path.split("/");
        return array.length - 1;
    }

    public static String buildKey(final long id, final String path) {
        // Example: id 7 and "INBOX" give "7_INBOX". Because the id comes before the underscore,
        // parseSuffixLong on this key reads "INBOX" and returns -1.
        final StringBuffer buffer = new StringBuffer();
        buffer.append(id);
        buffer.append('_');
        buffer.append(path);
        return buffer.toString();
    }

    /**
     * get the common jsonParser
     *
     * @return
     */
    private final static JsonParser getJsonParser() {
        // Created lazily on the first call and kept in the static field for later calls.
        if (jsonParser == null) {
            jsonParser = new JsonParser();
        }
        return jsonParser;
    }


}
