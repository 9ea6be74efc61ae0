package app.anr.style;

import android.util.SparseArray;

import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

public class StyleFactory {
    // Patch hook: when set and supporting a method id, the call is redirected to it.
    private static transient IpChange $ipChange;
    /**
     * Keeps one instance per id for the life of the process. Every caller gets the same object, so
     * changes to the MutableStyle under id 0 are visible everywhere.
     */
    private static SparseArray<ActionBarStyle> styles = new SparseArray();

    // Returns the cached style for the id, creating it on first use; unknown ids give null.
    static public ActionBarStyle getStyle(int selected) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-1020039768")) {
            return (ActionBarStyle) change.ipc$dispatch("-1020039768", new Object[]{Integer.valueOf(selected)});
        }
        // SparseArray.get returns null both for missing ids and for stored nulls. An unknown id
        // therefore reaches the switch on every call and is stored as null again.
        ActionBarStyle cachedStyle = styles.get(selected);
        if (cachedStyle != null) {
            return cachedStyle;
        }
        ActionBarStyle actionBarStyle;
        switch (selected) {
            case 0:
                actionBarStyle = new MutableStyle();
                break;
            case 1:
                actionBarStyle = new DarkStyle();
                break;
            case 2:
                actionBarStyle = new LightStyle();
                break;
            case 3:
                actionBarStyle = new LightStyle2();
                break;
            case 4:
                actionBarStyle = new ClassicStyle();
                break;
            default:
                actionBarStyle = null;
                break;
        }
        styles.put(selected, actionBarStyle);
        return actionBarStyle;
    }
}
