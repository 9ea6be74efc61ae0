/*
 * Supplies the primary action-bar setup: style index 1 from StyleFactory, no menu resource, and
 * the shared LayoutIds.actionBar layout.
 */
package ui.actionbar;

import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import app.anr.style.ActionBarStyle;

import app.anr.style.StyleFactory;

import app.resource.LayoutIds;

public class PrimaryActionBarConfig implements ActionBarConfig {
    private static transient IpChange $ipChange;

    @Override
    public ActionBarStyle getActionBarStyle() {
        // Each getter first checks whether AndroidInstantRuntime supports its method key. If it
        // does, the value comes from ipChange.ipc$dispatch and the default after the colon is not
        // used.
        IpChange ipChange = $ipChange;
        return AndroidInstantRuntime.support(ipChange, "-1725869086") ? (ActionBarStyle) ipChange.ipc$dispatch("-1725869086", new Object[]{this}) : StyleFactory.getStyle(1);
    }

    @Override
    public int getMenuRes() {
        // Returning 0 makes ActionBarBuilder.create skip StyleParser and use getActionBarStyle
        // instead.
        IpChange ipChange = $ipChange;
        return AndroidInstantRuntime.support(ipChange, "1231244998") ? ((Integer) ipChange.ipc$dispatch("1231244998", new Object[]{this})).intValue() : 0;
    }

    @Override
    public int getLayoutRes() {
        IpChange ipChange = $ipChange;
        return AndroidInstantRuntime.support(ipChange, "-519234005") ? ((Integer) ipChange.ipc$dispatch("-519234005", new Object[]{this})).intValue() : LayoutIds.actionBar;
    }
}
