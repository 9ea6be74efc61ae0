/*
 * A chip view that shows one mail address as an optional avatar plus a name, and switches its
 * background and text color when pressed. setAddressModel, showAvatar and setCurrentModel must all
 * be called before the view is attached. The view reads them in onAttachedToWindow, and a null
 * model fails there. The shown name comes from a locale display-name cache. When the cache misses,
 * the view shows the model's alias and asks for a translated name, which the listener writes into
 * the name view later.
 */
package com.alibaba.alimei.widget.mail;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.alimei.base.util.LocaleUtils;
import com.alibaba.alimei.framework.exception.SdkException;
import com.alibaba.alimei.lib.res.R;
import com.alibaba.alimei.sdk.AlimeiSdk;
import com.alibaba.alimei.sdk.DisplayerSdk;
import com.alibaba.alimei.sdk.displayer.name.DisplayNameListener;
import com.alibaba.alimei.sdk.displayer.name.IDisplayNameCache;
import com.alibaba.alimei.sdk.model.AddressModel;
import com.alibaba.alimei.sdk.utils.EmailDataFormat;
import com.alibaba.alimei.widget.common.AvatarImageView;

public class AddressItemView extends LinearLayout {

    private AddressModel mAddressModel;

    /**
     * In input mode, touches get no pressed look. Show mode lights the chip while a finger is
     * down.
     */
    public static final int INPUT_MODEL = 0;

    public static final int SHOW_MODEL = 1;

    private int mCurrentModel = INPUT_MODEL;

    /**
     * Picks the external-area background set over the blue one in both the pressed and the normal
     * look.
     */
    private boolean mExternalArea;

    private AvatarImageView mAvatarView;

    private TextView mNameView;

    private boolean mShowAvatar;

    private boolean mIsChipPressed;

    private float mPositionX;

    private float mPositionY;

    /**
     * Inflates with no parent, so the caller must add the view and supply layout params itself.
     * onFinishInflate runs during this inflation and binds the child views.
     */
    public static AddressItemView newView(Context context) {
        AddressItemView view = (AddressItemView) LayoutInflater.from(context)
                .inflate(R.layout.chips_item_view, null, false);
        return view;
    }

    public AddressItemView(Context context) {
        super(context, null);
    }

    public AddressItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @TargetApi(11)
    public AddressItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        // Binds the name view only once, so a view already found is not looked up again.
        if (mNameView == null) {
            mNameView = (TextView) findViewById(R.id.tv_chips_name);
        }
        mAvatarView = (AvatarImageView) findViewById(R.id.icon);
        super.onFinishInflate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        refreshView();
    }

    /**
     * Runs from the async cache listener, possibly after the screen is gone. It updates the text
     * only while the context is an Activity that is not finishing, and ignores an empty result.
     * The model's alias is left unchanged here.
     */
    private void refreshAddressView(String autoTransName) {
        if ((getContext() == null) || !(getContext() instanceof Activity)) {
            return;
        }
        if (((Activity) getContext()).isFinishing()) {
            return;
        }
        if (mNameView != null && !TextUtils.isEmpty(autoTransName)) {
            mNameView.setText(autoTransName);
        }
    }

    /**
     * 按当前语言转换显示名：缓存中有则直接返回，否则异步获取转换后的名字并刷新视图。
     * 
     * @param emailAddress 待转换的邮箱地址。
     * @param aliasDisplayName 该邮件地址在当前环境下的本来的显示名
     * 
     * @return 转换后的显示名。
     */
    private String checkEnglishDisplayName(String emailAddress, String aliasDisplayName) {
        if (!TextUtils.isEmpty(emailAddress)) {
            IDisplayNameCache cache = DisplayerSdk.getDisplayNameCache();
            if (cache != null) {
                String displayName = cache.getCacheName(emailAddress, LocaleUtils.getLanguage());
                if (!TextUtils.isEmpty(displayName)) {
                    return displayName;
                } else {
                    cache.getTranslateName(emailAddress, LocaleUtils.getLanguage(), new DisplayNameListener(emailAddress) {
                        @Override
                        public void onSuccess(String autoTransName) {
                            refreshAddressView(autoTransName);
                        }
    
                        @Override
                        public void onException(SdkException exception) {
                        }
                    });
                }
            }
        }
        return aliasDisplayName;
    }

    /**
     * 刷新头像和联系人/邮箱账号的视图内容
     */
    private void refreshView() {
        if (mShowAvatar) {
            mAvatarView.setVisibility(View.VISIBLE);
            String loginAccountName = AlimeiSdk.getAccountApi().getDefaultAccountName();
            mAvatarView.loadAvatar(loginAccountName, mAddressModel.address);
        }
        // Overwrites the model's alias with the cached translation when one exists. The model
        // object is shared with whoever passed it in, so they see the new alias too.
        mAddressModel.alias = checkEnglishDisplayName(mAddressModel.address, mAddressModel.alias);
        // Falls back to the raw address when no alias exists.
        String name = TextUtils.isEmpty(mAddressModel.alias) ? mAddressModel.address : mAddressModel.alias;
        mNameView.setText(name);
    }

    /**
     * 设置当前view的模式为只可以进行显示或可以进行输入
     * @param model, INPUT_MODEL or SHOW_MODEL
     */
    public void setCurrentModel(int model){
        mCurrentModel = model;
    }

    /**
     * 设置当前view是否显示头像
     * @param showAvatar
     */
    public void showAvatar(boolean showAvatar) {
        mShowAvatar = showAvatar;
    }


    /**
     * 设置联系人地址
     */
    public void setAddressModel(AddressModel addressModel) {
        mAddressModel = addressModel;
    }


    public void setTextColor(int color) {
        mNameView.setTextColor(color);
    }
    
    public void setTextSize(int unit, float size) {
        mNameView.setTextSize(unit, size);
    }

    public void setChipPressed(boolean pressed) {
        mIsChipPressed = pressed;
        refresh();
    }

    public boolean isChipPressed() {
        return mIsChipPressed;
    }

    /**
     * Applies the pressed or normal look from mIsChipPressed. Unlike the touch handling, this
     * works in either mode.
     */
    public void refresh(){
        if(mIsChipPressed){
            setBackgroundResource(mExternalArea ? R.drawable.bg_external_area_hover : R.drawable.bg_corner_blue);
            mNameView.setTextColor(Color.WHITE);
        }else{
            mNameView.setTextColor(Color.BLACK);
            if(EmailDataFormat.isEmailAddress(mAddressModel.address)){
                setBackgroundResource(mExternalArea ? R.drawable.bg_external_area_normal : R.drawable.bg_corner_lite_blue);
            }else{
                setBackgroundResource(mExternalArea ? R.drawable.bg_external_area_normal : R.drawable.bg_corner_lite_blue);
            }
        }
    }

    /**
     * Only changes the look. The event still goes to LinearLayout, and its result is what this
     * method returns.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mCurrentModel == SHOW_MODEL) {
            int action = event.getAction();
            if (action == MotionEvent.ACTION_DOWN) {
                setBackgroundResource(mExternalArea ? R.drawable.bg_external_area_hover : R.drawable.bg_corner_blue);
                mNameView.setTextColor(Color.WHITE);
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                mNameView.setTextColor(Color.BLACK);
                if(EmailDataFormat.isEmailAddress(mAddressModel.address)){
                    setBackgroundResource(mExternalArea ? R.drawable.bg_external_area_normal : R.drawable.bg_corner_lite_blue);
                }else{
                    setBackgroundResource(mExternalArea ? R.drawable.bg_external_area_normal : R.drawable.bg_corner_lite_blue);
                }
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        Log.d("xxx","chips onLayout " + changed +" " + l + " " + t + " " + r + " " + b);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    /**
     * Returning false marks key downs as unhandled, so the event keeps moving to other handlers.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    void setExtreaArea(boolean extreaArea){
        mExternalArea = extreaArea;
    }

    boolean isExtreaArea(){
        return mExternalArea;
    }
}
