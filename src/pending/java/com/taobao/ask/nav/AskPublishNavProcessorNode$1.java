/*
 * Holds the publish node's URI filters, seeded with the single filter that matches the publish
 * page.
 */
package com.taobao.ask.nav;

import com.taobao.android.nav.UriFilter;

import java.util.ArrayList;

class AskPublishNavProcessorNode$1 extends ArrayList<UriFilter> {
    AskPublishNavProcessorNode owner;

    AskPublishNavProcessorNode$1(AskPublishNavProcessorNode node) {
        add(new AskPublishNavProcessorNode$1$1(this));
    }
}
