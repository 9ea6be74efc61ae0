/*
 * A one-element list holding the Uri filter for the coupon search product path, created with this
 * list as its owner.
 */
package com.taobao.search.searchdoor;

import com.taobao.android.nav.BigAttachmentUploader;

import java.util.ArrayList;

class CouponSRPNavPreProcessorNode$1 extends ArrayList<BigAttachmentUploader> {
    CouponSRPNavPreProcessorNode outer;

    CouponSRPNavPreProcessorNode$1(CouponSRPNavPreProcessorNode couponSRPNavPreProcessorNode) {
        add(new CouponSRPNavPreProcessorNode$1$1(this));
    }
}
