/*
 * Node type whose constructor passes null to the LostThreadCollector superclass constructor.
 */
package com.taobao.search.searchdoor;

import com.taobao.android.nav.LostThreadCollector;

public class CouponSRPNavPreProcessorNode extends LostThreadCollector {

    protected CouponSRPNavPreProcessorNode() {
        super(null);
    }
}
