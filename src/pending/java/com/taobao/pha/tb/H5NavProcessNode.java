/*
 * Navigation node built on LostThreadCollector, passing null to its constructor.
 */
package com.taobao.pha.tb;

import com.taobao.android.nav.LostThreadCollector;

public class H5NavProcessNode extends LostThreadCollector {

    protected H5NavProcessNode() {
        super(null);
    }
}
