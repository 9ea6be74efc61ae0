package com.alibaba.alimei.contact.displayer.comparator;

import com.alibaba.alimei.contact.model.ContactModel;

import java.util.Comparator;

/**
 * The orders that AbsContactDisplayer.getComparator picks for each contact box. Contacts come out
 * grouped by their upper-cased sort key ("#" before the letters, no key last), by name within a
 * group, as the contact list's section headers expect; recent contacts keep the order they were
 * stored in; blacklist entries sort by address.
 */
public class ContactComparator {

    public static final Comparator<ContactModel> sContactComparator = (left, right) -> {
        int result = compareText(left.sortKey, right.sortKey);
        if (result != 0) {
            return result;
        }
        result = compareText(left.nameInPinyin, right.nameInPinyin);
        if (result != 0) {
            return result;
        }
        result = compareText(left.name, right.name);
        return result != 0 ? result : compareText(left.email, right.email);
    };

    public static final Comparator<ContactModel> sRecentComparator =
            (left, right) -> Long.compare(left.getId(), right.getId());

    public static final Comparator<ContactModel> sBlackComparator =
            (left, right) -> compareText(left.email, right.email);

    /**
     * Case-insensitive; null sorts after any text.
     */
    private static int compareText(String left, String right) {
        if (left == null || right == null) {
            return left == null ? (right == null ? 0 : 1) : -1;
        }
        return left.compareToIgnoreCase(right);
    }
}
