/*
 * Publish-page processor node; its constructor only passes null to the base constructor.
 */
package com.taobao.ask.nav;

import com.taobao.android.nav.LostThreadCollector;

public class AskPublishNavProcessorNode extends LostThreadCollector {
    protected AskPublishNavProcessorNode() {
        super(null);
    }
}
