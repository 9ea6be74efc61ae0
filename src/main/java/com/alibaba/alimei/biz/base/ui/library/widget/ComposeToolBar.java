/*
 * A four-button compose bar (attach, format, send, sign) that inflates its layout into itself and
 * caches the buttons. It acts as the click handler for all four buttons and passes each click,
 * matched by view id, to one optional ComposeClickListener. The format button can be shown or
 * removed from layout.
 */
package com.alibaba.alimei.biz.base.ui.library.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import app.util2.ViewUtils2;

import app.webview.IdRes;
import app.webview.LayoutIds;

public class ComposeToolBar extends FrameLayout implements View.OnClickListener {

    private View attachButton;
    private View formatButton;
    private View sendButton;
    private View signButton;
    private ComposeClickListener clickListener;

    @SuppressWarnings("unused")
    public ComposeToolBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Both constructors run the same setup, so the bar works however it is created from XML.
        init();
    }

    @SuppressWarnings("unused")
    public ComposeToolBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * The order matters: the buttons must be found before listeners are bound to them, or binding
     * would dereference null fields.
     */
    private void init() {
        findViews();
        bindClickListeners();
        postInit();
    }

    private void postInit() {
    }

    private void findViews() {
        // With this view as the root, inflation attaches the layout's children inside this frame
        // and returns this view, so the lookups below search this bar.
        View parentView = View.inflate(getContext(), LayoutIds.composeToolBar, this);
        attachButton = (View) ViewUtils2.findView(parentView, IdRes.composeAttachButton);
        formatButton = (View) ViewUtils2.findView(parentView, IdRes.composeFormatButton);
        sendButton = (View) ViewUtils2.findView(parentView, IdRes.composeSendButton);
        signButton = (View) ViewUtils2.findView(parentView, IdRes.composeSignButton);
    }

    private void bindClickListeners() {
        attachButton.setOnClickListener(this);
        formatButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        signButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // If no listener is set, clicks are dropped without any effect.
        if (clickListener == null) {
            return;
        }
        // The id is checked against each of the four button ids, and a click from any other view
        // is ignored.
        int id = v.getId();
        if (IdRes.composeAttachButton == id) {
            clickListener.onAttachClick(v);
        } else if (IdRes.composeFormatButton == id) {
            clickListener.onFormatClick(v);
        } else if (IdRes.composeSendButton == id) {
            clickListener.onSendClick(v);
        } else if (IdRes.composeSignButton == id) {
            clickListener.onSignClick(v);
        }
    }

    public void setFormatVisible(boolean visible) {
        // GONE also frees the button's layout space, unlike INVISIBLE.
        formatButton.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * Holds a single listener, so a new one replaces the old, and null turns click forwarding off.
     */
    public void setOnComposeClickListener(ComposeClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public interface ComposeClickListener {
        void onAttachClick(View view);

        void onFormatClick(View view);

        void onSendClick(View view);

        void onSignClick(View view);
    }
}
