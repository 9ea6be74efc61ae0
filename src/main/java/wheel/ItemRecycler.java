/*
 * Collects wheel item views that leave the visible range so they can be reused.
 * recycleInvisibleViews strips out-of-range children from the container and files each into one of
 * two first-in-first-out lists, which getCachedView and getRecycledView drain from the front and
 * clearAll empties.
 */
package wheel;

import android.view.View;
import android.widget.LinearLayout;

import com.alibaba.mail.base.widget.calendar.WheelView;

import java.util.LinkedList;
import java.util.List;

public class ItemRecycler {

    private WheelView wheelView;
    private List<View> cachedViews;
    private List<View> recycledViews;

    public ItemRecycler(WheelView wv) {
        this.wheelView = wv;
    }

    private List<View> appendView(View view, List<View> vs) {
        if (vs == null) {
            vs = new LinkedList<View>();
        }
        vs.add(view);
        return vs;
    }

    private View pollFirst(List<View> vs) {
        if (vs != null && vs.size() > 0) {
            View view = vs.get(0);
            vs.remove(0);
            return view;
        }
        return null;
    }

    /**
     * Indices inside the adapter's bounds, and any index on a cyclic wheel, go to cachedViews;
     * out-of-bounds indices on a non-cyclic wheel go to recycledViews.
     */
    private void recycleView(View view, int n) {
        int itemCount = wheelView.getViewAdapter().getItemsCount();

        if (n < 0 || n >= itemCount) {
            if (wheelView.isCyclic()) {
                while (n < 0) {
                    n += itemCount;
                }
                n = n % itemCount;
            } else {
                recycledViews = appendView(view, recycledViews);
                return;
            }
        }
        cachedViews = appendView(view, cachedViews);

    }

    public void clearAll() {
        if (cachedViews != null) {
            cachedViews.clear();
        }
        if (recycledViews != null) {
            recycledViews.clear();
        }
    }

    /**
     * 移除屏幕外被回收的view
     */
    public int recycleInvisibleViews(LinearLayout container, int first, ItemRange range) {
        int n = first;
        // n advances on every pass, but i advances only when a child is kept, because removing
        // child i shifts the next child into slot i; with first 5 and range 6..8, child 0 (item 5)
        // is removed and first becomes 6, the index of the new first child.
        for (int i = 0; i < container.getChildCount(); ++n) {
            if (!range.contains(n)) {
                recycleView(container.getChildAt(i), n);
                container.removeViewAt(i);
                if (i == 0) {
                    // first item
                    ++first;
                }
            } else {
                ++i;
            }
        }
        return first;
    }

    public View getRecycledView() {
        return pollFirst(recycledViews);
    }

    public View getCachedView() {
        return pollFirst(cachedViews);
    }
}
