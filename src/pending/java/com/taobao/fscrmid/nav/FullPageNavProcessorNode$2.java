/*
 * Empty list of Companion entries; its constructor adds no elements.
 */
package com.taobao.fscrmid.nav;

import com.taobao.android.nav.Companion;

import java.util.ArrayList;

class FullPageNavProcessorNode$2 extends ArrayList<Companion> {
    FullPageNavProcessorNode owner;

    FullPageNavProcessorNode$2(FullPageNavProcessorNode owner) {
    }
}
