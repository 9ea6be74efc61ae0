/*
 * Builds an alphabet-sectioned list of the device's mail contacts on a background task and hands
 * it to the view on the main thread. loadData starts a named task that queries the contacts,
 * groups them under index-letter header strings and records each header's position in a map.
 * deliverSortedList then posts the list, the map and the section indexes to the view. The attach
 * check runs before the query, which needs the view's context, and again on the main thread, since
 * the view may detach in the meantime.
 */
package com.alibaba.alimei.contact.interfaceimpl.mvp;

import com.alibaba.alimei.contact.model.ContactModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.contact.fragment.ContactIndexUtils;
import app.contacts.MailContactQuery;
import app.task.TaskRunnerFactory;
import app.util4.CollectionUtils2;
import app.util4.MainHandler;

public class SystemContactPresenter extends SystemContactPresenterBase {
    private SortedContactView view;

    public SystemContactPresenter(SortedContactView view) {
        this.view = view;
    }

    private void sortContacts() {
        if (view == null || !view.isViewAttached()) {
            return;
        }

        List<ContactModel> oriContacts = MailContactQuery.getSystemMailContacts(view.getContext());
        // With no contacts, the list and the map stay null but are still delivered.
        boolean needSort = !CollectionUtils2.isCollectionEmpty(oriContacts);

        ArrayList<Object> sortedList = null;
        Map<String, Integer> alphabetIndexMap = null;
        if (needSort) {
            // Holds headers and contacts mixed together; the '#' group comes first, and '#' maps
            // to position 0 even when no contact has that letter.
            sortedList = new ArrayList<>(oriContacts.size() + 1);
            alphabetIndexMap = new HashMap<>();
            alphabetIndexMap.put("#", 0);

            boolean hasName = false;
            for (ContactModel item : oriContacts) {
                if (item.sortKey == null) {
                    continue;
                }
                // Every non-null sortKey is rewritten to its index letter in this pass, and the
                // second loop relies on those letters.
                item.sortKey = ContactIndexUtils.getIndexLetter(item.sortKey);
                String index = item.sortKey.toUpperCase();
                if (index.equalsIgnoreCase("#")) {
                    if (!hasName) {
                        sortedList.add("#");
                    }
                    hasName = true;
                    sortedList.add(item);
                }
            }

            int j = sortedList.size();

            // Other contacts keep query order, with a header added the first time each letter is
            // seen, and j tracks list positions: one '#' contact c, then Amy (A), Bob (B) and Ann
            // (A), gives [#, c, A, Amy, B, Bob, Ann], with A at 2 and B at 4.
            for (ContactModel item : oriContacts) {
                if (item.sortKey == null) {
                    continue;
                }

                String index = item.sortKey.toUpperCase();

                if (index.equalsIgnoreCase("#")) {
                    continue;
                }

                if (!alphabetIndexMap.containsKey(index)) {
                    alphabetIndexMap.put(index, j);
                    sortedList.add(index);
                    j++;
                }
                sortedList.add(item);
                j++;
            }
        }

        final Map<String, Integer> finalAlphabetIndexMap = alphabetIndexMap;

        final ArrayList finalSortedList = sortedList;

        deliverSortedList(finalAlphabetIndexMap, oriContacts, finalSortedList);
    }

    private void deliverSortedList(final Map<String, Integer> finalAlphabetIndexMap, final List<ContactModel> oriContacts, final ArrayList finalSortedList) {
        MainHandler.getInstance().post(() -> {
            if (view != null && view.isViewAttached()) {
                view.showSortedContacts(finalAlphabetIndexMap, ContactIndexUtils.getSectionIndexes(oriContacts), finalSortedList);
            }
        });
    }

    private void loadContacts() {
        TaskRunnerFactory.createNamed("SystemContactPrsenter")
                .execute(() -> {
                    sortContacts();
                });
    }

    @Override
    public void loadData() {
        super.loadData();

        loadContacts();
    }
}
