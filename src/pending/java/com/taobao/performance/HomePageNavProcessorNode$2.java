/*
 * An empty list of Companion entries for the home-page node; its constructor adds nothing.
 */
package com.taobao.performance;

import com.taobao.android.nav.Companion;

import java.util.ArrayList;

class HomePageNavProcessorNode$2 extends ArrayList<Companion> {
    HomePageNavProcessorNode outer;

    HomePageNavProcessorNode$2(HomePageNavProcessorNode node) {
    }
}
