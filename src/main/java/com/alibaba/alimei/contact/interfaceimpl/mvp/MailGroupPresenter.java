/*
 * Loads organization mail groups in pages of 20 for one account and hands each page to a
 * GroupMemberView. parseIntent checks the intent and reads the list type (0 all, 1 joined, 2
 * managed, default 1); onActivityCreate clears the email set and fetches, and init flags load-more
 * and fetches again from the current offset. Each successful page is filtered against emailSet,
 * then loadedCount and the total decide whether load-more shows. The same type selects the request
 * method, the title resource and the key sent with the visit report. accountName is inherited from
 * MailGroupMemberBase.
 */
package com.alibaba.alimei.contact.interfaceimpl.mvp;

import android.content.Intent;
import android.text.TextUtils;

import app.account.util.AccountVisitReporter;
import app.account.util.MailUtils;
import app.account.api.Callback2;
import app.util4.CollectionUtils2;
import app.util4.StringUtils2;
import app.contact.res.StringResIds;
import app.log4.Logger2;

import com.alibaba.alimei.contact.api.ContactApi;
import com.alibaba.alimei.contact.model.OrgMailGroupItemModel;
import com.alibaba.alimei.contact.model.OrgMailGroupItemPage;
import com.alibaba.alimei.framework.exception.AlimeiSdkException;

import app.account4.AlimeiSdkProxy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * Desc: 邮件组列表Presenter
 */
public class MailGroupPresenter extends MailGroupMemberBase
{
    /**
     * 列表View
     */
    private GroupMemberView view;

    /**
     * Desc: 已显示的邮件组地址, 用于去重
     */
    private HashSet<String> emailSet = new HashSet<>();

    /**
     * Desc: 当前List数据类型
     */
    private int groupType;


    /**
     * Paging offset for the next request. It grows by the number of items returned,
     * duplicates included, not by the page size.
     */
    private int loadedCount;

    /**
     * Passed unchanged to showMembers; false until init() sets it true, and nothing in this class
     * sets it back to false.
     */
    private boolean loadMore;

    /**
     * The view is kept for the presenter's life; callbacks check isAlive before touching it on
     * success.
     */
    public MailGroupPresenter(GroupMemberView view) {
        this.view = view;
    }

    /**
     * groupType is read before the account check, so it is set even when this returns false; a
     * null intent returns false and leaves groupType unchanged.
     */
    private boolean checkArgs(Intent intent) {
        if (intent == null) {
            return false;
        }
        groupType = intent.getIntExtra("key_type", 1);
        return !TextUtils.isEmpty(accountName)
                && MailUtils.isValidAccount(accountName);
    }

    /**
     * If the ContactApi lookup gives null, or groupType is not 0, 1 or 2, only a verbose log is
     * written and the view gets no callback at all.
     */
    private void loadData() {
        final ContactApi contactApi = AlimeiSdkProxy.getContactApi(accountName);
        if (contactApi != null) {
            Callback2<OrgMailGroupItemPage> callback = new Callback2<OrgMailGroupItemPage>() {
                @Override
                public void onSuccess(final OrgMailGroupItemPage page) {
                    // A dead view means the page is dropped entirely: no report, no dedupe, and
                    // loadedCount does not advance.
                    if (!view.isAlive()) {
                        return;
                    }
                    // The visit report is sent on every successful page, later pages included,
                    // even when the page is empty.
                    HashMap<String,String> params = new HashMap<>();
                    params.put("type", getGroupTypeKey());
                    params.put("name", AlimeiSdkProxy.getContext().getString(getTitleResId()));
                    AccountVisitReporter.reportVisit2(accountName, "CONTACT_VISITED", params);
                    // Stays null for a null or empty page, so the view then receives null data
                    // with load-more hidden.
                    ArrayList<Object> data = null;
                    boolean showLoadMoreView = false;
                    if (page != null && !CollectionUtils2.isCollectionEmpty(page.getItems())) {
                        List<OrgMailGroupItemModel> items = page.getItems();
                        data = new ArrayList<>(items.size());
                        for (OrgMailGroupItemModel item : items) {
                            if (item == null) {
                                continue;
                            }
                            // Dedupe is by email across all pages since the set was last cleared;
                            // items sharing one email, null included, are kept only once.
                            if (emailSet.contains(item.email)) {
                                continue;
                            }
                            emailSet.add(item.email);
                            data.add(item);
                        }
                        // The check and the offset both count raw items. For example, offset 20
                        // and 20 items with 2 duplicates against a total of 45 gives 40 < 45, so
                        // load-more shows, and the next request starts at 40.
                        if ((loadedCount + items.size()) < page.getTotal()) {
                            showLoadMoreView = true;
                        }
                        loadedCount += items.size();
                    }
                    view.showMembers(loadMore, data, showLoadMoreView);
                }

                @Override
                public void onException(AlimeiSdkException ex) {
                    // On failure loadedCount is unchanged, so the next load asks for the same
                    // offset again.
                    Logger2.error("MailGroupPresenter", "loadData fail", ex);
                    view.showError(ex);
                }
            };
            // Offset is loadedCount and page size is fixed at 20; all three requests share the one
            // callback.
            if (groupType == 0) {
                // 全部邮件组
                contactApi.getOrgMailGroup(loadedCount, 20, callback);
            }
            else if (1 == groupType) {
                // 我加入的邮件组
                contactApi.getMyOrgMailGroup(loadedCount, 20, callback);
            }
            else if(2 == groupType){
                // 我管理的邮件组
                contactApi.getMyManagerOrgMailGroup(loadedCount, 20, callback);
            }
            else {
                Logger2.verbose("MailGroupPresenter", "loadData fail for unkown groupType: " + groupType);
            }
        }
        else {
            Logger2.verbose("MailGroupPresenter", "loadData fail for contactApi is null");
        }
    }

    @Override
    public boolean parseIntent(Intent intent) {
        // The superclass result is ignored; only checkArgs decides the return value.
        super.parseIntent(intent);
        if (!checkArgs(intent)) {
            Logger2.verbose("MailGroupPresenter", StringUtils2.concatStrings("initArgs fail for accountName: ", accountName));
            return false;
        }
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only the dedupe set is cleared here; loadedCount and loadMore keep their values.
        emailSet.clear();
    }

    @Override
    public void onActivityCreate() {
        super.onActivityCreate();
        // Clearing before loading lets the first page show in full, but loadedCount is not reset,
        // so the request still starts from the stored offset.
        emailSet.clear();
        loadData();
    }

    @Override
    public void init() {
        // Sets the flag before loading so the callback passes true to showMembers for this and
        // every later page.
        loadMore = true;
        loadData();
    }

    /**
     * Type 3 or any other unknown value falls back to the generic mail groups title.
     */
    public int getTitleResId() {
        int resId;
        switch (groupType) {
            case 0: {
                resId = StringResIds.allMailGroupsTitle;
                break;
            }
            case 1: {
                resId = StringResIds.joinedMailGroupsTitle;
                break;
            }
            case 2: {
                resId = StringResIds.managedMailGroupsTitle;
                break;
            }
            default: {
                resId = StringResIds.mailGroupsTitle;
                break;
            }
        }
        return resId;
    }

    /**
     * Type 0 and any unknown type both report as the all-groups list, while getTitleResId gives
     * type 0 and unknown types different titles.
     */
    private String getGroupTypeKey() {
        switch (groupType) {
            case 1: {
                return "joinedmailgrouplist";
            }
            case 2: {
                return "managedmailgrouplist";
            }
            default: {
                return "allmailgrouplist";
            }
        }
    }
}
