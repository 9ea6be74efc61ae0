/*
 * An empty query-key list; with no keys, its filter's query check accepts any URI.
 */
package com.taobao.pha.tb;

import java.util.ArrayList;

class H5NavProcessNode$1$1$1 extends ArrayList<String> {

    final H5NavProcessNode$1$1 outer;

    H5NavProcessNode$1$1$1(H5NavProcessNode$1$1 filter) {
        outer = filter;
    }
}
