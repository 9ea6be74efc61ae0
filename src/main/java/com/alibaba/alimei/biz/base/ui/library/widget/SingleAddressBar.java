/*
 * A horizontal bar that shows one mail address as an optional avatar plus a name view, and colours
 * itself by whether the address is valid and, for valid ones, whether the contact API reports it
 * as external. Callers set the account id, then call bindAddress, which stores the model and runs
 * updateAddressStyle. refreshAddressStyle later reapplies the style to the stored address. Touches
 * and keys are not handled by the bar itself; click and long-click listeners are handed to the
 * name view.
 */
package com.alibaba.alimei.biz.base.ui.library.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import app.account.util.MailUtils;

import com.alibaba.alimei.contact.api.ContactAdditionalApi;
import com.alibaba.alimei.sdk.model.AddressModel;
import com.alibaba.alimei.widget.common.AvatarImageView;

import app.contact.ContactFacade;

import app.util2.ViewUtils2;

import app.webview.AddressBarDrawables;
import app.webview.ColorIds;
import app.webview.IdRes;
import app.webview.LayoutIds;

import app.util6.EmailDataFormat;

/**
 * 单个收件人地址栏（头像 + 收件人名称/收件人地址）
 */
public class SingleAddressBar extends LinearLayout {
    /**
     * 收件人头像
     */
    private AvatarImageView avatarView;
    /**
     * 收件人昵称
     */
    private MailNameTextView addressNameView;

    /**
     * Last bound address; stays null until bindAddress succeeds.
     */
    private AddressModel addressModel;

    private boolean dimmed;

    /**
     * Stays -1 until setAccountId is called; any value that is not positive makes every valid
     * address use the normal style, without asking the contact API.
     */
    private long accountId = -1;

    private boolean enabled = false;

    /**
     * Only this constructor sets horizontal orientation and centre gravity in code; the XML
     * constructors leave these to attributes or the inflated layout.
     */
    public SingleAddressBar(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        initViews(context);
    }

    public SingleAddressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public SingleAddressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    /**
     * The layout is inflated with this view as parent and attached, so its children become direct
     * children of the bar; the avatar and name views are looked up from it.
     */
    private void initViews(Context context) {
        View rootView = LayoutInflater.from(context).inflate(LayoutIds.single_address_bar, this, true);

        int normalBackground = AddressBarDrawables.address_bar_bg_normal;
        setBackgroundResource(normalBackground);
        setClickable(true);
        setLongClickable(true);

        avatarView = (AvatarImageView) ViewUtils2.findView(rootView, IdRes.avatar);
        addressNameView = (MailNameTextView) ViewUtils2.findView(rootView, IdRes.address_name);
    }

    /**
     * Throws for a null model or an empty address. Style is applied before the model is stored, so
     * an account id set afterwards only takes effect through refreshAddressStyle.
     */
    public void bindAddress(AddressModel addressModel, boolean showAvatar) {
        if (addressModel == null || TextUtils.isEmpty(addressModel.address)) {
            throw new IllegalArgumentException("Address can not be null!!!");
        }

        //初始化收件人头像
        if (showAvatar) {
            avatarView.setVisibility(View.VISIBLE);
            // The avatar is loaded for the current account name, with a display name derived from
            // address and alias, at size 24.
            avatarView.loadAvatar(MailUtils.getCurrentAccountName2(), addressModel.address, app.util6.MailUtils
                    .getDisplayName(addressModel.address, addressModel.alias), 24, false);
        } else {
            avatarView.setVisibility(View.GONE);
        }

        // Cleared first so a bar reused for another address does not keep the previous external
        // flag when the external check is skipped.
        isExternal = false;
        updateAddressStyle(addressModel.address);
        addressNameView.bindName(addressModel.address,addressModel.alias, false);
        this.addressModel = addressModel;
    }
    /**
     * Precondition: bindAddress must have stored a model, since the stored address is read
     * directly.
     */
    public void refreshAddressStyle() {
        updateAddressStyle(addressModel.address);
    }

    /**
     * Overrides the name colour with a fixed colour int. A later updateAddressStyle call replaces
     * it again.
     */
    public void dimAddress() {
        dimmed = true;
        if (addressNameView != null) {
            addressNameView.setTextColor(0x33333333);
        }
    }

    /**
     * Reset by bindAddress, then set only when the address is valid, accountId is positive and the
     * contact API exists.
     */
    boolean isExternal=false;

    boolean isExternalArea() {
        return isExternal;
    }

    /**
     * Three outcomes: an invalid address gets the invalid text colour and background. A valid one
     * gets the external or normal pair from the contact API when accountId is positive and the API
     * is available. Otherwise it gets the normal pair. Example: accountId -1 with a valid address
     * gives normal colours, and isExternal is left unchanged.
     */
    public void updateAddressStyle(String emailAddress) {

        if (!EmailDataFormat.isValidEmail(emailAddress)) {
            int invalidTextColorStateListId = ColorIds.address_invalid_text;
            ColorStateList invalidTextColorStateList = getResources().getColorStateList(invalidTextColorStateListId);
            addressNameView.setTextColor(invalidTextColorStateList);

            int invalidBackgroundStateListId = AddressBarDrawables.address_bar_bg_invalid;
            setBackgroundResource(invalidBackgroundStateListId);
        } else {
            if(accountId>0) {
                ContactAdditionalApi api = ContactFacade.getContactAdditionalApi();
                if (api != null) {
                    isExternal = api.isExernalArea(accountId, emailAddress);
                    int v = isExternal ? ColorIds.address_external_text : ColorIds.address_normal_text;
                    int backgroundStateListId = isExternal ? AddressBarDrawables.address_bar_bg_external : AddressBarDrawables.address_bar_bg_normal;
                    addressNameView.setTextColor(getResources().getColorStateList(v));
                    setBackgroundResource(backgroundStateListId);
                }else{
                    addressNameView.setTextColor(getResources().getColorStateList(ColorIds.address_normal_text));
                    int backgroundStateListId = AddressBarDrawables.address_bar_bg_normal;
                    setBackgroundResource(backgroundStateListId);
                }
            }else{
                addressNameView.setTextColor(getResources().getColorStateList(ColorIds.address_normal_text));
                int backgroundStateListId = AddressBarDrawables.address_bar_bg_normal;
                setBackgroundResource(backgroundStateListId);
            }
        }
    }

    /**
     * Redirected to the name view, so only taps on the name reach the listener; when the name view
     * does not exist yet, the listener is dropped.
     */
    @Override
    public void setOnClickListener(@Nullable View.OnClickListener l) {
        if(addressNameView!=null)
            addressNameView.setOnClickListener(l);
    }

    @Override
    public void setOnLongClickListener(@Nullable View.OnLongClickListener l) {
        if(addressNameView!=null)
            addressNameView.setOnLongClickListener(l);
    }

    public AddressModel getAddressModel() {
        return addressModel;
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    /**
     * Returning false means the bar never consumes touches itself; they fall back to its parent.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    public void setAccountId(long accountId) {
        this.accountId = accountId;
    }

    /**
     * Selection state drives whichever state-list background and text colours are currently set.
     */
    public void setAddressBarSelected(boolean b) {
        setSelected(b);
    }
}
