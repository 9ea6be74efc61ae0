/*
 * Wraps one content view in a FrameLayout and slides it up out of sight or back down with hide()
 * and show(), each a 250 ms accelerate-cubic animation. A hierarchy listener keeps contentView
 * pointing at the current child. The background setters, hide and show all act on that field, so a
 * child must be present before they are called. currentAnimator holds the running slide, and each
 * new hide or show ends it first, so two slides never overlap.
 */
package com.alibaba.cloudmail.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

/**
 * Holds at most one child. Background calls and the hide/show slide are applied to that child, not
 * to this frame; only a background set before the child exists (the layout's) goes to this frame.
 */
public class ActionBarView extends FrameLayout implements ViewGroup.OnHierarchyChangeListener {

    private Animator currentAnimator;

    private View contentView;

    private boolean visible = true;

    public ActionBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ActionBarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        setOnHierarchyChangeListener(this);
        visible = getVisibility() == View.VISIBLE;
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
    }

    @Override
    public void addView(View child, int index, android.view.ViewGroup.LayoutParams params) {
        // Every addView overload in ViewGroup ends up here, so both inflation and code are refused
        // a second child.
        if (getChildCount() > 0) {
            throw new IllegalStateException("Can not add tow or more children");
        }
        super.addView(child, index, params);
    }

    @Override
    public void onChildViewAdded(View parent, View child) {
        // contentView is assigned before setBackground(null) runs, so that call is routed to the
        // child and clears the child's own background; the frame keeps its background.
        this.contentView = child;
        // remove bg
        setBackground(null);
    }

    @Override
    public void onChildViewRemoved(View parent, View child) {
        contentView = null;
    }

    @Override
    public void setBackgroundColor(int color) {
        contentView.setBackgroundColor(color);
    }

    @TargetApi(16)
    @Override
    public void setBackground(Drawable background) {
        if (contentView == null) {
            // With no child yet, the drawable goes to the frame itself through
            // setBackgroundDrawable, which exists on every API level.
            super.setBackgroundDrawable(background);
        } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            contentView.setBackground(background);
        } else {
            contentView.setBackgroundDrawable(background);
        };
    }

    @Override
    public void setBackgroundResource(int resid) {
        contentView.setBackgroundResource(resid);
    }

    @Override
    public boolean isShown() {
        // Overrides View.isShown, which normally checks this view and its ancestors. This version
        // returns the last requested state: true from the moment show() is called and false from
        // the moment hide() is called, even while the slide is still running.
        return visible;
    }

    public final void hide() {
        if (currentAnimator != null) {
            currentAnimator.end();
        }
        visible = false;

        // Alpha is reset to fully opaque. The slide target is minus the content height, so a child
        // 48 px high ends at translationY -48, moved up by its full height.
        contentView.setAlpha(1f);
        AnimatorSet set = new AnimatorSet();
        float dest = -contentView.getHeight();
        set.play(ObjectAnimator.ofFloat(contentView, "translationY", dest));
        set.setInterpolator(AnimationUtils.loadInterpolator(getContext(),
                android.R.interpolator.accelerate_cubic));
        set.setDuration(250);
        currentAnimator = set;
        set.addListener(hideListener);
        set.start();
    }

    private Animator.AnimatorListener hideListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            currentAnimator = null;
            // The child becomes GONE only after the slide finishes, so it stays visible while
            // moving. A show() that ends this slide early sets it GONE and then at once VISIBLE
            // again.
            contentView.setVisibility(View.GONE);
        }

        @Override
        public void onAnimationCancel(Animator animation) {
        }
    };

    final public void show() {
        // end() jumps a running slide to its final frame and runs its listener, which clears
        // currentAnimator.
        if (currentAnimator != null) {
            currentAnimator.end();
        }

        visible = true;
        contentView.setVisibility(View.VISIBLE);

        float dest = -contentView.getHeight();
        // The child is first placed one height above its resting position, so it slides in from
        // there to 0 even if hide() was never called.
        contentView.setTranslationY(dest);
        AnimatorSet set = new AnimatorSet();
        set.play(ObjectAnimator.ofFloat(contentView, "translationY", 0));
        set.setInterpolator(AnimationUtils.loadInterpolator(getContext(),
                android.R.interpolator.accelerate_cubic));
        set.setDuration(250);

        currentAnimator = set;
        set.addListener(showListener);
        set.start();
    }

    private Animator.AnimatorListener showListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            currentAnimator = null;
            contentView.requestLayout();
        }

        @Override
        public void onAnimationCancel(Animator animation) {
        }
    };
}
