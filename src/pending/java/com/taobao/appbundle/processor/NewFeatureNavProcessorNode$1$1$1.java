/*
 * Query-key list for the sibling URI filter; it is built empty, so that filter's query check
 * passes every URI.
 */
package com.taobao.appbundle.processor;

import java.util.ArrayList;

class NewFeatureNavProcessorNode$1$1$1 extends ArrayList<String> {
    final NewFeatureNavProcessorNode$1$1 owner;

    NewFeatureNavProcessorNode$1$1$1(NewFeatureNavProcessorNode$1$1 owner) {
        this.owner = owner;
    }
}
