/*
 * Builds the new-meeting screen on top of the shared new-event fragment by adding two recipient
 * panels, each inflated from its own stub and labelled with the required and optional strings.
 * onViewInflated looks up the views and wires the shared focus, change and selection listeners. It
 * also registers both panels with a drag handler. onInitData then sets the hint labels and applies
 * the account's id and size limit to both panels. Contact picking uses request codes 1 and 2, and
 * onActivityResult routes the result back to the matching panel. onInitEventDetail copies each
 * panel's recipients into the event model as attendees tagged 1 or 2.
 */
package com.alibaba.alimei.ui.calendar.library.fragment;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import app.mail.render.AddressDragHandler;
import com.alibaba.alimei.biz.base.ui.library.widget.DragContainer;
import com.alibaba.alimei.biz.base.ui.library.widget.RecipientsAddressPanel;
import com.alibaba.alimei.contactinterface.library.AliMailContactInterface;
import com.alibaba.alimei.framework.model.UserAccountModel;
import app.account4.MailFacade;
import com.alibaba.alimei.sdk.model.AddressModel;
import com.alibaba.alimei.sdk.model.EventDetailModel;
import calendar.event.AttendeeConverter;
import com.alibaba.alimei.ui.calendar.library.R;
import app.util2.ViewUtils2;

import java.util.ArrayList;

public class NewMeetingFragment extends AbsNewEventFragment implements RecipientsAddressPanel.RecipientChangedListener {

    /**
     * Shared by both panels through registerPanels; its drag start and end callbacks switch both
     * panels' active state together.
     */
    private final AddressDragHandler dragHandler = new AddressDragHandler();

    protected View contactWarningView;

    protected View inviteStubView;

    protected RecipientsAddressPanel addressPanel;

    protected View selectContactView;

    protected View inviteCcStubView;

    protected RecipientsAddressPanel ccAddressPanel;

    protected View ccSelectContactView;

    @Override
    protected void onViewInflated(View parent) {
        super.onViewInflated(parent);
        contactWarningView = findViewIn(parent, R.id.contact_warning_view);
        // ViewStub.inflate returns the root of the inflated layout; the required panel is then
        // looked up from the whole parent.
        inviteStubView = ((ViewStub) findViewIn(parent, R.id.invite_stub)).inflate();
        addressPanel = (RecipientsAddressPanel) findViewIn(parent, R.id.address_panel);
        selectContactView = findViewIn(parent, R.id.select_contact);
        inviteCcStubView = ((ViewStub) findViewIn(parent, R.id.invite_cc_stub)).inflate();
        // The cc lookups are scoped to the cc stub's root because both stub layouts reuse the ids
        // address_panel and select_contact, and a lookup from parent would return the first
        // panel's views.
        ccAddressPanel = (RecipientsAddressPanel) findViewIn(inviteCcStubView, R.id.address_panel);
        ccSelectContactView = findViewIn(inviteCcStubView, R.id.select_contact);
        // The cc select-contact button starts hidden; focusListener shows it only when the cc
        // panel gains focus.
        ccSelectContactView.setVisibility(View.GONE);

        // 让下拉联想地址栏能显示在屏幕范围之内
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

        addressPanel.setDropDownWidth(metrics.widthPixels);
        addressPanel.setDropDownEnabled(true);
        // Only the required panel starts with its input shown; the cc panel's input is shown by
        // focusListener once that panel gains focus.
        addressPanel.showInput();

        ccAddressPanel.setDropDownWidth(metrics.widthPixels);
        ccAddressPanel.setDropDownEnabled(true);

        addressPanel.setReciepientEditorFocusListener(focusListener);
        addressPanel.setOnReciepientChangedListener(recipientChangedListener);

        ccAddressPanel.setReciepientEditorFocusListener(focusListener);
        ccAddressPanel.setOnReciepientChangedListener(recipientChangedListener);

        // Must run after both panel fields are assigned above, since registerPanels and
        // setupAddressPanels dereference both panels.
        registerPanels(parent);

        setupAddressPanels();
    }

    /**
     * Both panels share this listener and tell themselves apart by reference. Focus loss changes
     * nothing, so the last focused panel keeps its select-contact button.
     */
    private RecipientsAddressPanel.EditorFocusListener focusListener = new RecipientsAddressPanel.EditorFocusListener() {

        @Override
        public void onEditorFocusChanged(RecipientsAddressPanel recipientsAddressPanel, boolean hasFocus) {
            if (hasFocus) {
                recipientsAddressPanel.showInput();
                if (recipientsAddressPanel == addressPanel) {
                    showSelectContact(selectContactView);
                } else if (recipientsAddressPanel == ccAddressPanel) {
                    showSelectContact(ccSelectContactView);
                }
            }
        }

        @Override
        public void onEditorTextChanged(RecipientsAddressPanel recipientsAddressPanel, Editable editable) {

        }

        @Override
        public void onAddressCommitted(RecipientsAddressPanel recipientsAddressPanel, AddressModel
                addressModel) {
            // Marks the form as changed for the base fragment whenever an address is committed to
            // either panel. The typed text is cleared after adding so it is not left behind as a
            // partial entry.
            modified = true;
            if (recipientsAddressPanel == addressPanel) {
                addressPanel.addAddressModel(addressModel, true);
                addressPanel.clearInput();
            } else if (recipientsAddressPanel == ccAddressPanel) {
                ccAddressPanel.addAddressModel(addressModel, true);
                ccAddressPanel.clearInput();
            }
        }

        // Shows the target button and hides the other one, so at most one select-contact button is
        // visible. A view that matches neither button changes nothing.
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
    RecipientsAddressPanel.RecipientChangedListener recipientChangedListener = new RecipientsAddressPanel.RecipientChangedListener() {

        @Override
        public void onRecipientsChanged(RecipientsAddressPanel panel) {
            panel.updateHint();
            // Both panels are checked rather than only the one passed in, so clearing the invalid
            // entries from one panel does not hide a warning the other panel still needs.
            boolean showWarning = addressPanel.hasInvalidAddress() || ccAddressPanel.hasInvalidAddress();
            contactWarningView.setVisibility(showWarning ? View.VISIBLE : View.GONE);
        }
    };

    private void setupAddressPanels() {
        // A single listener instance serves both panels; any selection change clears the selection
        // in both panels, whichever panel reported it.
        RecipientsAddressPanel.AddressSelectListener listener = new RecipientsAddressPanel.AddressSelectListener() {
            @Override
            public void onSelectionChanged(RecipientsAddressPanel panel, int listSize) {
                addressPanel.clearSelection();
                ccAddressPanel.clearSelection();
            }

            @Override
            public void onAddressClicked(RecipientsAddressPanel panel, int listSize, AddressModel recipientModel) {
                // Returns early when the fragment is detached or the recipient has no address.
                // Request code 101 is not forwarded to handlePickResult by onActivityResult.
                if (getActivity() == null || recipientModel == null || TextUtils.isEmpty(recipientModel.address)) {
                    return;
                }
                AliMailContactInterface.getInterfaceImpl().navContactDetail(getActivity(),
                        MailFacade.getAccountApi().getDefaultAccountName(), recipientModel.getName(), recipientModel.address, 101);
            }
        };
        addressPanel.setAddressSelectListener(listener);
        ccAddressPanel.setAddressSelectListener(listener);
    }

    private void registerPanels(View parent) {
        dragHandler.addPanel(addressPanel);
        dragHandler.addPanel(ccAddressPanel);
        // When the fragment is detached the panels are still registered, but no drag container is
        // attached.
        if (getActivity() != null) {
            dragHandler.attachContainer(
                    (DragContainer) getActivity().findViewById(R.id.drag_container));
        }
        dragHandler.setListener(new AddressDragHandler.DragStateListener() {
            @Override
            public void onDragStarted() {
                addressPanel.setActive(true);
                ccAddressPanel.setActive(true);
            }

            @Override
            public void onDragEnded() {
                addressPanel.setActive(false);
                ccAddressPanel.setActive(false);
            }
        });
    }

    @Override
    protected void bindListeners() {
        super.bindListeners();
        // Clicks on either select-contact button go to this fragment's onClick, which maps them to
        // request codes 1 and 2.
        selectContactView.setOnClickListener(this);
        addressPanel.setOnReciepientChangedListener(recipientChangedListener);
        ccSelectContactView.setOnClickListener(this);
        ccAddressPanel.setOnReciepientChangedListener(recipientChangedListener);
    }

    @Override
    protected void onInitData() {
        super.onInitData();

        TextView inviteRequired = (TextView) ViewUtils2.findView(inviteStubView, R.id.hint);
        inviteRequired.setText(getResources().getString(R.string.alm_cal_required_label));
        TextView inviteOptional = (TextView) ViewUtils2.findView(inviteCcStubView, R.id.hint);
        inviteOptional.setText(getString(R.string.alm_cal_optional_label));

        // If no account matches accountName, both panels keep their default account id and size
        // limit; otherwise both panels get the same limit.
        UserAccountModel account = MailFacade.getAccountApi().queryAccountByNameSync(accountName);
        if (account != null) {
            addressPanel.setAccountId(account.getId());
            ccAddressPanel.setAccountId(account.getId());
            addressPanel.setAccountSizeLimit(account.receiverSizeLimit);
            ccAddressPanel.setAccountSizeLimit(account.receiverSizeLimit);
        }
    }

    @Override
    public String title() {
        return getResources().getString(R.string.alm_cal_new_meeting);
    }

    @Override
    public void updateActionBar() {
        super.updateActionBar();
        setLeftButton(R.string.alm_icon_close);
    }

    @Override
    public void refreshData() {
        super.refreshData();
    }

    @Override
    protected int calendarType() {
        return 0;
    }

    @Override
    protected boolean isAppointment() {
        return false;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (selectContactView == v) {
            // The request code selects the target panel in handlePickResult: 1 for the required
            // panel, 2 for the cc panel. It must stay in step with the checks in onActivityResult.
            pickContact(1);
        } else if (ccSelectContactView == v) {
            pickContact(2);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other codes, such as 101 from the contact-detail screen, are left to the base class
        // alone.
        if (1 == requestCode || 2 == requestCode) {
            handlePickResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onInitEventDetail(EventDetailModel eventModel) {
        super.onInitEventDetail(eventModel);
        // With a null model the base handling still runs, but no attendees are added. The panel
        // fields stay null until onViewInflated runs, which is why each one is checked.
        if (eventModel == null) {
            return;
        }
        if (addressPanel != null) {
            // The required panel's recipients are tagged 1 and the cc panel's are tagged 2, the
            // same numbers used as pick request codes.
            AttendeeConverter.addAttendees(eventModel, addressPanel.getAllRecipient(), 1);
        }
        if (ccAddressPanel != null) {
            AttendeeConverter.addAttendees(eventModel, ccAddressPanel.getAllRecipient(), 2);
        }
    }

    @Override
    protected String successMessage() {
        return getString(R.string.alm_cal_meeting_success);
    }

    @Override
    protected String creatingMessage() {
        return getString(R.string.alm_cal_creating_meeting);
    }

    @Override
    public void onRecipientsChanged(RecipientsAddressPanel addressPanel) {
        // The parameter shadows the addressPanel field, so the hint update applies to whichever
        // panel is passed. The panels themselves are wired to the recipientChangedListener field
        // instead.
        addressPanel.updateHint();
    }

    /**
     * 选择邮件联系人
     */
    private void pickContact(int requestCode) {
        // Does nothing when the page is not valid. The MIME type passed below is the Contacts
        // provider's email item type.
        if(!isPageValid()) {
            return;
        }
        AliMailContactInterface.getInterfaceImpl().nav2PickContact(getActivity(),
                MailFacade.getAccountApi().getDefaultAccountName(), requestCode,
                "vnd.android.cursor.item/email_v2", true);
    }

    private void handlePickResult(int requestCode, int resultCode, Intent intent) {
        // Cancelled results and a missing intent are ignored.
        if (Activity.RESULT_OK != resultCode || null == intent) {
            return;
        }
        // Defaults to the required panel; only request code 2 switches to the cc panel.
        RecipientsAddressPanel panel = addressPanel;
        if (2 == requestCode) {
            panel = ccAddressPanel;
        }

        ArrayList selectedEmails = intent.getParcelableArrayListExtra("PACKED_ADDRESSES_STRING");
        // An absent or empty list leaves the panel unchanged; otherwise the addresses are appended
        // to the chosen panel.
        if (null == selectedEmails || selectedEmails.size() == 0) {
            return;
        }
        panel.addAddresses(selectedEmails, true);
    }
}
