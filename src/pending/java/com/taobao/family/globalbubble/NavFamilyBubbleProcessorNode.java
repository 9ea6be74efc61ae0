/*
 * LostThreadCollector subclass whose protected constructor passes null to its superclass.
 */
package com.taobao.family.globalbubble;

import com.taobao.android.nav.LostThreadCollector;

public class NavFamilyBubbleProcessorNode extends LostThreadCollector {

    protected NavFamilyBubbleProcessorNode() {
        super(null);
    }
}
