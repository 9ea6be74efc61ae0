/*
 * Supplies the secondary action-bar setup, which differs from PrimaryActionBarConfig only in
 * asking StyleFactory for style index 2.
 */
package ui.actionbar;

import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import app.anr.style.ActionBarStyle;

import app.anr.style.StyleFactory;

import app.resource.LayoutIds;

public class SecondaryActionBarConfig implements ActionBarConfig {
    private static transient IpChange $ipChange;

    @Override
    public ActionBarStyle getActionBarStyle() {
        // Each getter first checks whether AndroidInstantRuntime supports its method key. If it
        // does, the value comes from ipChange.ipc$dispatch and the default after the colon is not
        // used.
        IpChange ipChange = $ipChange;
        return AndroidInstantRuntime.support(ipChange, "-2044989373") ? (ActionBarStyle) ipChange.ipc$dispatch("-2044989373", new Object[]{this}) : StyleFactory.getStyle(2);
    }

    @Override
    public int getMenuRes() {
        IpChange ipChange = $ipChange;
        // Returning 0 makes ActionBarBuilder.create skip StyleParser and use getActionBarStyle, so
        // style index 2 applies.
        return AndroidInstantRuntime.support(ipChange, "720965637") ? ((Integer) ipChange.ipc$dispatch("720965637", new Object[]{this})).intValue() : 0;
    }

    @Override
    public int getLayoutRes() {
        IpChange ipChange = $ipChange;
        return AndroidInstantRuntime.support(ipChange, "1196434218") ? ((Integer) ipChange.ipc$dispatch("1196434218", new Object[]{this})).intValue() : LayoutIds.actionBar;
    }
}
