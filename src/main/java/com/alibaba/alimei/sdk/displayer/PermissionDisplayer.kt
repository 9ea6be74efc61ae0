/*
 * Keeps an in-memory snapshot of the account's access decisions and answers permission checks from
 * it. executeLoad subscribes to changes in the "mail_sdk_sp" preferences and then loads the
 * decisions silently. Whenever this account's cache key changes, the decisions are fetched again.
 * Each successful fetch swaps in a whole new map and notifies listeners. onRelease unsubscribes
 * and empties the snapshot.
 */
package com.alibaba.alimei.sdk.displayer

import android.content.SharedPreferences
import android.text.TextUtils
import app.account.api.Callback2
import app.account4.MailFacade
import app.log3.CMailLogger
import app.util4.PreferenceStore
import app.util6.PermissionCacheUtils
import com.alibaba.alimei.framework.exception.AlimeiSdkException
import com.alibaba.alimei.restfulapi.request.data.DenyAction
import com.alibaba.alimei.restfulapi.response.data.gateway.Decision
import com.alibaba.alimei.restfulapi.response.data.gateway.DecisionResult
import java.util.Collections
import java.util.HashMap

class PermissionDisplayer(accountName: String?) :
    AbsPermissionDisplayer(accountName) {

    /**
     * Always replaced as a whole map and never changed in place, so a reader on another thread
     * sees either the old snapshot or the new one.
     */
    @Volatile
    private var decisions : Map<DenyAction, Decision> = emptyMap()

    /**
     * isSilent is passed straight to checkAccess; the initial load passes true and a
     * preference-triggered reload passes false.
     */
    private fun loadPermissionCache(isSilent : Boolean) {
        val listener: Callback2<DecisionResult> = object : Callback2<DecisionResult> {
            override fun onSuccess(result: DecisionResult?) {
                val container = HashMap<DenyAction, Decision>()
                // A null result, or entries with a null key or decision, are skipped, so a null
                // result leaves an empty map in which every action is allowed.
                result?.getEntries()?.forEach { entry ->
                    entry.getKey()?.let { key ->
                        entry.getDecision()?.let { decision ->
                            container[key] = decision
                        }
                    }
                }
                // Wrapped as unmodifiable because getAllDecisions hands this same map to callers.
                decisions = Collections.unmodifiableMap(container)
                notifyDataChanged()
            }

            // On failure the previous decisions stay in place and no change is notified.
            override fun onException(exception: AlimeiSdkException) {
                CMailLogger.logErrorTaggedThrowable(
                    TAG,
                    "[loadPermissionCache] query local permission cache fail",
                    exception
                )
            }
        }
        MailFacade.getGeneralApi(accountName).checkAccess(isSilent,listener)
    }

    override fun executeLoad() {
        super.executeLoad()

        // A failed registration is only logged; the initial load below still runs, but later cache
        // changes will not trigger reloads.
        try {
            PreferenceStore.registerListener(
                MailFacade.getContext(),
                "mail_sdk_sp",
                changedListener
            )
        } catch (t : Throwable) {
            CMailLogger.logErrorTaggedThrowable(
                TAG,
                "[executeLoad] register SharedPreferenceChanged fail",
                t
            )
        }
        loadPermissionCache(true)
    }

    override fun onRelease() {
        super.onRelease()

        try {
            PreferenceStore.unregisterListener(
                MailFacade.getContext(),
                "mail_sdk_sp",
                changedListener
            )
        } catch (t : Throwable) {
            CMailLogger.logErrorTaggedThrowable(
                TAG,
                "[onRelease] unregister SharedPreferenceChanged fail",
                t
            )
        }
        // Clear decisions
        decisions = emptyMap()
    }

    /**
     * Returns the current snapshot, which is empty before the first successful load and after
     * release.
     */
    override fun getAllDecisions() : Map<DenyAction, Decision> {
        return decisions
    }

    override fun isAllow(action: DenyAction): Boolean {
        // Only an explicit DENY blocks: an action with no entry, or any other decision, yields
        // true.
        return decisions[action] != Decision.DENY
    }

    private val changedListener = object : SharedPreferences.OnSharedPreferenceChangeListener {
        override fun onSharedPreferenceChanged(preferences: SharedPreferences?, key: String?) {
            // Reacts only to the key built for this account, so cache writes for other accounts
            // sharing the same preferences file are ignored.
            if (TextUtils.equals(key, PermissionCacheUtils.buildCacheKey(accountName))) {
                loadPermissionCache(false)
            }
        }
    }

    companion object {
        private const val TAG = "PermissionDisplayer"
    }
}
