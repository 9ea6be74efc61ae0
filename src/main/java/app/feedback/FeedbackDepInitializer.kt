/*
 * Installs this app's implementation of each feedback dependency into FeedbackDepRegistry, and
 * once that is done, later register calls return early.
 */
package app.feedback

import com.alibaba.dingtalk.feedback.FeedbackDepRegistry

object FeedbackDepInitializer {
    @Volatile
    private var initialized = false

    @JvmStatic
    fun register() {
        // The flag is written only after every dependency is assigned, so a call that sees true
        // finds the registry already filled.
        if (initialized) return

        FeedbackDepRegistry.run {
            baseDep = FeedbackBaseDepImpl()
            environmentDep = FeedbackEnvironmentDepImpl()
            rpcDep = FeedbackRpcImpl()
            uiDep = FeedbackUiDepImpl()
            commitDep = FeedbackCommitDepImpl()
            viewDep = FeedbackViewDepImpl()
            resourceDep = FeedbackResourceImpl()
            webDep = FeedbackWebDepImpl()
            networkDep = NetworkDepImpl()
            imageDep = ImageDepImpl()
            toastDep = FeedbackToastImpl()
            keyboardDep = KeyboardDepImpl()
            statisticsDep = FeedbackStatisticsImpl()
        }
        initialized = true
    }
}
