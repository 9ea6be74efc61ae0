/*
 * Presents one type of contact list for an account. parseIntent registers a listener for that
 * type's sync event, and onActivityCreate fetches the account's contact displayer, registers the
 * observer and forces a load. Each data change or load success rebuilds the list and passes it to
 * the view. For type 14 with a valid account, the list gets sort-key headers and a
 * header-to-position map; for other types the contacts pass through as they are. A matching sync
 * event with status 1 clears the active view, and onDestroy unregisters both listeners.
 */
package com.alibaba.alimei.contact.interfaceimpl.mvp;

import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.alimei.contact.displayer.AbsContactDisplayer;
import com.alibaba.alimei.contact.model.ContactModel;
import com.alibaba.alimei.framework.displayer.DisplayerObserver;
import com.alibaba.alimei.framework.exception.AlimeiSdkException;

import app.account.util.MailUtils;
import app.account4.AlimeiSdkProxy;
import app.contact.fragment.ContactIndexUtils;
import app.event.EventListener;
import app.event.EventMessage;
import app.log4.Logger2;
import app.util4.CollectionUtils2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ContactListPresenter extends ContactPresenterBridge {

    private ContactInfoPresenter view;

    private int contactType;

    /**
     * Event action for this contact type; it stays null for any type other than 14, 15 or 16.
     */
    private String syncKey;

    /**
     * Kept in a field so that onDestroy can unregister the same instance that parseIntent
     * registered.
     */
    private EventListener syncListener = event -> onSyncEvent(event);

    private AbsContactDisplayer displayer;

    /**
     * Only onDataChanged and onLoadSuccess rebuild the list; a load error is only logged.
     */
    private DisplayerObserver observer = new DisplayerObserver() {

        private void refreshList() {
            // An inactive view is skipped, so no data is bound to a screen that is not showing.
            if (!view.isActive()) {
                return;
            }

            List<ContactModel> datas = displayer.getData(contactType);
            // An empty or null list binds nulls for the position map, the section indexes and the
            // items alike.
            if (CollectionUtils2.isCollectionEmpty(datas)) {
                view.bindData(null, null, null);
                return;
            }
            List<Object> newValues = new ArrayList<>(datas.size() + 1);
            // Types other than 14, or an invalid account, get a flat copy of the contacts with no
            // headers and no index data.
            if (!MailUtils.isValidAccount(accountName) || 14 != contactType) {
                newValues.addAll(datas);
                view.bindData(null, null, newValues);
                return;
            }

            // Contacts keyed "#" go first, then one header per sort key followed by its contacts
            boolean hasAddTopLabel = false;
            // Maps each header string to its index in newValues; "#" is entered at 0 before either
            // pass runs.
            HashMap<String, Integer> repositions = new HashMap<>();
            repositions.put("#", 0);
            // The first pass gathers only "#" contacts, putting a single "#" header in front of
            // the first one.
            for (ContactModel contact : datas) {
                if (contact.sortKey == null || !contact.sortKey.toUpperCase().equalsIgnoreCase("#")) {
                    continue;
                }
                if (!hasAddTopLabel) {
                    newValues.add("#");
                    hasAddTopLabel = true;
                }
                newValues.add(contact);
            }
            // The second pass starts counting after the "#" block; two "#" contacts give ["#", c1,
            // c2] and a position of 3.
            int position = newValues.size();
            for (ContactModel contact : datas) {
                // Contacts with a null sort key are left out of the sectioned list altogether.
                if (contact.sortKey == null) {
                    continue;
                }
                String sortKey = contact.sortKey.toUpperCase();
                if (sortKey.equalsIgnoreCase("#")) {
                    continue;
                }
                // A header is added only the first time a key appears, so contacts sit under their
                // own header only when datas is already ordered by sort key. With keys [#, A, A,
                // B], newValues is ["#", c#, "A", a1, a2, "B", b] and the map is {#:0, A:2, B:5}.
                if (!repositions.containsKey(sortKey)) {
                    repositions.put(sortKey, position);
                    newValues.add(sortKey);
                    position++;
                }
                newValues.add(contact);
                position++;
            }

            // The section indexes come from the raw contact list, not from newValues.
            view.bindData(repositions, ContactIndexUtils.getSectionIndexes(datas), newValues);
        }

        @Override
        public void onDataChanged() {
            refreshList();
        }

        @Override
        public void onLoadSuccess() {
            refreshList();
        }

        @Override
        public void onPreloadSuccess() {

        }

        @Override
        public void onLoadStarted() {

        }

        @Override
        public void onLoadError(AlimeiSdkException exception) {
            Logger2.error("ContactPresenter", "onLoadError", exception);
        }
    };

    /**
     * Picks the sync event action that matches the contact type; unknown types keep a null
     * syncKey.
     */
    public ContactListPresenter(ContactInfoPresenter view, int contactType) {
        this.view = view;
        this.contactType = contactType;
        switch (contactType) {
            case 14:
                syncKey = "basic_SyncContacts";
                break;
            case 15:
                syncKey = "basic_SyncRecentContact";
                break;
            case 16:
                syncKey = "basic_SyncBlackContact";
                break;
            default:
                break;
        }
    }

    private void onSyncEvent(EventMessage event) {
        if (event == null) {
            return;
        }

        // Only a status of 1 for this presenter's own action clears the view, and only while the
        // view is active.
        if (TextUtils.equals(syncKey, event.action) && event.status == 1) {
            if (view.isActive()) {
                view.clear();
            }
        }
    }

    /**
     * The listener is registered whatever the result; the return value only reports whether an
     * account name is set.
     */
    @Override
    public boolean parseIntent(Intent intent) {
        super.parseIntent(intent);
        AlimeiSdkProxy.getAccountConfig().registerEventListener(syncListener, syncKey);
        return !TextUtils.isEmpty(accountName);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AlimeiSdkProxy.getAccountConfig().unregisterEventListener(syncListener);
        // Both references are dropped, so refresh() does nothing after the host is gone.
        if (observer != null && displayer != null) {
            displayer.unregisterObserver(observer);
            observer = null;
            displayer = null;
        }
    }

    /**
     * The displayer exists only from here on. It is loaded with forceLoad here, while refresh uses
     * load.
     */
    @Override
    public void onActivityCreate() {
        super.onActivityCreate();

        displayer = AlimeiSdkProxy.getContactDisplayer(accountName);
        displayer.registerObserver(observer);
        displayer.forceLoad(contactType);
    }

    /**
     * Does nothing before onActivityCreate sets the displayer or after onDestroy clears it.
     */
    @Override
    public void refresh() {
        super.refresh();
        if (displayer != null) {
            displayer.load(contactType);
        }
    }
}
