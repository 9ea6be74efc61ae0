/*
 * Sorts small ContactModel lists with the two static comparators in ContactComparator and compares
 * the resulting order of names with the expected one.
 */
package com.alibaba.alimei.contact.displayer.comparator;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.alibaba.alimei.contact.model.ContactModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The contact orders that the Contacts tab's sectioned list rests on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = testhost.HostApplication.class)
public class ContactComparatorTest {

    /**
     * Builds a model with only sortKey, name and email set.
     */
    private static ContactModel contact(String sortKey, String name, String email) {
        ContactModel model = new ContactModel();
        model.sortKey = sortKey;
        model.name = name;
        model.email = email;
        return model;
    }

    /**
     * Maps the models to their names so the order can be compared as a list of strings.
     */
    private static List<String> names(List<ContactModel> models) {
        List<String> names = new ArrayList<>();
        for (ContactModel model : models) {
            names.add(model.name);
        }
        return names;
    }

    @Test
    public void contactsAreGroupedBySortKeyWithHashFirstAndNoKeyLast() {
        List<ContactModel> contacts = new ArrayList<>(Arrays.asList(
                contact("b", "bob", "bob@example.com"),
                contact(null, "nokey", "n@example.com"),
                contact("A", "anna", "anna@example.com"),
                contact("#", "9lives", "9@example.com"),
                contact("a", "Adam", "adam@example.com"),
                contact("B", "Bea", "bea@example.com")));
        Collections.sort(contacts, ContactComparator.sContactComparator);
        // "#" comes first and a null key comes last. Keys that differ only in case form one group
        // ("A" with "a", "B" with "b"), and inside a group the contacts are ordered by name:
        // "Adam" before "anna", "Bea" before "bob".
        assertEquals(Arrays.asList("9lives", "Adam", "anna", "Bea", "bob", "nokey"), names(contacts));
    }

    @Test
    public void blacklistSortsByAddressIgnoringCase() {
        List<ContactModel> black = new ArrayList<>(Arrays.asList(
                contact(null, "z", "Zed@example.com"),
                contact(null, "a", "amy@example.com"),
                contact(null, "m", "MAX@example.com")));
        Collections.sort(black, ContactComparator.sBlackComparator);
        // The addresses sort as amy, MAX, Zed. A case-sensitive order would put MAX and Zed before
        // amy, because capital letters sort first.
        assertEquals(Arrays.asList("a", "m", "z"), names(black));
    }
}
