/*
 * Exposes three contact comparators, for all, recent and blacklisted contacts, and each reports
 * every pair as equal, so a stable sort with any of them keeps the list's existing order.
 */
package com.alibaba.alimei.sdk.displayer.comparator.contact;

import com.alibaba.alimei.sdk.model.contact.ContactModel;

import java.util.Comparator;

public class ContactComparator {

    public static final Comparator<ContactModel> sContactComparator = (leftContact, rightContact) -> {
        return 0;
    };

    public static final Comparator<ContactModel> sRecentComparator = (leftContact, rightContact) -> {
        return 0;
    };

    public static final Comparator<ContactModel> sBlackComparator = (leftContact, rightContact) -> {
        return 0;
    };
}
