/*
 * A node whose protected constructor passes null to the e_2 superclass constructor.
 */
package com.alibaba.triver.triver_shop.adapter;

import com.taobao.android.nav.e_2;

public class ShopNavAdapterNode extends e_2 {

    protected ShopNavAdapterNode() {
        super(null);
    }
}
