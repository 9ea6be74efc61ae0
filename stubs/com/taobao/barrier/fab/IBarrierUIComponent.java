/*
 * Stand-in for a missing type of the barrier (hurdle) performance monitor, a vendor SDK with no
 * public artifact whose other classes are in the tree:
 * a barrier that shows as an item of the floating debug menu, in one category.
 */
package com.taobao.barrier.fab;

import android.content.Context;

public interface IBarrierUIComponent {

    enum Category {
        UED, PERF, MUVP, CFG
    }

    interface OnComponentClicked {
        /** true when the component now acts (the floating button then closes it on a click). */
        boolean onClick(Context ctx);
    }

    interface OnComponentActionClosed {
        void onClose();
    }

    int iconRes();

    String title();

    Category category();

    OnComponentClicked getOnComponentClicked();

    OnComponentActionClosed getOnComponentClosed();
}
