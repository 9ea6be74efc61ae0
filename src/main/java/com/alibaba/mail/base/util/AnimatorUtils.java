/*
 * Builds AnimatorSets that slide a View along one axis. slideOut goes from its current translation
 * to one measured width or height away, slideIn goes from that offset back to 0, and
 * resetTranslation goes from wherever it is back to 0. The short forms pass -1, so the duration
 * comes from an integer resource. hide and show take the caller's show set first and hide set
 * second, cancel the opposite one, and either return a running set or start a new one. The caller
 * should store the result in the matching slot.
 */
package com.alibaba.mail.base.util;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import resource.ByteEncoder;

public class AnimatorUtils {
    // Hot-patch hook: when set, calls are dispatched to the installed patch.
    private static transient IpChange $ipChange;

    /**
     * The int values order the constants: 0 and 1 are vertical, 2 and 3 horizontal.
     */
    public enum Orientation {
        /**
         * From the TOP to the BOTTOM
         */
        TOP_TO_BOTTOM(0),
        /**
         * From the BOTTOM to the TOP
         */
        BOTTOM_TO_TOP(1),
        /**
         * From the LEFT to the RIGHT
         */
        LEFT_TO_RIGHT(2),
        /**
         * From the RIGHT to the LEFT
         */
        RIGHT_TO_LEFT(3);
        private int mValue;

        Orientation(int value) {
            this.mValue = value;
        }

        /**
         * @return true for {@link Orientation#LEFT_TO_RIGHT} and {@link Orientation#RIGHT_TO_LEFT}, otherwise false
         */
        public boolean isHorizontal() {
            // LEFT_TO_RIGHT's value minus 1 is 1, so only 2 and 3 pass; isVertical is the exact
            // complement.
            return this.mValue > LEFT_TO_RIGHT.mValue - 1;
        }

        /**
         * @return true for {@link Orientation#TOP_TO_BOTTOM} and {@link Orientation#BOTTOM_TO_TOP}, otherwise false
         */
        public boolean isVertical() {
            return this.mValue <= LEFT_TO_RIGHT.mValue - 1;
        }
    }

    public static AnimatorSet slideOut(View target, Orientation orientation) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "1453288502")) {
            return (AnimatorSet) change.ipc$dispatch("1453288502", new Object[]{target, orientation});
        }

        return slideOutWithDuration(target, orientation, -1);
    }

    public static AnimatorSet slideOutWithDuration(View target, Orientation orientation, final int duration) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "1991366959")) {
            return (AnimatorSet) change.ipc$dispatch("1991366959", new Object[]{target, orientation, duration});
        }

        // A null target gets an empty, unstarted set, so callers can still start or cancel the
        // result.
        if (target == null) {
            return new AnimatorSet();
        }

        String property;
        float fromValue;
        float toValue;

        // Orientation must be non-null here; the end point is one measured height or width, which
        // is 0 before the view has been measured.
        if (orientation.isVertical()) {
            property = "translationY";
            fromValue = target.getTranslationY();
            toValue = target.getMeasuredHeight();
        } else {
            property = "translationX";
            fromValue = target.getTranslationX();
            toValue = target.getMeasuredWidth();
        }
        // Positive ends slide down or right. Here BOTTOM_TO_TOP and LEFT_TO_RIGHT flip the sign,
        // so a 200-pixel-high view sliding BOTTOM_TO_TOP from rest runs translationY from 0 to
        // -200.
        if (orientation == Orientation.BOTTOM_TO_TOP || orientation == Orientation.LEFT_TO_RIGHT) {
            toValue = -toValue;
        }
        // Any duration of 0 or less, including the -1 from slideOut, falls back to the integer
        // resource ByteEncoder.defaultDuration.
        int realDuration = duration <= 0 ? target.getContext().getResources().getInteger(ByteEncoder.defaultDuration) : duration;

        AnimatorSet ret = new AnimatorSet();
        ObjectAnimator propertyAnim = ObjectAnimator.ofFloat(target, property, fromValue, toValue);

        ret.setDuration(realDuration);
        ret.play(propertyAnim);
        return ret;
    }

    public static AnimatorSet slideIn(View target, Orientation orientation) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "460478413")) {
            return (AnimatorSet) change.ipc$dispatch("460478413", new Object[]{target, orientation});
        }

        return slideInWithDuration(target, orientation, -1);
    }

    public static AnimatorSet slideInWithDuration(View target, Orientation orientation, final int duration) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "1279025272")) {
            return (AnimatorSet) change.ipc$dispatch("1279025272", new Object[]{target, orientation, duration});
        }

        if (target == null) {
            return new AnimatorSet();
        }

        String property;
        float fromValue;
        float toValue = 0;

        // The start is always the full offset, not the current translation, so a view that is
        // partly slid jumps before moving in.
        if (orientation.isVertical()) {
            property = "translationY";
            fromValue = target.getMeasuredHeight();
        } else {
            property = "translationX";
            fromValue = target.getMeasuredWidth();
        }

        // TOP_TO_BOTTOM and RIGHT_TO_LEFT start on the negative side; a 300-pixel-wide view
        // sliding RIGHT_TO_LEFT runs translationX from -300 to 0.
        if (orientation == Orientation.TOP_TO_BOTTOM || orientation == Orientation.RIGHT_TO_LEFT) {
            fromValue = -fromValue;
        }

        int realDuration = duration <= 0 ? target.getContext().getResources().getInteger(ByteEncoder.defaultDuration) : duration;

        AnimatorSet ret = new AnimatorSet();
        ObjectAnimator propertyAnim = ObjectAnimator.ofFloat(target, property, fromValue, toValue);
        ret.setDuration(realDuration);
        ret.play(propertyAnim);
        return ret;
    }

    public static AnimatorSet resetTranslation(View target, Orientation orientation) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "1269075249")) {
            return (AnimatorSet) change.ipc$dispatch("1269075249", new Object[]{target, orientation});
        }

        return resetTranslationWithDuration(target, orientation, -1);
    }

    public static AnimatorSet resetTranslationWithDuration(View target, Orientation orientation, final int duration) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "575723412")) {
            return (AnimatorSet) change.ipc$dispatch("575723412", new Object[]{target, orientation, duration});
        }

        if (target == null) {
            return new AnimatorSet();
        }

        String property;
        float fromValue;
        float toValue = 0;

        // Only the axis comes from orientation; the direction comes from the current translation,
        // which animates to 0.
        if (orientation.isVertical()) {
            property = "translationY";
            fromValue = target.getTranslationY();
        } else {
            property = "translationX";
            fromValue = target.getTranslationX();
        }

        int realDuration = duration <= 0 ? target.getContext().getResources().getInteger(ByteEncoder.defaultDuration) : duration;

        AnimatorSet ret = new AnimatorSet();
        ObjectAnimator propertyAnim = ObjectAnimator.ofFloat(target, property, fromValue, toValue);
        ret.setDuration(realDuration);
        ret.play(propertyAnim);
        return ret;
    }

    public static AnimatorSet hide(View target, AnimatorSet set1, AnimatorSet set2, Orientation orientation) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "698132346")) {
            return (AnimatorSet) change.ipc$dispatch("698132346", new Object[]{target, set1, set2, orientation});
        }

        // set1 is the show animation and set2 the hide animation; a running show is cancelled so
        // the two never drive the same property at once.
        if (set1 != null && set1.isRunning()) {
            set1.cancel();
        }

        // A hide that is already running is returned as is rather than restarted from the view's
        // current position.
        if (set2 != null && set2.isRunning()) {
            return set2;
        }

        AnimatorSet ret = slideOut(target, orientation);
        ret.start();
        return ret;

    }

    public static AnimatorSet show(View target, AnimatorSet set1, AnimatorSet set2, Orientation orientation) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-1306496203")) {
            return (AnimatorSet) change.ipc$dispatch("-1306496203", new Object[]{target, set1, set2, orientation});
        }

        // Same as hide with the roles swapped: a running hide is cancelled and a running show is
        // reused.
        if (set2 != null && set2.isRunning()) {
            set2.cancel();
        }

        if (set1 != null && set1.isRunning()) {
            return set1;
        }

        // Showing uses resetTranslation, so the view returns to 0 from wherever the cancelled hide
        // left it.
        AnimatorSet ret = resetTranslation(target, orientation);
        ret.start();
        return ret;

    }
}
