/*
 * Shows one mail address in detail: a list whose header holds the avatar, name and address, then
 * either personal and company info rows or mail group rows, and whose body lists mail snippets for
 * that address. onCreate builds a ContactDetailPresenter around the inner ContactDetailViewImpl
 * and lets it parse the launching intent. The presenter then calls back through showPair,
 * showContact, showSnippets, showError and showMessage, and those callbacks update the views that
 * initViews bound. Header taps and the public actions forward to presenter methods. A progress
 * wheel spins from onActivityCreated until showContact or showError hides it, and a retry tap
 * starts it again. The methods that check AndroidInstantRuntime.support for their key hand the
 * whole call to ipc$dispatch when it holds, and then skip their own body.
 */
package com.alibaba.alimei.contact.interfaceimpl.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.transition.TransitionManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.account.util.NameFormatUtils;

import com.alibaba.alimei.biz.base.ui.library.widget.MailNameTextView;
import com.alibaba.alimei.contact.datasource.impl.ContactDatasourceImpl;
import com.alibaba.alimei.contact.interfaceimpl.fragment.base.AbsContactBaseFragment;
import com.alibaba.alimei.contact.interfaceimpl.mvp.ContactView;
import com.alibaba.alimei.contact.interfaceimpl.mvp.ContactDetailPresenter;
import com.alibaba.alimei.contact.interfaceimpl.widget.AliContactItemView;
import com.alibaba.alimei.contact.interfaceimpl.widget.ContactItemInfoView;
import com.alibaba.alimei.contact.model.CompanyContactModel;
import com.alibaba.alimei.contact.model.ContactExtendModel;
import com.alibaba.alimei.contact.model.ContactItemModel;
import com.alibaba.alimei.contact.model.ContactModel;
import com.alibaba.alimei.contact.model.OrgMailGroupAdminApproverModel;
import com.alibaba.alimei.contact.model.OrgMailGroupDetail;
import com.alibaba.alimei.contact.model.OrgMailGroupItemModel;
import com.alibaba.alimei.contact.model.OrgMailGroupMembersModel;
import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.mailinterface.library.AliMailInterface;
import com.alibaba.alimei.sdk.model.MailSnippetModel;
import com.alibaba.alimei.widget.common.AvatarImageView;
import com.alibaba.mail.base.component.listview.CommonListView;
import com.alibaba.mail.base.ThrottledClickListener;
import com.alibaba.mail.base.widget.MatProgressWheel;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import app.analytics.ContactTracker;
import app.adapter.BaseListAdapter;
import app.util4.CollectionUtils2;
import app.util2.ToastUtils2;
import app.util2.ViewUtils2;
import app.contact.res.ContactIds;
import app.contact.res.ContactLayouts;
import app.contact.res.StringResIds;

import app.contact.fragment.AddressTypeLabels;
import app.contact.fragment.EventTypeLabels;
import app.contact.fragment.NicknameTypeLabels;
import app.contact.fragment.NoteTypeLabels;
import app.contact.fragment.PhoneTypeLabels;
import app.contact.fragment.RelationTypeLabels;
import app.contact.fragment.ImTypeLabels;
import app.contact.fragment.UrlTypeLabels;

import switches.ConfigSwitches;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ContactDetailFragment extends AbsContactBaseFragment {
    /**
     * Checked at the top of the methods that use it: when AndroidInstantRuntime.support accepts
     * the method's key, the arguments go to ipc$dispatch and the method's body does not run.
     */
    private static transient IpChange $ipChange;
    private AliContactItemView adminItem;
    private AliContactItemView approverItem;
    private AvatarImageView avatarView;
    private View contentSection;
    private ViewGroup groupContainer;
    /**
     * Inflated in initViews and added as the list's header, so it scrolls with the snippets; every
     * header field below is looked up inside it rather than in the fragment layout.
     */
    private View headerView;
    private ViewGroup infoContainer;
    private CommonListView listView;
    /**
     * Obtained from the mail interface in onActivityCreated and still null before that, so
     * showSnippets and snippet clicks depend on that call having run.
     */
    private BaseListAdapter<MailSnippetModel> mailListAdapter;
    /**
     * Sits over the list and is shown only when there are no snippets; its placeholder child
     * pushes the rest of its content below the list header.
     */
    private ViewGroup mailListContainer;
    private View mailListPlaceholder;
    private AliContactItemView memberItem;
    private MailNameTextView nameView;
    /**
     * Created in onCreate around a ContactDetailViewImpl, which is how the presenter reaches this
     * fragment's views.
     */
    private ContactDetailPresenter presenter;
    private View profileView;
    private ViewGroup rootContainer;
    /**
     * The wheel, the retry view and the status section form the loading, error and loaded states;
     * the retry handler, showContact and showError each switch among them.
     */
    private MatProgressWheel progressWheel;
    private View retryView;
    private View statusSection;
    private TextView emailView;
    /**
     * Captured in onCreate, before initViews inflates the header with it, and later used for the
     * info rows, toasts and navigation, so onCreate must run first.
     */
    private Activity activity;
    /**
     * Assigned only in showMessage and passed to nav2MailDetailPage; it stays null until the
     * presenter calls showMessage.
     */
    private String accountName;

    /**
     * When true (no mails were exchanged), the container laid over the list is shown and its
     * placeholder is sized to the header's current measured height, so it starts below the header.
     * Before the header's first layout that height is 0. When false, the container is just hidden;
     * the list with its header and mails stays shown either way.
     */
    private void updateMailListVisibility(boolean noSnippets) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-710851949")) {
            ipChange.ipc$dispatch("-710851949", new Object[]{this, noSnippets});
        } else if (noSnippets) {
            // Animates the container's visibility change across the whole root.
            TransitionManager.beginDelayedTransition(this.rootContainer);
            this.mailListContainer.setVisibility(View.VISIBLE);
            // The existing params are resized in place; new params are created only when the
            // placeholder has none yet.
            ViewGroup.LayoutParams placeholderParams = this.mailListPlaceholder.getLayoutParams();
            if (placeholderParams != null) {
                placeholderParams.height = this.headerView.getMeasuredHeight();
            } else {
                // -1 is MATCH_PARENT, so the placeholder spans the full width at the header's
                // height.
                this.mailListPlaceholder.setLayoutParams(new ViewGroup.LayoutParams(-1, this.headerView.getMeasuredHeight()));
            }
        } else {
            this.mailListContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Shows one snippet in the mail detail page. List positions count the header views first, so
     * they are subtracted: with one header, position 3 maps to adapter item 2. A tap on the header
     * itself gives -1 and is ignored, as is any index past the adapter's count.
     */
    private void onSnippetClick(AdapterView parent, View view, int location, long id) {
        int index = location - this.listView.getHeaderViewsCount();
        if (index >= 0 && index < this.mailListAdapter.getCount()) {
            MailSnippetModel snippetModel = this.mailListAdapter.getItem(index);
            if (snippetModel != null) {
                // The unread-open event is tracked only while the item is still unread, that is,
                // before it is marked read below.
                if (!snippetModel.isRead) {
                    ContactTracker.trackInterMailReadActionClick();
                }
                ContactTracker.trackInterMailDetailClick();
                TransitionManager.beginDelayedTransition(this.rootContainer);
                // Marking the item read and notifying the adapter redraws its row as read before
                // the detail page opens.
                snippetModel.isRead = true;
                this.mailListAdapter.notifyDataSetChanged();
                // The mail is found by its serverId under accountName, which is null if
                // showMessage has not been called.
                AliMailInterface.getInterfaceImpl().nav2MailDetailPage(this.activity, this.accountName, snippetModel.serverId);
            }
        }
    }

    @Override
    protected void initListeners() {
        // Wires header taps to the presenter. The profile block copies the address, the admin and
        // approver rows both open the mail group, and the member row opens member detail.
        if (AndroidInstantRuntime.support($ipChange, "1935902174")) {
            $ipChange.ipc$dispatch("1935902174", new Object[]{this});
            return;
        }
        this.profileView.setOnClickListener(new ThrottledClickListener() {
            private static transient IpChange $ipChange;

            @Override
            public void onThrottledClick(View view) {
                if (AndroidInstantRuntime.support($ipChange, "782257780")) {
                    $ipChange.ipc$dispatch("782257780", new Object[]{this, view});
                } else {
                    ContactDetailFragment.this.presenter.copyEmail();
                }
            }
        });
        this.adminItem.setOnClickListener(new ThrottledClickListener() {
            private static transient IpChange $ipChange;

            @Override
            public void onThrottledClick(View view) {
                if (AndroidInstantRuntime.support($ipChange, "-2051129517")) {
                    $ipChange.ipc$dispatch("-2051129517", new Object[]{this, view});
                } else {
                    ContactDetailFragment.this.presenter.openMailGroup();
                }
            }
        });
        this.approverItem.setOnClickListener(new ThrottledClickListener() {
            private static transient IpChange $ipChange;

            @Override
            public void onThrottledClick(View view) {
                if (AndroidInstantRuntime.support($ipChange, "-589549518")) {
                    $ipChange.ipc$dispatch("-589549518", new Object[]{this, view});
                } else {
                    ContactDetailFragment.this.presenter.openMailGroup();
                }
            }
        });
        this.memberItem.setOnClickListener(new ThrottledClickListener() {
            private static transient IpChange $ipChange;

            @Override
            public void onThrottledClick(View view) {
                if (AndroidInstantRuntime.support($ipChange, "872030481")) {
                    $ipChange.ipc$dispatch("872030481", new Object[]{this, view});
                } else {
                    ContactDetailFragment.this.presenter.openMemberDetail();
                }
            }
        });
        this.retryView.setOnClickListener(new ThrottledClickListener() {
            private static transient IpChange $ipChange;

            @Override
            public void onThrottledClick(View view) {
                if (AndroidInstantRuntime.support($ipChange, "-1961356816")) {
                    $ipChange.ipc$dispatch("-1961356816", new Object[]{this, view});
                    return;
                }
                // Returns the header to its loading state before asking again; showContact or
                // showError will hide the wheel once the presenter answers.
                TransitionManager.beginDelayedTransition(ContactDetailFragment.this.rootContainer);
                ContactDetailFragment.this.progressWheel.setVisibility(View.VISIBLE);
                ContactDetailFragment.this.progressWheel.spin();
                ContactDetailFragment.this.retryView.setVisibility(View.GONE);
                ContactDetailFragment.this.statusSection.setVisibility(View.GONE);
                ContactDetailFragment.this.presenter.refresh();
            }
        });
        // Taps on snippet rows, and on the header row, which onSnippetClick filters out.
        this.listView.setOnItemClickListener((parent, view, position, id) -> onSnippetClick(parent, view, position, id));
    }

    @Override
    protected void initViews(View view) {
        if (AndroidInstantRuntime.support($ipChange, "1833438949")) {
            $ipChange.ipc$dispatch("1833438949", new Object[]{this, view});
            return;
        }
        // Only the root, the overlay container and the list come from the fragment layout; all
        // other views belong to the separately inflated header.
        this.rootContainer = (ViewGroup) findViewIn(view, ContactIds.rootContainer);
        this.mailListContainer = (ViewGroup) findViewIn(view, ContactIds.mailListContainer);
        this.mailListPlaceholder = findViewIn(view, ContactIds.mailListPlaceholder);
        this.listView = (CommonListView) findViewIn(view, ContactIds.listView);
        // Inflated with no parent; addHeader below attaches it, and that is why onSnippetClick
        // subtracts the header count.
        this.headerView = View.inflate(this.activity, ContactLayouts.contactDetailHeader, null);
        this.avatarView = (AvatarImageView) ViewUtils2.findView(this.headerView, ContactIds.avatar);
        this.profileView = (View) ViewUtils2.findView(this.headerView, ContactIds.profile);
        this.nameView = (MailNameTextView) ViewUtils2.findView(this.headerView, ContactIds.name);
        this.emailView = (TextView) ViewUtils2.findView(this.headerView, ContactIds.email);
        this.contentSection = (View) ViewUtils2.findView(this.headerView, ContactIds.contentSection);
        this.statusSection = (View) ViewUtils2.findView(this.headerView, ContactIds.statusSection);
        this.progressWheel = (MatProgressWheel) ViewUtils2.findView(this.headerView, ContactIds.progressWheel);
        this.retryView = (View) ViewUtils2.findView(this.headerView, ContactIds.retry);
        this.infoContainer = (ViewGroup) ViewUtils2.findView(this.headerView, ContactIds.infoContainer);
        this.groupContainer = (ViewGroup) ViewUtils2.findView(this.headerView, ContactIds.groupContainer);
        this.adminItem = (AliContactItemView) ViewUtils2.findView(this.headerView, ContactIds.adminItem);
        this.approverItem = (AliContactItemView) ViewUtils2.findView(this.headerView, ContactIds.approverItem);
        this.memberItem = (AliContactItemView) ViewUtils2.findView(this.headerView, ContactIds.memberItem);
        this.listView.addHeader(this.headerView);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        if (AndroidInstantRuntime.support($ipChange, "-988951418")) {
            $ipChange.ipc$dispatch("-988951418", new Object[]{this, savedInstanceState});
            return;
        }
        super.onActivityCreated(savedInstanceState);
        // The snippet adapter comes from the mail interface; this screen only feeds it items
        // through showSnippets.
        this.mailListAdapter = AliMailInterface.getInterfaceImpl().getMailListAdapter(this.activity);
        this.listView.setAdapter(this.mailListAdapter);
        // Footer and refresh are turned off, so the list shows only what showSnippets sets.
        this.listView.setFooterEnabled(false);
        this.listView.setRefreshEnabled(false);
        // The wheel starts here and keeps spinning until showContact or showError hides it.
        this.progressWheel.setVisibility(View.VISIBLE);
        this.progressWheel.spin();
        this.presenter.onStop();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        if (AndroidInstantRuntime.support($ipChange, "2095289933")) {
            $ipChange.ipc$dispatch("2095289933", new Object[]{this, savedInstanceState});
            return;
        }
        super.onCreate(savedInstanceState);
        this.activity = getActivity();
        // The view implementation is an inner class, so its callbacks write straight into this
        // fragment's fields.
        this.presenter = new ContactDetailPresenter(new ContactDetailViewImpl());
        // When the intent cannot be parsed, the host activity is finished; onCreate still returns
        // normally after that.
        if (!this.presenter.parseIntent(this.activity.getIntent())) {
            this.activity.finish();
        }
    }

    @Override
    public void onDestroy() {
        if (AndroidInstantRuntime.support($ipChange, "-1210615603")) {
            $ipChange.ipc$dispatch("-1210615603", new Object[]{this});
            return;
        }
        super.onDestroy();
        this.presenter.onStart();
    }

    @Override
    protected int getLayoutId() {
        // Supplies the fragment layout resource unless the dispatch hook returns one instead.
        return AndroidInstantRuntime.support($ipChange, "779957626") ? (Integer) $ipChange.ipc$dispatch("779957626", new Object[]{this}) : ContactLayouts.contactDetailFragment;
    }

    /**
     * Public entry that asks the presenter to load the data again; results come back through the
     * view callbacks.
     */
    public void refreshData() {
        if (AndroidInstantRuntime.support($ipChange, "-1427589373")) {
            $ipChange.ipc$dispatch("-1427589373", new Object[]{this});
        } else {
            this.presenter.refresh();
        }
    }

    /** The send-mail action: a new mail to this address. */
    public void refreshData2() {
        this.presenter.writeMail();
    }

    /**
     * Hands the tapped view to presenter.showMoreMenu.
     */
    public void onContactClick(View view) {
        if (AndroidInstantRuntime.support($ipChange, "-169430696")) {
            $ipChange.ipc$dispatch("-169430696", new Object[]{this, view});
        } else {
            this.presenter.showMoreMenu(view);
        }
    }

    /**
     * Receives the presenter's callbacks and applies them to the outer fragment's views. It has a
     * private constructor, so the fragment creates it, in onCreate.
     */
    public class ContactDetailViewImpl extends ContactView {
        private static transient IpChange $ipChange;

        private ContactDetailViewImpl() {}

        /**
         * Joins each non-null item as its name, then its nickname in parentheses if one is set,
         * then three spaces. For example Ann with nickname A followed by Bo gives "Ann(A)   Bo
         * ", ending in the separator.
         */
        private String formatMemberNames(OrgMailGroupMembersModel groupMembersModel) {
            if (AndroidInstantRuntime.support($ipChange, "2012872908")) {
                return (String) $ipChange.ipc$dispatch("2012872908", new Object[]{this, groupMembersModel});
            }
            // A null model or an empty list gives null, which TextUtils.isEmpty treats as empty,
            // so the caller hides the row.
            if (groupMembersModel == null) {
                return null;
            }
            List<ContactItemModel> items = groupMembersModel.getDataList();
            if (CollectionUtils2.isCollectionEmpty(items)) {
                return null;
            }
            StringBuilder names = new StringBuilder();
            for (ContactItemModel model : items) {
                if (model != null) {
                    names.append(model.name);
                    if (!TextUtils.isEmpty(model.nickName)) {
                        names.append("(").append(model.nickName).append(")");
                    }
                    names.append("   ");
                }
            }
            return names.toString();
        }

        @Override
        public void onRequestClose() {
            if (AndroidInstantRuntime.support($ipChange, "785677501")) {
                $ipChange.ipc$dispatch("785677501", new Object[]{this});
            } else if (!ViewUtils2.isActivityFinished(ContactDetailFragment.this.activity)) {
                ContactDetailFragment.this.activity.finish();
            }
        }

        @Override
        public void showSnippets(List<MailSnippetModel> list) {
            if (AndroidInstantRuntime.support($ipChange, "1144834101")) {
                $ipChange.ipc$dispatch("1144834101", new Object[]{this, list});
                return;
            }
            // An empty or null list shows the overlay container through updateMailListVisibility;
            // the adapter still receives the list as it is.
            ContactDetailFragment.this.mailListAdapter.setItems(list);
            ContactDetailFragment.this.updateMailListVisibility(CollectionUtils2.isCollectionEmpty(list));
        }

        @Override
        public void showContact(boolean isOnline, ContactModel contactModel, CompanyContactModel companyContactModel, OrgMailGroupDetail groupDetail, boolean isOrgGroupAdmin) {
            if (AndroidInstantRuntime.support($ipChange, "956362398")) {
                $ipChange.ipc$dispatch("956362398", new Object[]{this, isOnline, contactModel, companyContactModel, groupDetail, isOrgGroupAdmin});
                return;
            }
            TransitionManager.beginDelayedTransition(ContactDetailFragment.this.rootContainer);
            if (companyContactModel == null && groupDetail == null && contactModel == null) {
                ContactDetailFragment.this.contentSection.setVisibility(View.GONE);
            } else {
                ContactDetailFragment.this.contentSection.setVisibility(View.VISIBLE);
                // The status section is shown here and hidden again by showError or a retry tap.
                ContactDetailFragment.this.statusSection.setVisibility(View.VISIBLE);
            }
            // Whatever the data, loading is over, so the wheel and retry view are hidden.
            ContactDetailFragment.this.retryView.setVisibility(View.GONE);
            ContactDetailFragment.this.progressWheel.setVisibility(View.GONE);
            if (groupDetail != null) {
                ContactDetailFragment.this.infoContainer.setVisibility(View.GONE);
                OrgMailGroupAdminApproverModel adminApproverModel = groupDetail.getAdminApprover();
                boolean foundGroupInfo;
                // foundGroupInfo records whether any group row has text to show. The admin row
                // sets it first, and a non-empty approver row can set it to true even when there
                // are no admins.
                if (adminApproverModel != null) {
                    String adminNames = formatMemberNames(adminApproverModel.getAdmins());
                    if (TextUtils.isEmpty(adminNames)) {
                        ContactDetailFragment.this.adminItem.setVisibility(View.GONE);
                        foundGroupInfo = false;
                    } else {
                        ContactDetailFragment.this.adminItem.setVisibility(View.VISIBLE);
                        ContactDetailFragment.this.adminItem.setTitle(adminNames);
                        foundGroupInfo = true;
                    }
                    String approverNames = formatMemberNames(adminApproverModel.getApprovers());
                    if (TextUtils.isEmpty(approverNames)) {
                        ContactDetailFragment.this.approverItem.setVisibility(View.GONE);
                    } else {
                        ContactDetailFragment.this.approverItem.setVisibility(View.VISIBLE);
                        ContactDetailFragment.this.approverItem.setTitle(approverNames);
                        foundGroupInfo = true;
                    }
                } else {
                    ContactDetailFragment.this.adminItem.setVisibility(View.GONE);
                    ContactDetailFragment.this.approverItem.setVisibility(View.GONE);
                    foundGroupInfo = false;
                }
                OrgMailGroupItemModel item = groupDetail.getItem();
                // A group without an item, or one with a non-empty dynamicMatchRule, gets no
                // member row.
                if (item == null || !TextUtils.isEmpty(item.dynamicMatchRule)) {
                    ContactDetailFragment.this.memberItem.setVisibility(View.GONE);
                } else {
                    // Being a group admin alone makes the group block visible. For example, with
                    // no admins, no approvers and isOrgGroupAdmin true, the result is true and
                    // only the member row appears.
                    if (!(foundGroupInfo || isOrgGroupAdmin)) {
                        foundGroupInfo = false;
                    } else {
                        foundGroupInfo = true;
                    }
                    // The member row is visible only to group admins, though its title is set in
                    // either case.
                    ContactDetailFragment.this.memberItem.setVisibility(isOrgGroupAdmin ? View.VISIBLE : View.GONE);
                    // The member count is put into the localized groupMemberCount format string.
                    ContactDetailFragment.this.memberItem.setTitle(String.format(ContactDetailFragment.this.getString(StringResIds.groupMemberCount), Integer.valueOf(item.memberNumber)));
                }
                // The group and content sections are both driven by one flag, so a group with
                // nothing to show hides the whole content block.
                ContactDetailFragment.this.groupContainer.setVisibility(foundGroupInfo ? View.VISIBLE : View.GONE);
                ContactDetailFragment.this.contentSection.setVisibility(!foundGroupInfo ? View.GONE : View.VISIBLE);
            } else if (contactModel != null || companyContactModel != null) {
                ContactDetailFragment.this.infoContainer.setVisibility(View.VISIBLE);
                ContactDetailFragment.this.groupContainer.setVisibility(View.GONE);
                // Rows from an earlier call are removed first, so that repeated showContact calls
                // do not stack duplicates.
                ContactDetailFragment.this.infoContainer.removeAllViews();
                // phones collects numbers already shown so later entries skip them; addressList
                // does the same for extended email entries only.
                Set<String> phones = new HashSet<>();
                Set<String> addressList = new HashSet<>();
                // Set to 1 by the row branches that assign it; if it is still 0 at the end, the
                // info and content sections are hidden.
                int i = 0;
                if (companyContactModel != null) {
                    if (!TextUtils.isEmpty(companyContactModel.workNo)) {
                        i = 1;
                        ContactItemInfoView infoView = new ContactItemInfoView(ContactDetailFragment.this.activity);
                        infoView.setInfo(ContactDetailFragment.this.getString(StringResIds.workNoLabel), companyContactModel.workNo);
                        ContactDetailFragment.this.infoContainer.addView(infoView, new ViewGroup.LayoutParams(-1, -2));
                    }
                    boolean hasNickAndName = false;
                    // With the unify switch on and both a name and a nickname set, the separate
                    // nickname row is dropped, because the header shows the combined name further
                    // below.
                    if (ConfigSwitches.isContactDisplayUnifyEnabled() && !TextUtils.isEmpty(companyContactModel.nickName) && !TextUtils.isEmpty(companyContactModel.name)) {
                        hasNickAndName = true;
                    }
                    if (!hasNickAndName && !TextUtils.isEmpty(companyContactModel.nickName)) {
                        i = 1;
                        ContactItemInfoView infoView = new ContactItemInfoView(ContactDetailFragment.this.activity);
                        infoView.setInfo(ContactDetailFragment.this.getString(StringResIds.nickNameLabel), companyContactModel.nickName);
                        ContactDetailFragment.this.infoContainer.addView(infoView, new ViewGroup.LayoutParams(-1, -2));
                    }
                    if (!TextUtils.isEmpty(companyContactModel.name)) {
                        ContactItemInfoView infoView = new ContactItemInfoView(ContactDetailFragment.this.activity);
                        infoView.setInfo(ContactDetailFragment.this.getString(StringResIds.nameLabel), companyContactModel.name);
                        ContactDetailFragment.this.infoContainer.addView(infoView, new ViewGroup.LayoutParams(-1, -2));
                    }
                    if (!TextUtils.isEmpty(companyContactModel.jobTitle)) {
                        i = 1;
                        ContactItemInfoView infoView = new ContactItemInfoView(ContactDetailFragment.this.activity);
                        infoView.setInfo(ContactDetailFragment.this.getString(StringResIds.jobTitleLabel), companyContactModel.jobTitle);
                        ContactDetailFragment.this.infoContainer.addView(infoView, new ViewGroup.LayoutParams(-1, -2));
                    }
                    if (!TextUtils.isEmpty(companyContactModel.mobile)) {
                        // The company mobile goes into phones first, so an equal personal or
                        // extended number is not shown a second time.
                        phones.add(companyContactModel.mobile);
                        i = 1;
                        ContactItemInfoView infoView = new ContactItemInfoView(ContactDetailFragment.this.activity);
                        infoView.setInfo(ContactDetailFragment.this.getString(StringResIds.mobileLabel), companyContactModel.mobile);
                        ContactDetailFragment.this.infoContainer.addView(infoView, new ViewGroup.LayoutParams(-1, -2));
                    }
                    if (!TextUtils.isEmpty(companyContactModel.departmentName)) {
                        i = 1;
                        ContactItemInfoView infoView = new ContactItemInfoView(ContactDetailFragment.this.activity);
                        infoView.setInfo(ContactDetailFragment.this.getString(StringResIds.departmentLabel), companyContactModel.departmentName);
                        ContactDetailFragment.this.infoContainer.addView(infoView, new ViewGroup.LayoutParams(-1, -2));
                    }
                }
                if (contactModel != null) {
                    // Refreshes the avatar, the name and the address text from the personal
                    // contact, with aliases as the display name.
                    showPair(contactModel.email, contactModel.aliases);
                    if (!TextUtils.isEmpty(contactModel.remark)) {
                        i = 1;
                        ContactItemInfoView infoView = new ContactItemInfoView(ContactDetailFragment.this.activity);
                        infoView.setInfo(ContactDetailFragment.this.getString(StringResIds.remarkLabel), contactModel.remark);
                        ContactDetailFragment.this.infoContainer.addView(infoView, new ViewGroup.LayoutParams(-1, -2));
                    }
                    // Shown only if it differs from the company mobile: if both hold 12345, only
                    // the company row exists.
                    if (!(TextUtils.isEmpty(contactModel.mobile) || phones.contains(contactModel.mobile))) {
                        i = 1;
                        ContactItemInfoView infoView = new ContactItemInfoView(ContactDetailFragment.this.activity);
                        infoView.setInfo(ContactDetailFragment.this.getString(StringResIds.mobileLabel), contactModel.mobile);
                        ContactDetailFragment.this.infoContainer.addView(infoView, new ViewGroup.LayoutParams(-1, -2));
                    }
                    if (!CollectionUtils2.isCollectionEmpty(contactModel.contactExtends)) {
                        for (ContactExtendModel extendModel : contactModel.contactExtends) {
                            if (extendModel != null) {
                                // The extend flag is mapped to a MIME type, and only the listed
                                // types produce rows; any other type reaches the final else and is
                                // skipped.
                                String mimeType = ContactDatasourceImpl.lookupMimeTypeById(extendModel.flag);
                                String category = extendModel.name;
                                String value = extendModel.value;
                                ContactItemInfoView infoView = new ContactItemInfoView(ContactDetailFragment.this.activity);
                                if ("vnd.android.cursor.item/email_v2".equals(mimeType)) {
                                    // Repeated email values are skipped. The personal email is
                                    // never added to this set, so an equal extended entry still
                                    // shows.
                                    if (addressList.contains(value)) {
                                        continue;
                                    }
                                    addressList.add(value);
                                    // The extend model's name must hold a decimal integer type
                                    // code, because Integer.parseInt reads it to pick the label.
                                    infoView.setInfo(NicknameTypeLabels.getLabel(Integer.parseInt(category), ContactDetailFragment.this.activity), value);
                                    ContactDetailFragment.this.infoContainer.addView(infoView, new ViewGroup.LayoutParams(-1, -2));
                                } else if ("vnd.android.cursor.item/phone_v2".equals(mimeType)) {
                                    // Extended numbers are checked against both mobiles and
                                    // earlier extended numbers.
                                    if (phones.contains(value)) {
                                        continue;
                                    }
                                    phones.add(value);
                                    infoView.setInfo(ImTypeLabels.getLabel(Integer.parseInt(category), ContactDetailFragment.this.activity), value);
                                    ContactDetailFragment.this.infoContainer.addView(infoView, new ViewGroup.LayoutParams(-1, -2));
                                } else if ("vnd.android.cursor.item/organization".equals(mimeType)) {
                                    String label = RelationTypeLabels.getLabel(Integer.parseInt(category), ContactDetailFragment.this.activity);
                                    // An empty label drops the entry; the email and phone branches
                                    // add their rows without this check.
                                    if (TextUtils.isEmpty(label)) {
                                        continue;
                                    }
                                    infoView.setInfo(label, value);
                                    ContactDetailFragment.this.infoContainer.addView(infoView, new ViewGroup.LayoutParams(-1, -2));
                                } else if ("vnd.android.cursor.item/im".equals(mimeType)) {
                                    String label = PhoneTypeLabels.getLabel(Integer.parseInt(category), ContactDetailFragment.this.activity);
                                    if (TextUtils.isEmpty(label)) {
                                        continue;
                                    }
                                    infoView.setInfo(label, value);
                                    ContactDetailFragment.this.infoContainer.addView(infoView, new ViewGroup.LayoutParams(-1, -2));
                                } else if ("vnd.android.cursor.item/date".equals(mimeType)) {
                                    String label = EventTypeLabels.getLabel(Integer.parseInt(category), ContactDetailFragment.this.activity);
                                    if (TextUtils.isEmpty(label)) {
                                        continue;
                                    }
                                    infoView.setInfo(label, value);
                                    ContactDetailFragment.this.infoContainer.addView(infoView, new ViewGroup.LayoutParams(-1, -2));
                                    continue;
                                } else if ("vnd.android.cursor.item/website".equals(mimeType)) {
                                    String label = NoteTypeLabels.getLabel(Integer.parseInt(category), ContactDetailFragment.this.activity);
                                    if (TextUtils.isEmpty(label)) {
                                        continue;
                                    }
                                    infoView.setInfo(label, value);
                                    ContactDetailFragment.this.infoContainer.addView(infoView, new ViewGroup.LayoutParams(-1, -2));
                                } else if ("vnd.android.cursor.item/postal-address_v2".equals(mimeType)) {
                                    String label = UrlTypeLabels.getLabel(Integer.parseInt(category), ContactDetailFragment.this.activity);
                                    if (TextUtils.isEmpty(label)) {
                                        continue;
                                    }
                                    infoView.setInfo(label, value);
                                    ContactDetailFragment.this.infoContainer.addView(infoView, new ViewGroup.LayoutParams(-1, -2));
                                } else if ("vnd.android.cursor.item/community".equals(mimeType)) {
                                    String label = AddressTypeLabels.getLabel(Integer.parseInt(category), ContactDetailFragment.this.activity);
                                    if (TextUtils.isEmpty(label)) {
                                        continue;
                                    }
                                    infoView.setInfo(label, value);
                                    ContactDetailFragment.this.infoContainer.addView(infoView, new ViewGroup.LayoutParams(-1, -2));
                                } else {
                                    continue;
                                }
                                // Reached only by branches that added a row without continuing
                                // first.
                                i = 1;
                            }
                        }
                    }
                }
                if (ConfigSwitches.isContactDisplayUnifyEnabled() && companyContactModel != null) {
                    // The header name is replaced with the formatted name and nickname; when the
                    // result is empty, the name bound by showPair is kept.
                    String unitedName = NameFormatUtils.formatDisplayName(companyContactModel.name, companyContactModel.nickName);
                    if (!TextUtils.isEmpty(unitedName)) {
                        ContactDetailFragment.this.nameView.setText(unitedName);
                        // Clears the tag that nameView holds under nameDisplayTag once the text
                        // has been set here.
                        ContactDetailFragment.this.nameView.setTag(ContactIds.nameDisplayTag, null);
                    }
                }
                // When no flagged row was added, the info rows and the content section are hidden.
                if (i == 0) {
                    ContactDetailFragment.this.infoContainer.setVisibility(View.GONE);
                    // With i at 0 these two expressions always come out as GONE.
                    ContactDetailFragment.this.groupContainer.setVisibility(i != 0 ? View.VISIBLE : View.GONE);
                    ContactDetailFragment.this.contentSection.setVisibility(i == 0 ? View.GONE : View.VISIBLE);
                }
                // The list lays its header out again only when asked: the rows above changed it.
                ContactDetailFragment.this.headerView.requestLayout();
            }
        }

        @Override
        public void showError(boolean isOnline, AlimeiSdkException exception) {
            if (AndroidInstantRuntime.support($ipChange, "1908049836")) {
                $ipChange.ipc$dispatch("1908049836", new Object[]{this, isOnline, exception});
                return;
            }
            TransitionManager.beginDelayedTransition(ContactDetailFragment.this.rootContainer);
            ContactDetailFragment.this.progressWheel.setVisibility(View.GONE);
            ContactDetailFragment.this.statusSection.setVisibility(View.GONE);
            View retry = ContactDetailFragment.this.retryView;
            int i = isOnline ? View.VISIBLE : View.GONE;
            retry.setVisibility(i);
            if (exception != null) {
                ToastUtils2.showShortToast(ContactDetailFragment.this.activity, exception.getErrorMsg());
            }
        }

        @Override
        public void showPair(String emailAddress, String name) {
            if (AndroidInstantRuntime.support($ipChange, "-1852340726")) {
                $ipChange.ipc$dispatch("-1852340726", new Object[]{this, emailAddress, name});
                return;
            }
            ContactDetailFragment.this.avatarView.loadAvatar(emailAddress, name, false);
            ContactDetailFragment.this.nameView.bindName(emailAddress, name, false);
            ContactDetailFragment.this.emailView.setText(emailAddress);
        }

        @Override
        public Activity getHostActivity() {
            // The presenter gets the fragment's cached activity, the one captured in onCreate.
            return AndroidInstantRuntime.support($ipChange, "638284499") ? (Activity) $ipChange.ipc$dispatch("638284499", new Object[]{this}) : ContactDetailFragment.this.activity;
        }

        @Override
        public boolean isActive() {
            // Reports the fragment's own isActive state, so the presenter can check it before it
            // updates views.
            return AndroidInstantRuntime.support($ipChange, "-790163292") ? (Boolean) $ipChange.ipc$dispatch("-790163292", new Object[]{this}) : ContactDetailFragment.this.isActive();
        }

        @Override
        public void showMessage(String message) {
            if (AndroidInstantRuntime.support($ipChange, "36900388")) {
                $ipChange.ipc$dispatch("36900388", new Object[]{this, message});
            } else {
                // The passed string becomes the account name that snippet clicks use to open mail
                // detail.
                ContactDetailFragment.this.accountName = message;
            }
        }
    }
}
