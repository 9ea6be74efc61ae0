/*
 * Builds the add/edit contact form and turns its inputs into a ContactModel for
 * ContactAddPresenter. onCreate creates the presenter and closes the activity when parseIntent
 * rejects the intent. onActivityCreated calls presenter.init, whose results arrive through
 * ContactAddCallback; onContactLoaded spreads the model's email, mobile, remark and each
 * ContactExtendModel over the matching ContactItemView rows. saveContact reads the form back the
 * other way: name is required, collectEmails checks the email rows and sets the
 * invalidEmail/duplicateEmail flags that saveContact turns into toasts, and collectViewFields and
 * addExtendField append every other non-empty row as an extend entry keyed by mime-type id. The
 * activity captured in onCreate is shared by the form readers and the callback for view lookup and
 * dialogs.
 */
package com.alibaba.alimei.contact.interfaceimpl.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.annotation.Nullable;

import app.analytics.ContactTracker;
import app.contact.res.ContactIds;
import app.contact.res.ContactLayouts;
import app.contact.res.SpinnerItem;
import app.contact.res.StringResIds;
import app.util6.EmailDataFormat;

import com.alibaba.alimei.contact.datasource.impl.ContactDatasourceImpl;
import com.alibaba.alimei.contact.interfaceimpl.fragment.base.AbsContactBaseFragment;
import com.alibaba.alimei.contact.interfaceimpl.mvp.ContactAddPresenter;
import com.alibaba.alimei.contact.interfaceimpl.mvp.ContactAddView;
import com.alibaba.alimei.contact.interfaceimpl.widget.ContactItemView;
import com.alibaba.alimei.contact.model.ContactExtendModel;
import com.alibaba.alimei.contact.model.ContactModel;
import com.alibaba.mail.base.activity.base.BaseActivity;

import app.util2.ToastUtils2;
import app.util2.ViewUtils2;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * 添加联系人
 */
public class ContactAddFragment extends AbsContactBaseFragment {

    /**
     * Repeatable-row editors; each key of getIdKeyMap is a row id, and the row's spinner and text
     * field ids are derived from it.
     */
    private ContactItemView emailView;
    private ContactItemView phoneView;

    private EditText nameInput;
    private EditText companyInput;
    private EditText remarkInput;

    private ContactItemView organizationView;
    private ContactItemView imView;
    private ContactItemView communityView;
    private ContactItemView addressView;
    private ContactItemView dateView;
    private ContactItemView websiteView;

    /**
     * Set by collectEmails to tell saveContact why collection failed; duplicateEmail is cleared at
     * the start of each run, while invalidEmail is cleared only when a valid first address is
     * read.
     */
    private boolean invalidEmail;
    private boolean duplicateEmail;

    private ContactAddPresenter presenter;

    /**
     * Host activity captured in onCreate; every row-field lookup by derived id goes through it, so
     * the row views must be in its view hierarchy.
     */
    private Activity activity;

    private boolean collectEmails(ContactModel info, Set<String> tempEmailList) {
        if (emailView == null || emailView.getIdKeyMap() == null || emailView.getIdKeyMap().size() <= 0) {
            return false;
        }
        duplicateEmail = false;
        SpinnerItem spinnerItem;
        EditText editText;
        String address;
        int pos = 0;
        for (int i : emailView.getIdKeyMap().keySet()) {
            // 下拉框与输入框的 id 由行 id 加偏移得到
            Spinner spinner = activity.findViewById(i + 2000);
            editText = activity.findViewById(i + 3000);
            // The selected SpinnerItem's value is the type code that ends up in the extend entry's
            // name.
            spinnerItem = (SpinnerItem) spinner.getSelectedItem();
            int type = (int) spinnerItem.value;
            address = editText.getText().toString().trim();
            // pos counts visited rows, so the first row in iteration order is pos 1 whatever its
            // id is.
            pos++;
            // 第一行邮箱为必填项
            if (pos == 1 && TextUtils.isEmpty(address)) {
                return false;
            }
            if (pos == 1) {
                if (EmailDataFormat.isValidEmail(address)) {
                    invalidEmail = false;
                    info.email = address;
                } else {
                    invalidEmail = true;
                    return false;
                }
            } else {
                if (TextUtils.isEmpty(address)) {
                    continue;
                }

                if (EmailDataFormat.isValidEmail(address)) {
                    if (tempEmailList.contains(address)) {
                        duplicateEmail = true;
                        return false;
                    }
                    tempEmailList.add(address);
                    addExtendField(info, type, address, "vnd.android.cursor.item/email_v2");
                } else {
                    editText.setFocusable(true);
                    invalidEmail = true;
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Appends one extend entry: flag is the numeric id ContactDatasourceImpl gives the mime type,
     * name is the type code as decimal text, value is the data. onContactLoaded reverses this with
     * lookupMimeTypeById and Integer.parseInt.
     */
    private void addExtendField(ContactModel info, int type, String address, String mimeType) {
        ContactExtendModel extend = new ContactExtendModel();
        extend.flag = (int) ContactDatasourceImpl.lookupMimeTypeId(mimeType);
        extend.name = Integer.toString(type);
        extend.value = address;
        info.contactExtends.add(extend);
    }

    /**
     * Reads each non-empty row of itemView into info; a null view or empty map adds nothing. For
     * phones, the first row of type TYPE_MOBILE fills info.mobile and every later phone becomes an
     * extend entry; e.g. rows home 111, mobile 222, mobile 333 give mobile 222 and extends 111 and
     * 333.
     */
    private void collectViewFields(ContactModel info, ContactItemView itemView, String mimeType) {
        if (itemView == null || itemView.getIdKeyMap() == null || itemView.getIdKeyMap().size() <= 0) {
            return;
        }
        SpinnerItem spinnerItem;
        EditText editText;
        String data;
        for (int i : itemView.getIdKeyMap().keySet()) {
            Spinner spinner = activity.findViewById(i + 2000);
            editText = activity.findViewById(i + 3000);
            spinnerItem = (SpinnerItem) spinner.getSelectedItem();
            int type = (int) spinnerItem.value;
            data = editText.getText().toString().trim();
            if (!TextUtils.isEmpty(data)) {
                if (mimeType.equals("vnd.android.cursor.item/phone_v2")) {
                    if (type == ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE && info.mobile == null) {
                        info.mobile = data;
                    } else {
                        addExtendField(info, type, data, mimeType);
                    }
                } else {
                    addExtendField(info, type, data, mimeType);
                }
            }
        }
    }

    @Override
    protected void initViews(View root) {
        nameInput = findViewIn(root, ContactIds.contact_name);
        companyInput = findViewIn(root, ContactIds.contact_company);
        remarkInput = findViewIn(root, ContactIds.contact_remark);
        emailView = findViewIn(root, ContactIds.contact_email);
        phoneView = findViewIn(root, ContactIds.contact_phone);
        organizationView = findViewIn(root, ContactIds.contact_organization);
        imView = findViewIn(root, ContactIds.contact_im);
        communityView = findViewIn(root, ContactIds.contact_community);
        addressView = findViewIn(root, ContactIds.contact_address);
        dateView = findViewIn(root, ContactIds.contact_date);
        websiteView = findViewIn(root, ContactIds.contact_website);
    }

    /**
     * Validates the form and hands a new ContactModel to the presenter. The name check and
     * collectEmails can return early, and only after both pass are phone, company, organization,
     * IM, address, date, website and community rows appended, in that order. A duplicate-email
     * toast takes precedence over the invalid one, and a failure with neither flag set returns
     * silently.
     */
    public void saveContact() {
        String name = nameInput.getText().toString().trim();
        String company = companyInput.getText().toString().trim();
        String note = remarkInput.getText().toString().trim();
        ContactModel info = new ContactModel();
        info.email = null;
        info.mobile = null;
        info.remark = null;
        info.name = null;
        info.contactType = 14;
        info.contactExtends = new ArrayList<>();
        if (TextUtils.isEmpty(name)) {
            ToastUtils2.showShortToast(getAppContext(), getString(StringResIds.contact_name_required));
            return;
        }
        info.name = name;

        Set<String> tempEmailList = new HashSet<>();
        if (!collectEmails(info, tempEmailList)) {
            if (duplicateEmail) {
                ToastUtils2.showShortToast(getAppContext(), getString(StringResIds.contact_email_duplicate));
                return;
            }
            if (invalidEmail) {
                ToastUtils2.showShortToast(getAppContext(), getString(StringResIds.contact_email_invalid));
            }
            return;
        }
        collectViewFields(info, phoneView, "vnd.android.cursor.item/phone_v2");

        if (!TextUtils.isEmpty(company)) {
            // The company field is stored as an organization extend entry with type 3;
            // onContactLoaded sends such an entry back to the company field when that field is
            // still empty.
            addExtendField(info, 3, company, "vnd.android.cursor.item/organization");
        }
        collectViewFields(info, organizationView, "vnd.android.cursor.item/organization");

        collectViewFields(info, imView, "vnd.android.cursor.item/im");

        collectViewFields(info, addressView, "vnd.android.cursor.item/postal-address_v2");

        collectViewFields(info, dateView, "vnd.android.cursor.item/date");

        collectViewFields(info, websiteView, "vnd.android.cursor.item/website");

        collectViewFields(info, communityView, "vnd.android.cursor.item/community");

        if (!TextUtils.isEmpty(note)) {
            info.remark = note;
        }

        // Tracks the confirm click with the presenter's new-or-edit state before handing off; the
        // outcome returns through onSaveResult.
        ContactTracker.trackAddConfirmClick(presenter.isNewContact());
        info.dirty = 1;
        presenter.saveContact(info);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // init runs here, after onCreate has created the presenter, because its callbacks write
        // into this fragment's inputs.
        presenter.init();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        presenter = new ContactAddPresenter(new ContactAddCallback());
        // When parseIntent returns false the host activity is finished, but onCreate itself still
        // returns normally.
        if (!presenter.parseIntent(activity.getIntent())) {
            finishActivity();
        }
    }

    @Override
    protected int getLayoutId() {
        return ContactLayouts.fragment_contact_add;
    }

    @Override
    protected void initListeners() {
    }

    /**
     * Presenter-facing view whose members reach the fragment through its captured activity or
     * outer instance; the private constructor means only this fragment creates it.
     */
    public class ContactAddCallback extends ContactAddView {

        private ContactAddCallback() {
        }

        @Override
        public Activity getHostActivity() {
            return activity;
        }

        @Override
        public boolean isFragmentActive() {
            return ContactAddFragment.this.isActive();
        }

        /**
         * Does nothing once the activity is finished or when the host is not a BaseActivity;
         * dismissLoading follows the same guard.
         */
        @Override
        public void showLoading(int message) {
            if (ViewUtils2.isActivityFinished(activity)) {
                return;
            }
            if (activity instanceof BaseActivity) {
                ((BaseActivity) activity).showLoadingDialog(StringResIds.contact_saving, message);
            }
        }

        @Override
        public void dismissLoading() {
            if (ViewUtils2.isActivityFinished(activity)) {
                return;
            }
            if (activity instanceof BaseActivity) {
                ((BaseActivity) activity).dismissLoadingDialog();
            }
        }

        @Override
        public void onContactLoaded(boolean isNew, ContactModel info) {
            if (!isActive()) {
                return;
            }
            nameInput.requestFocus();
            setTitle( isNew ? StringResIds.contact_title_new: StringResIds.contact_title_edit);
            if (info == null) {
                return;
            }

            nameInput.setText(info.name);
            nameInput.setSelection(info.name == null ? 0 : info.name.length());
            emailView.fillFirstRow(ContactsContract.CommonDataKinds.Email.TYPE_WORK, info.email);
            phoneView.fillFirstRow(ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE, info.mobile);
            remarkInput.setText(info.remark);
            if (info.contactExtends != null) {
                for (ContactExtendModel extend : info.contactExtends) {
                    if (extend == null) {
                        continue;
                    }

                    String mimeType = ContactDatasourceImpl.lookupMimeTypeById(extend.flag);
                    int type = Integer.parseInt(extend.name);
                    String address = extend.value;
                    if (TextUtils.isEmpty(mimeType)) {
                        continue;
                    }

                    if (mimeType.equals("vnd.android.cursor.item/email_v2")) {
                        emailView.addRow(type, address);
                    } else if (mimeType.equals("vnd.android.cursor.item/phone_v2")) {
                        phoneView.addRow(type, address);
                    } else if (mimeType.equals("vnd.android.cursor.item/name")) {
                        // A name entry resets the input from info.name and ignores the entry's own
                        // value.
                        nameInput.setText(info.name);
                    } else if (mimeType.equals("vnd.android.cursor.item/organization")) {
                        // Type 3 organization entries mirror the company field written by
                        // saveContact: the first one fills companyInput, and any later ones go
                        // into organizationView.
                        if (type == 3) {
                            if (companyInput.getText().toString().length() > 0) {
                                if (organizationView.getCount() == 1 && !organizationView.isFirstRowFilled()) {
                                    organizationView.fillFirstRow(type, address);
                                } else {
                                    organizationView.addRow(type, address);
                                }
                            } else {
                                companyInput.setText(address);
                            }
                        } else {
                            if (organizationView.getCount() == 1 && !organizationView.isFirstRowFilled()) {
                                organizationView.fillFirstRow(type, address);
                            } else {
                                organizationView.addRow(type, address);
                            }
                        }
                    } else if (mimeType.equals("vnd.android.cursor.item/note")) {
                        remarkInput.setText(address);
                    } else if (mimeType.equals("vnd.android.cursor.item/im")) {
                        if (imView.getCount() == 1 && !imView.isFirstRowFilled()) {
                            imView.fillFirstRow(type, address);
                        } else {
                            imView.addRow(type, address);
                        }
                    } else if (mimeType.equals("vnd.android.cursor.item/postal-address_v2")) {
                        addressView.addRow(type, address);
                    } else if (mimeType.equals("vnd.android.cursor.item/date")) {
                        dateView.addRow(type, address);
                    } else if (mimeType.equals("vnd.android.cursor.item/website")) {
                        websiteView.addRow(type, address);
                    } else if (mimeType.equals("vnd.android.cursor.item/community")) {
                        communityView.addRow(type, address);
                    }
                }
            }
        }

        @Override
        public void onSaveResult(boolean success) {
            if (ViewUtils2.isActivityFinished(activity)) {
                return;
            }
            // A toast is shown for both outcomes, but only success finishes the activity.
            ToastUtils2.showShortToast(activity, success ? StringResIds.contact_save_success : StringResIds.contact_save_failed);
            if (success) {
                ContactAddFragment.this.finishActivity();
            }
        }
    }
}
