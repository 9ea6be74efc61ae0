/*
 * An empty query-key list; with no keys, the owning filter's query check passes every URI.
 */
package com.taobao.pha.tb;

import java.util.ArrayList;

class PrefetchProcessorNode$1$1$1 extends ArrayList<String> {

    final PrefetchProcessorNode$1$1 outer;

    PrefetchProcessorNode$1$1$1(PrefetchProcessorNode$1$1 filter) {
        outer = filter;
    }
}
