/*
 * A list of Companion filters whose constructor adds one ComponentFilter, passing this list as its
 * owner.
 */
package com.taobao.android.purchase;

import com.taobao.android.nav.Companion;

import java.util.ArrayList;

class TBBuyNavProcessorNode$2 extends ArrayList<Companion> {

    TBBuyNavProcessorNode owner;

    TBBuyNavProcessorNode$2(TBBuyNavProcessorNode owner) {
        add(new ComponentFilter(this));
    }
}
