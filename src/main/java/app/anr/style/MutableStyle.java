/*
 * Holds one int per action-bar attribute, so a style can be filled at runtime through setters and
 * read back through the ActionBarStyle getters. Each getter returns one field and each setter
 * writes one field, unless the static hook takes the call first, in which case this code neither
 * reads nor writes the field. StyleParser fills the instance that StyleFactory caches for id 0.
 * Every caller asking the factory for style 0 gets that same object, so a setter call changes what
 * all of them read. clone gives a separate copy for a caller that needs a snapshot.
 */
package app.anr.style;

import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

/**
 * Implementing Cloneable is what lets super.clone in clone succeed; without it, Object.clone
 * throws CloneNotSupportedException and clone returns null.
 */
public class MutableStyle implements ActionBarStyle, Cloneable {
    // Patch hook: when set and supporting a method id, the call is redirected to it.
    private static transient IpChange $ipChange;

    /**
     * This field backs getInputHintColor and setStartRes, whatever its name says. getLeftButtonTextColor and
     * setOffsetRes use offsetResValue. Swapping the two fields would exchange start and offset for
     * every user of this style. All fields start at 0, the same value getResourceId gives for "no
     * resource".
     */
    private int offsetRes;
    /**
     * Returned by getSubtitleTextColor.
     */
    private int borderRes;
    /**
     * Written by setCornerRes and returned by getInputTextSize.
     */
    private int cornerRes;
    /**
     * Written by setRadiusRes and returned by getDividerColor.
     */
    private int radiusRes;
    /**
     * Written by setMarginRes and returned by getRightButtonTextSize.
     */
    private int marginRes;
    /**
     * Written by setIconRes and returned by getOpsTextColor.
     */
    private int iconRes;
    /**
     * Written by setStrokeRes and returned by getOpsTextSize.
     */
    private int strokeRes;
    /**
     * Written by setBackgroundRes and returned by getBackground.
     */
    private int backgroundRes;
    /**
     * Written by setPaddingRes and returned by getInputTextColor.
     */
    private int paddingRes;
    /**
     * Returned by getRightButtonTextColor.
     */
    private int elevationRes;
    /**
     * Returned by getTitleTextSize.
     */
    private int shadowRes;
    /**
     * Written by setOffsetRes and returned by getLeftButtonTextColor.
     */
    private int offsetResValue;
    /**
     * Written by setTitleColorRes and returned by getTitleColor.
     */
    private int titleColorRes;
    /**
     * Written by setEndRes and returned by getSubtitleTextSize.
     */
    private int endRes;
    /**
     * Returned by getLeftButtonTextSize.
     */
    private int accentRes;

    @Override
    public Object clone() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-1792708316")) {
            return change.ipc$dispatch("-1792708316", new Object[]{this});
        }
        try {
            // Every field is an int, so the field-by-field copy from Object.clone shares no
            // per-instance state with the original. A setter call on the copy does not affect the
            // cached style 0. The static hook is not per instance and stays shared.
            return super.clone();
        } catch (CloneNotSupportedException e) {
            // Reached only if Object.clone rejects the class; the stack trace is printed, then
            // null is returned, so a caller that dereferences the result would fail.
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public int getLeftButtonTextColor() {
        IpChange change = $ipChange;
        // Every getter and setter below follows this pattern, each with its own id string. When
        // support accepts the id, the field is bypassed and the hook's result is returned instead.
        if (AndroidInstantRuntime.support(change, "-250531714")) {
            // The hook's result must be a non-null Integer, or the cast and unboxing throw.
            return ((Integer) change.ipc$dispatch("-250531714", new Object[]{this})).intValue();
        }
        return offsetResValue;
    }

    @Override
    public int getLeftButtonTextSize() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "291302635")) {
            return ((Integer) change.ipc$dispatch("291302635", new Object[]{this})).intValue();
        }
        return accentRes;
    }

    @Override
    public int getSubtitleTextSize() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-1687435552")) {
            return ((Integer) change.ipc$dispatch("-1687435552", new Object[]{this})).intValue();
        }
        return endRes;
    }

    @Override
    public int getDividerColor() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "1280946967")) {
            return ((Integer) change.ipc$dispatch("1280946967", new Object[]{this})).intValue();
        }
        return radiusRes;
    }

    @Override
    public int getInputTextSize() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-1017442001")) {
            return ((Integer) change.ipc$dispatch("-1017442001", new Object[]{this})).intValue();
        }
        return cornerRes;
    }

    @Override
    public int getOpsTextColor() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "1204991437")) {
            return ((Integer) change.ipc$dispatch("1204991437", new Object[]{this})).intValue();
        }
        return iconRes;
    }

    @Override
    public int getOpsTextSize() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-52112865")) {
            return ((Integer) change.ipc$dispatch("-52112865", new Object[]{this})).intValue();
        }
        return strokeRes;
    }

    @Override
    public int getBackground() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-1072780134")) {
            return ((Integer) change.ipc$dispatch("-1072780134", new Object[]{this})).intValue();
        }
        return backgroundRes;
    }

    @Override
    public int getTitleColor() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "1344559293")) {
            return ((Integer) change.ipc$dispatch("1344559293", new Object[]{this})).intValue();
        }
        return titleColorRes;
    }

    @Override
    public int getSubtitleTextColor() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "25979246")) {
            return ((Integer) change.ipc$dispatch("25979246", new Object[]{this})).intValue();
        }
        return borderRes;
    }

    @Override
    public int getRightButtonTextColor() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-1034029951")) {
            return ((Integer) change.ipc$dispatch("-1034029951", new Object[]{this})).intValue();
        }
        return elevationRes;
    }

    @Override
    public boolean isDividerShown() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-420142983")) {
            return ((Boolean) change.ipc$dispatch("-420142983", new Object[]{this})).booleanValue();
        }
        // No field backs this value, so neither the setters nor StyleParser can turn the divider
        // off; only a redirected call can return false.
        return true;
    }

    @Override
    public int getInputHintColor() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "2049595692")) {
            return ((Integer) change.ipc$dispatch("2049595692", new Object[]{this})).intValue();
        }
        return offsetRes;
    }

    @Override
    public int getRightButtonTextSize() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-465304683")) {
            return ((Integer) change.ipc$dispatch("-465304683", new Object[]{this})).intValue();
        }
        return marginRes;
    }

    @Override
    public int getInputTextColor() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-1780355724")) {
            return ((Integer) change.ipc$dispatch("-1780355724", new Object[]{this})).intValue();
        }
        return paddingRes;
    }

    @Override
    public int getTitleTextSize() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-1891260834")) {
            return ((Integer) change.ipc$dispatch("-1891260834", new Object[]{this})).intValue();
        }
        return shadowRes;
    }

    /**
     * Values are stored with no range check; 0 is what StyleParser passes when getResourceId finds
     * no resource. A redirected call passes this and the boxed value to the hook and leaves the
     * field untouched here.
     */
    public void setBackgroundRes(int backgroundRes) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "163431240")) {
            change.ipc$dispatch("163431240", new Object[]{this, Integer.valueOf(backgroundRes)});
        } else {
            this.backgroundRes = backgroundRes;
        }
    }

    /**
     * Example: setOffsetRes(5) then getLeftButtonTextColor() gives 5, while getInputHintColor()
     * keeps its earlier value.
     */
    public void setOffsetRes(int offsetRes) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-720246556")) {
            change.ipc$dispatch("-720246556", new Object[]{this, Integer.valueOf(offsetRes)});
        } else {
            // Stores into offsetResValue, the field getLeftButtonTextColor returns.
            this.offsetResValue = offsetRes;
        }
    }

    /**
     * Example: setStartRes(7) then getInputHintColor() gives 7, while getLeftButtonTextColor()
     * keeps its earlier value.
     */
    public void setStartRes(int startRes) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "1576511326")) {
            change.ipc$dispatch("1576511326", new Object[]{this, Integer.valueOf(startRes)});
        } else {
            // Stores into the field named offsetRes, which getInputHintColor returns.
            this.offsetRes = startRes;
        }
    }

    /**
     * Sets the value that getSubtitleTextSize returns.
     */
    public void setEndRes(int endRes) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "139887810")) {
            change.ipc$dispatch("139887810", new Object[]{this, Integer.valueOf(endRes)});
        } else {
            this.endRes = endRes;
        }
    }

    /**
     * Sets the value that getDividerColor returns.
     */
    public void setRadiusRes(int radiusRes) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "1965432683")) {
            change.ipc$dispatch("1965432683", new Object[]{this, Integer.valueOf(radiusRes)});
        } else {
            this.radiusRes = radiusRes;
        }
    }

    /**
     * Sets the value that getRightButtonTextSize returns.
     */
    public void setMarginRes(int marginRes) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "983717653")) {
            change.ipc$dispatch("983717653", new Object[]{this, Integer.valueOf(marginRes)});
        } else {
            this.marginRes = marginRes;
        }
    }

    /**
     * Sets the value that getOpsTextColor returns.
     */
    public void setIconRes(int iconRes) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-379907619")) {
            change.ipc$dispatch("-379907619", new Object[]{this, Integer.valueOf(iconRes)});
        } else {
            this.iconRes = iconRes;
        }
    }

    /**
     * Sets the value that getInputTextColor returns.
     */
    public void setPaddingRes(int paddingRes) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "1956705558")) {
            change.ipc$dispatch("1956705558", new Object[]{this, Integer.valueOf(paddingRes)});
        } else {
            this.paddingRes = paddingRes;
        }
    }

    /**
     * Sets the value that getOpsTextSize returns.
     */
    public void setStrokeRes(int strokeRes) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "1739345507")) {
            change.ipc$dispatch("1739345507", new Object[]{this, Integer.valueOf(strokeRes)});
        } else {
            this.strokeRes = strokeRes;
        }
    }

    /**
     * Sets the value that getTitleColor returns.
     */
    public void setTitleColorRes(int titleColorRes) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "2086509445")) {
            change.ipc$dispatch("2086509445", new Object[]{this, Integer.valueOf(titleColorRes)});
        } else {
            this.titleColorRes = titleColorRes;
        }
    }

    /**
     * Sets the value that getInputTextSize returns.
     */
    public void setCornerRes(int cornerRes) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "987623355")) {
            change.ipc$dispatch("987623355", new Object[]{this, Integer.valueOf(cornerRes)});
        } else {
            this.cornerRes = cornerRes;
        }
    }
}
