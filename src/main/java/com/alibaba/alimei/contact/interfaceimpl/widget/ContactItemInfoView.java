/*
 * A FrameLayout row that shows a title and a subtitle from an inflated layout and copies the
 * subtitle to the clipboard when tapped. Each constructor calls initView, which inflates the
 * layout, keeps the two TextViews and installs the click listener. setInfo fills the texts, and a
 * tap uses the current subtitle text for the clipboard and the title text for tracking.
 */
package com.alibaba.alimei.contact.interfaceimpl.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.analytics.ContactTracker;
import app.contact.res.ContactIds;
import app.contact.res.ContactLayouts;
import app.contact.res.StringResIds;
import app.util2.ClipboardUtils;
import app.util2.ToastUtils2;
import app.util2.ViewUtils2;

/**
 * 联系人详情信息Item
 */
public class ContactItemInfoView extends FrameLayout {

    private TextView titleView;

    private TextView subtitleView;

    public ContactItemInfoView(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public ContactItemInfoView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ContactItemInfoView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Inflating with a null root drops the layout's own root params, so explicit MATCH_PARENT by
     * WRAP_CONTENT params are given when adding it.
     */
    private void initView(Context context) {
        View contentView = View.inflate(context, ContactLayouts.itemInfo, null);

        //title
        titleView = (TextView) ViewUtils2.findView(contentView, ContactIds.titleId);

        //subtitle
        subtitleView = (TextView) ViewUtils2.findView(contentView, ContactIds.subtitleId);

        // add content view
        addView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // 点击复制详情内容
        setOnClickListener(v -> {
            onItemClick(v);
        });
    }

    private void onItemClick(View v) {
        String detailInfo = subtitleView.getText().toString();
        // An empty subtitle makes the tap do nothing: no tracking, copy or toast.
        if (TextUtils.isEmpty(detailInfo)) {
            return;
        }
        // Tracking uses the title text, the clipboard gets the subtitle, then a short toast
        // confirms the copy.
        ContactTracker.trackCopyDetailClick(titleView.getText().toString());
        ClipboardUtils.copyToClipboard(subtitleView.getContext(), detailInfo);
        ToastUtils2.showShortToast(subtitleView.getContext(), StringResIds.copySuccessTip);
    }

    public void setInfo(String title, String subTitle) {
        // Null or empty arguments keep the old text, so setInfo cannot clear a field that was set
        // before.
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
        if (!TextUtils.isEmpty(subTitle)) {
            subtitleView.setText(subTitle);
        }
    }
}
