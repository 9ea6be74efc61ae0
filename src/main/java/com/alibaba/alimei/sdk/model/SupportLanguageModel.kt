/*
 * Pairs a nullable language and name, and reports _id (default -1) as its Identifiable id.
 */
package com.alibaba.alimei.sdk.model

import com.alibaba.alimei.framework.model.Identifiable

class SupportLanguageModel(var language: String?, var name: String?) : Identifiable {
    var lastReqTime: Long = 0
    
    var _id: Long = -1

    override fun getId(): Long {
        return _id
    }
}
