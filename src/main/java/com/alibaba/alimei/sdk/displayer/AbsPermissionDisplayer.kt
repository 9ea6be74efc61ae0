/*
 * Base displayer for permission decisions on an Identifiable, with empty load and release;
 * subclasses override the two open queries.
 */
package com.alibaba.alimei.sdk.displayer

import com.alibaba.alimei.framework.displayer.Displayer
import com.alibaba.alimei.framework.model.Identifiable
import com.alibaba.alimei.restfulapi.request.data.DenyAction
import com.alibaba.alimei.restfulapi.response.data.gateway.Decision

abstract class AbsPermissionDisplayer(displayerId: String?) : Displayer<Identifiable>(displayerId) {

    override fun onRelease() {

    }

    override fun executeLoad() {

    }

    open fun getAllDecisions(): Map<DenyAction, Decision> {
        return emptyMap()
    }

    /**
     * By default every DenyAction is allowed and getAllDecisions returns an empty map, so a
     * displayer without overrides restricts nothing.
     */
    open fun isAllow(action: DenyAction): Boolean {
        return true
    }
}
