/* Stand-in for the Nebula H5 container (not served by any registry): only the members the app calls. */
package com.alipay.mobile.nebula.view;

import android.graphics.drawable.Drawable;

/** One entry of the tool menu. */
public class H5NavMenuItem {
    public String name;
    public Drawable icon;
}
