/* Stand-in for the Nebula H5 container (not served by any registry): only the members the app calls. */
package com.alipay.mobile.nebula.view;

import android.view.View;

/** A view that hosts the web content. */
public interface H5WebContentView {
    View getContentView();
}
