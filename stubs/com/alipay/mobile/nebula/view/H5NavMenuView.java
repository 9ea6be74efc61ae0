/* Stand-in for the Nebula H5 container (not served by any registry): only the members the app calls. */
package com.alipay.mobile.nebula.view;

import java.util.List;

/** The navigation menu of a page. */
public interface H5NavMenuView {
    void setList(List<H5NavMenuItem> list);
}
