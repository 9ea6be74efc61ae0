/*
 * Supplies a fixed action-bar style: each getter returns a static value from ColorRes2 or
 * DimenRes, or true for isDividerShown, and the class keeps no state of its own. StyleFactory
 * creates one instance for id 3 and caches it, so all callers share that object. Since nothing
 * here is written, sharing it cannot change what any caller reads. A getter returns something else
 * only when the static hook accepts that method's id. The call is then handed to the hook with
 * this as its sole argument, and the hook's boxed result is unboxed.
 */
package app.anr.style;

import app.resource.ColorRes2;
import app.resource.DimenRes;

import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

public class LightStyle2 implements ActionBarStyle {
    // Patch hook: when set and supporting a method id, the call is redirected to it.
    private static transient IpChange $ipChange;

    @Override
    public int getLeftButtonTextColor() {
        IpChange change = $ipChange;
        // support decides on each call whether the hook takes this id. Each method passes its own
        // id string, so redirecting one getter leaves the others on their fixed values.
        if (AndroidInstantRuntime.support(change, "1947165101")) {
            // The hook's result must be an Integer: a null would throw NullPointerException on
            // unboxing, and any other type would throw ClassCastException.
            return ((Integer) change.ipc$dispatch("1947165101", new Object[]{this})).intValue();
        }
        // Shares ColorRes2.backgroundColor with getBackground, so editing that field changes both
        // values.
        return ColorRes2.backgroundColor;
    }

    @Override
    public int getLeftButtonTextSize() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-764091876")) {
            return ((Integer) change.ipc$dispatch("-764091876", new Object[]{this})).intValue();
        }
        // DimenRes.strokeSize also backs getOpsTextSize and getTitleTextSize, so these three sizes
        // always move together.
        return DimenRes.strokeSize;
    }

    @Override
    public int getSubtitleTextSize() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "1742202767")) {
            return ((Integer) change.ipc$dispatch("1742202767", new Object[]{this})).intValue();
        }
        // DimenRes.marginSize is shared with getRightButtonTextSize.
        return DimenRes.marginSize;
    }

    @Override
    public int getDividerColor() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "415617990")) {
            return ((Integer) change.ipc$dispatch("415617990", new Object[]{this})).intValue();
        }
        // ColorRes2.borderColor is returned by four getters here: getDividerColor,
        // getSubtitleTextColor, getRightButtonTextColor and getInputHintColor.
        return ColorRes2.borderColor;
    }

    @Override
    public int getInputTextSize() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-2072836512")) {
            return ((Integer) change.ipc$dispatch("-2072836512", new Object[]{this})).intValue();
        }
        // No other getter in this class uses DimenRes.cornerSize.
        return DimenRes.cornerSize;
    }

    @Override
    public int getOpsTextColor() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "583148222")) {
            return ((Integer) change.ipc$dispatch("583148222", new Object[]{this})).intValue();
        }
        // No other getter in this class uses ColorRes2.iconColor.
        return ColorRes2.iconColor;
    }

    @Override
    public int getOpsTextSize() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "1590395662")) {
            return ((Integer) change.ipc$dispatch("1590395662", new Object[]{this})).intValue();
        }
        return DimenRes.strokeSize;
    }

    @Override
    public int getBackground() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "569728393")) {
            return ((Integer) change.ipc$dispatch("569728393", new Object[]{this})).intValue();
        }
        return ColorRes2.backgroundColor;
    }

    @Override
    public int getTitleColor() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-1307899476")) {
            return ((Integer) change.ipc$dispatch("-1307899476", new Object[]{this})).intValue();
        }
        // No other getter in this class uses ColorRes2.titleColor.
        return ColorRes2.titleColor;
    }

    @Override
    public int getSubtitleTextColor() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "1668487773")) {
            return ((Integer) change.ipc$dispatch("1668487773", new Object[]{this})).intValue();
        }
        return ColorRes2.borderColor;
    }

    @Override
    public int getRightButtonTextColor() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "608478576")) {
            return ((Integer) change.ipc$dispatch("608478576", new Object[]{this})).intValue();
        }
        return ColorRes2.borderColor;
    }

    @Override
    public boolean isDividerShown() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "1222365544")) {
            // The Boolean cast and unboxing follow the same rule as the int getters, so the hook
            // must return a non-null Boolean.
            return ((Boolean) change.ipc$dispatch("1222365544", new Object[]{this})).booleanValue();
        }
        // No resource backs this value, so only a redirected call can make it false.
        return true;
    }

    @Override
    public int getInputHintColor() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "994201181")) {
            return ((Integer) change.ipc$dispatch("994201181", new Object[]{this})).intValue();
        }
        return ColorRes2.borderColor;
    }

    @Override
    public int getRightButtonTextSize() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-1601597178")) {
            return ((Integer) change.ipc$dispatch("-1601597178", new Object[]{this})).intValue();
        }
        return DimenRes.marginSize;
    }

    @Override
    public int getInputTextColor() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "1618967013")) {
            return ((Integer) change.ipc$dispatch("1618967013", new Object[]{this})).intValue();
        }
        // No other getter in this class uses ColorRes2.paddingColor.
        return ColorRes2.paddingColor;
    }

    @Override
    public int getTitleTextSize() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "1348311951")) {
            return ((Integer) change.ipc$dispatch("1348311951", new Object[]{this})).intValue();
        }
        return DimenRes.strokeSize;
    }
}
