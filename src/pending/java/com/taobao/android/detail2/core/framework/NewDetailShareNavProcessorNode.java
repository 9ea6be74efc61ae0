/*
 * Defines a LostThreadCollector subclass; its protected constructor passes null to the parent
 * constructor.
 */
package com.taobao.android.detail2.core.framework;

import com.taobao.android.nav.LostThreadCollector;

public class NewDetailShareNavProcessorNode extends LostThreadCollector{
    protected NewDetailShareNavProcessorNode (){
        super(null);
    }
}
