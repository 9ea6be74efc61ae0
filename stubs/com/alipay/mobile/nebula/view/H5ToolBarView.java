/* Stand-in for the Nebula H5 container (not served by any registry): only the members the app calls. */
package com.alipay.mobile.nebula.view;

import android.view.View;
import android.widget.ImageView;

import com.alipay.mobile.h5container.api.H5Page;

/** The tool bar under a page. */
public interface H5ToolBarView {
    View getContentView();

    ImageView getMenuView();

    void setH5Page(H5Page page);

    void setMenuImageResource(int resId);

    void showClose(boolean flag);

    void showImageViewReload(boolean flag);

    void showProgressBarReload(boolean flag);

    void showToolBar(boolean flag);
}
