/*
 * An empty list of Companion entries; its constructor adds nothing.
 */
package com.taobao.pha.tb;

import com.taobao.android.nav.Companion;

import java.util.ArrayList;

class PHANavProcessorNode$2 extends ArrayList<Companion> {
    PHANavProcessorNode outer;

    PHANavProcessorNode$2(PHANavProcessorNode node) {
    }
}
