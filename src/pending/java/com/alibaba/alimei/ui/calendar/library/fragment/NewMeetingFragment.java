package com.alibaba.alimei.ui.calendar.library.fragment;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.alibaba.alimei.biz.base.ui.library.drag.AddressPanelManager;
import com.alibaba.alimei.biz.base.ui.library.widget.DragContainer;
import com.alibaba.alimei.biz.base.ui.library.widget.RecipientsAddressPanel;
import com.alibaba.alimei.contactinterface.library.AliMailContactInterface;
import com.alibaba.alimei.framework.AccountManager;
import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.alimei.sdk.AlimeiSdk;
import com.alibaba.alimei.sdk.model.AddressModel;
import com.alibaba.alimei.sdk.model.EventDetailModel;
import com.alibaba.alimei.ui.calendar.library.helper.EventHelper;
import com.alibaba.alimei.ui.calendar.library.R;
import com.alibaba.mail.base.util.ViewUtils;

import java.util.ArrayList;

/**
 * Form for a new meeting. It has a required invitee panel and an optional cc panel, each with its
 * own contact-picker button.
 */
public class NewMeetingFragment extends AbsNewEventFragment implements RecipientsAddressPanel.OnRecipientChangedListener {

    protected View contactWarningView;

    protected View inviteStubView;

    protected RecipientsAddressPanel addressPanel;

    protected View selectContactView;

    protected View inviteCcStubView;

    protected RecipientsAddressPanel ccAddressPanel;

    protected View ccSelectContactView;

    @Override
    protected void initView(View parent) {
        super.initView(parent);
        contactWarningView = findView(parent, R.id.contact_warning_view);
        // Both stubs inflate layouts that share the ids address_panel and select_contact. The
        // required panel is therefore looked up from parent, which returns the first match, in the
        // invite stub.
        inviteStubView = ((ViewStub) findView(parent, R.id.invite_stub)).inflate();
        addressPanel = (RecipientsAddressPanel) findView(parent, R.id.address_panel);
        selectContactView = findView(parent, R.id.select_contact);
        inviteCcStubView = ((ViewStub) findView(parent, R.id.invite_cc_stub)).inflate();
        // This lookup is scoped to the cc stub's inflated view. A lookup from parent would return
        // the required panel again.
        ccAddressPanel = (RecipientsAddressPanel) findView(inviteCcStubView, R.id.address_panel);
        ccSelectContactView = findView(inviteCcStubView, R.id.select_contact);
        // Stays hidden until the cc panel gains focus. At most one picker button is shown at a
        // time.
        ccSelectContactView.setVisibility(View.GONE);

        // 让下拉联想地址栏能显示在屏幕范围之内
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

        addressPanel.setDropDownWidth(metrics.widthPixels);
        addressPanel.setSuggestEnabled(true);
        // Only the required panel gets an initial refreshLayout. The cc panel is refreshed when it
        // first gains focus.
        addressPanel.refreshLayout();

        ccAddressPanel.setDropDownWidth(metrics.widthPixels);
        ccAddressPanel.setSuggestEnabled(true);

        addressPanel.setReciepientEditorFocusListener(focusListener);
        addressPanel.setOnReciepientChangedListener(recipientChangedListener);

        ccAddressPanel.setReciepientEditorFocusListener(focusListener);
        ccAddressPanel.setOnReciepientChangedListener(recipientChangedListener);

        registerPanels(parent);

        setupAddressPanels();
    }

    /**
     * Shared by both panels. The panel argument tells them apart.
     */
    private RecipientsAddressPanel.RecipientEditorFocusListener focusListener = new RecipientsAddressPanel.RecipientEditorFocusListener() {

        @Override
        public void onFocusChanged(RecipientsAddressPanel recipientsAddressPanel, boolean hasFocus) {
            if (hasFocus) {
                recipientsAddressPanel.refreshLayout();
                if (recipientsAddressPanel == addressPanel) {
                    // Shows the focused panel's picker button and hides the other one.
                    showSelectContact(selectContactView);
                } else if (recipientsAddressPanel == ccAddressPanel) {
                    showSelectContact(ccSelectContactView);
                }
            }
        }

        @Override
        public void onTextChanged(RecipientsAddressPanel recipientsAddressPanel, Editable editable) {

        }

        @Override
        public void onRecipientSelected(RecipientsAddressPanel recipientsAddressPanel, AddressModel
                addressModel) {
            // Any picked suggestion marks the form as changed.
            modified = true;
            if (recipientsAddressPanel == addressPanel) {
                addressPanel.addRecipient(addressModel, true);
                addressPanel.clearInput();
            } else if (recipientsAddressPanel == ccAddressPanel) {
                ccAddressPanel.addRecipient(addressModel, true);
                ccAddressPanel.clearInput();
            }
        }

        // A target that is neither button leaves both visibilities unchanged.
        private void showSelectContact(View target) {
            if (selectContactView == target) {
                selectContactView.setVisibility(View.VISIBLE);
                ccSelectContactView.setVisibility(View.GONE);
            } else if (ccSelectContactView == target) {
                ccSelectContactView.setVisibility(View.VISIBLE);
                selectContactView.setVisibility(View.GONE);
            }

        }
    };

    // 任一地址栏中存在需提示的收件人时显示提示视图
    RecipientsAddressPanel.OnRecipientChangedListener recipientChangedListener = new RecipientsAddressPanel.OnRecipientChangedListener() {

        @Override
        public void onRecipientChanged(RecipientsAddressPanel panel) {
            // Both panels are checked on every change, so the warning stays visible while either
            // one still holds an invalid recipient.
            boolean showWarning = addressPanel.hasInvalidRecipient() || ccAddressPanel.hasInvalidRecipient();
            contactWarningView.setVisibility(showWarning ? View.VISIBLE : View.GONE);
        }
    };

    private void setupAddressPanels() {
        // One listener serves both panels. A count change in either panel closes both drop-downs.
        RecipientsAddressPanel.OnRecipientItemListener listener = new RecipientsAddressPanel.OnRecipientItemListener() {
            @Override
            public void onItemCountChanged(int listSize) {
                addressPanel.dismissDropDown();
                ccAddressPanel.dismissDropDown();
            }

            @Override
            public void onItemClick(int listSize, AddressModel recipientModel) {
                // Ignored when detached, or when the recipient has no address.
                if (getActivity() == null || recipientModel == null || TextUtils.isEmpty(recipientModel.address)) {
                    return;
                }
                AliMailContactInterface.getInterfaceImpl().navContactDetail(getActivity(),
                        AlimeiSdk.getAccountApi().getDefaultAccountName(), recipientModel.getName(), recipientModel.address, 101);
            }
        };
        addressPanel.setOnRecipientItemListener(listener);
        ccAddressPanel.setOnRecipientItemListener(listener);
    }

    /**
     * Both panels go to the shared AddressPanelManager instance. The drag container is only set
     * while attached to an activity.
     */
    private void registerPanels(View parent) {
        AddressPanelManager.getInstance().addPanel(addressPanel);
        AddressPanelManager.getInstance().addPanel(ccAddressPanel);
        if (getActivity() != null) {
            AddressPanelManager.getInstance().setDragContainer(
                    (DragContainer) getActivity().findViewById(R.id.drag_container));
        }
        AddressPanelManager.getInstance().setActiveStateListener(new AddressPanelManager.ActiveStateListener() {
            @Override
            public void onActivate() {
                // The two panels are always switched active or inactive together.
                addressPanel.setActive(true);
                ccAddressPanel.setActive(true);
            }

            @Override
            public void onDeactivate() {
                addressPanel.setActive(false);
                ccAddressPanel.setActive(false);
            }
        });
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        selectContactView.setOnClickListener(this);
        addressPanel.setOnReciepientChangedListener(this);
        ccSelectContactView.setOnClickListener(this);
        ccAddressPanel.setOnReciepientChangedListener(this);
    }

    @Override
    protected void initData() {
        super.initData();

        // The required label goes on the invitee panel's hint, the optional label on the cc
        // panel's hint.
        TextView inviteRequired = (TextView) ViewUtils.findView(inviteStubView, R.id.hint);
        inviteRequired.setText(getResources().getString(R.string.alm_cal_required_label));
        TextView inviteOptional = (TextView) ViewUtils.findView(inviteCcStubView, R.id.hint);
        inviteOptional.setText(getString(R.string.alm_cal_optional_label));

        UserAccountModel account = AccountManager.getAccountApi().loadUserAccount(accountName);
        // Without a loaded account, the panels keep their default account id and size limit.
        if (account != null) {
            addressPanel.setAccountId(account.getId());
            ccAddressPanel.setAccountId(account.getId());
            addressPanel.setAccountSizeLimit(account.getReceiverSizeLimit());
            ccAddressPanel.setAccountSizeLimit(account.getReceiverSizeLimit());
        }
    }

    @Override
    public String getTitleText() {
        return getResources().getString(R.string.alm_cal_new_meeting);
    }

    @Override
    protected void initActionBar() {
        super.initActionBar();
        setLeftButton(R.string.alm_icon_close);
        setTitle(getTitleText());
        setOpsItems(createOpsItems(), opsItemListener);
    }

    @Override
    public void refreshView() {
        super.refreshView();
    }

    @Override
    protected int getEventType() {
        return 0;
    }

    @Override
    protected boolean isEditMode() {
        return false;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (selectContactView == v) {
            // Request code 1 targets the required panel, 2 the cc panel. onActivityResult and
            // handlePickResult rely on the same two values.
            pickContact(1);
        } else if (ccSelectContactView == v) {
            pickContact(2);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes are left to the superclass alone.
        if (1 == requestCode || 2 == requestCode) {
            handlePickResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void fillEventModel(EventDetailModel eventModel) {
        super.fillEventModel(eventModel);
        // With a null model, no attendees are added.
        if (eventModel == null) {
            return;
        }
        if (addressPanel != null) {
            // Required-panel recipients are added with 1, cc-panel recipients with 2.
            EventHelper.addAttendees(eventModel, addressPanel.getAllRecipient(), 1);
        }
        if (ccAddressPanel != null) {
            EventHelper.addAttendees(eventModel, ccAddressPanel.getAllRecipient(), 2);
        }
    }

    @Override
    protected String getSuccessMessage() {
        return getString(R.string.alm_cal_meeting_success);
    }

    @Override
    protected String getProgressMessage() {
        return getString(R.string.alm_cal_creating_meeting);
    }

    @Override
    public void onRecipientChanged(RecipientsAddressPanel addressPanel) {
        // The parameter hides the field of the same name, so this refreshes whichever panel
        // reported the change.
        addressPanel.refreshState();
    }

    /**
     * 选择邮件联系人
     */
    private void pickContact(int requestCode) {
        // No picker is opened when the fragment is not in a usable state.
        if(!isFragmentValid()) {
            return;
        }
        AliMailContactInterface.getInterfaceImpl().nav2PickContact(getActivity(),
                AlimeiSdk.getAccountApi().getDefaultAccountName(), requestCode,
                "vnd.android.cursor.item/email_v2", true);
    }

    private void handlePickResult(int requestCode, int resultCode, Intent intent) {
        // A cancelled pick or a missing intent adds nothing.
        if (Activity.RESULT_OK != resultCode || null == intent) {
            return;
        }
        // Any request code other than 2 goes to the required panel.
        RecipientsAddressPanel panel = addressPanel;
        if (2 == requestCode) {
            panel = ccAddressPanel;
        }

        ArrayList selectedEmails = intent.getParcelableArrayListExtra("PACKED_ADDRESSES_STRING");
        // A missing or empty list leaves the panel unchanged.
        if (null == selectedEmails || selectedEmails.size() == 0) {
            return;
        }
        panel.addRecipients(selectedEmails, true);
    }
}
