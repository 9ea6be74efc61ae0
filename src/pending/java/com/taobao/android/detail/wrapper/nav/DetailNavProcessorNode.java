/*
 * Defines a LostThreadCollector subclass whose constructor passes null to its parent.
 */
package com.taobao.android.detail.wrapper.nav;

import com.taobao.android.nav.LostThreadCollector;

public class DetailNavProcessorNode extends LostThreadCollector {
    protected DetailNavProcessorNode() {
        super(null);
    }
}
