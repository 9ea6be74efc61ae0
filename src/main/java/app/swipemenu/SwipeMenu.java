/*
 * Collects the SwipeMenuItem entries for one swipe menu, together with a Context and an int
 * position. Items are appended by addItem and read back through getItems, which returns the live
 * ArrayList rather than a copy, so a caller that changes it changes the menu. The position starts
 * at 0 and is only a stored value here. Each accessor first offers the call to $ipChange when
 * AndroidInstantRuntime reports support for its key.
 */
package app.swipemenu;

import android.content.Context;

import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import java.util.ArrayList;
import java.util.List;

public class SwipeMenu {
    private static transient IpChange $ipChange;
    private Context context;
    private List<SwipeMenuItem> items;
    /**
     * Starts at 0 until setPosition is called; no range check is made.
     */
    private int position = 0;

    public SwipeMenu(Context context) {
        this.context = context;
        this.items = new ArrayList();
    }

    public void addItem(SwipeMenuItem item) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-211226546")) {
            ipChange.ipc$dispatch("-211226546", new Object[]{this, item});
        } else {
            // Appends without null or duplicate checks, so items keep the order in which they were
            // added.
            this.items.add(item);
        }
    }

    public Context getContext() {
        IpChange ipChange = $ipChange;
        return AndroidInstantRuntime.support(ipChange, "225523121") ? (Context) ipChange.ipc$dispatch("225523121", new Object[]{this}) : this.context;
    }

    public List<SwipeMenuItem> getItems() {
        IpChange ipChange = $ipChange;
        // Returns the backing list itself, not a copy.
        return AndroidInstantRuntime.support(ipChange, "2123141024") ? (List) ipChange.ipc$dispatch("2123141024", new Object[]{this}) : this.items;
    }

    public int getPosition() {
        IpChange ipChange = $ipChange;
        return AndroidInstantRuntime.support(ipChange, "2089156508") ? ((Integer) ipChange.ipc$dispatch("2089156508", new Object[]{this})).intValue() : this.position;
    }

    public void setPosition(int position) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1250124678")) {
            ipChange.ipc$dispatch("1250124678", new Object[]{this, Integer.valueOf(position)});
        } else {
            this.position = position;
        }
    }
}
