/*
 * Loads a mail group's members from the contact API in pages of 50 and keeps them in one growing
 * list, deduplicated by email. parseIntent must first supply the account and the group email.
 * loadData starts again from offset zero with empty state, while reloadMembers asks for the page
 * at the current offset. Each successful page is appended to members, and the whole list goes to
 * the view with a more-pages flag.
 */
package com.alibaba.alimei.contact.interfaceimpl.mvp;

import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.alimei.contact.api.ContactApi;
import com.alibaba.alimei.contact.model.ContactItemModel;
import com.alibaba.alimei.contact.model.OrgMailGroupMembersModel;
import com.alibaba.alimei.framework.exception.AlimeiSdkException;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.account.api.Callback2;
import app.account4.AlimeiSdkProxy;
import app.contact.res.ContactRouter;
import app.log4.Logger2;
import app.util4.CollectionUtils2;

public class MailGroupMemberPresenter extends MailGroupMemberBase2 {
    private MailGroupMemberView view;
    private String accountName;
    private String email;
    private String alias;
    private int offset;
    /**
     * Emails already in members: a row whose email is here is skipped, so a contact returned on
     * two pages is shown once.
     */
    private Set<String> seenEmails;
    private List<ContactItemModel> members;

    public MailGroupMemberPresenter(MailGroupMemberView view) {
        this.view = view;
        seenEmails = new HashSet<>();
        members = new ArrayList<>();
    }

    @Override
    public boolean parseIntent(Intent intent) {
        super.parseIntent(intent);
        accountName = intent.getStringExtra("account_name");
        email = intent.getStringExtra("key_email");
        alias = intent.getStringExtra("key_alias");

        return !TextUtils.isEmpty(accountName) && !TextUtils.isEmpty(email);
    }

    @Override
    public void reset() {
        // Empties the list and the seen set but leaves offset as it is, so the next reloadMembers
        // still asks for the page after the last one loaded.
        super.reset();
        members.clear();
        seenEmails.clear();
    }

    @Override
    public void loadData() {
        super.loadData();
        offset = 0;
        members.clear();
        seenEmails.clear();
        loadMembers();
    }

    public void reloadMembers() {
        loadMembers();
    }

    private void loadMembers() {
        ContactApi contactApi = AlimeiSdkProxy.getContactApi(accountName);
        // Without an API for the account, nothing is requested and the view is not told.
        if (contactApi == null) {
            Logger2.verbose("MailGroupMemberPresenter", "loadData fail for contactApi is null");
            return;
        }

        Callback2<OrgMailGroupMembersModel> callback2 = new Callback2<OrgMailGroupMembersModel>() {
            @Override
            public void onSuccess(OrgMailGroupMembersModel data) {
                // A response that arrives after the view detached is ignored, and members and
                // offset stay unchanged.
                if (view == null || !view.isViewAttached()) {
                    return;
                }

                // An empty or missing page ends paging: the view gets what is already loaded, with
                // hasMore false.
                if (data == null || CollectionUtils2.isCollectionEmpty(data.getDataList())) {
                    view.showMembers(false, members);
                    return;
                }

                int validCount = 0;
                for (ContactItemModel item : data.getDataList()) {
                    if (item != null && !seenEmails.contains(item.email)) {
                        validCount++;
                        members.add(item);
                        seenEmails.add(item.email);
                    }
                }

                // Counts every row the server returned. A page of 50 with 2 null entries moves the
                // offset by 50.
                offset += data.getDataList().size();

                // More pages remain while the server position is below the server total. For
                // example, 100 of 120 gives true.
                boolean hasMore = offset < data.getTotal();
                view.showMembers(hasMore, members);
            }

            @Override
            public void onException(AlimeiSdkException e) {
                // The failure is logged even when the view is gone. Offset does not move, so
                // reloadMembers asks for the same page again.
                Logger2.error("MailGroupMemberPresenter", "loadData exception", e);
                if (view == null || !view.isViewAttached()) {
                    return;
                }
                view.showError(e);
            }
        };

        contactApi.getMailGroupMembers(email, offset, 50, callback2);
    }

    public void openContact(String email, String name) {
        ContactRouter.openContactDetail(view.getContext(), accountName, email, name);
    }
}
