/*
 * A chip view for one mail address in an address field. setAddressModel stores the model, tags the
 * view with it, fills in the name and, if enabled, the avatar, and resets the chip to its
 * unpressed look. The background and text color depend on the pressed and extraArea flags:
 * setChipPressed applies them through updateBackground, while onTouchEvent in mode 1 switches the
 * same look directly on press and release. Child views are found in onFinishInflate, so the view
 * must come from a layout, for example through inflate2, before setAddressModel or setTextColor is
 * called.
 */
package com.alibaba.alimei.biz.base.ui.library.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.alibaba.alimei.sdk.model.AddressModel;
import com.alibaba.alimei.widget.common.AvatarImageView;

import app.util2.ViewUtils2;

import app.webview.AddressBarDrawables;
import app.webview.IdRes;
import app.webview.LayoutIds;
import app.webview.ColorIds;

import app.account4.MailFacade;

import app.util6.EmailDataFormat;

public class AddressItemView extends LinearLayout {
    /**
     * Set only by setChipPressed; the touch handling changes colors without updating it.
     */
    private boolean pressed;
    private AddressModel addressModel;
    /**
     * Selects the Extra variant of each chip background and is set by the package-private
     * setExtreaArea.
     */
    private boolean extraArea;
    /**
     * Read only in updateContent, so a change takes effect at the next setAddressModel.
     */
    private boolean showAvatar;
    /**
     * Touch highlighting in onTouchEvent applies only when this is 1; the default 0 leaves touches
     * to the superclass alone.
     */
    private int mode = 0;
    private MailNameTextView nameView;
    private AvatarImageView avatarView;

    public void setShowAvatar(boolean show) {
        this.showAvatar = show;
    }

    private void updateContent() {
        // When the flag is off, the avatar keeps whatever visibility it already has.
        if (showAvatar) {
            avatarView.setVisibility(View.VISIBLE);
            String accountName = MailFacade.getAccountApi().getCurrentAccountName();
            avatarView.loadAvatar(accountName, addressModel.address);
        }

        // addressModel must be non-null here; the name view is given both the address and the
        // alias.
        nameView.bindName(addressModel.address, addressModel.alias, false);
        nameView.requestLayout();
    }


    boolean isExtraArea() {
        return extraArea;
    }

    /**
     * A pressed chip gets white text and the pressed background, and an unpressed one gets the
     * chipText color and the normal background; extraArea picks the variant in both cases.
     */
    public void updateBackground() {
        if (pressed) {
            setBackgroundResource(extraArea
                    ? AddressBarDrawables.chipBgPressedExtra : AddressBarDrawables.chipBgPressed);
            nameView.setTextColor(0xffffffff);
        } else {
            nameView.setTextColor(getContext().getResources().getColor(ColorIds.chipText));
            if (EmailDataFormat.isValidEmail(addressModel.address)) {
                setBackgroundResource(extraArea
                        ? AddressBarDrawables.chipBgNormalExtra : AddressBarDrawables.chipBgNormal);
            } else {
                setBackgroundResource(extraArea
                        ? AddressBarDrawables.chipBgNormalExtra : AddressBarDrawables.chipBgNormal);
            }
        }
    }


    @Override
    protected void onFinishInflate() {
        // The name view is looked up only once, through ViewUtils2, while the avatar view is
        // looked up again on every call.
        if (nameView == null) {
            nameView = (MailNameTextView) ViewUtils2.findView(this, IdRes.addressName);
        }
        avatarView = (AvatarImageView) findViewById(IdRes.addressAvatar);
        super.onFinishInflate();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public AddressItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public AddressItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The view is inflated with no parent, so the root layout attributes in the XML are not
     * applied and the caller supplies layout params when adding it.
     */
    public static AddressItemView inflate2(Context context) {
        return (AddressItemView) LayoutInflater.from(context).inflate(LayoutIds.addressItem, null, false);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        new StringBuilder().append("chips onLayout ").append(changed).append(" ").append(left)
                .append(" ").append(top).append(" ").append(right).append(" ").append(bottom);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mode == 1) {
            // ACTION_DOWN shows the pressed look and UP or CANCEL restores the normal look; the
            // pressed field is not changed, and the event always goes on to the superclass.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                setBackgroundResource(extraArea
                        ? AddressBarDrawables.chipBgPressedExtra : AddressBarDrawables.chipBgPressed);
                nameView.setTextColor(0xffffffff);

            } else if (event.getAction() == MotionEvent.ACTION_UP
                    || event.getAction() == MotionEvent.ACTION_CANCEL) {
                nameView.setTextColor(getContext().getResources().getColor(ColorIds.chipText));
                if (EmailDataFormat.isValidEmail(addressModel.address)) {
                    setBackgroundResource(extraArea
                            ? AddressBarDrawables.chipBgNormalExtra : AddressBarDrawables.chipBgNormal);
                } else {
                    setBackgroundResource(extraArea
                            ? AddressBarDrawables.chipBgNormalExtra : AddressBarDrawables.chipBgNormal);
                }
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * Passing null fails in updateContent when it reads addressModel.address.
     */
    public void setAddressModel(AddressModel addressModel) {
        this.addressModel = addressModel;
        setTag(addressModel);

        setShowAvatar(showAvatar);
        updateContent();
        // Each new model starts unpressed, which also applies the background for the current
        // extraArea.
        this.setChipPressed(false);

    }

    public void setChipPressed(boolean pressed) {
        this.pressed = pressed;
        this.updateBackground();

    }

    public boolean isChipPressed() {
        return pressed;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns false for every key, so key presses are never consumed by this view.
        return false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Only mode 1 turns on touch highlighting.
     */
    public void setCurrentModel(int mode) {
        this.mode = mode;
    }

    void setExtreaArea(boolean extraArea) {
        this.extraArea = extraArea;
    }


    /**
     * The color holds only until updateBackground, or a touch in mode 1, sets the text color
     * again.
     */
    public void setTextColor(int color) {
        nameView.setTextColor(color);

    }
}
