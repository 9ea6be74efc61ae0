/*
 * Connects ANR detection to the crash SDK and keeps ANR business errors as JSON files until they
 * are confirmed and reported. initANR stores the application context and registers a crash info
 * callback. Each time that callback runs, it serializes LandaNor's current ANR info, starts
 * confirmation and returns the JSON. confirmAnr raises the isConfirming flag, asks LandaNor to
 * check the ANR, and writes an error file under filesDir/LandaNor when the check returns true. The
 * filter's result lowers the flag, then either deletes that file (OTHER) or reports every stored
 * file and removes them (ANR).
 */
package beltelio

import android.content.Context
import android.text.TextUtils
import app.anr.AnrEnabled
import app.anr.AnrUtils
import app.biz.report.BizErrorReporter
import app.context2.ArtifactRegistry
import app.util2.AppUtils
import landanor.LandaNor
import landanor.filter.ANRFilter
import landanor.io.ANRFileCleaner
import landanor.io.ANRFileStore
import com.alibaba.alimei.lanucher.landanor.model.LandaNorBizErrorModel
import com.alibaba.android.dingtalk.anrcanary.confirm.ANRConfirmResult
import com.alibaba.android.dingtalk.anrcanary.data.ANRInfo
import com.alibaba.fastjson.JSON
import com.alibaba.mail.base.BaseComponent
import com.uc.crashsdk.export.CrashApi
import java.io.File
import java.io.FilenameFilter
import java.util.concurrent.Callable
import java.util.concurrent.atomic.AtomicBoolean

class ANRUtils private constructor() {

    /**
     * Writes nothing when the ANR info or its reason info is null. The file is named from anrTime,
     * so a later clear with the same time removes this same file.
     */
    private fun saveLandaNorBizError(anrInfo: ANRInfo?, detailStackTrace: String?) {
        if (anrInfo == null) {
            return
        }

        val anrReasonInfo = anrInfo.anrReasonInfo ?: return

        val errorModel = LandaNorBizErrorModel()
        errorModel.exceptionCode = anrReasonInfo.signature
        errorModel.exceptionId = anrReasonInfo.type.signature
        errorModel.isBackground = AnrEnabled.isBackground()
        errorModel.isSilent = anrInfo.isSilent
        errorModel.exceptionDetail = detailStackTrace
        val landaNorBizErrorString = AnrUtils.toJson(errorModel)
        val anrTime = anrInfo.anrTime
        ANRFileStore.writeFile(
            getBizErrorFilePath(
                anrTime
            ), landaNorBizErrorString
        )
    }

    companion object {
        @JvmField
        val instance: ANRUtils = ANRUtils()

        /**
         * Set only by initANR; canaryDirectory and report calls from the confirmation callback
         * depend on it.
         */
        private var appContext: Context? = null
        /**
         * Raised by confirmAnr and lowered in the filter callback; reportBizErrors refuses to run
         * while it is raised.
         */
        private val isConfirming = AtomicBoolean(false)

        @JvmStatic
        fun initANR(context: Context) {
            appContext = context
            val config = BaseComponent.getService().config
            // The instance must be created before getInstance is read below, which can still
            // return null.
            CrashApi.createInstanceEx(context, config, ArtifactRegistry.isModeFirst())
            val crashApi = CrashApi.getInstance()
            if (crashApi != null) {
                // Adds the current ANR info to crash reports and starts confirming it
                crashApi.registerInfoCallback(
                    "LandaNorInfo:",
                    1024 * 1024,
                    object : Callable<String> {
                        override fun call(): String {
                            // The info is confirmed and serialized at the moment the SDK collects
                            // crash info.
                            val anrInfo = LandaNor.getInstance().anrInfo
                            val anrInfoString = AnrUtils.toJson(anrInfo)
                            confirmAnr(anrInfo, anrInfoString)
                            return anrInfoString
                        }
                    })
            } else {
                val logSink = ANRLogProvider.getLogSink()
                logSink?.log("ANRUtils", "[initANR] fail for crashApi null")
            }

        }


        @JvmStatic
        fun reportBizErrors(context: Context?, isSync: Boolean, anrInfo: ANRInfo?) {
            // While a confirmation is pending, the files stay on disk for a later call.
            if (isConfirming()) {
                val logSink = ANRLogProvider.getLogSink()
                logSink?.log("ANRUtils", "[reportLandaNorBizError] isANRConfirming, do not report")
                return
            }
            // Contents are collected into a set, so two files with identical JSON are reported
            // once.
            val bizErrors = readBizErrors()
            if (AnrUtils.isEmpty<String>(bizErrors)) {
                return
            }

            for (bizError in bizErrors) {
                if (TextUtils.isEmpty(bizError)) {
                    continue
                }

                // Text that parses to null is skipped without reporting.
                val errorModel: LandaNorBizErrorModel =
                    JSON.parseObject(bizError, LandaNorBizErrorModel::class.java)
                        ?: continue

                val module = errorModel.buildBizErrorModule()
                // Only the ANR info passed in is attached to each module; with a null argument the
                // modules carry just the stored fields.
                if (anrInfo != null) {
                    module.anrInfo = AnrUtils.toJson(anrInfo)
                    val logSink = ANRLogProvider.getLogSink()
                    logSink?.log(
                        "ANRUtils",
                        "[initANR] catch anr info: " + module.anrInfo
                    )
                }

                // isSync is true on the path from the confirmation callback.
                module.exceptionArgs.put("isSync", isSync)
                val beginSink = ANRLogProvider.getLogSink()
                beginSink?.log("ANRUtils", "[reportLandaNorBizError] begin report anr")
                BizErrorReporter.getInstance().report(context, module)
                val reportSink = ANRLogProvider.getLogSink()
                reportSink?.log("ANRUtils", "[reportLandaNorBizError] report anr success")
            }

            // Runs after the loop and removes every file with this process's prefix, including
            // those skipped as empty or unparsable.
            deleteCanaryFiles()
        }

        @JvmStatic
        fun readBizErrors(): Set<String> {
            // A null list means the LandaNor directory is missing or is not a directory.
            val canaryBizErrors = listBizErrorFiles()
                ?: return emptySet()
            if (AnrUtils.isNullOrEmpty(canaryBizErrors)) {
                return emptySet()
            }

            val result: MutableSet<String> = HashSet()
            for (bizError in canaryBizErrors) {
                val errorMessage: String = ANRFileStore.readFile(bizError)
                result.add(errorMessage)
            }
            return result
        }

        @JvmStatic
        private fun listBizErrorFiles(): Array<File?>? {
            val pathname = canaryDirectory
            val filePrefix = getFilePrefix()
            val file = File(pathname)
            if (file.exists() && file.isDirectory) {
                return file.listFiles(object : FilenameFilter {
                    override fun accept(dir: File?, name: String?): Boolean {
                        return name!!.startsWith(filePrefix)
                    }
                })
            }

            return null
        }

        @JvmStatic
        fun getFilePrefix(): String {
            // For a process named "main" the prefix is "main_".
            return AppUtils.getProcessName() + "_"
        }

        @JvmStatic
        fun deleteCanaryFiles() {
            val bizErrorFiles = listBizErrorFiles()
            if (AnrUtils.isNullOrEmpty(bizErrorFiles)) {
                return
            }

            if (bizErrorFiles == null) {
                return
            }
            // Each listed file is handed to ANRFileCleaner, null entries included.
            for (file in bizErrorFiles) {
                ANRFileCleaner.deleteFile(file)
            }
        }

        @JvmStatic
        private fun clearLandaNorBizError(anrInfo: ANRInfo?) {
            // With no ANR info or time, the current milliseconds become the time part of the path.
            var anrTime = if (anrInfo == null) null else anrInfo.anrTime
            if (anrTime == null) {
                anrTime = System.currentTimeMillis().toString()
            }
            val landaNorPath = getBizErrorFilePath(anrTime)
            ANRFileCleaner.deleteFileByPath(landaNorPath)
            val logSink = ANRLogProvider.getLogSink()
            logSink?.log("ANRUtils", "[clearLandaNorBizError] anrInfo: " + AnrUtils.toJson(anrInfo))
        }

        @JvmStatic
        fun getBizErrorFilePath(anrTime: String): String {
            // For a files directory "/data/files", process "main" and anrTime "123", the path is
            // "/data/files/LandaNor/main_123.json".
            return canaryDirectory + File.separator + getFilePrefix() + anrTime + ".json"
        }

        // Without a context the path starts with "null"
        @JvmStatic
        val canaryDirectory: String
            get() = appContext?.filesDir?.absolutePath + File.separator + "LandaNor"

        @JvmStatic
        private fun confirmAnr(anrInfo: ANRInfo?, detailStackTrace: String?) {
            // Raised before checkAnr so that reports are held back until the filter callback
            // lowers the flag.
            setConfirming(true)
            val canConfirm = LandaNor.getInstance().checkAnr(
                anrInfo,
                object : ANRFilter {
                    override fun onConfirmResult(anrConfirmResult: ANRConfirmResult, confirmedAnrInfo: ANRInfo?) {
                        setConfirming(false)

                        // A non-ANR result drops the stored error of the original ANR info
                        when (anrConfirmResult) {
                            ANRConfirmResult.OTHER -> clearLandaNorBizError(anrInfo)
                            ANRConfirmResult.ANR -> reportBizErrors(
                                appContext,
                                true,
                                confirmedAnrInfo
                            )
                            else -> {}
                        }
                    }
                })
            // The error file is written only when checkAnr returns true, holding the stack text
            // passed in, which from the crash callback is the ANR info JSON.
            if (canConfirm) {
                instance.saveLandaNorBizError(anrInfo, detailStackTrace)
            }
        }

        @JvmStatic
        private fun isConfirming(): Boolean {
            return isConfirming.get()
        }

        @JvmStatic
        private fun setConfirming(confirming: Boolean) {
            // compareAndSet changes the flag only when it holds the opposite value; asking for the
            // value it already has leaves it unchanged, the same end result as a plain set.
            isConfirming.compareAndSet(!confirming, confirming)
        }
    }
}
