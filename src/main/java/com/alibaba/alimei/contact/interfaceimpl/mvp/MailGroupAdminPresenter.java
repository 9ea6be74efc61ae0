/*
 * Shows a mail group's admins and approvers as one flat list with section titles. parseIntent
 * stores the account, the approver model and an alias from the Intent, and it must succeed before
 * loadData, which reads the stored model. loadData turns each non-empty group into a title string
 * followed by its contacts and passes the whole list to the view. openContact opens a tapped row's
 * detail screen under the same account.
 */
package com.alibaba.alimei.contact.interfaceimpl.mvp;

import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.alimei.contact.model.ContactItemModel;
import com.alibaba.alimei.contact.model.OrgMailGroupAdminApproverModel;

import java.util.ArrayList;
import java.util.List;

import app.contact.res.ContactRouter;
import app.contact.res.StringResIds;
import app.util4.CollectionUtils2;

public class MailGroupAdminPresenter extends MailGroupAdminBase {
    private MailGroupSearchView view;
    private String accountName;
    private String alias;
    private OrgMailGroupAdminApproverModel approverModel;

    public MailGroupAdminPresenter(MailGroupSearchView view) {
        this.view = view;
    }

    @Override
    public boolean parseIntent(Intent intent) {
        accountName = intent.getStringExtra("account_name");

        approverModel = intent.getParcelableExtra("key_data");
        alias = intent.getStringExtra("key_alias");

        // The Intent is valid only with a non-empty account and a model that holds at least one of
        // the two lists, even if that list is empty.
        return !TextUtils.isEmpty(accountName) &&
                approverModel != null &&
                (approverModel.getAdmins() != null || approverModel.approvers != null);

    }

    @Override
    public void loadData() {
        super.loadData();

        List<Object> contactItemModels = new ArrayList<>();

        // A missing or empty admin list adds neither a title nor rows, so two admins and no
        // approvers give the view three entries: the title, then both contacts.
        if (approverModel != null && approverModel.getAdmins() != null && !CollectionUtils2.isCollectionEmpty(approverModel.getAdmins().getDataList())) {
            List<ContactItemModel> items = approverModel.getAdmins().getDataList();
            contactItemModels.add(view.getContext().getString(StringResIds.adminsTitle));
            contactItemModels.addAll(items);
        }

        if (approverModel != null && approverModel.getApprovers() != null && !CollectionUtils2.isCollectionEmpty(approverModel.getApprovers().getDataList())) {
            List<ContactItemModel> items = approverModel.getApprovers().getDataList();
            contactItemModels.add(view.getContext().getString(StringResIds.approversTitle));
            contactItemModels.addAll(items);
        }

        view.showSearchResults(contactItemModels);
    }

    public void openContact(String email, String name) {
        ContactRouter.openContactDetail(view.getContext(), accountName, email, name);
    }

}
