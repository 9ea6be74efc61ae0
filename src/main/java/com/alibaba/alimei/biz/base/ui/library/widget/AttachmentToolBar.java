/*
 * A bar of four buttons inflated from a layout into this frame. Each click is matched by view id
 * and passed to the matching AttachmentClickListener method. Both constructors inflate the layout
 * and bind the buttons, so the bar is ready before any listener is set.
 */
package com.alibaba.alimei.biz.base.ui.library.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.util2.ViewUtils2;

import app.webview.IdRes;
import app.webview.LayoutIds;

public class AttachmentToolBar extends FrameLayout implements View.OnClickListener {

    public interface AttachmentClickListener {

        void onFirstButtonClick(View view);

        void onSecondButtonClick(View view);

        void onThirdButtonClick(View view);

        void onFourthButtonClick(View view);
    }

    /**
     * Null until setOnAttachmentClickListener is called. Clicks made while it is null are ignored.
     */
    private AttachmentClickListener attachmentClickListener;

    private View firstButton, secondButton, thirdButton, fourthButton;

    public AttachmentToolBar(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public AttachmentToolBar(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Inflation must come first, because binding uses the button fields that it fills.
     */
    private void initView(Context context) {
        inflateViews(context);
        bindClickListeners();
    }

    private void bindClickListeners() {
        firstButton.setOnClickListener(this);
        secondButton.setOnClickListener(this);
        thirdButton.setOnClickListener(this);
        fourthButton.setOnClickListener(this);
    }

    private void inflateViews(Context context) {
        // Attaches the layout's views to this bar and then looks up the four buttons by id in the
        // inflated tree.
        View rootView = inflate(getContext(), LayoutIds.attachmentToolBar, this);
        firstButton = ViewUtils2.findView(rootView, IdRes.attachmentFirst);
        secondButton = ViewUtils2.findView(rootView, IdRes.attachmentSecond);
        thirdButton = ViewUtils2.findView(rootView, IdRes.attachmentThird);
        fourthButton = ViewUtils2.findView(rootView, IdRes.attachmentFourth);
    }

    public void setOnAttachmentClickListener(AttachmentClickListener l) {
        attachmentClickListener = l;
    }

    @Override
    public void onClick(View v) {
        if(attachmentClickListener == null) {
            return;
        }

        // Each button is its own click source, so its id picks the callback; a view with any other
        // id does nothing.
        int id = v.getId();
        if (IdRes.attachmentFirst == id) {
            attachmentClickListener.onFirstButtonClick(v);
        } else if (IdRes.attachmentSecond == id) {
            attachmentClickListener.onSecondButtonClick(v);
        } else if (IdRes.attachmentThird == id){
            attachmentClickListener.onThirdButtonClick(v);
        } else if (IdRes.attachmentFourth == id)
            attachmentClickListener.onFourthButtonClick(v);
    }
}
