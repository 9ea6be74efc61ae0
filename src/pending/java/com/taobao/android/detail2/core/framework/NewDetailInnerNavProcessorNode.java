/*
 * Defines a LostThreadCollector subclass whose protected constructor hands null to its parent.
 */
package com.taobao.android.detail2.core.framework;

import com.taobao.android.nav.LostThreadCollector;

public class NewDetailInnerNavProcessorNode extends LostThreadCollector{
    protected NewDetailInnerNavProcessorNode (){
        super(null);
    }
}
