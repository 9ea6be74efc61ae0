/*
 * Wraps a single child view, the action view, in a frame that slides it up out of sight or back
 * down with a 250 ms decelerating translate animation. A hierarchy listener keeps actionView
 * pointing at the current child. Background setters called on the frame are forwarded to that
 * child. The shown or hidden state is a flag that hide and show set at once, before their
 * animations end; isShown and toggleVisibility read it. Most methods first ask
 * AndroidInstantRuntime.support about ipChange and, when it answers true, pass the call to
 * ipChange.ipc$dispatch instead of running the body.
 */
package com.alibaba.mail.base.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

public class AnimateActionBar extends FrameLayout implements ViewGroup.OnHierarchyChangeListener {
    private static transient IpChange $ipChange;

    /**
     * The single child, set when it is added and cleared when it is removed.
     */
    private View actionView;
    /**
     * Logical state: it changes as soon as hide or show is called, not when the animation ends.
     */
    private boolean visible = true;
    /**
     * Set by show and cleared by either listener when an animation ends.
     */
    private Animation currentAnimation;

    public AnimateActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AnimateActionBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Registering as its own hierarchy listener is what fills actionView; the initial flag copies
     * the visibility the view was inflated with.
     */
    private void init(Context context) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "205908373")) {
            ipChange.ipc$dispatch("205908373", new Object[]{this, context});
            return;
        }

        setOnHierarchyChangeListener(this);
        visible = getVisibility() == VISIBLE;
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-714407669")) {
            ipChange.ipc$dispatch("-714407669", new Object[]{this, child, index, params});
            return;
        }

        // A second child is rejected, keeping actionView the only child.
        if (getChildCount() > 0) {
            throw new IllegalStateException("Can not add tow or more children");
        }
        super.addView(child, index, params);
    }

    @Override
    public boolean isShown() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1747189724")) {
            return (Boolean) ipChange.ipc$dispatch("-1747189724", new Object[]{this});
        }

        // Answers from the flag rather than from the view tree's real visibility, which is what
        // toggleVisibility relies on.
        return visible;
    }


    /**
     * Needs a child. The child slides from 0 to minus its own height (48 px tall gives -48), so it
     * ends fully above its own top, and hideListener then makes it GONE.
     */
    public void hide() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "968769569")) {
            ipChange.ipc$dispatch("968769569", new Object[]{this});
            return;
        }

        visible = false;
        // Resets alpha so the slide is seen fully opaque.
        actionView.setAlpha(1f);
        DecelerateInterpolator interpolator = new DecelerateInterpolator();
        AnimationSet animationSet = new AnimationSet(getContext(), null);
        float dstY = -actionView.getHeight();
        Animation animation = new TranslateAnimation(0, 0, 0, dstY);
        animationSet.addAnimation(animation);
        animationSet.setDuration(250);
        animationSet.setInterpolator(interpolator);
        animationSet.setAnimationListener(hideListener);
        actionView.startAnimation(animationSet);
    }

    /**
     * When the show animation ends, it drops the stored animation and asks the child for a new
     * layout.
     */
    private Animation.AnimationListener showListener = new Animation.AnimationListener() {
        private static transient IpChange $ipChange;

        @Override
        public void onAnimationStart(Animation p1) {
            IpChange ipChange = $ipChange;
            if (AndroidInstantRuntime.support(ipChange, "1382734297")) {
                ipChange.ipc$dispatch("1382734297", new Object[]{this, p1});
            }
        }

        @Override
        public void onAnimationEnd(Animation p1) {
            IpChange ipChange = $ipChange;
            if (AndroidInstantRuntime.support(ipChange, "-1686378880")) {
                ipChange.ipc$dispatch("-1686378880", new Object[]{this, p1});
                return;
            }

            currentAnimation = null;
            actionView.requestLayout();
        }

        @Override
        public void onAnimationRepeat(Animation p1) {
            IpChange ipChange = $ipChange;
            if (AndroidInstantRuntime.support(ipChange, "-1193359116")) {
                ipChange.ipc$dispatch("-1193359116", new Object[]{this, p1});
            }
        }
    };
    /**
     * When the hide animation ends, it sets the child to GONE, since the translation alone only
     * moved its drawing.
     */
    private Animation.AnimationListener hideListener = new Animation.AnimationListener() {
        private static transient IpChange $ipChange;

        @Override
        public void onAnimationStart(Animation p1) {
            IpChange ipChange = $ipChange;
            if (AndroidInstantRuntime.support(ipChange, "1403071672")) {
                ipChange.ipc$dispatch("1403071672", new Object[]{this, p1});
            }
        }

        @Override
        public void onAnimationEnd(Animation p1) {
            IpChange ipChange = $ipChange;
            if (AndroidInstantRuntime.support(ipChange, "-1248369377")) {
                ipChange.ipc$dispatch("-1248369377", new Object[]{this, p1});
                return;
            }

            currentAnimation = null;
            actionView.setVisibility(GONE);
        }

        @Override
        public void onAnimationRepeat(Animation p1) {
            IpChange ipChange = $ipChange;
            if (AndroidInstantRuntime.support(ipChange, "-562900491")) {
                ipChange.ipc$dispatch("-562900491", new Object[]{this, p1});
            }
        }
    };

    /**
     * Needs a child. A show animation still stored in currentAnimation is cancelled first; then
     * the child becomes VISIBLE and slides from one height above back to its place.
     */
    public void show() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "2123441286")) {
            ipChange.ipc$dispatch("2123441286", new Object[]{this});
            return;
        }

        if (currentAnimation != null) {
            currentAnimation.cancel();
        }
        visible = true;
        actionView.setVisibility(VISIBLE);
        float srcY = -actionView.getHeight();
        DecelerateInterpolator interpolator = new DecelerateInterpolator();
        AnimationSet animationSet = new AnimationSet(getContext(), null);
        Animation animation = new TranslateAnimation(0, 0, srcY, 0);
        animationSet.addAnimation(animation);
        animationSet.setDuration(250);
        animationSet.setInterpolator(interpolator);
        currentAnimation = animationSet;
        animationSet.setAnimationListener(showListener);
        actionView.startAnimation(animationSet);
    }

    /**
     * Chooses by the logical flag, so a call during an animation acts on the state the last call
     * asked for.
     */
    public void toggleVisibility() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "224900898")) {
            ipChange.ipc$dispatch("224900898", new Object[]{this});
            return;
        }

        if (isShown()) {
            hide();
        } else {
            show();
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "199102383")) {
            ipChange.ipc$dispatch("199102383", new Object[]{this, visibility});
            return;
        }

        super.onWindowVisibilityChanged(visibility);
    }

    /**
     * setBackground(null) goes through this class's override, so adding a child clears that
     * child's own background.
     */
    @Override
    public void onChildViewAdded(View parent, View child) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1029903739")) {
            ipChange.ipc$dispatch("-1029903739", new Object[]{this, parent, child});
            return;
        }

        actionView = child;
        this.setBackground(null);
    }

    /**
     * Later forwarded background calls find no child: setBackground ignores them, while
     * setBackgroundColor and setBackgroundResource need a child present.
     */
    @Override
    public void onChildViewRemoved(View parent, View child) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1403222821")) {
            ipChange.ipc$dispatch("1403222821", new Object[]{this, parent, child});
            return;
        }

        actionView = null;
    }

    /**
     * Forwards the drawable to the child. Before a child exists the call is ignored, so a
     * background set on the frame itself is not kept.
     */
    @Override
    public void setBackground(Drawable background) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1147455611")) {
            ipChange.ipc$dispatch("1147455611", new Object[]{this, background});
            return;
        }

        if (actionView == null) {
            return;
        }
        actionView.setBackgroundDrawable(background);
    }


    /**
     * Requires a child to be present, because actionView is used without a check.
     */
    @Override
    public void setBackgroundColor(int color) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1515488211")) {
            ipChange.ipc$dispatch("1515488211", new Object[]{this, color});
            return;
        }

        actionView.setBackgroundColor(color);
    }


    @Override
    public void setBackgroundResource(int backgroundResourceId) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-748901318")) {
            ipChange.ipc$dispatch("-748901318", new Object[]{this, backgroundResourceId});
            return;
        }

        actionView.setBackgroundResource(backgroundResourceId);
    }
}
