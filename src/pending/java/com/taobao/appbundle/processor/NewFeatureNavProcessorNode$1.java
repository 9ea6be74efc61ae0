/*
 * Holds the node's URI filters, seeded with a single filter that accepts every scheme, host and
 * path.
 */
package com.taobao.appbundle.processor;

import com.taobao.android.nav.UriFilter;

import java.util.ArrayList;

class NewFeatureNavProcessorNode$1 extends ArrayList<UriFilter> {
    NewFeatureNavProcessorNode owner;

    NewFeatureNavProcessorNode$1(NewFeatureNavProcessorNode node) {
        add(new NewFeatureNavProcessorNode$1$1(this));
    }
}
