/*
 * Component-filter list for the publish node; its constructor adds nothing, so it stays empty.
 */
package com.taobao.ask.nav;

import com.taobao.android.nav.Companion;

import java.util.ArrayList;

class AskPublishNavProcessorNode$2 extends ArrayList<Companion> {
    AskPublishNavProcessorNode owner;

    AskPublishNavProcessorNode$2(AskPublishNavProcessorNode node) {
    }
}
