/*
 * Stacks three bars (compose, rich-text and attachment) in one frame and switches between them
 * with a slide animation. This view handles clicks for all three bars. Some clicks only switch
 * bars, and the others go to one optional EditorItemClickListener. The compose bar's send and
 * format clicks become image and file clicks. The attachment bar's second, third and fourth
 * buttons become link, audio and table clicks.
 */
package com.alibaba.alimei.biz.base.ui.library.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.mail.base.widget.RichEditor;

import app.util2.ViewUtils2;

import app.webview.IdRes;
import app.webview.LayoutIds;

public class EditorToolBar extends FrameLayout implements RichEditToolBar.OnItemClickListener,
        ComposeToolBar.ComposeClickListener, AttachmentToolBar.AttachmentClickListener {

    private AttachmentToolBar attachmentToolBar;
    private RichEditToolBar richToolBar;
    private ComposeToolBar composeToolBar;
    private EditorItemClickListener itemClickListener;
    private Animator readyAnimator;
    private Animator goneAnimator;

    @SuppressWarnings("unused")
    public EditorToolBar(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @SuppressWarnings("unused")
    public EditorToolBar(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * The child bars must be found before listeners are bound, since binding dereferences them.
     */
    private void init() {
        findViews();
        bindListeners();
        postInit();
    }

    private void postInit() {

    }

    private void findViews() {
        View parentView = View.inflate(getContext(), LayoutIds.editorToolBar, this);
        richToolBar = (RichEditToolBar) ViewUtils2.findView(parentView, IdRes.richEditToolBar);
        composeToolBar = (ComposeToolBar) ViewUtils2.findView(parentView, IdRes.composeToolBar);
        attachmentToolBar = (AttachmentToolBar) ViewUtils2.findView(parentView, IdRes.attachmentToolBar);
    }

    private void bindListeners() {
        richToolBar.setOnRichToolBarItemClick(this);
        composeToolBar.setOnComposeClickListener(this);
        attachmentToolBar.setOnAttachmentClickListener(this);
    }

    @Override
    public void onItemClick(View richEditToolBar) {
        attachmentToolBar.setVisibility(View.GONE);
        animateSwap(composeToolBar, richToolBar);
    }

    @Override
    public void onSendClick(View view) {
        if (itemClickListener != null) {
            itemClickListener.onImageClick(view);
        }
    }

    @Override
    public void onFirstButtonClick(View view) {
        richToolBar.setVisibility(View.GONE);
        animateSwap(composeToolBar, attachmentToolBar);
    }

    @Override
    public void onAttachClick(View view) {
        richToolBar.setVisibility(View.GONE);
        animateSwap(attachmentToolBar, composeToolBar);
    }

    @Override
    public void onSignClick(View view) {
        richToolBar.refreshEditor();
        attachmentToolBar.setVisibility(View.GONE);
        animateSwap(richToolBar, composeToolBar);
    }

    @Override
    public void onSecondButtonClick(View view) {
        if (itemClickListener != null) {
            itemClickListener.onLinkClick(view);
        }
    }

    @Override
    public void onFourthButtonClick(View view) {
        if (itemClickListener != null) {
            itemClickListener.onTableClick(view);
        }
    }

    @Override
    public void onThirdButtonClick(View view) {
        if (itemClickListener != null) {
            itemClickListener.onAudioClick(view);
        }
    }

    @Override
    public void onFormatClick(View view) {
        if (itemClickListener != null) {
            itemClickListener.onFileClick(view);
        }
    }

    /**
     * Holds one listener, and replacing it or setting null stops earlier forwarding.
     */
    public void setOnEditorToolBarItemClickListener(EditorItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setComposeFormatVisible(boolean visible) {
        composeToolBar.setFormatVisible(visible);
    }

    public void setRichEditor(RichEditor editor) {
        richToolBar.setRichEditor(editor);
    }

    // Slides the first bar in from below and the second one out, hiding it when done.
    private void animateSwap(final View ready, final View gone) {
        // Cancelling first matters. A cancelled hide animator runs its cancel callback and sets
        // its bar to GONE. Setting the new bar VISIBLE afterward means a bar that was sliding out
        // and is wanted again still ends up shown.
        if (readyAnimator != null) {
            readyAnimator.cancel();
        }
        if (goneAnimator != null) {
            goneAnimator.cancel();
        }
        ready.setVisibility(View.VISIBLE);
        // The bar starts one measured height below its place and slides up to zero. For a 120px
        // bar, translationY goes from 120 to 0. An unmeasured bar has height 0 and does not
        // visibly slide.
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(ready, View.TRANSLATION_Y.getName(), ready.getMeasuredHeight(), 0);
        readyAnimator = animator1;
        animator1.start();
        // The outgoing bar slides down by its own height, for example from 0 to 120 for a 120px
        // bar.
        ObjectAnimator animator = ObjectAnimator.ofFloat(gone, View.TRANSLATION_Y.getName(), 0,  + gone.getMeasuredHeight());
        goneAnimator = animator;
        // The bar is hidden whether the slide finishes or is cancelled by a later swap, so no
        // half-slid bar stays visible.
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                gone.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                gone.setVisibility(View.GONE);
            }
        });
        animator.start();
    }

    public interface EditorItemClickListener {
        void onImageClick(View source);
        void onLinkClick(View source);
        void onTableClick(View source);
        void onAudioClick(View source);
        void onFileClick(View source);
    }
}
