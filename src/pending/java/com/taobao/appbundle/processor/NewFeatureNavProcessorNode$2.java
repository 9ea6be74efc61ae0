/*
 * Component-filter list for the node; its constructor adds nothing, so it stays empty.
 */
package com.taobao.appbundle.processor;

import com.taobao.android.nav.Companion;

import java.util.ArrayList;

class NewFeatureNavProcessorNode$2 extends ArrayList<Companion> {
    NewFeatureNavProcessorNode owner;

    NewFeatureNavProcessorNode$2(NewFeatureNavProcessorNode node) {
    }
}
