/* Stand-in for the Nebula H5 container (not served by any registry): only the members the app calls. */
package com.alipay.mobile.nebula.view;

import android.view.View;

/** The header shown while a page is pulled down. */
public interface H5PullHeaderView {
    View getContentView();
}
