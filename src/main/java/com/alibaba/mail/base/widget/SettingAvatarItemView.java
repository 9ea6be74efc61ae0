/*
 * Settings row whose right-hand view is a square avatar image, sized from the avatar dimension and
 * inset from the right by the item margin. getRightView builds the image view and keeps it in a
 * field. The setters load an avatar or a bitmap into that field, so they need getRightView to have
 * run first.
 */
package com.alibaba.mail.base.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.alibaba.alimei.widget.common.AvatarImageView;

import app.resource.DimenRes;

import app.util6.MailUtils;

public class SettingAvatarItemView extends AbsSettingItemView {

    private AvatarImageView avatarView;

    public SettingAvatarItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SettingAvatarItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected View getRightView() {
        AvatarImageView avatarView = new AvatarImageView(getContext());
        this.avatarView = avatarView;
        Resources res = getContext().getResources();
        int width = res.getDimensionPixelSize(DimenRes.avatarSize);
        // Same dimension as the width, so the avatar is square.
        int height = getContext().getResources().getDimensionPixelSize(DimenRes.avatarSize);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
        params.setMargins(0, 0, getContext()
                .getResources()
                .getDimensionPixelSize(DimenRes.itemMargin), 0);
        avatarView.setLayoutParams(params);
        // Gravity is set after setLayoutParams, but on the same params object the view already
        // holds.
        params.gravity = Gravity.CENTER_VERTICAL;

        return avatarView;
    }

    public void setAvatar(String userId, String email) {
        this.avatarView.loadAvatar(userId, MailUtils.getDisplayName(userId, email));
    }

    public void setAvatarWithSecondary(String userId, String email, String nickname) {
        // Here the display name is built from email and nickname, while setAvatar builds it from
        // userId and email.
        this.avatarView.loadAvatar(userId, email, MailUtils.getDisplayName(email, nickname), false);
    }

    public void setBitmap(Bitmap bitmap) {
        avatarView.setImageBitmap(bitmap);
    }
}
