/*
 * An empty list of Companion entries for the prefetch node; its constructor adds nothing.
 */
package com.taobao.pha.tb;

import com.taobao.android.nav.Companion;

import java.util.ArrayList;

class PrefetchProcessorNode$2 extends ArrayList<Companion> {
    PrefetchProcessorNode outer;

    PrefetchProcessorNode$2(PrefetchProcessorNode node) {
    }
}
