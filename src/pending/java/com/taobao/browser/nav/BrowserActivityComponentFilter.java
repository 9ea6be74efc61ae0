/*
 * Component filter matching one activity: packageFilter and classFilter each accept null or one
 * fixed name, compared exactly and case-sensitively.
 */
package com.taobao.browser.nav;

import com.taobao.android.nav.Companion;

class BrowserActivityComponentFilter implements Companion {
    final BrowserActivityProcessorNode$2 owner;

    BrowserActivityComponentFilter(BrowserActivityProcessorNode$2 owner) {
        this.owner = owner;
    }

    @Override
    public boolean packageFilter(String packageName) {
        // A null name counts as a match, so a check on an unset package passes.
        if (packageName == null) {
            return true;
        }
        return packageName.equals("com.taobao.taobao");
    }

    @Override
    public boolean classFilter(String className) {
        if (className == null) {
            return true;
        }
        return className.equals("com.taobao.browser.BrowserActivity");
    }
}
