/*
 * Empty string list that keeps a link to its owning filter and serves as that filter's list of
 * query parameter names.
 */
package com.taobao.family.globalbubble;

import java.util.ArrayList;

class NavFamilyBubbleProcessorNode$1$1$1 extends ArrayList<String> {
    final NavFamilyBubbleProcessorNode$1$1 owner;

    NavFamilyBubbleProcessorNode$1$1$1(NavFamilyBubbleProcessorNode$1$1 owner) {
        this.owner = owner;
    }
}
