/*
 * Turns one feedback submission into an NPS log record and sends it through the REST API's NPS
 * service. commit flattens the key-value pairs into a map and builds an ordered payload that mixes
 * those values with app, device and account data. It wraps that payload in a single-item list
 * inside NpsFeedbackInfo, serializes it with Gson and submits it asynchronously, while
 * NpsSubmitCallback only logs the outcome. Any exception raised while building or sending is
 * logged and reported through the registry's alarm rather than rethrown to the caller.
 */
package app.feedback

import app.account4.AlimeiSdkProxy
import app.context2.ArtifactRegistry
import app.log4.Logger2
import app.util2.AppUtils
import app.util4.GsonProvider
import app.util4.SecurityKeyProvider
import app.util4.ThrowableUtils
import app.util6.MailUtils
import com.alibaba.alimei.restfulapi.AlimeiResfulApi
import com.alibaba.alimei.restfulapi.exception.NetworkException
import com.alibaba.alimei.restfulapi.exception.ServiceException
import com.alibaba.alimei.restfulapi.request.data.nps.NpsFeedbackInfo
import com.alibaba.alimei.restfulapi.request.data.nps.NpsLogCommitItems
import com.alibaba.alimei.restfulapi.response.data.nps.NpsSubmitResult
import com.alibaba.alimei.restfulapi.service.RpcCallback
import com.alibaba.dingtalk.feedback.dependency.IFeedbackCommitDep
import java.util.ArrayList
import java.util.Collections
import java.util.LinkedHashMap

class FeedbackCommitDepImpl : IFeedbackCommitDep {
    companion object {
    }



    /**
     * Receives the submit result: success is logged at warn level and network or service failures
     * at verbose level. Nothing is retried or passed back to commit's caller.
     */
    class NpsSubmitCallback : RpcCallback<NpsSubmitResult> {
        override fun onPostExecute(result: NpsSubmitResult?) {

        }

        override fun onSuccess(result: NpsSubmitResult?) {

            Logger2.warn("CommitDep", "submitNpsInfo result: $result")
        }

        override fun onNetworkException(exception: NetworkException?) {
            Logger2.verbose("CommitDep", "submitNpsInfo onNetworkException: $exception")
        }

        override fun onServiceException(exception: ServiceException?) {
            Logger2.verbose("CommitDep", "submitNpsInfo onServiceException: $exception")
        }
    }

    override fun commit(
            feedbackTraceId: String,
            category: String,
            eventName: String,
            feedbackId: String,
            keyValues: List<Pair<String, Any?>>) {

        try {

            // associate keeps the last value for a duplicate key, so two conf_id pairs yield the
            // second one.
            val kvMap = keyValues.associate { (k, v) -> k to v }
            val feedbackContentsMap = LinkedHashMap<String, Any?>()
            // Several fields are renamed from the incoming keys, such as conf_id to app_id and
            // sub_type to sub_biz_type; a missing key stores null.
            feedbackContentsMap["app_id"] = kvMap["conf_id"]
            feedbackContentsMap["category"] = "alimail_feedback"
            feedbackContentsMap["timestamp"] = System.currentTimeMillis().toString()
            feedbackContentsMap["ua"] = AppUtils.getUserAgent(AlimeiSdkProxy.getContext())
            feedbackContentsMap["app_version"] =
                AppUtils.getAppVersionName(AlimeiSdkProxy.getContext())
            feedbackContentsMap["trace_id"] = SecurityKeyProvider.getTraceId()
            feedbackContentsMap["args_module_type"] = kvMap["module_type"]
            feedbackContentsMap["biz_type"] = kvMap["biz_type"]
            feedbackContentsMap["sub_biz_type"] = kvMap["sub_type"]
            feedbackContentsMap["nick"] =
                AlimeiSdkProxy.getAccountApi()?.defaultUserAccount?.nickName
            feedbackContentsMap["uid"] = AlimeiSdkProxy.getAccountApi().defaultAccountName
            feedbackContentsMap["org_id"] =
                MailUtils.getDomain(AlimeiSdkProxy.getAccountApi().defaultAccountName)
            feedbackContentsMap["event_name"] = "alimail_feedback_submit_event"
            feedbackContentsMap["feedback_contents"] = kvMap["feedback_contents"]
            feedbackContentsMap["survey_type"] = kvMap["survey_type"]
            feedbackContentsMap["survey_value"] = kvMap["survey_value"]

            // The check runs after the whole map is built; without a survey value nothing is sent
            // and nothing is logged.
            if (feedbackContentsMap["survey_value"] == null) {
                return
            }

            val feedbackContents: MutableList<MutableMap<String, Any?>> = ArrayList<MutableMap<String, Any?>>()
            feedbackContents.add(feedbackContentsMap)
            val npsLogCommitItems: MutableList<NpsLogCommitItems> =
                Collections.singletonList(NpsLogCommitItems("feed_back", feedbackContents as List<Map<String, Any>>))
            val info = NpsFeedbackInfo("memory", npsLogCommitItems)
            // If no NPS service is returned for the default account, the payload is dropped
            // without any log.
            AlimeiResfulApi.getNpsService(AlimeiSdkProxy.getAccountApi().defaultAccountName, true)
                ?.let {
                val data = GsonProvider.getGson().toJson(info)
                it.submitNpsInfo(data, NpsSubmitCallback())
            }

        } catch (e: Throwable) {
            Logger2.errorWithThrowable("CommitDep", e)
            ArtifactRegistry.getAlarm().robotAlarm(
                "CommitDep",
                "subimt nps error",
                ThrowableUtils.getStackTraceString(e),
                null)
        }

    }
}
