/* Stand-in for the Nebula H5 container (not served by any registry): only the members the app calls. */
package com.alipay.mobile.nebula.view;

import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/** The menu opened from the tool bar. */
public interface H5ToolMenuView {
    void setList(List<H5NavMenuItem> list);

    View getItemView(int index, ViewGroup parent);
}
