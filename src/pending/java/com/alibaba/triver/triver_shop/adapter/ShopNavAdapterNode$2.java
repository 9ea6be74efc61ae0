/*
 * Declares an empty list of a_2 entries; its constructor adds nothing.
 */
package com.alibaba.triver.triver_shop.adapter;

import com.taobao.android.nav.a_2;

import java.util.ArrayList;

class ShopNavAdapterNode$2 extends ArrayList<a_2> {
    ShopNavAdapterNode shopNav;

    ShopNavAdapterNode$2(ShopNavAdapterNode node) {
    }
}
