/*
 * A query key list holding the single name ut_sk, so the owning filter accepts only Uris carrying
 * that parameter.
 */
package com.taobao.share.copy;

import java.util.ArrayList;

class NavShareUrlBackFlowProcessorNode$1$1$1 extends ArrayList<String> {
    final NavShareUrlBackFlowProcessorNode$1$1 outer;

    NavShareUrlBackFlowProcessorNode$1$1$1(NavShareUrlBackFlowProcessorNode$1$1 navShareUrlBackFlowProcessorNode$1$1) {

        this.outer = navShareUrlBackFlowProcessorNode$1$1;

        add("ut_sk");
    }
}
