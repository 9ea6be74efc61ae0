/*
 * A list of Companion entries that the constructor leaves empty, since it adds no elements.
 */
package com.taobao.search.searchdoor;

import com.taobao.android.nav.Companion;

import java.util.ArrayList;

class CouponSRPNavPreProcessorNode$2 extends ArrayList<Companion> {
    CouponSRPNavPreProcessorNode outer;

    CouponSRPNavPreProcessorNode$2(CouponSRPNavPreProcessorNode couponSRPNavPreProcessorNode) {
    }
}
