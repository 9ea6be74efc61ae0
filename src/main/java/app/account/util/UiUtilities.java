/*
 * Static helpers for a mail client's UI. They build reply and forward subjects, collapse stacked
 * subject prefixes and turn a mail's sender and recipient lists into short display strings. They
 * also format file sizes and provide small view, intent and input helpers. Subject handling runs
 * through splitPrefix, which cuts a string at its first ASCII or full-width colon; removePrefix,
 * stripPrefixes and addReplyPrefix then compare the trimmed head against the shared replyPrefixes
 * table. The name helpers gather AddressModel lists, dedupe them by address string and join at
 * most three names, and getRecipientNames first drops the user's own addresses through
 * excludeAddresses. No method writes shared state.
 */
package app.account.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.alibaba.alimei.sdk.model.AddressModel;
import com.alibaba.alimei.sdk.model.FolderModel;
import com.alibaba.alimei.sdk.model.MailDetailModel;
import com.alibaba.alimei.sdk.model.MailSnippetModel;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import app.webview.StringResources;

import app.account4.MailFacade;
import app.context2.ArtifactRegistry;
import app.log4.Logger2;
import app.util4.CollectionUtils2;

/**
 * Utility methods for UI.
 */
public class UiUtilities {

    private static final String[] textExtensions = {
            "txt", // Plain text
            "text"
    };

    private static final String[] wordExtensions = {
            "doc", // Word
            "docx"
    };

    private static final String[] excelExtensions = {
            "xls", // Excel
            "xlsx"
    };

    private static final String[] pptExtensions = {
            "ppt", // PowerPoint
            "ppts",
            "pps"
    };

    private static final String[] archiveExtensions = {
            "zip", // Zip
            "gz",
            "zip",
            "z",
            "tgz"
    };

    static public final String[] videoMimeTypes = new String[] {
            "video/*"
    };

    /** Reply, forward and meeting-response prefixes recognised in subjects. */
    private static String[] replyPrefixes = new String[] {
            "回复：", "回复:", "答复：", "答复:", "Re:", "Re：", "Reply:", "Reply：",
            "Fwd:", "Fwd：", "Fw:", "Fw：", "转发：", "转发:", "Forward：", "Forward:",
            "接受：", "接受:", "暂定：", "暂定:", "拒绝：", "拒绝:", "已取消：", "已取消:",
            "accepted:", "accepted：", "tentative:", "tentative：", "declined:", "declined：",
            "canceled:", "canceled：",
            "会议转发通知：", "会议转发通知:", "Meeting Forward Notification:", "Meeting Forward Notification：",
    };
    private static int prefixIndex = 0;

    /**
     * Returns the subject unchanged unless a reply or forward is being built; reply mode wins when
     * both flags are set.
     */
    public static String addReplyPrefix(String subject, boolean isReplyMode, boolean isForwardMode) {
        if (!isReplyMode && !isForwardMode) {
            return subject;
        }
        String sPrefix;

        // Setting 1 picks the Chinese prefixes, setting 2 the English "Re: " or "Fw: ", and any
        // other value the localized string resource.
        int mPrefixHeader=MailFacade.getSettingApi().getReFwSubjectPrefixPosition();
        switch (mPrefixHeader){
            case 1:
                sPrefix=isReplyMode?"回复：":"转发：";
                break;
            case 2:
                sPrefix=isReplyMode?"Re: ":"Fw: ";
                break;
            default:
                sPrefix=ArtifactRegistry.getContext().getString(isReplyMode?StringResources.replySubjectPrefix:StringResources.forwardSubjectPrefix);
        }

        // A missing subject yields the bare prefix.
        if (subject == null) {
            return sPrefix;
        }
        // Only one leading known prefix is removed: with setting 2 in reply mode, "Re: Hello"
        // becomes "Hello", and the method returns "Re: Hello" instead of "Re: Re: Hello".
        subject = removePrefix(subject, isReplyMode, isForwardMode);
        // Guards against doubling when the chosen prefix survived removePrefix, such as a
        // localized prefix that is not in replyPrefixes.
        if (subject.startsWith(sPrefix)) {
            return subject;
        }

        return sPrefix + subject;
    }

    /**
     * Keeps the addresses whose address field matches no entry of the exclude set, preserving
     * their order and dropping null entries.
     */
    public static List<AddressModel> excludeAddresses(List<AddressModel> addresses,
                                                    Set<String> excludeAddresses) {
        // If either collection is empty, the input list itself is returned, nulls included, so
        // callers may hold the same reference they passed in.
        if (CollectionUtils2.isCollectionEmpty(addresses) ||
                CollectionUtils2.isCollectionEmpty(excludeAddresses)) {
            return addresses;
        }

        List<AddressModel> tempNamedAddresses = new ArrayList<>(addresses.size());
        for (AddressModel address : addresses) {
            if (address == null) {
                continue;
            }

            boolean found = false;
            for (String eAddr : excludeAddresses) {
                if (eAddr != null && eAddr.equalsIgnoreCase(address.address)) {
                    found = true;
                    break;
                }
            }

            if (!found) {
                tempNamedAddresses.add(address);
            }
        }
        return tempNamedAddresses;
    }

    /**
     * 格式化文件大小
     */
    public static String formatFileSize(long fileSize,boolean isShort) {
        // Sizes under 1024 keep their byte count as a double, so 500 gives "500.0B".
        if (fileSize < 1024) {
            return ((double) fileSize) + "B";
        }

        double value;
        String unit;
        // Thresholds are powers of 1024 and G is the largest unit, so 2 TiB prints as "2048.0G".
        if ((fileSize < 1024 * 1024)) {
            value = fileSize * 1.0 / 1024;
            unit = "K";
        } else if (fileSize < 1024 * 1024 * 1024) {
            value = fileSize * 1.0 / 1024 / 1024;
            unit = "M";
        } else {
            value = fileSize * 1.0 / 1024 / 1024 / 1024;
            unit = "G";
        }

        // Rounds half-up to two places, and doubleValue drops trailing zeros: 1536 bytes gives
        // 1.5, "1.5K" short or "1.5KB" long; 1536000 bytes gives 1.46484375, "1.46M".
        if (isShort) {
            return new BigDecimal(value).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue() + unit;
        }
        return new BigDecimal(value).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue() + unit + "B";
    }

    /**
     * Collapses stacked reply/forward prefixes of a subject into the first one,
     * marking dropped prefixes with "[...]".
     */
    public static String stripPrefixes(String subject) {
        if (subject == null) {
            return subject;
        }
        int count = 0;
        String text = subject, firstText = null; // first matched prefix
        try {
            // Caps the walk at 100 prefixes; hitting the cap falls through to the original
            // subject.
            while (count < 100) {
                String[] pair = splitPrefix(text);
                if (pair == null) {
                    // String end with no pair.
                    if (count > 0) {
                        // With three matched prefixes, "Re: Fw: Re: Hi" ends as "Re[...]: "
                        // followed by the remaining " Hi"; with one match, the ellipsis is empty
                        // and "Re: Hi" comes back as "Re: " plus " Hi".
                        String ellipsis = (count <= 1) ? "" : "[...]";
                        return insertBeforeLast(firstText, ellipsis) + text;
                    }
                    return text;
                }

                boolean match = false;
                for (String s : replyPrefixes) {
                    // Prefix matching trims spaces but is case-sensitive, so "re:" is not
                    // recognised.
                    if (pair[0].trim().equals(s)) {
                        if (firstText == null) {
                            firstText = pair[0];
                        }
                        text = pair[1];
                        match = true;
                        break;
                    }
                }

                // An unknown colon segment after two or more known prefixes keeps that segment in
                // text; after fewer, the whole subject comes back untouched, so "Re: Note: x"
                // stays as is.
                if (!match) {
                    if (count >= 2) {
                        String ellipsis = "[...]";
                        return insertBeforeLast(firstText, ellipsis) + text;
                    } else {
                        return subject;
                    }
                }
                ++count;
            };
        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("UiUtilities", "exception<", e);
        }
        return subject;
    }

    /**
     * split the prefix with ":" or "："
     */
    private static String[] splitPrefix(String string) {
        char ch;
        // Cuts at whichever colon comes first, ASCII or full-width, and returns null when there is
        // none.
        for (int i = 0; i < string.length(); i++) {
            ch = string.charAt(i);
            if (ch == '：') {
                // Limit 2 always gives two parts and keeps an empty tail, so "Re:" splits to "Re"
                // and "", and the head is rebuilt as "Re:".
                String[] result = string.split("：", 2);
                result[0] = result[0] + "：";
                return result;
            } else if (ch == ':') {
                String[] result = string.split(":", 2);
                result[0] = result[0] + ":";
                return result;
            }
        }
        return null;
    }

    /**
     * get the name of the senders
     */
    public static String getSenderNames(MailDetailModel detailModel, String myAddress, Set<String> aliases) {
        // Takes names from the reply-to list when it has entries, otherwise from the sender alone.
        if (detailModel == null) {
            return "";
        }

        if(TextUtils.isEmpty(myAddress))
            return "";

        List<AddressModel> orderedAddress = new ArrayList<AddressModel>();

        AddressModel first = detailModel.getFrom();
        Set<String> addresses = new HashSet<String>();
        List<AddressModel> replyTo = detailModel.replyTo;
        if (!CollectionUtils2.isCollectionEmpty(replyTo)) {
            orderedAddress.addAll(replyTo);
        } else if (first != null) {
            orderedAddress.add(first);
        }

        // remove repeated addresses
        for (Iterator<AddressModel> iterator = orderedAddress.iterator(); iterator.hasNext();) {
            AddressModel address = iterator.next();
            if (address == null) {
                continue;
            }

            // Duplicate detection compares address strings exactly, so addresses differing only in
            // case both stay.
            if (addresses.contains(address.address)) {
                // have add the address, remove it
                iterator.remove();
            } else {
                // not add yet
                addresses.add(address.address);
            }
        }

        int size = orderedAddress.size();
        int i;
        StringBuilder buf = new StringBuilder();
        int n = 0;
        if (size > 0) {
            for (i = 0; i < size; i++) {
                if (orderedAddress.get(i) == null) {
                    continue;
                }
                String senderName = orderedAddress.get(i).getName();
                n++;
                buf.append(senderName);
                buf.append(",");
                // At most three names are joined; the rest are only counted.
                if (n >= 3) {
                    break;
                }
            }

            // Removes the trailing comma left after the last appended name.
            buf.deleteCharAt(buf.length() - 1);
            // The count passed to the more-names format is the full deduped list size: five
            // reply-to addresses give "A,B,C" followed by the format filled with 5.
            if (orderedAddress.size() > 3) {
                buf.append(String.format(ArtifactRegistry.getContext().getString(StringResources.moreNamesFormat),
                        orderedAddress.size()));
            }

            return buf.toString();
        }

        return buf.toString();
    }

    /**
     * get the name of recipients
     */
    public static String getRecipientNames(Context context, String myAddress, Set<String> aliases,MailDetailModel detailModel) {
        // Joins the names of everyone on the mail other than the user, in the order sender, To,
        // Cc, Bcc, then reply-to.
        if (context == null || detailModel == null)
            return "";

        if(TextUtils.isEmpty(myAddress))
            return "";

        // The set always holds myAddress, so excludeAddresses never takes its early return here
        // unless the address list is empty.
        Set<String> allAddress = new HashSet<String>(Collections.singletonList(myAddress));

        if (!CollectionUtils2.isCollectionEmpty(aliases)) {
            allAddress.addAll(aliases);
        }

        List<AddressModel> orderedAddress = new ArrayList<AddressModel>();

        AddressModel first = detailModel.getFrom();
        Set<String> addresses = new HashSet<String>();

        if (first != null) {
            orderedAddress.add(first);
        }

        if (!CollectionUtils2.isCollectionEmpty(detailModel.to)) {
            orderedAddress.addAll(detailModel.to);
        }

        // The new list is separate from orderedAddress, which makes clearing orderedAddress next
        // and refilling it with the filtered entries valid.
        List<AddressModel> namedAddresses = excludeAddresses(orderedAddress, allAddress);
        orderedAddress.clear();
        if (!CollectionUtils2.isCollectionEmpty(namedAddresses)) {
            orderedAddress.addAll(namedAddresses);
        }

        namedAddresses = excludeAddresses(detailModel.cc, allAddress);
        if (!CollectionUtils2.isCollectionEmpty(namedAddresses)) {
            orderedAddress.addAll(namedAddresses);
        }

        namedAddresses = excludeAddresses(detailModel.bcc, allAddress);
        if (!CollectionUtils2.isCollectionEmpty(namedAddresses)) {
            orderedAddress.addAll(namedAddresses);
        }

        namedAddresses = excludeAddresses(detailModel.replyTo, allAddress);
        if (!CollectionUtils2.isCollectionEmpty(namedAddresses)) {
            orderedAddress.addAll(namedAddresses);
        }

        // remove repeated addresses
        for (Iterator<AddressModel> iterator = orderedAddress.iterator(); iterator.hasNext();) {
            AddressModel address = iterator.next();
            if (address == null) {
                continue;
            }

            if (addresses.contains(address.address)) {
                // have add the address, remove it
                iterator.remove();
            } else {
                // not add yet
                addresses.add(address.address);
            }
        }

        int size = orderedAddress.size();
        int i;
        StringBuilder buf = new StringBuilder();
        int n = 0;
        if (size > 0) {
            for (i = 0; i < size; i++) {
                if (orderedAddress.get(i) == null) {
                    continue;
                }

                String senderName = orderedAddress.get(i).getName();
                n++;
                buf.append(senderName);
                buf.append(",");
                if (n >= 3) {
                    break;
                }
            }

            buf.deleteCharAt(buf.length() - 1);
            // Same capping as getSenderNames: four distinct other recipients give three names plus
            // the more-names text with 4.
            if (orderedAddress.size() > 3) {
                buf.append(String.format(context.getString(StringResources.moreNamesFormat),
                        orderedAddress.size()));
            }

            return buf.toString();
        }

        return buf.toString();
    }

    /**
     * Returns null for a missing mail or own address; otherwise it returns a new list of reply-to
     * addresses, or the sender when there are none, without nulls or repeated address strings.
     */
    public static List<AddressModel> getUniqueReplyTo(MailDetailModel detailModel, String myAddress, Set<String> aliases) {
        if (detailModel == null)
            return null;

        if(TextUtils.isEmpty(myAddress)){
            return null;
        }

        List<AddressModel> orderedAddress = new ArrayList<AddressModel>();

        AddressModel first = detailModel.getFrom();
        Set<String> addresses = new HashSet<String>();
        List<AddressModel> replyTo = detailModel.replyTo;
        if (!CollectionUtils2.isCollectionEmpty(replyTo)) {
            orderedAddress.addAll(replyTo);
        } else if (first != null) {
            orderedAddress.add(first);
        }

        // remove repeated addresses
        List<AddressModel> uniqueAddresses = new ArrayList<AddressModel>(orderedAddress.size());
        for (AddressModel address : orderedAddress) {
            if (address == null || addresses.contains(address.address)) {
                // have add the address then continue
                continue;
            } else {
                // not add yet
                addresses.add(address.address);
                uniqueAddresses.add(address);
            }
        }

        return uniqueAddresses;
    }

    /**
     * get the text to show on the from section.
     */
    public static String getFromText(Context context, MailSnippetModel mailSummary) {
        // Returns null for no summary, "" for no sender, and otherwise describes the envelope
        // sender only when it differs from the displayed from address.
        if(mailSummary == null){
            return null;
        }

        AddressModel address = mailSummary.from;

        if (address == null) {
            return "";
        }

        String mailfrom = mailSummary.mailfrom;
        String from = address.address;

        // An empty envelope sender is rendered with the literal text "null" in the format.
        if ("".equals(mailfrom)) {
            String format = context.getString(StringResources.mailFromFormat);
            String str = String.format(format, "null");
            return String.format(str);
        }

        StringBuilder fromText = new StringBuilder();
        // The comparison is case-sensitive; a null envelope sender or one equal to the from
        // address yields "".
        if (!TextUtils.isEmpty(mailfrom) && !mailfrom.equals(from)) {
            fromText.append(context.getString(StringResources.mailFromPrefix));
            String format = context.getString(StringResources.mailFromFormat);
            String str = String.format(format, mailfrom);
            fromText.append(str);
        }
        return fromText.toString();
    }

    /**
     * Decides whether a mail involves more than one other party, counting the sender and the
     * recipients who are not the user.
     */
    public static boolean hasMultipleRecipients(String myAddress, Set<String> aliases,MailDetailModel detailModel) {
        if(detailModel == null)
            return false;

        if(TextUtils.isEmpty(myAddress))
            return false;

        Set<String> allAddress = new HashSet<String>(Collections.singletonList(myAddress));

        if (!CollectionUtils2.isCollectionEmpty(aliases)) {
            allAddress.addAll(aliases);
        }
        int count = 0;
        List<AddressModel> tos = detailModel.getTo();
        count += tos == null ? 0 : tos.size();
        count += detailModel.cc == null ? 0 : detailModel.cc.size();
        count += detailModel.bcc == null ? 0 : detailModel.bcc.size();

        // More than one raw To, Cc or Bcc entry counts as multiple at once, even if one of them is
        // the user.
        if (count > 1) {
            return true;
        }

        if (count == 0) {
            return false;
        }

        // With exactly one raw recipient, the sender counts 1 when it has an address, and that
        // recipient adds 1 unless it is the user: another person as sole To gives 2 and true, the
        // user as sole To gives 1 and false.
        AddressModel from = detailModel.getFrom();
        if (from == null || from.address == null) {
            count = 0;
        } else {
            count = 1;
        }

        if (!CollectionUtils2.isCollectionEmpty(tos)) {
            for (AddressModel to : tos) {
                // Recipient addresses are lowercased before lookup but the set entries are not, so
                // own addresses and aliases match only if stored in lowercase.
                if (to != null && !TextUtils.isEmpty(to.address)&&!allAddress.contains(to.address.toLowerCase())) {
                    count++;
                }
            }
        }

        if (!CollectionUtils2.isCollectionEmpty(detailModel.cc)) {
            for (AddressModel cc : detailModel.cc) {
                if (cc != null && !TextUtils.isEmpty(cc.address)&&!allAddress.contains(cc.address.toLowerCase())) {
                    count++;
                }
            }
        }

        if (!CollectionUtils2.isCollectionEmpty(detailModel.bcc)) {
            for (AddressModel bcc : detailModel.bcc) {
                if (bcc != null && !TextUtils.isEmpty(bcc.address)&&!allAddress.contains(bcc.address.toLowerCase())) {
                    count++;
                }
            }
        }

        return count > 1;
    }

    /**
     * Keeps an edit only if the full resulting text parses as an integer from 0 to 65535.
     */
    public static InputFilter portFilter = new InputFilter() {

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart,
                int dend) {
            // Rebuilds the field as it would read after the edit: text before the change, the
            // inserted text, then the text after the replaced range.
            String text = dest.subSequence(0, dstart).toString() + source.subSequence(start, end).toString()
                    + dest.subSequence(dend, dest.length()).toString();
            try {
                Integer port = Integer.valueOf(text);
                // For example, typing "6" after "6553" gives 65536 and is rejected, while "5"
                // gives 65535 and is kept; a leading "+" or zeros still parse.
                if (port >= 0 && port <= 65535) {
                    return null;
                }
            } catch (NumberFormatException e) {
            }

            // Returning "" replaces only the inserted text, so an edit that inserts nothing, such
            // as a deletion, still takes effect and can leave the field empty.
            return "";
        }
    };

    /**
     * Returns true if point x, y is inside/over the given view.
     * Param x and y are screen coordinates.
     */
    public static boolean isPointInView(View v, float x, float y) {
        if (v == null) {
            return false;
        }

        final int[] orginalPos = new int[2];
        v.getLocationOnScreen(orginalPos);

        int startX = orginalPos[0];
        int startY = orginalPos[1];

        // The edges count as inside: x equal to the left edge plus the width is still over the
        // view.
        if (x < startX ||
                x > (startX + v.getWidth()) ||
                y < startY ||
                y > (startY + v.getHeight())) {
            return false;
        }

        return true;
    }

    /**
     * is the mail was sent from myself
     */
    public static boolean isSentByMe(String myAddress, Set<String> aliases,MailDetailModel detailModel) {
        // True only for a mail in a sent-type folder whose from address equals the own address or
        // an alias, ignoring case.
        if(TextUtils.isEmpty(myAddress) || detailModel == null)
            return false;

        if (!FolderModel.isSendFolder(detailModel.folderType)) {
            return false;
        }

        String fromAddress = null;
        if (detailModel.from !=null ){
            fromAddress = detailModel.from.address;
        }
        if (TextUtils.isEmpty(fromAddress)) {
            return false;
        }
        Set<String> allAddress = new HashSet<String>(Collections.singletonList(myAddress));

        if (!CollectionUtils2.isCollectionEmpty(aliases)) {
            allAddress.addAll(aliases);
        }

        for (String address : allAddress) {
            if (!TextUtils.isEmpty(address) && address.equalsIgnoreCase(fromAddress)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 用系统选择器打开链接
     */
    public  static void openUrl(Context context,String url){
        // Any failure, such as no activity able to show the chooser, is logged and swallowed
        // rather than thrown.
        try {
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_VIEW);
            shareIntent.setData(Uri.parse(url));

            // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, so it
            // is set on both the view intent and the chooser wrapping it.
            if (!(context instanceof Activity)) {
                shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            Intent chooser = Intent.createChooser(shareIntent, context.getString(StringResources.chooserTitle));
            if (!(context instanceof Activity)
                    && (chooser.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) == 0) {
                chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(chooser);
        } catch (Exception e) {
            Logger2.errorWithThrowable("UiUtilities",e);
        }

    }

    /**
     * Inserts text before the last character of the trimmed string and adds one trailing space:
     * "Re:" with "[...]" becomes "Re[...]: ". Null or empty input is returned as is.
     */
    private static String insertBeforeLast(String str, String append) {
        if (TextUtils.isEmpty(str)) {
            return str;
        }
        str = str.trim();
        StringBuffer s = new StringBuffer();
        s.append(str.substring(0, str.length() - 1)).append(append)
                .append(str.substring(str.length() - 1)).append(' ');
        return s.toString();
    }

    /**
     * Removes one leading prefix that is either in replyPrefixes or equals the localized reply or
     * forward prefix for the current mode, and strips the spaces that follow it.
     */
    public static String removePrefix(String subjectText, boolean isReplyMode, boolean isForwardMode) {
        try {
            String[] pair = splitPrefix(subjectText);
            if (pair == null) {
                return subjectText;
            }
            // Known prefixes are removed whatever the mode flags say.
            for (String s : replyPrefixes) {
                if (pair[0].trim().equals(s)) {
                    return pair[1].stripLeading();
                }
            }
            String sPrefix = "";
            if (isReplyMode) {
                sPrefix = ArtifactRegistry.getContext().getString(StringResources.replySubjectPrefix);

            } else if (isForwardMode) {
                sPrefix = ArtifactRegistry.getContext().getString(StringResources.forwardSubjectPrefix);
            }
            // A colon inside ordinary text, as in "Meeting at 10:30", splits to a head matching
            // neither check, so the subject stays unchanged.
            if (!TextUtils.isEmpty(sPrefix) && pair[0].trim().equals(sPrefix)) {
                subjectText = pair[1].stripLeading();
            }

        } catch (Exception e) {

        }
        // Any exception, including a null subject, leaves the input unchanged, so null comes back
        // as null.
        return subjectText;
    }

    /**
     * Turns a missing view into an IllegalArgumentException.
     */
    private static View requireView(View view) {
        if (view == null) {
            throw new IllegalArgumentException("View doesn't exist");
        }
        return view;
    }

    /**
     * Like {@link Activity#findViewById} but will crash if there's no view.
     * If the view is null, it'll crash.
     */
    @SuppressWarnings("unchecked")
    public static <T extends View> T findActivityView(Activity activity, int viewId) {
        // The cast is unchecked, so asking for the wrong view type fails with ClassCastException
        // where the result is assigned.
        return (T) requireView(activity.findViewById(viewId));
    }

    /**
     * Like {@link View#findViewById} but will crash if there's no view.
     * If the view is null, it'll crash.
     */
    @SuppressWarnings("unchecked")
    public static <T extends View> T findChildView(View parent, int viewId) {
        return (T) requireView(parent.findViewById(viewId));
    }

    /**
     * A null activity counts as destroyed, so callers can skip UI work with one check.
     */
    public static boolean isActivityDestroyed(Activity activity) {
        if (activity == null) {
            return true;
        } else {
            return activity.isDestroyed();
        }
    }
}
