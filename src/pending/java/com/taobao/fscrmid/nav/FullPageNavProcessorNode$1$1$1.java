/*
 * Empty string list tied to its owning filter, serving as that filter's query parameter names.
 */
package com.taobao.fscrmid.nav;

import java.util.ArrayList;

class FullPageNavProcessorNode$1$1$1 extends ArrayList<String> {
    final FullPageNavProcessorNode$1$1 owner;

    FullPageNavProcessorNode$1$1$1(FullPageNavProcessorNode$1$1 owner) {
        this.owner = owner;
    }
}
