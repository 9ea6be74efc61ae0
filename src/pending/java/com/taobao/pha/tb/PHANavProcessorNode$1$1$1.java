/*
 * Lists the four query keys the owning filter looks for; a URI matches when it carries any one of
 * them.
 */
package com.taobao.pha.tb;

import java.util.ArrayList;

class PHANavProcessorNode$1$1$1 extends ArrayList<String> {

    final PHANavProcessorNode$1$1 outer;

    PHANavProcessorNode$1$1$1(PHANavProcessorNode$1$1 filter) {
        outer = filter;
        this.add("pha");
        this.add("wh_hckj");
        this.add("__pha_container__");
        this.add("pha_manifest");
    }
}
