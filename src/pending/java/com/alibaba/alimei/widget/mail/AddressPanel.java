/*
 * Lays out recipient addresses as chip views in a flow layout, with an AddressViewEditor expected
 * as the last child for typing new ones. Each committed AddressModel is kept in an ordered list
 * and its address in a set that rejects duplicates; both change together with the chip views in
 * addAddressModel, removeChipItem and removeAllAddress. Text typed in the editor is held as a
 * temporary model until turnTempAddressRegular commits it as a chip. Chips are selected and
 * removed in two steps, by tapping or by delete keys forwarded from the editor, and every add,
 * remove or press is reported to an AddressItemChanged listener with one of the action constants.
 */
package com.alibaba.alimei.widget.mail;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.alibaba.alimei.library.res.R;
import com.alibaba.alimei.sdk.AlimeiSdk;
import com.alibaba.alimei.sdk.api.ContactAdditionalApi;
import com.alibaba.alimei.sdk.model.AddressModel;
import com.alibaba.alimei.widget.FlowLayout;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class AddressPanel extends FlowLayout {

    private static final String TAG = "AddressPanel";

    /**
     * Action codes passed to AddressItemChanged; REMOVE and ADD also set a chip's mode in
     * constructorRecipientsChip.
     */
    public static final int REMOVE_ADDRESS_ITEM = 0;

    public static final int ADD_ADDRESS_ITEM = 1;
    public static final int PRESSED_ADDRESS_ITEM = 2;

    /**
     * Holds the committed models in the same order as the chip views.
     */
    private List<AddressModel> mAddressModelList = new ArrayList<AddressModel>();

    /**
     * Addresses of the committed models; addAddressModel checks this set to skip duplicates.
     */
    private HashSet<String> mAddressSet = new HashSet<String>();

    private int mHorizontalSpace = 0;
    private int mVerticalSpace = 0;
    /**
     * Passed with each address to the SDK to decide whether a new chip is flagged external.
     */
    private long mAccountId = -1;
    private AddressItemView mSelectedItemView;
    private AddressItemChanged mOnAddressItemChangedListener;
    private Handler mHandler;

    private View.OnClickListener mOnItemClickListener;

    /**
     * Model built from the editor's current text; it is not a chip and is not in the list or set
     * until it is committed.
     */
    private AddressModel mTempAddressModel;

    /**
     * Number of chips flagged external: raised when a chip is built, lowered when one is removed,
     * and reset by removeAllAddress.
     */
    private int mExternalAreaCount = 0;
    private boolean mShowAvatar;

    public AddressPanel(Context context) {
        super(context);
        setSpaces();
    }

    public AddressPanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setSpaces();
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AddressPanel);
        mShowAvatar = a.getBoolean(R.styleable.AddressPanel_showAvatar, false);
        a.recycle();
    }

    public AddressPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSpaces();
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AddressPanel);
        mShowAvatar = a.getBoolean(R.styleable.AddressPanel_showAvatar, false);
        a.recycle();
    }

    public void setAccountId(long accountId) {
        this.mAccountId = accountId;
    }

    private void setSpaces() {
        int horizontalSpace = (int)getResources().getDimension(R.dimen.alm_recipient_horizontal_space);
        int verticalSpace = (int)getResources().getDimension(R.dimen.alm_recipient_vertical_space);
        setHorizontalSpace(horizontalSpace);
        setVerticalSpace(verticalSpace);
    }

    public void setHorizontalSpace(int horizontalSpace) {
        // Only the first positive value sticks; once the field is non-zero, later calls leave it
        // unchanged.
        if (horizontalSpace > 0 && mHorizontalSpace == 0) mHorizontalSpace = horizontalSpace;
    }

    public void setVerticalSpace(int verticalSpace) {
        if (verticalSpace > 0 && mVerticalSpace == 0) mVerticalSpace = verticalSpace;
    }

    /**
     * Registers nothing on the panel itself; l becomes the click handler for chips built from now
     * on, replacing the built-in handler.
     */
    @Override
    public void setOnClickListener(View.OnClickListener l) {
        mOnItemClickListener = l;
        mClickListener = l;
    }

    /**
     * Registers l on the panel view itself, unlike setOnClickListener above.
     */
    public void setAddressPanelClicklistener(View.OnClickListener l) {
        super.setOnClickListener(l);
    }

    public void setHandler(Handler h) {
        mHandler = h;
    }

    public void setOnAddressClickListener(OnClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    /**
     * Default chip click handler: the first tap presses a chip, and a tap on a chip that is
     * already pressed removes it.
     */
    private OnClickListener mClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (isSingleLineLayoutMode()) {
                return;
            }
            // Finds the tapped chip among all children except the last; the child after it is the
            // focus target, which is the editor for the last chip. With chips A, B and the editor,
            // tapping B gives index 1 and focus goes to the editor at index 2.
            int childIndex = 0;
            int count = getChildCount();
            View addressViewEditor = getChildAt(count - 1);
            for (int i = 0; i < count - 1; i++) {
                View childAt = getChildAt(i);
                if (childAt.equals(v)) {
                    childIndex = i;
                    break;
                }
            }
            View childAt;
            if (childIndex + 1 != count) {
                childAt = getChildAt(childIndex + 1);
            } else {
                childAt = addressViewEditor;
            }
            if (v instanceof AddressItemView) {
                AddressItemView addressItemView = (AddressItemView)v;
                if (addressItemView.isChipPressed()) {
                    // Focus moves to the following child before the chip is removed, so focus does
                    // not stay on a view that is leaving the layout.
                    requestChildFocus(childAt, childAt);
                    removeChipItem(addressItemView);
                    if (childAt.equals(addressViewEditor)) {
                        requestFocus();
                    }
                } else {
                    // Only one chip is pressed at a time: the previous selection is released
                    // before this one is pressed.
                    if (mSelectedItemView != null) {
                        mSelectedItemView.setChipPressed(false);
                    }
                    mSelectedItemView = addressItemView;
                    addressItemView.setChipPressed(true);
                    requestChildFocus(addressItemView, addressItemView);
                    AddressViewEditor aveditor = getAddressViewEditor();
                    if (aveditor != null) {
                        aveditor.requestFocus();
                    }
                    if (mOnAddressItemChangedListener != null) {
                        mOnAddressItemChangedListener.onAddressItemChanged(AddressPanel.this, PRESSED_ADDRESS_ITEM);
                    }
                }
            }
        }
    };

    /**
     * Counts committed models only; the temporary editor model is not included.
     */
    public int getAddressCount() {
        int addressCount = 0;
        if (mAddressModelList != null) {
            addressCount += mAddressModelList.size();
        }
        return addressCount;
    }

    /**
     * Null or empty text clears the temporary model; otherwise the text is passed as both
     * constructor arguments.
     */
    public void onEditorChanged(Editable s) {
        if (s != null && !TextUtils.isEmpty(s.toString())) {
            String textString = s.toString();
            mTempAddressModel = new AddressModel(textString, textString);
        } else {
            mTempAddressModel = null;
        }
    }

    /**
     * Goes through addAddressModel, so a duplicate address is dropped; the temporary model is
     * cleared either way.
     */
    public void turnTempAddressRegular() {
        if (mTempAddressModel != null) {
            addAddressModel(mTempAddressModel);
        }
        mTempAddressModel = null;
    }

    /**
     * Discards the temporary model without adding a chip.
     */
    public void clearAddressModelRegular() {
        mTempAddressModel = null;
    }

    public AddressModel getCurrentAddressModel() {
        return mTempAddressModel;
    }

    private AddressItemView constructorRecipientsChip(AddressModel emailModel) {
        AddressItemView addressItemView = AddressItemView.newView(getContext());

        addressItemView.setId((int)System.currentTimeMillis());

        ContactAdditionalApi additionalApi = AlimeiSdk.getContactAdditionalApi();
        // Counts as not external when the SDK returns no API.
        boolean isExtreaArea = additionalApi != null && additionalApi.isExernalArea(mAccountId, emailModel.address);
        addressItemView.setExtreaArea(isExtreaArea);
        if (isExtreaArea) mExternalAreaCount++;
        addressItemView.setAddressModel(emailModel);
        addressItemView.setChipPressed(false);
        addressItemView.setTag(emailModel);
        addressItemView.showAvatar(mShowAvatar);

        // The handler is fixed when the chip is built, so changing the listener later does not
        // affect existing chips.
        if (mOnItemClickListener != null) {
            addressItemView.setOnClickListener(mOnItemClickListener);
            addressItemView.setCurrentModel(ADD_ADDRESS_ITEM);
        } else {
            addressItemView.setOnClickListener(mClickListener);
            addressItemView.setCurrentModel(REMOVE_ADDRESS_ITEM);
        }

        return addressItemView;

    }

    /**
     * Removes the model by its tag from the list, its address from the set and the view from the
     * layout, then clears the selection. The hint refresh and the REMOVE notification run even
     * when the argument is null.
     */
    private void removeChipItem(AddressItemView addressItemView) {
        if (addressItemView != null && addressItemView.getTag() != null && mAddressModelList != null) {
            // An empty list skips only the model removal; the view is still removed and the
            // external count still adjusted.
            if (mAddressModelList.size() > 0) {
                Object tag = addressItemView.getTag();
                AddressModel mAddressModel = (AddressModel)tag;
                mAddressModelList.remove(tag);
                if (mAddressModel != null) {
                    mAddressSet.remove(mAddressModel.address);
                }
            }
            removeView(addressItemView);
            if (addressItemView.isExtreaArea()) --mExternalAreaCount;
            mSelectedItemView = null;
        }
        refreshRecipientEditorHint();
        if (mOnAddressItemChangedListener != null) {
            mOnAddressItemChangedListener.onAddressItemChanged(AddressPanel.this, REMOVE_ADDRESS_ITEM);
        }
    }

    /**
     * Exact string match against the set of committed addresses.
     */
    public boolean hasAddress(String address) {
        if (mAddressSet != null) {
            return mAddressSet.contains(address);
        }
        return false;
    }

    public boolean hasAddressModel() {
        return mAddressModelList.size() > 0;
    }

    /**
     * Index for a new chip: just before the editor when it is the last child, otherwise at the
     * end. With two chips and the editor, count is 3 and this returns 2.
     */
    public int getAddViewIndex() {
        int count = getChildCount();
        if (count == 0) {
            return 0;
        }
        if (getChildAt(super.getChildCount() - 1) instanceof AddressViewEditor) {
            return getChildCount() - 1;
        }
        return getChildCount();
    }

    public void addAddressModelList(List<AddressModel> addressModelList) {
        if (addressModelList != null && addressModelList.size() > 0) {
            for (AddressModel addressModel : addressModelList) {
                addAddressModel(addressModel);
            }
        }
    }

    /**
     * A duplicate address returns early, with no relayout and no notification. A null model adds
     * nothing but still relayouts, refreshes the hint and reports ADD.
     */
    public void addAddressModel(AddressModel mAddressModel) {
        if (mAddressModelList == null) {
            mAddressModelList = new ArrayList<AddressModel>();
        }
        if (mAddressModel != null) {
            String address = mAddressModel.address;
            if (mAddressSet.contains(address)) {
                Log.d(TAG, "find the same recipient email, so return");
                return;// 已经存在的email不重复添加
            } else {
                AddressItemView addressItemView = constructorRecipientsChip(mAddressModel);
                mAddressModelList.add(mAddressModel);
                mAddressSet.add(address);
                LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                // Half of each spacing goes on every side, so two neighbouring chips end up a full
                // space apart.
                params.setMargins(mHorizontalSpace / 2, mVerticalSpace / 2, mHorizontalSpace / 2, mVerticalSpace / 2);
                addressItemView.setLayoutParams(params);
                addView(addressItemView, getAddViewIndex());
            }
        }
        requestLayout();
        refreshRecipientEditorHint();
        if (mOnAddressItemChangedListener != null) {
            mOnAddressItemChangedListener.onAddressItemChanged(AddressPanel.this, ADD_ADDRESS_ITEM);
        }
    }

    /**
     * Indexes the ordered list directly; an index out of range throws.
     */
    public AddressModel getAddressModel(int location) {
        return mAddressModelList.get(location);
    }

    /**
     * removeAllViews also removes the editor if it is a child, so later chips are appended. The
     * listener is not notified and the temporary model is kept.
     */
    public void removeAllAddress() {
        if (mAddressModelList == null) {
            mAddressModelList = new ArrayList<AddressModel>();
        }
        mAddressModelList.clear();
        mAddressSet.clear();
        mExternalAreaCount = 0;
        removeAllViews();
    }

    /**
     * Returns the last child only if it is the editor, otherwise null.
     */
    private AddressViewEditor getAddressViewEditor() {
        View view = getChildAt(getChildCount() - 1);
        if (view instanceof AddressViewEditor) {
            return (AddressViewEditor)view;
        }
        return null;
    }

    public void refreshRecipientEditorHint() {
        View view = getChildAt(getChildCount() - 1);
        if (view instanceof AddressViewEditor) {
            ((AddressViewEditor)view).setHint("");
        }
    }

    public void clearSelectedAddressItem() {
        if (mSelectedItemView != null) {
            mSelectedItemView.setChipPressed(false);
            mSelectedItemView = null;
        }
    }

    /**
     * True only while the remembered chip is still shown as pressed.
     */
    public boolean isAddressItemSelected() {
        return mSelectedItemView != null && mSelectedItemView.isChipPressed();
    }

    public List<AddressModel> getAddressModelList() {
        if (mAddressModelList == null) {
            mAddressModelList = new ArrayList<AddressModel>();
        }
        return mAddressModelList;
    }

    /**
     * Reached from the editor when delete is pressed on empty text. The last chip sits at count-2,
     * just before the editor. With nothing selected, the first delete presses the last chip and a
     * second delete removes it. A pressed chip elsewhere is removed directly.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DEL) {
            int count = getChildCount();
            // One child or none means there is no chip, so the key is consumed without calling
            // super.
            if (count <= 1) {
                return true;
            }
            int lastChildIndex = count - 2;
            AddressItemView lastAddressItemView = (AddressItemView)getChildAt(lastChildIndex);
            if (mSelectedItemView != null) {
                if (lastAddressItemView.equals(mSelectedItemView)) {
                    if (mSelectedItemView.isChipPressed()) {
                        removeChipItem(lastAddressItemView);
                    } else {
                        mSelectedItemView.setChipPressed(true);
                    }
                } else {

                    if (mSelectedItemView.isChipPressed()) {
                        removeChipItem(mSelectedItemView);
                    }
                }
            } else {
                mSelectedItemView = lastAddressItemView;
                mSelectedItemView.setChipPressed(true);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    public AddressItemChanged getAddressItemChangedListener() {
        return mOnAddressItemChangedListener;
    }

    public void setAddressItemChangedListener(AddressItemChanged onAddressItemChangedListener) {
        this.mOnAddressItemChangedListener = onAddressItemChangedListener;
    }

    /**
     * action is one of REMOVE_ADDRESS_ITEM, ADD_ADDRESS_ITEM or PRESSED_ADDRESS_ITEM.
     */
    public static interface AddressItemChanged {
        public void onAddressItemChanged(AddressPanel addressPanel, int action);
    }

    /**
     * Joins, with commas, the committed addresses that isValidAddress rejects. Because that check
     * returns permitAtSign, true gives an empty string and false lists every address, for example
     * "a,b".
     */
    public String formatInvalidNumbers(boolean permitAtSign) {
        StringBuilder invalidNumbers = new StringBuilder();
        for (AddressModel item : mAddressModelList) {
            String addressString = item.address;
            if (!isValidAddress(addressString, permitAtSign)) {
                if (invalidNumbers.length() != 0) {
                    invalidNumbers.append(",");
                }
                invalidNumbers.append(addressString);
            }
        }
        return invalidNumbers.toString();
    }

    private boolean isValidAddress(String addressString, boolean permitAtSign) {
        return permitAtSign;
    }

    /**
     * Committed addresses in chip order, followed by the temporary editor address when one is
     * present.
     */
    public List<String> getEmails() {
        List<String> list = new ArrayList<String>();
        if (mAddressModelList != null) {
            for (AddressModel cc : mAddressModelList) {
                list.add(cc.address);
            }
        }
        AddressModel currentAddressModel = getCurrentAddressModel();
        if (currentAddressModel != null) {
            list.add(currentAddressModel.address);
        }
        return list;
    }

    /**
     * True while at least one chip flagged external remains.
     */
    public boolean hasExternalAddress() {
        return mExternalAreaCount > 0;
    }

    /**
     * Returns true as soon as the list has any element, and false only when it is empty.
     */
    public boolean containsEmail() {
        for (AddressModel mm : mAddressModelList) {
            String address = mm.address;
            return true;
        }
        return false;
    }

}
