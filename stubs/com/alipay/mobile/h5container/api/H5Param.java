/* Stand-in for the Nebula H5 container (not served by any registry): only the members the app calls. */
package com.alipay.mobile.h5container.api;

/** Page parameter names and values. */
public class H5Param {
    public enum OptionType { ICON, TEXT, MENU }
}
