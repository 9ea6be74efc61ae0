/*
 * Drives a contact add/edit screen. parseIntent reads the account name and contact id from the
 * launching Intent, and init then either loads that contact through the account's contact API or
 * tells the view to show an empty form. saveContact checks the edited model and writes it back.
 * Each asynchronous callback touches the view only while it is non-null and active, so results
 * that arrive after the screen has gone are dropped. parseIntent must run before init or
 * saveContact, since both rely on accountName and contactId.
 */
package com.alibaba.alimei.contact.interfaceimpl.mvp;

import android.content.Intent;
import android.text.TextUtils;

import app.account.api.Callback2;
import app.account4.AlimeiSdkProxy;
import app.contact.res.StringResIds;
import app.log4.Logger2;
import app.util2.ToastUtils2;
import com.alibaba.alimei.contact.api.ContactApi;
import com.alibaba.alimei.contact.model.ContactModel;
import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

public class ContactAddPresenter extends ContactAddPresenterBase {

    /**
     * When this hook supports a method's id, that method passes its call to the hook and skips its
     * own body.
     */
    private static transient IpChange $ipChange;

    private ContactAddView view;
    private String accountName;
    /**
     * Id of the contact being edited; -1, parseIntent's default, marks a new contact.
     */
    private long contactId;

    public ContactAddPresenter(ContactAddView view){
        this.view = view;
    }
    @Override
    public void init() {
        queryContact();
    }

    private void queryContact() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange,"2139126387")) {
            ipChange.ipc$dispatch("2139126387", new Object[]{this});
            return;
        }
        // A new contact has nothing to load, so the view is shown at once with no model and the
        // flag true; load results below pass false instead.
        if (contactId < 0) {
            view.showContact(true, null);
            return;
        }

        Callback2<ContactModel> callback = new Callback2<ContactModel>() {
            private static transient IpChange $ipChange;

            @Override
            public void onSuccess(ContactModel model) {
                IpChange ipChange = $ipChange;
                if (AndroidInstantRuntime.support(ipChange,"-1093311144")) {
                    ipChange.ipc$dispatch("-1093311144", new Object[]{this, model});
                    return;
                }
                // The query is asynchronous, and the isActive check stops a late result from
                // reaching a view that is no longer shown.
                if (view != null && view.isActive()) {
                    view.showContact(false, model);
                }
            }

            @Override
            public void onException(AlimeiSdkException e) {
                IpChange ipChange = $ipChange;
                if (AndroidInstantRuntime.support(ipChange,"-1865478359")) {
                    ipChange.ipc$dispatch("-1865478359", new Object[]{this, e});
                    return;
                }
                Logger2.errorWithThrowable("ContactAddPresenter", e);
                if (view != null && view.isActive()) {
                    // On a failed load the user gets a short toast, and the form is still shown,
                    // without a model.
                    ToastUtils2.showShortToast(view.getContext(), StringResIds.contactLoadFailed);
                    view.showContact(false, null);
                }
            }
        };
        AlimeiSdkProxy.getContactApi(accountName).queryLocalContact(contactId, callback);
    }

    public boolean isNewContact() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange,"440167349")) {
            return ((Boolean) ipChange.ipc$dispatch("440167349", new Object[]{this})).booleanValue();
        }
        // a negative id means no existing contact was passed in
        return contactId < 0;
    }

    @Override
    public boolean parseIntent(Intent intent) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange,"625795560")) {
            return ((Boolean) ipChange.ipc$dispatch("625795560", new Object[]{this, intent})).booleanValue();
        }
        accountName = intent.getStringExtra("account_name");
        // A missing "key_id" extra yields -1. For example, an Intent carrying only "account_name"
        // opens the screen as a new contact.
        contactId = intent.getLongExtra("key_id", -1);
        // Only the account name decides success; a null or empty name returns false, whatever the
        // id.
        return !TextUtils.isEmpty(accountName);
    }

    public void saveContact(ContactModel model) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange,"2019652612")) {
            ipChange.ipc$dispatch("2019652612", new Object[]{this, model});
            return;
        }
        if (model == null) {
            view.onSaveResult(false);
        } else if (view != null && view.isActive()) {
            // Email is the one field checked here; an empty or null email shows a toast and
            // returns without calling onSaveResult.
            if (TextUtils.isEmpty(model.email)) {
                ToastUtils2.showShortToast(view.getContext(), StringResIds.emailRequired);
                return;
            }
            // The model takes the id passed in at launch, which is -1 for a new contact.
            model.setId(contactId);
            ContactApi contactApi = AlimeiSdkProxy.getContactApi(accountName);
            if (contactApi == null) {
                Logger2.verbose("ContactAddPresenter", "saveNewContact fail for contactApi null");
                view.onSaveResult(false);
                return;
            }

            // Progress appears only after the API is obtained, and both callback branches hide it
            // again.
            view.showProgress(StringResIds.savingContact);
            contactApi.saveContact(model, new Callback2<ContactModel>() {
                private static transient IpChange $ipChange;

                @Override
                public void onSuccess(ContactModel contactModel) {
                    IpChange ipChange = $ipChange;
                    if (AndroidInstantRuntime.support(ipChange,"1393808631")) {
                        ipChange.ipc$dispatch("1393808631", new Object[]{this, contactModel});
                        return;
                    }
                    if (view != null && view.isActive()) {
                        view.hideProgress();
                        // Success needs a returned model with a positive id; a null model or an id
                        // of 0 is reported as a failure.
                        view.onSaveResult(contactModel != null && contactModel.getId() > 0);
                    }
                }

                @Override
                public void onException(AlimeiSdkException e) {
                    IpChange ipChange = $ipChange;
                    if (AndroidInstantRuntime.support(ipChange,"-756663160")) {
                        ipChange.ipc$dispatch("-756663160", new Object[]{this, e});
                        return;
                    }
                    Logger2.errorWithThrowable("ContactAddPresenter", e);
                    if (view != null && view.isActive()) {
                        view.hideProgress();
                        view.onSaveResult(false);
                    }
                }
            });
        }
    }
}
