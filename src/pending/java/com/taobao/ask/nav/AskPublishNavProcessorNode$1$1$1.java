/*
 * Query-key list for the publish-page URI filter; it is built empty, so that filter ignores query
 * parameters.
 */
package com.taobao.ask.nav;

import java.util.ArrayList;

class AskPublishNavProcessorNode$1$1$1 extends ArrayList<String> {
    final AskPublishNavProcessorNode$1$1 owner;

    AskPublishNavProcessorNode$1$1$1(AskPublishNavProcessorNode$1$1 owner) {
        this.owner = owner;
    }
}
