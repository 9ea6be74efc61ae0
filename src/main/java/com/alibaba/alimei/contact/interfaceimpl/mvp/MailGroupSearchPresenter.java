/*
 * Searches contacts for a keyword across three sources in a fixed chain and merges the hits into
 * one list for the view. A new keyword given to showToast clears all state and starts searchLocal.
 * Whether it succeeds or fails, searchLocal then starts searchServer, which in turn starts
 * searchShared, and each step shows the whole list again. Every callback drops its response if the
 * view is detached or the keyword has changed since the request. seenEmails and results are shared
 * by the three steps, so a contact found locally is not added again from another source.
 */
package com.alibaba.alimei.contact.interfaceimpl.mvp;

import android.text.TextUtils;

import com.alibaba.alimei.contact.api.ContactApi;
import com.alibaba.alimei.contact.model.SearchContactModel;
import com.alibaba.alimei.contact.model.SearchContactResultModel;
import com.alibaba.alimei.contact.model.SharedContactModel;
import com.alibaba.alimei.contact.model.SharedContactSearchModels;
import com.alibaba.alimei.framework.exception.AlimeiSdkException;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.account.api.Callback2;
import app.account4.AlimeiSdkProxy;
import app.mail.support.GeneralGrayConfigHelper;
import app.log4.Logger2;
import app.util4.CollectionUtils2;

public class MailGroupSearchPresenter extends ContactPagePresenter {
    private ContactListView view;
    private String keyword;
    /**
     * Emails already in results from any source; the first source to return a contact keeps it.
     */
    private Set<String> seenEmails;
    private List<Object> results;
    /**
     * searchOffset and sharedOffset are separate page positions for the server and shared
     * searches, and both go back to zero only when the keyword changes.
     */
    private int searchOffset;
    private int sharedOffset;

    public MailGroupSearchPresenter(ContactListView view) {
        this.view = view;
        seenEmails = new HashSet<>();
        results = new ArrayList<>();
    }

    private void searchLocal(String keyword) {
        // An empty keyword shows the current list with no more-pages flag and stops the chain.
        if (TextUtils.isEmpty(keyword)) {
            view.showList(results, false);
            return;
        }

        ContactApi contactApi = AlimeiSdkProxy.getContactApi(accountName);
        if (contactApi == null) {
            Logger2.verbose("MailGroupPresenter", "search contact fail for contactApi is null");
            return;
        }

        Callback2<List<SearchContactModel>> callback2 = new Callback2<List<SearchContactModel>>() {
            @Override
            public void onSuccess(List<SearchContactModel> data) {
                if (!view.isViewAttached()) {
                    return;
                }

                // The request captured its own keyword; if showToast has since moved to another
                // keyword, this answer is stale and dropped.
                if (!TextUtils.equals(MailGroupSearchPresenter.this.keyword, keyword)) {
                    return;
                }

                if (!CollectionUtils2.isCollectionEmpty(data)) {
                    for (SearchContactModel item : data) {
                        if (item != null && !seenEmails.contains(item.email)) {
                            seenEmails.add(item.email);
                            results.add(item);
                        }
                    }
                }

                view.showList(results, false);

                searchServer(keyword);
            }

            @Override
            public void onException(AlimeiSdkException e) {
                Logger2.error("MailGroupPresenter", "searchLocalContacts fail", e);
                if (!view.isViewAttached()) {
                    return;
                }

                if (!TextUtils.equals(MailGroupSearchPresenter.this.keyword, keyword)) {
                    return;
                }

                // A local failure still shows what is held and goes on to the server step, so one
                // failing source does not block the others.
                view.showList(results, false);

                searchServer(keyword);
            }
        };

        contactApi.searchIntegratedLocalContacts(keyword, callback2);
    }

    private void searchServer(String keyword) {
        if (TextUtils.isEmpty(keyword)) {
            return;
        }

        ContactApi contactApi = AlimeiSdkProxy.getContactApi(accountName);
        if (contactApi == null) {
            Logger2.verbose("MailGroupPresenter", "search contact fail for contactApi is null");
            return;
        }

        Callback2<SearchContactResultModel> callback2 = new Callback2<SearchContactResultModel>() {
            @Override
            public void onSuccess(SearchContactResultModel data) {
                if (!view.isViewAttached()) {
                    return;
                }

                if (!TextUtils.equals(MailGroupSearchPresenter.this.keyword, keyword)) {
                    return;
                }

                // The key the server echoes back must also match; if it does not, nothing is shown
                // and the shared search is not started.
                if (data != null && TextUtils.equals(MailGroupSearchPresenter.this.keyword, data.searchKey)) {
                    List<SearchContactModel> models = data.searchResut;
                    if (!CollectionUtils2.isCollectionEmpty(models)) {
                        for (SearchContactModel item : models) {
                            if (item != null && !seenEmails.contains(item.email)) {
                                seenEmails.add(item.email);
                                results.add(item);
                            }
                        }

                        // The offset advances by every returned row, duplicates included: a page
                        // of 20 with 2 already-seen emails adds 18 rows but moves the offset by
                        // 20.
                        searchOffset += models.size();
                    }

                    view.showList(results, data.hasMore);

                    // The server's more-pages flag is passed on, so the shared step can keep the
                    // view's flag true even when shared results run out.
                    searchShared(keyword, data.hasMore);
                }
            }

            @Override
            public void onException(AlimeiSdkException e) {
                Logger2.error("MailGroupPresenter", "searchLocalContacts fail", e);
                if (!view.isViewAttached()) {
                    return;
                }

                if (!TextUtils.equals(MailGroupSearchPresenter.this.keyword, keyword)) {
                    return;
                }

                view.showList(results, false);

                searchShared(keyword, false);
            }
        };

        // Asks for pages of 20 from searchOffset; a further call with the same keyword, as init
        // makes, carries on from where the last page ended.
        contactApi.searchOrgContactsFromServer(keyword, searchOffset, 20, callback2);
    }

    private void searchShared(String keyword, boolean searchMore) {
        if (TextUtils.isEmpty(keyword)) {
            return;
        }

        // When shared contacts are turned off for the account, this step is skipped and the list
        // from the server step is final.
        if (!GeneralGrayConfigHelper.isSharedContactsEnabled(accountName)) {
            return;
        }

        ContactApi contactApi = AlimeiSdkProxy.getContactApi(accountName);
        if (contactApi == null) {
            Logger2.verbose("MailGroupPresenter", "search contact fail for contactApi is null");
            return;
        }

        Callback2<SharedContactSearchModels> callback2 = new Callback2<SharedContactSearchModels>() {
            @Override
            public void onSuccess(SharedContactSearchModels data) {
                if (!view.isViewAttached()) {
                    return;
                }

                if (!TextUtils.equals(MailGroupSearchPresenter.this.keyword, keyword)) {
                    return;
                }

                if (data != null && TextUtils.equals(MailGroupSearchPresenter.this.keyword, data.getKeywords())) {
                    boolean hasMore = false;
                    List<SharedContactModel> models = data.getContacts();
                    if (!CollectionUtils2.isCollectionEmpty(models)) {
                        for (SharedContactModel item : models) {
                            if (item != null && !seenEmails.contains(item.getEmail())) {
                                // Shared entries are copied into a SearchContactModel with only
                                // email and name, so every entry in results is a
                                // SearchContactModel.
                                SearchContactModel contactModel = new SearchContactModel();
                                contactModel.email = item.getEmail();
                                contactModel.name = item.getName();
                                seenEmails.add(item.getEmail());
                                results.add(contactModel);
                            }
                        }

                        sharedOffset += models.size();
                        // A full page of 20 is taken as a sign of more; 19 rows give false unless
                        // the server step reported more.
                        if (models.size() >= 20) {
                            // 有可能还有下一页
                            hasMore = true;
                        }
                    }

                    view.showList(results, searchMore || hasMore);
                }
            }

            @Override
            public void onException(AlimeiSdkException e) {
                Logger2.error("MailGroupPresenter", "searchLocalContacts fail", e);
                // A shared failure is only logged, and the view keeps the list shown by the server
                // step.
                if (!view.isViewAttached()) {
                    return;
                }

            }
        };

        contactApi.searchSharedContacts(keyword, sharedOffset, 20, callback2);
    }

    @Override
    public void reset() {
        // Clears the merged list but keeps the keyword and offsets, so a later showToast with the
        // same keyword still returns early without searching.
        super.reset();
        seenEmails.clear();
        results.clear();
    }

    @Override
    public void init() {
        super.init();

        // A null or empty stored keyword makes searchServer return at once.
        searchServer(keyword);
    }

    @Override
    public void showToast(String keyword) {
        super.showToast(keyword);

        // Repeating the current keyword does nothing, so results and paging stay as they are.
        if (TextUtils.equals(this.keyword, keyword)) {
            return;
        }

        // A new keyword resets both page positions and empties the merged list before its first
        // request, so the new search starts from scratch.
        searchOffset = 0;
        sharedOffset = 0;
        seenEmails.clear();
        results.clear();
        this.keyword = keyword;

        if (TextUtils.isEmpty(keyword)) {
            view.showList(results, false);
            return;
        }

        searchLocal(keyword);
    }

    public String getKeyword() {
        return this.keyword;
    }
}
