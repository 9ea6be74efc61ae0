/*
 * Processor node whose constructor only passes null to the LostThreadCollector base constructor.
 */
package com.taobao.appbundle.processor;

import com.taobao.android.nav.LostThreadCollector;

public class NewFeatureNavProcessorNode extends LostThreadCollector {
    protected NewFeatureNavProcessorNode() {
        super(null);
    }
}
