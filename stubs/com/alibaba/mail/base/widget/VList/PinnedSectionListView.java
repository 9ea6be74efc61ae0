// Stand-in for the pinned-section list library that the app ships under
// com.alibaba.mail.base.widget.VList (not served by any registry under this name): a ListView and
// the adapter contract its adapters implement, under the names the app's code uses. Sections are
// not pinned while scrolling.
package com.alibaba.mail.base.widget.VList;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class PinnedSectionListView extends ListView {

    /** The adapter contract: b(viewType) tells whether rows of that type are section headers to pin; c() whether pinning is on. */
    public interface e_2 {
        boolean b(int viewType);

        boolean c();
    }

    public PinnedSectionListView(Context context) {
        super(context);
    }

    public PinnedSectionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PinnedSectionListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
