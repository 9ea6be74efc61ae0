/*
 * An initially empty list of query parameter names, tied to the filter that owns it and uses it as
 * queryKeys.
 */
package com.taobao.search.searchdoor;

import java.util.ArrayList;

class CouponSRPNavPreProcessorNode$1$1$1 extends ArrayList<String> {
    final CouponSRPNavPreProcessorNode$1$1 outer;

    CouponSRPNavPreProcessorNode$1$1$1(CouponSRPNavPreProcessorNode$1$1 couponSRPNavPreProcessorNode$1$1) {
        this.outer = couponSRPNavPreProcessorNode$1$1;
    }
}
