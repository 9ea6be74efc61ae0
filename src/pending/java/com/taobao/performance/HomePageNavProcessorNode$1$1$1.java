/*
 * Holds this filter's query keys; it stays empty, so the query check matches every URI.
 */
package com.taobao.performance;

import java.util.ArrayList;

class HomePageNavProcessorNode$1$1$1 extends ArrayList<String> {

    final HomePageNavProcessorNode$1$1 outer;

    HomePageNavProcessorNode$1$1$1(HomePageNavProcessorNode$1$1 filter) {
        outer = filter;
    }
}
