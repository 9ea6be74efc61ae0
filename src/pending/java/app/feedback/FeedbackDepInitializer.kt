package app.feedback

import com.alibaba.dingtalk.feedback.FeedbackDepRegistry

object FeedbackDepInitializer {
    @Volatile
    private var initialized = false

    @JvmStatic
    fun register() {
        // Repeat calls return at once. The flag is set only after every setter has run, so a call
        // that throws midway is redone in full next time.
        if (initialized) return

        FeedbackDepRegistry.run {
            setBaseDep(FeedbackBaseDepImpl())
            setEnvironmentDep(FeedbackEnvironmentDepImpl())
            setRpcDep(FeedbackRpcImpl())
            setUiDep(FeedbackUiDepImpl())
            setCommitDep(FeedbackCommitDepImpl())
            setViewDep(FeedbackViewDepImpl())
            setResourceDep(FeedbackResourceImpl())
            setWebDep(FeedbackWebDepImpl())
            setNetworkDep(NetworkDepImpl())
            setImageDep(ImageDepImpl())
            setToastDep(FeedbackToastImpl())
            setKeyboardDep(KeyboardDepImpl())
            setStatisticsDep(FeedbackStatisticsImpl())
        }
        initialized = true
    }
}
