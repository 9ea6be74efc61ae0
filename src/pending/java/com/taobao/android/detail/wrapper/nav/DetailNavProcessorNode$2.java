/*
 * Holds a list of Companion entries; the constructor adds none, so it starts empty.
 */
package com.taobao.android.detail.wrapper.nav;

import com.taobao.android.nav.Companion;

import java.util.ArrayList;

/*package*/  class DetailNavProcessorNode$2 extends ArrayList<Companion> {
    DetailNavProcessorNode owner;

    DetailNavProcessorNode$2(DetailNavProcessorNode owner) {

    }
}
