/*
 * Drives a contact detail screen for one email address under one account. It reads the account,
 * email and alias from the launching intent, then loads details through a filter chain: the local
 * contact first, and for company accounts also mail group permission, mail group detail and
 * company contact data. Each asynchronous callback stores its model in a field and either advances
 * the chain or redraws the ContactView from the combined fields. Two data group listeners redraw,
 * close or reload mail snippets when this account's contacts or mail groups change. A popup menu
 * offers save, edit, delete and block-list actions that call the contact API and report the
 * outcome with toasts.
 */
package com.alibaba.alimei.contact.interfaceimpl.mvp;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import app.account.util.AccountUtils;
import app.account.util.AccountVisitReporter;
import app.analytics.ContactTracker;
import app.account.api.AccountChangeListener;
import app.account.api.Callback2;
import app.util4.CollectionUtils2;
import app.util4.MainHandler;
import contact.ContactRes;
import app.contact.res.ContactRouter;
import app.dialog.BaseDialog2;
import app.filter.Filter2;
import app.filter.FilterChain;
import app.log4.Logger2;
import app.util6.MailUtils;
import app.menu.MenuItem2;
import app.account4.AlimeiSdkProxy;
import app.util2.ClipboardUtils;
import app.util2.ToastUtils2;
import app.util2.ViewUtils2;

import com.alibaba.alimei.contact.api.ContactApi;
import com.alibaba.alimei.contact.displayer.AbsContactDisplayer;
import com.alibaba.alimei.contact.model.CompanyContactModel;
import com.alibaba.alimei.contact.model.ContactGroupModel;
import com.alibaba.alimei.contact.model.ContactModel;
import com.alibaba.alimei.contact.model.MailGroupInfoModel;
import com.alibaba.alimei.contact.model.OrgMailGroupDetail;
import com.alibaba.alimei.framework.datasource.DataGroupModel;
import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.mailinterface.library.AliMailInterface;
import com.alibaba.alimei.sdk.api.MailApi;
import com.alibaba.alimei.sdk.model.AddressModel;
import com.alibaba.alimei.sdk.model.MailGroupModel;
import com.alibaba.alimei.sdk.model.MailSnippetModel;
import com.alibaba.mail.base.popup.MenuPopupWindow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Every asynchronous callback checks that the view is non-null and active before touching it, so
 * results that arrive after the screen is gone are dropped, and a dropped result also stops the
 * filter chain.
 */
public class ContactDetailPresenter extends BaseContactPresenter2 {
    /**
     * Set in parseIntent; keys every SDK lookup and filters out data group events that belong to
     * other accounts.
     */
    private String accountName;
    private CompanyContactModel companyContact;
    /**
     * Local contact for this email, or null when none is known; null switches the menu to offer
     * save instead of delete and edit, and the contact group listener replaces it when a matching
     * contact is added or changed.
     */
    private ContactModel contact;

    /**
     * Set in parseIntent and compared case-insensitively against contacts reported by the contact
     * group listener.
     */
    private String email;
    /**
     * Cached result of queryBlackUser; refreshed in onStop and again each time the more menu is
     * built, then passed to every showContact call.
     */
    private boolean isBlackUser;

    /**
     * Filled by MailGroupPermissionFilter and read by isReadOnly; stays null for non-company
     * accounts or when that request fails.
     */
    private MailGroupInfoModel permission;
    private OrgMailGroupDetail mailGroupDetail;

    private ContactView view;
    /**
     * Optional display name from the intent; combined with email for display and used as the name
     * of a newly saved contact.
     */
    private String alias;

    /**
     * Reacts to contact data group changes for this account: an added or changed contact with this
     * email becomes the shown contact, and a deleted one closes the screen.
     */
    private AccountChangeListener contactGroupObserver = new AccountChangeListener() {
        @Override
        public void onChanged(Class<? extends DataGroupModel> dataGroupName, DataGroupModel dataGroup) {
            if (!(dataGroup instanceof ContactGroupModel)) {
                return;
            }
            ContactGroupModel groupModel = (ContactGroupModel) dataGroup;
            // Events for other accounts and empty groups are ignored.
            if (!TextUtils.equals(groupModel.getAccountName(), accountName) || groupModel.isEmpty()) {
                return;
            }
            List<ContactModel> addedContacts = groupModel.getAddContacts();
            List<ContactModel> changedContacts = groupModel.getChangedContacts();
            List<ContactModel> deletedContacts = groupModel.getDeletedContacts();
            // Added contacts are merged before changed ones and the scan breaks at the first
            // match, so if this email appears in both lists the added model wins.
            ArrayList<ContactModel> insteadContacts = new ArrayList<ContactModel>();
            if (!CollectionUtils2.isCollectionEmpty(addedContacts)) {
                insteadContacts.addAll(addedContacts);
            }
            if (!CollectionUtils2.isCollectionEmpty(changedContacts)) {
                insteadContacts.addAll(changedContacts);
            }
            if (!CollectionUtils2.isCollectionEmpty(insteadContacts)) {
                for (ContactModel contactModel : insteadContacts) {
                    if (contactModel == null) {
                        continue;
                    }
                    // equalsIgnoreCase lets an address that differs only in letter case still
                    // match this screen's email.
                    if (email.equalsIgnoreCase(contactModel.email)) {
                        contact = contactModel;
                        break;
                    }
                }
                // The redraw is posted through MainHandler whether or not a match was found; the
                // return means deletions in the same event are not examined once any added or
                // changed contact arrived.
                MainHandler.getInstance().post(() -> reloadContact());
                return;
            }

            // Deletions are checked only when the event carried no added or changed contacts.
            if (CollectionUtils2.isCollectionEmpty(deletedContacts)) {
                return;
            }
            for (ContactModel contactModel : deletedContacts) {
                if (contactModel == null) {
                    continue;
                }
                if (email.equalsIgnoreCase(contactModel.email)) {
                    MainHandler.getInstance().post(() -> clearContact());
                    break;
                }
            }
        }

        // Asks the view to close itself, skipped when the view is no longer active.
        private void clearContact() {
            if (!view.isActive()) {
                return;
            }
            view.onRequestClose();
        }

        // Redraws from the current fields; when no match was found contact still holds the
        // previous model.
        private void reloadContact() {
            if (!view.isActive()) {
                return;
            }
            view.showContact(isBlackUser, contact, companyContact, mailGroupDetail, isReadOnly());
        }
    };

    /**
     * Any non-empty mail group change for this account reloads the communication snippets, without
     * checking which addresses changed.
     */
    private AccountChangeListener mailGroupObserver = new AccountChangeListener() {
        @Override
        public void onChanged(Class<? extends DataGroupModel> dataGroupName, DataGroupModel dataGroup) {
            if (!(dataGroup instanceof MailGroupModel)) {
                return;
            }
            MailGroupModel groupModel = (MailGroupModel) dataGroup;
            if (!TextUtils.equals(groupModel.getAccountName(), accountName) || groupModel.isEmpty()) {
                return;
            }
            loadCommunicateMails();
        }
    };

    public ContactDetailPresenter(ContactView view) {
        this.view = view;
    }

    /**
     * Synchronous check through the account's contact displayer of whether this email is on the
     * block list.
     */
    private boolean queryBlackUser() {
        AbsContactDisplayer displayer = AlimeiSdkProxy.getContactDisplayer(accountName);
        return displayer.isBlackUser(email);
    }

    /**
     * True when any admin listed in permission is the signed-in user according to
     * displayer.isSelf; false when permission is null or its admin list is empty.
     */
    private boolean hasSelfMember() {
        if (permission == null) {
            return false;
        }
        AbsContactDisplayer displayer = AlimeiSdkProxy.getContactDisplayer(accountName);
        List<String> admins = permission.getAdmins();
        if (CollectionUtils2.isCollectionEmpty(admins)) {
            return false;
        }
        for (String admin : admins) {
            if (displayer.isSelf(admin)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true when the user is one of the admins, when permission is null, or when
     * getMemberOnlyVisibleToAdmin is null; otherwise the negation of that flag. Example:
     * permission loaded, user not an admin, flag TRUE gives false; flag FALSE gives true.
     */
    private boolean isReadOnly() {
        if (hasSelfMember()) {
            return true;
        }
        return permission == null ? true : permission.getMemberOnlyVisibleToAdmin() == null ?
                true : !permission.getMemberOnlyVisibleToAdmin().booleanValue();
    }

    /**
     * Confirm handler of the block-list dialog: sends the request, then dismisses the dialog.
     */
    private void onBlackUserConfirmed(BaseDialog2 dialog, View which) {
        addBlackUser();
        dialog.dismiss();
    }

    /**
     * Action codes match the ones handed to MenuItem2.ofIconTitle in showMoreMenu; each click is
     * tracked before acting, and unknown codes do nothing.
     */
    private void onMenuItemClick(MenuItem2 menu, MenuPopupWindow menuPopupWindow) {
        switch (menu.getAction()) {
            case 50:
                ContactTracker.trackSaveClick();
                addContact();
                break;
            case 7:
                ContactTracker.trackEditClick();
                editContact();
                break;
            case 0:
                ContactTracker.trackDeleteClick();
                deleteContact();
                break;
            case 75:
                ContactTracker.trackAddToBlackListClick();
                // Adding to the block list asks for confirmation first, while removal in the next
                // case runs at once.
                showBlackUserDialog();
                break;
            case 76:
                ContactTracker.trackRemoveFromBlackListClick();
                deleteBlackUser();
                break;
            default:
                break;
        }
    }

    /**
     * Queries locally stored mails exchanged with this email; on error the view gets null so it
     * can clear the list, and with no MailApi the request is only logged.
     */
    private void loadCommunicateMails() {
        MailApi mailApi = AlimeiSdkProxy.getMailApi(accountName);
        if (mailApi != null) {
            mailApi.queryLocalCommunicateEmails(email, new Callback2<List<MailSnippetModel>>() {
                @Override
                public void onSuccess(List<MailSnippetModel> mailDetailModels) {
                    if (view == null || !view.isActive()) {
                        return;
                    }
                    view.showSnippets(mailDetailModels);
                }

                @Override
                public void onException(AlimeiSdkException exception) {
                    Logger2.error("ContactDetailPresenter", "queryCommulicationMails exception", exception);
                    if (view == null || !view.isActive()) {
                        return;
                    }
                    view.showSnippets(null);
                }
            });
        } else {
            Logger2.verbose("ContactDetailPresenter", "queryCommulicationMails fail for mailApi null");
        }
    }

    private void showBlackUserDialog() {
        if (view != null && view.isActive()) {
            BaseDialog2 dialog = BaseDialog2.create2(view.getContext());
            dialog.setTitle(ContactRes.add_black_user_title);
            dialog.setMessage(ContactRes.add_black_user_message);
            // Inside these lambdas the name view is the clicked button parameter, not the
            // ContactView field; the neutral button carries OK and confirms, the positive one
            // carries cancel.
            dialog.addNeutralButton(view.getContext().getString(android.R.string.ok), view -> onBlackUserConfirmed(dialog, view));
            dialog.addPositiveButton(view.getContext().getString(android.R.string.cancel), view -> onDialogCancel(dialog, view));
            dialog.show();
        }
    }

    private static void onDialogCancel(BaseDialog2 dialog, View view) {
        dialog.dismiss();
    }

    /**
     * The success toast appears whenever onSuccess fires; the Boolean argument is not read.
     */
    private void addBlackUser() {
        ContactApi contactApi = AlimeiSdkProxy.getContactApi(accountName);
        if (contactApi != null) {
            Callback2<Boolean> callback = new Callback2<Boolean>() {
                @Override
                public void onSuccess(Boolean success) {
                    if (view == null || !view.isActive()) {
                        return;
                    }
                    ToastUtils2.showShortToast(view.getContext(), ContactRes.add_success);
                }

                @Override
                public void onException(AlimeiSdkException exception) {
                    Logger2.error("ContactDetailPresenter", "doAddBlackUser exception", exception);
                    if (view == null || !view.isActive()) {
                        return;
                    }
                    ToastUtils2.showShortToast(view.getContext(), ContactRes.add_failure);
                }
            };
            contactApi.addBlackUser(email, callback);
        } else {
            Logger2.verbose("ContactDetailPresenter", "doAddBlackUser fail for contactApi is null");
        }
    }

    /**
     * The local ContactModel shadows the field, so the field contact is not set here; it takes the
     * saved model only if the contact group listener later reports it with this email.
     */
    private void addContact() {
        ContactApi contactApi = AlimeiSdkProxy.getContactApi(accountName);
        if (contactApi != null) {
            ContactModel contact = new ContactModel();
            contact.email = email;
            contact.name = alias;
            contact.contactType = 14;
            contact.dirty = 1;
            contactApi.saveContact(contact, new Callback2<ContactModel>() {
                @Override
                public void onSuccess(ContactModel contactModel) {
                    if (view == null || !view.isActive()) {
                        return;
                    }
                    ToastUtils2.showShortToast(view.getContext(), ContactRes.add_success);
                }

                @Override
                public void onException(AlimeiSdkException exception) {
                    Logger2.error("ContactDetailPresenter", "doAddContactUser exception", exception);
                    if (view == null || !view.isActive()) {
                        return;
                    }
                    ToastUtils2.showShortToast(view.getContext(), ContactRes.add_failure);
                }
            });
        } else {
            Logger2.verbose("ContactDetailPresenter", "doAddContactUser fail for contactApi is null");
        }
    }

    /**
     * Mirrors addBlackUser with the delete call and delete toasts.
     */
    private void deleteBlackUser() {
        ContactApi contactApi = AlimeiSdkProxy.getContactApi(accountName);
        if (contactApi != null) {
            Callback2<Boolean> callback = new Callback2<Boolean>() {
                @Override
                public void onSuccess(Boolean success) {
                    if (view == null || !view.isActive()) {
                        return;
                    }
                    ToastUtils2.showShortToast(view.getContext(), ContactRes.delete_success);
                }

                @Override
                public void onException(AlimeiSdkException exception) {
                    Logger2.error("ContactDetailPresenter", "doDeleteBlackUser exception", exception);
                    if (view == null || !view.isActive()) {
                        return;
                    }
                    ToastUtils2.showShortToast(view.getContext(), ContactRes.delete_failure);
                }
            };
            contactApi.deleteBlackUser(email, callback);
        } else {
            Logger2.verbose("ContactDetailPresenter", "doDeleteBlackUser fail for contactApi is null");
        }
    }

    /**
     * Uses the id of the field contact; this path is reached from menu action 0, which
     * showMoreMenu adds only when contact was non-null while building the menu.
     */
    private void deleteContact() {
        ContactApi contactApi = AlimeiSdkProxy.getContactApi(accountName);
        if (contactApi != null) {
            Callback2<Boolean> callback = new Callback2<Boolean>() {
                @Override
                public void onSuccess(Boolean success) {
                    if (view == null || !view.isActive()) {
                        return;
                    }
                    ToastUtils2.showShortToast(view.getContext(), ContactRes.delete_success);
                }

                @Override
                public void onException(AlimeiSdkException exception) {
                    Logger2.error("ContactDetailPresenter", "doDeleteContactUser exception", exception);
                    if (view == null || !view.isActive()) {
                        return;
                    }
                    ToastUtils2.showShortToast(view.getContext(), ContactRes.delete_failure);
                }
            };
            contactApi.deleteContact(contact.getId(), callback);
        } else {
            Logger2.verbose("ContactDetailPresenter", "doDeleteContactUser fail for contactApi is null");
        }
    }

    /**
     * Opens the add-contact screen with the existing contact id; does nothing when the view is
     * inactive or no local contact is loaded.
     */
    private void editContact() {
        if (view == null || !view.isActive()) {
            return;
        }
        if (contact == null) {
            return;
        }
        ContactRouter.openAddContact(view.getContext(), accountName, contact.getId());
    }

    /**
     * Acts only once MailGroupDetailFilter has stored a detail, passing its admin approver
     * together with the display name built from email and alias.
     */
    public void openMailGroup() {
        if (mailGroupDetail != null) {
            ContactRouter.openMailGroupAdminApprover(
                    view.getContext(),
                    accountName,
                    MailUtils.getDisplayName(email, alias),
                    mailGroupDetail.getAdminApprover());
        }
    }

    /**
     * Records a visit with type, name and email before opening the member list; name may be null
     * when no alias came with the intent.
     */
    public void openMemberDetail() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("type", "viewmailgroupmember");
        params.put("name", alias);
        params.put("email", email);
        AccountVisitReporter.reportVisit2(accountName, "CONTACT_VISITED", params);
        ContactRouter.openMailGroupMembers(view.getContext(), accountName, email, alias);
    }

    /**
     * Opens the mail composer with this address as the single recipient, skipped when the view is
     * gone or its activity is finishing.
     */
    public void writeMail() {
        if (view == null) {
            return;
        }
        if (ViewUtils2.isActivityFinished(view.getContext())) {
            return;
        }
        String email = this.email;
        AliMailInterface.getInterfaceImpl().nav2WriteMail(
                view.getContext(), new AddressModel(email, MailUtils.getDisplayName(email, alias)));
    }

    /**
     * Builds the menu fresh on every call and re-queries block-list state so the toggle reflects
     * the latest value. Example: no local contact and not blocked gives actions 50 and 75; a
     * saved, blocked contact gives 0, 7 and 76.
     */
    public void showMoreMenu(View anchor) {
        if (view == null) {
            return;
        }
        if (ViewUtils2.isActivityFinished(view.getContext())) {
            return;
        }
        Context context = view.getContext();
        MenuPopupWindow pop = new MenuPopupWindow(context);
        ArrayList<MenuItem2> items = new ArrayList<MenuItem2>();
        if (contact == null) {
            items.add(MenuItem2.ofIconTitle(50,
                    ContactRes.ic_add_contact, context.getString(ContactRes.add_contact)));
        } else {
            items.add(MenuItem2.ofIconTitle(0,
                    ContactRes.ic_delete_contact, context.getString(ContactRes.delete_contact)));
            items.add(MenuItem2.ofIconTitle(7,
                    ContactRes.ic_edit_contact, context.getString(ContactRes.edit_contact)));
        }
        isBlackUser = queryBlackUser();
        if (isBlackUser) {
            items.add(
                    MenuItem2.ofIconTitle(
                            76,
                            ContactRes.ic_remove_black_user,
                            context.getString(ContactRes.remove_black_user))
            );
        } else {
            items.add(
                    MenuItem2.ofIconTitle(
                            75,
                            ContactRes.ic_add_black_user,
                            context.getString(ContactRes.add_black_user))
            );
        }
        pop.setItemList(items);
        pop.setOnMenuItemClickListener((menu, menuPopupWindow) -> onMenuItemClick(menu, menuPopupWindow));
        pop.showAnchoredTo(anchor);
    }

    /**
     * Reads the three extras and passes the account name to showMessage before validating; returns
     * false when the account name or email is null or empty, while alias may be missing.
     */
    @Override
    public boolean parseIntent(Intent intent) {
        super.parseIntent(intent);
        accountName = intent.getStringExtra("account_name");
        email = intent.getStringExtra("key_email");
        alias = intent.getStringExtra("key_alias");
        view.showMessage(accountName);
        if (TextUtils.isEmpty(accountName) || TextUtils.isEmpty(email)) {
            return false;
        }
        return true;
    }

    /**
     * Registers both listeners with loadDataGroup so later data changes reach this presenter.
     */
    @Override
    public void onStart() {
        super.onStart();
        AlimeiSdkProxy.loadDataGroup(ContactGroupModel.class, contactGroupObserver);
        AlimeiSdkProxy.loadDataGroup(MailGroupModel.class, mailGroupObserver);
    }

    /**
     * Calls syncDataGroup with the same listeners, then shows the email and display name, reloads
     * snippets and, for a valid account, refreshes block-list state and runs the detail chain.
     */
    @Override
    public void onStop() {
        super.onStop();
        AlimeiSdkProxy.syncDataGroup(ContactGroupModel.class, contactGroupObserver);
        AlimeiSdkProxy.syncDataGroup(MailGroupModel.class, mailGroupObserver);
        view.showPair(email, MailUtils.getDisplayName(email, alias));
        loadCommunicateMails();
        // For an invalid account the contact is drawn empty and no details are loaded; isReadOnly
        // is true here while permission is still null.
        if (!app.account.util.MailUtils.isValidAccount(accountName)) {
            view.showContact(false, null, null, null, isReadOnly());
            return;
        }
        isBlackUser = queryBlackUser();
        loadDetailFilters();
    }

    /**
     * Copies the raw email address and confirms with a toast, tracked as a detail copy of type
     * email.
     */
    public void copyEmail() {
        if (view == null) {
            return;
        }
        if (ViewUtils2.isActivityFinished(view.getContext())) {
            return;
        }
        ContactTracker.trackCopyDetailClick("email");
        ClipboardUtils.copyToClipboard(view.getContext(), email);
        ToastUtils2.showShortToast(view.getContext(), ContactRes.email_copied);
    }

    /**
     * Reruns the whole chain; fields keep their previous values until each callback overwrites
     * them.
     */
    public void refresh() {
        loadDetailFilters();
    }

    /**
     * 加载详情信息
     */
    public void loadDetailFilters() {
        // Each filter decides whether to call chain.proceed, so one that never calls it ends the
        // chain. Permission comes before mail group detail so isReadOnly already sees it when the
        // detail is drawn; a non-company account gets only the local filter, which draws the
        // screen itself.
        FilterChain chain = FilterChain.create();
        chain.addFilter(new LocalContactFilter());
        if (AccountUtils.isCompanyAccount(accountName)) {
            chain.addFilter(new MailGroupPermissionFilter());
            chain.addFilter(new MailGroupDetailFilter());
            chain.addFilter(new CompanyContactFilter());
        }
        chain.proceed();
    }

    /**
     * 获取本地联系人信息
     */
    public class LocalContactFilter implements Filter2 {

        private LocalContactFilter() {}

        /**
         * Queries the local contact for this email; with no ContactApi it only logs and does not
         * proceed, so nothing further loads.
         */
        @Override
        public void doFilter(FilterChain chain) {
            ContactApi contactApi = AlimeiSdkProxy.getContactApi(accountName);
            if (contactApi != null) {
                Callback2<ContactModel> callback = new Callback2<ContactModel>() {
                    @Override
                    public void onSuccess(ContactModel contactModel) {
                        if (view == null || !view.isActive()) {
                            return;
                        }
                        // For company accounts drawing is left to later filters so the screen is
                        // drawn with company or group data instead of twice.
                        contact = contactModel;
                        if (!AccountUtils.isCompanyAccount(accountName)) {
                            view.showContact(isBlackUser, contact, null, null, isReadOnly());
                        }
                        chain.proceed();
                    }

                    @Override
                    public void onException(AlimeiSdkException exception) {
                        Logger2.error("ContactDetailPresenter", "LoadLocalFilter exception", exception);
                        if (view == null || !view.isActive()) {
                            return;
                        }
                        // Local failure shows an error flagged false and still proceeds, so
                        // company lookups run even without a local contact.
                        view.showError(false, exception);
                        chain.proceed();
                    }
                };
                contactApi.queryLocalContact(email, callback);
            } else {
                Logger2.verbose("ContactDetailPresenter", "LoadLocalFilter fail for contactApi is null");
            }
        }
    }

    /**
     * 获取企业联系人信息
     */
    public class CompanyContactFilter implements Filter2 {

        private CompanyContactFilter() {}

        /**
         * Last filter of the company chain: it never proceeds, stores the server company contact
         * and redraws with every loaded field, or shows an error flagged true.
         */
        @Override
        public void doFilter(FilterChain chain) {
            ContactApi contactApi = AlimeiSdkProxy.getContactApi(accountName);
            if (contactApi != null) {
                Callback2<CompanyContactModel> callback = new Callback2<CompanyContactModel>() {
                    @Override
                    public void onSuccess(CompanyContactModel contactModel) {
                        if (view == null || !view.isActive()) {
                            return;
                        }
                        companyContact = contactModel;
                        view.showContact(isBlackUser, contact, companyContact, mailGroupDetail, isReadOnly());
                    }

                    @Override
                    public void onException(AlimeiSdkException exception) {
                        Logger2.error("ContactDetailPresenter", "ObtainCompanyContactFilter exception", exception);
                        if (view == null || !view.isActive()) {
                            return;
                        }
                        view.showError(true, exception);
                    }
                };
                contactApi.getCompanyInfoFromServer(email, callback);
            } else {
                Logger2.verbose("ContactDetailPresenter", "ObtainCompanyContactFilter fail for contactApi is null");
            }
        }
    }

    /**
     * 获取邮件组信息
     */
    public class MailGroupDetailFilter implements Filter2 {

        private MailGroupDetailFilter() {}

        /**
         * On success it stores the detail and redraws without proceeding, so CompanyContactFilter
         * runs only after a non-network failure here; a network failure shows an error and ends
         * the chain.
         */
        @Override
        public void doFilter(FilterChain chain) {
            ContactApi contactApi = AlimeiSdkProxy.getContactApi(accountName);
            if (contactApi != null) {
                Callback2<OrgMailGroupDetail> callback = new Callback2<OrgMailGroupDetail>() {
                    @Override
                    public void onSuccess(OrgMailGroupDetail companyContact) {
                        if (view == null || !view.isActive()) {
                            return;
                        }
                        mailGroupDetail = companyContact;
                        // The callback parameter named companyContact holds the group detail and
                        // shadows the field, hence the qualified
                        // ContactDetailPresenter.this.companyContact.
                        view.showContact(isBlackUser, contact, ContactDetailPresenter.this.companyContact, mailGroupDetail, isReadOnly());
                    }

                    @Override
                    public void onException(AlimeiSdkException exception) {
                        Logger2.error("ContactDetailPresenter", "ObtainMailGroupFilter exception", exception);
                        if (view == null || !view.isActive()) {
                            return;
                        }
                        if (!exception.isNetworkError()) {
                            chain.proceed();
                        } else {
                            view.showError(true, exception);
                        }
                    }
                };
                contactApi.getMailGroupDetailInfo(email, callback);
            } else {
                Logger2.verbose("ContactDetailPresenter", "ObtainMailGroupFilter fail for contactApi is null");
            }
        }
    }

    /**
     * 获取邮件组权限信息
     */
    public class MailGroupPermissionFilter implements Filter2 {

        private MailGroupPermissionFilter() {}

        /**
         * On success it stores permission and proceeds; a non-network failure proceeds with
         * permission unchanged, while a network failure shows an error and ends the chain. With no
         * ContactApi it returns without proceeding.
         */
        @Override
        public void doFilter(FilterChain chain) {
            ContactApi contactApi = AlimeiSdkProxy.getContactApi(accountName);
            if (contactApi == null) {
                Logger2.verbose("ContactDetailPresenter", "ObtainMailGroupPermissionFilter fail for contactApi is null");
                return;
            }
            Callback2<MailGroupInfoModel> callback = new Callback2<MailGroupInfoModel>() {
                @Override
                public void onSuccess(MailGroupInfoModel permissionModel) {
                    if (view == null || !view.isActive()) {
                        return;
                    }
                    permission = permissionModel;
                    chain.proceed();
                }

                @Override
                public void onException(AlimeiSdkException exception) {
                    Logger2.error("ContactDetailPresenter", "ObtainMailGroupPermissionFilter exception", exception);
                    if (view == null || !view.isActive()) {
                        return;
                    }
                    if (!exception.isNetworkError()) {
                        chain.proceed();
                    } else {
                        view.showError(true, exception);
                    }
                }
            };
            contactApi.obtainMailGroupInfo(email, callback);
        }
    }
}
