/*
 * A Companion list for the share-link node; its constructor adds nothing, so it starts empty.
 */
package com.taobao.share.copy;

import com.taobao.android.nav.Companion;

import java.util.ArrayList;

class NavShareUrlBackFlowProcessorNode$2 extends ArrayList<Companion> {
    NavShareUrlBackFlowProcessorNode outer;

    NavShareUrlBackFlowProcessorNode$2(NavShareUrlBackFlowProcessorNode navShareUrlBackFlowProcessorNode) {
    }
}
