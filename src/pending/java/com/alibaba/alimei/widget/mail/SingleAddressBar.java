/*
 * A clickable horizontal bar that shows one email address as an optional avatar plus a label.
 * loadAddress picks the label from the alias or the part before '@'. It colours the label
 * background by whether the address is a valid email and, when an account id above zero is set,
 * whether the SDK marks it external. setAccountId must come before loadAddress for that check to
 * run. The bar consumes no key or touch events; the loaded model and external flag stay readable
 * for callers.
 */
package com.alibaba.alimei.widget.mail;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.alimei.library.res.R;
import com.alibaba.alimei.sdk.AlimeiSdk;
import com.alibaba.alimei.sdk.api.ContactAdditionalApi;
import com.alibaba.alimei.sdk.model.AddressModel;
import com.alibaba.alimei.sdk.utils.EmailDataFormat;
import com.alibaba.alimei.widget.common.AvatarImageView;

/**
 * show an single <b>address</b>
 */
public class SingleAddressBar extends LinearLayout {
    private AvatarImageView avatarImageView;
    private TextView addressTextView;

    private AddressModel mAddressModel;
    /**
     * -1 means no account; loadAddress skips the external-area lookup unless this is above zero.
     */
    private long mAccountId = -1L;
    private boolean isEditable = false;
    /**
     * Reset on each loadAddress and set only when the SDK lookup runs; read through
     * isExternalArea.
     */
    private boolean isExternal = false;

    public SingleAddressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    public SingleAddressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    /**
     * Only this constructor sets horizontal orientation and centre gravity.
     */
    public SingleAddressBar(Context context) {
        super(context);
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER);
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // attachToRoot true puts the inflated children directly under this bar, where the
        // findViewById calls below find them.
        inflater.inflate(R.layout.alm_widget_mail_address_bar, this, true);
        setBackgroundResource(R.drawable.alm_bg_email_address);
        setClickable(true);
        setLongClickable(true);
        avatarImageView = (AvatarImageView) findViewById(android.R.id.icon);
        addressTextView = (TextView) findViewById(android.R.id.text1);
    }

    /**
     * enable or disable address editor
     *
     * @param enable
     */
    public void enableEditor(boolean enable) {
        isEditable = enable;
    }

    /**
     * set <code>selected</code> state
     *
     * @param selected
     */
    public void setAddressBarSelected(boolean selected) {
        setSelected(selected);
    }

    /**
     * load address value with not show avatar
     *
     * @param address
     * @see {@link #loadAddress(AddressModel, boolean)}
     */
    public void loadAddress(AddressModel address) {
        loadAddress(address, false);
    }

    /**
     * load address value to this address bar
     *
     * @param address
     * @param showAvatar
     */
    public void loadAddress(AddressModel address, boolean showAvatar) {
        // A null model or empty address throws IllegalArgumentException before any view changes.
        if (address == null || TextUtils.isEmpty(address.address)) {
            throw new IllegalArgumentException("Address can not be null!!!");
        }
        if (showAvatar) {
            avatarImageView.setVisibility(View.VISIBLE);
            avatarImageView.loadAvatar(AlimeiSdk.getAccountApi().getDefaultAccountName(),
                    address.address, address.alias, 24);
        } else {
            avatarImageView.setVisibility(View.GONE);
        }
     
        // Cleared first so the previous address's result does not carry over when the lookup is
        // skipped.
        isExternal = false;
        if(EmailDataFormat.isValidEmailAddress(address.address)){
            if (mAccountId > 0L) {
                ContactAdditionalApi contactAdditionalApi = AlimeiSdk.getContactAdditionalApi();
                if (contactAdditionalApi != null) {
                    isExternal = contactAdditionalApi.isExernalArea(mAccountId, address.address);
                    addressTextView.setBackgroundResource(isExternal ? R.drawable.alm_widget_address_bg_color_external_area_selector :
                        R.drawable.alm_widget_address_bg_color_normal_selector);
                } else {
                    addressTextView.setBackgroundResource(R.drawable.alm_widget_address_bg_color_normal_selector);
                }
            } else {
                addressTextView.setBackgroundResource(R.drawable.alm_widget_address_bg_color_normal_selector);
            }
        } else{
            // Any address failing the email check gets this selector, whatever the account id.
            addressTextView.setBackgroundResource(R.drawable.alm_widget_address_bg_color_valid_selector);
        }
        if (TextUtils.isEmpty(address.alias)) {
            // Example: no alias and 'jo@host' gives index 2 and shows 'jo'; 'abc' (index -1) or
            // '@x' (index 0) shows the whole address.
            int indexOf = address.address.indexOf('@');
            if (indexOf <= 0) {
                addressTextView.setText(address.address);
            } else {
                addressTextView.setText(address.address.substring(0, indexOf));
            }
        } else {
            addressTextView.setText(address.alias);
        }
        // Stored last, so a thrown argument leaves the previous model in place.
        mAddressModel = address;
    }

    /**
     * Wrapper of {@link AddressModel}
     *
     * @return
     */
    public AddressModel getAddressModel() {
        return mAddressModel;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning false leaves every key unhandled, so the event goes on to other handlers.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returns false without calling super, so touches are neither consumed nor turned into
        // clicks here.
        return false;
    }
    
    public void setAccountId(long accountId){
        this.mAccountId = accountId;
    }
    
    /**
     * Result of the last loadAddress; false if no lookup ran.
     */
    boolean isExternalArea(){
        return isExternal;
    }
}
