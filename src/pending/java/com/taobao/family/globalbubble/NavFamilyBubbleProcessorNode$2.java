/*
 * Empty list of Companion entries; its constructor adds no elements.
 */
package com.taobao.family.globalbubble;

import com.taobao.android.nav.Companion;

import java.util.ArrayList;

class NavFamilyBubbleProcessorNode$2 extends ArrayList<Companion> {
    NavFamilyBubbleProcessorNode owner;

    NavFamilyBubbleProcessorNode$2(NavFamilyBubbleProcessorNode owner) {
    }
}
