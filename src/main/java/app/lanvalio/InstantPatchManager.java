/*
 * Manages runtime patches: at startup it builds a patch configuration whose apply listener reports
 * install outcomes, creates the singleton and applies any stored patch. Later, patch descriptions
 * arrive from a PatchInfoFetcher through a ConfigFetchListener, or from test text whose URL is
 * fetched over OkHttp, and both paths end in processPatchInfo. That method rolls back, or skips
 * patches that are already applied, unverified, already present locally or already downloading,
 * and otherwise downloads now or after a random delay. A download is saved, checked against the
 * expected MD5 and handed to the processor, while instance fields, the static patchSource and the
 * isDownloading flag carry state into the asynchronous callbacks.
 */
package app.lanvalio;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.alibaba.alimei.lanucher.lanvalio.LanvaLioSource;
import com.alibaba.alimei.restfulapi.AlimeiResfulApi;
import com.alibaba.android.dingtalk.instant.AppContext;
import com.alibaba.android.dingtalk.instant.ErrorCode;
import com.alibaba.android.dingtalk.instant.PatchConfig;
import com.alibaba.android.dingtalk.instant.data.InstantUpdateInfo;
import com.alibaba.android.dingtalk.instant.listener.OnApplyPatchListener;
import com.alibaba.android.dingtalk.instant.processor.BaseLanvaLioProcessor;
import com.alibaba.android.dingtalk.instant.processor.InstantRunProcessor;
import com.alibaba.alimei.restfulapi.support.IOUtils;
import com.alibaba.alimei.restfulapi.support.Settings;
import com.android.alibaba.ip.common.IPatchVerifier;
import com.android.alibaba.ip.runtime.Paths;
import com.android.alibaba.ip.server.FileManager;
import com.android.alibaba.ip.server.InstantPatcher;
import com.android.alibaba.ip.utils.FileUtils;
import com.android.alibaba.ip.utils.PreferencesUtils;

import app.context2.ArtifactRegistry;
import app.common.StringConcatUtils;
import app.log4.Logger2;
import app.util2.AppUtils;
import app.util2.ToastUtils2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Use initAndApply once before getInstance or any instance method, since getInstance throws until
 * the singleton exists.
 */
public class InstantPatchManager {

    /**
     * Singleton assigned only by initInstance; replaced whenever initAndApply runs again.
     */
    private static InstantPatchManager instance;
    /**
     * Written when a download starts and read when it finishes and when the processor later
     * reports an apply, to compute elapsed milliseconds.
     */
    private long downloadStartTime;
    /**
     * Version of the patch most recently passed to downloadPatch, attached to every download and
     * install report; unrelated to the persisted value returned by getPatchVersion.
     */
    private long patchVersion;

    private volatile boolean isEnabled = false;
    /**
     * Does the verify, hasPatched, rollback, apply and handlePatches work; built once in the
     * constructor.
     */
    private BaseLanvaLioProcessor processor;
    /**
     * Overwritten with a download's source just before handlePatches, so the apply listener
     * attributes the outcome to whatever triggered that download.
     */
    private static volatile LanvaLioSource patchSource = LanvaLioSource.FROM_INIT_APPLY;      //用于统计信息

    /**
     * Static flag: set true just before a request is enqueued, cleared on network failure or as
     * soon as any response arrives, and read by processPatchInfo to drop a description instead of
     * starting a second download.
     */
    private static final AtomicBoolean isDownloading = new AtomicBoolean(false);

    /**
     * Called only from initInstance, after AppContext.init.
     */
    private InstantPatchManager(PatchConfig builder) {
        initProcessor(builder);
    }

    @NonNull
    private static PatchConfig.Builder createConfigBuilder(Context context) {
        PatchConfig.Builder builder = new PatchConfig.Builder(context);
        builder.setAppVersionName(AppUtils.getAppVersionName(context))
                .setAppVersionCode(AppUtils.getVersionCode(context))
                .setOnApplyPatchListener(new OnApplyPatchListener() {
                    @Override
                    public void onPatchApplySuccess() {
                        LanvaLioStatistics.getInstance().onPatchApplySuccess(patchSource.getValue());
                        // Timing reports need the singleton's fields, so they are skipped while it
                        // is unassigned.
                        if (instance != null) {
                            PatchStatistics.reportSuccess("install", System.currentTimeMillis()
                                    - instance.downloadStartTime, instance.patchVersion);
                        }
                    }

                    @Override
                    public void onPatchApplyFailed(String code, String msg) {
                        // An already existing patch is only logged and is not counted as an
                        // install failure.
                        if (ErrorCode.PATCH_HAS_EXISTS.getCode().equals(code)) {
                            PatchLogger.log3("code: ", code, " ,msg: ", msg);
                        } else {
                            LanvaLioStatistics.getInstance().onPatchApplyFailure(code, msg, patchSource.getValue());
                            if (instance != null) {
                                PatchStatistics.reportFailure("install", code, msg, instance.patchVersion);
                            }
                        }
                    }

                    @Override
                    public void onPatchApplyStart() {
                        LanvaLioStatistics.getInstance().onPatchApplyStart();
                    }
                });

        return builder;
    }

    private void initProcessor(PatchConfig config) {
        PatchLogger.installLogging();
        processor = new InstantRunProcessor(config);
    }

    /**
     * Starts an asynchronous download of the patch URL in info. The lock covers only this setup;
     * the callback runs later on an OkHttp thread, outside it. Null info or an empty URL returns
     * before the flag or any statistic is touched.
     */
    private synchronized void downloadPatch(final LanvaLioSource source, final InstantUpdateInfo info) {
        if (info == null || TextUtils.isEmpty(info.getPatchUrl())) {
            PatchLogger.log3("[InstantPatchManager] downloadPatch. patch url is null, source: " + source.getValue());
            return;
        }
        // Marked before enqueueing so that any processPatchInfo running while the request is in
        // flight drops its description.
        isDownloading.set(true);

        downloadStartTime = System.currentTimeMillis();
        patchVersion = info.getPatchVersion();

        // Reports the start as "revupdate" with zero elapsed time.
        PatchStatistics.reportSuccess("revupdate", 0, info.getPatchVersion());

        LanvaLioStatistics.getInstance().onPatchDownloadStart();

        Request request = new Request.Builder().url(info.getPatchUrl()).build();

        AlimeiResfulApi.getOkHttpFactory().getOKHttpClient().newCall(request)
                .enqueue(new Callback() {

                    @Override
                    public void onFailure(Call call, IOException e) {
                        isDownloading.set(false);
                        // A network failure only clears the flag and logs; no statistic is
                        // recorded for it.
                        Logger2.error("InstantRunManager", "[downloadPatch] downloadFile onFailure", e);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // Cleared before any check, so the flag is already false while the body is
                        // still being saved, hashed and handed on.
                        isDownloading.set(false);
                        if (response == null) {
                            LanvaLioStatistics.getInstance().onPatchDownloadErrorCode(ErrorCode.DOWNLOAD_RESPONSE_IS_NULL, source.getValue());
                            PatchLogger.log3("downloadFile onRequestFinish response=null, source: " + source.getValue());

                            PatchStatistics.reportFailure("download", ErrorCode.DOWNLOAD_RESPONSE_IS_NULL.getCode(), ErrorCode.DOWNLOAD_RESPONSE_IS_NULL.getReason(), patchVersion);
                            return;
                        }
                        PatchLogger.log3(StringConcatUtils.concat("downloadFile onRequestFinish:", info.getPatchUrl(),
                                ", success=", String.valueOf(response.isSuccessful()), ", statusCode=",
                                String.valueOf(response.code()), ", source: ", source.getValue()));
                        // Any non-2xx status goes to the else branch, which closes the response
                        // without reading the body.
                        if (response.isSuccessful()) {
                            final ResponseBody body = response.body();
                            if (body == null) {
                                PatchLogger.log3(" onRequestFinish response body is null, source: " + source.getValue());
                                LanvaLioStatistics.getInstance().onPatchDownloadErrorCode(ErrorCode.DOWNLOAD_RESPONSE_BODY_IS_NULL, source.getValue());

                                PatchStatistics.reportFailure("download", ErrorCode.DOWNLOAD_RESPONSE_BODY_IS_NULL
                                        .getCode(), ErrorCode.DOWNLOAD_RESPONSE_BODY_IS_NULL.getReason(), patchVersion);
                                return;
                            }
                            InputStream byteStream = body.byteStream();
                            if (byteStream == null) {
                                PatchLogger.log3(" onRequestFinish response body byteStream is null, source: " + source.getValue());
                                LanvaLioStatistics.getInstance().onPatchDownloadErrorCode(ErrorCode.DOWNLOAD_RESPONSE_BODY_IS_NULL, source.getValue());

                                PatchStatistics.reportFailure("download", ErrorCode.DOWNLOAD_RESPONSE_BODY_IS_NULL
                                        .getCode(), ErrorCode.DOWNLOAD_RESPONSE_BODY_IS_NULL.getReason(), patchVersion);
                                return;
                            }
                            // Order is save, count, MD5 check, hand-off. Any exception from
                            // saving, hashing or handlePatches is reported as DOWNLOAD_EXCEPTION
                            // with its stack trace, and the stream is closed in every case.
                            try {
                                File file = saveToFile(info.getPatchUrl(), byteStream, source.getValue());
                                if (file != null) {
                                    LanvaLioStatistics.getInstance().onPatchDownloadSuccess(file.getAbsolutePath(), source.getValue());
                                    PatchStatistics.reportSuccess("download", System.currentTimeMillis()
                                            - downloadStartTime, patchVersion);

                                    // The download is reported as successful before this check, so
                                    // a mismatch shows up both as a download success and as an MD5
                                    // error.
                                    final String fileMd5 = FileUtils.getMD5(file);
                                    // TextUtils.equals treats two nulls as equal, so a missing
                                    // expected MD5 passes only if the computed hash is also null.
                                    if (!TextUtils.equals(info.getMd5(), fileMd5)) {
                                        PatchLogger.log3("[InstantPatchManager] md5 not match. path=",
                                                file.getAbsolutePath(), ", fileMd5=", fileMd5
                                                , ", patch info md5=", info.getMd5(), " ,source: ", source.getValue());
                                        LanvaLioStatistics.getInstance().onPatchDownloadErrorCode(ErrorCode.DOWNLOAD_PATCH_MD5_NOT_EQUAL, source.getValue());
                                        PatchStatistics.reportFailure("download", ErrorCode.DOWNLOAD_PATCH_MD5_NOT_EQUAL
                                                .getCode(), ErrorCode.DOWNLOAD_PATCH_MD5_NOT_EQUAL.getReason(), patchVersion);
                                        return;
                                    }

                                    PatchLogger.log3("[InstantPatchManager] onPatchDownloadSuccess path=",
                                            file.getAbsolutePath(), ", md5=", info.getMd5(), ", equal", " ,source: ", source.getValue());

                                    // Must come before handlePatches so the apply listener reports
                                    // against this source.
                                    patchSource = source;

                                    processor.handlePatches(file.getAbsolutePath(), info);

                                } else {
                                    // A null file means the write inside saveToFile threw.
                                    LanvaLioStatistics.getInstance().onPatchDownloadErrorCode(ErrorCode.DOWNLOAD_PATCH_SAVE_LOCAL_FILE_ERROR, source.getValue());
                                    PatchLogger.log3(" onRequestFinish cannot create local file, source: " + source.getValue());
                                    PatchStatistics.reportFailure("download", ErrorCode.DOWNLOAD_PATCH_SAVE_LOCAL_FILE_ERROR.getCode(),
                                            ErrorCode.DOWNLOAD_PATCH_SAVE_LOCAL_FILE_ERROR.getReason(), patchVersion);
                                }
                            } catch (Exception e) {
                                LanvaLioStatistics.getInstance().onPatchDownloadFailure("DOWNLOAD_EXCEPTION", e.getMessage(), source.getValue());
                                PatchLogger.log3("[InstantPatchManager]  onPatchDownloadFailed path=",
                                        "downloadFile exception=", Log.getStackTraceString(e), " ,source: ", source.getValue());
                                PatchStatistics.reportFailure("download", "DOWNLOAD_EXCEPTION",
                                        "onPatchDownloadFailed: " + Log.getStackTraceString(e), patchVersion);
                            } finally {
                                IOUtils.close(byteStream);
                            }
                        } else {
                            LanvaLioStatistics.getInstance().onPatchDownloadErrorCode(ErrorCode.DOWNLOAD_RESPONSE_IS_NOT_SUCCESS, source.getValue());
                            PatchStatistics.reportFailure("download",
                                    ErrorCode.DOWNLOAD_PATCH_IO_ERROR_EXCEPTION.getCode(), "onPatchDownloadFailed.", patchVersion);
                            // Closing the unread response releases its connection back to the
                            // client.
                            response.close();
                        }
                    }
                });
    }

    /*
      通过扫二维码方式请求patch信息
     */
    private void fetchPatchInfoByQrCode(String url) {
        // An empty URL does nothing. Otherwise the request is enqueued, and a successful,
        // non-empty body is processed as FROM_QRCODE_TEST patch info; failures are only logged.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // the patch platform's host, unless a setting points it at another machine (a test environment)
        String host = Settings.getProperty("HOST_URL_PATCH_TEST", null);
        // The regex swaps only the scheme and host and keeps path and query: a URL with host A,
        // path /p and query q=1 becomes the setting's scheme and host followed by /p?q=1. A URL
        // without an http or https scheme is sent unchanged.
        Request request = new Request.Builder().url(host == null ? url : url.replaceFirst("^https?://[^/]+", host))
                .addHeader("User-Agent", AppUtils.getUserAgent(ArtifactRegistry.getContext())).
                        build();

        AlimeiResfulApi.getOkHttpFactory().getOKHttpClient()
                .newCall(request)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        Logger2.error("InstantRunManager", "[fetchPatchInfoByScanQrCode] request patchInfo onFailure", e);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        if (response == null || !response.isSuccessful()) {
                            PatchLogger.log3("[InstantPatchManager] fetchPatchInfoByScanQrCode onRequestFinish response=null or not success. url=", url);
                            return;
                        }
                        try {
                            // Reads the whole body; a null body throws here and ends in the catch
                            // below as a logged failure.
                            String result = new String(response.body().bytes());
                            PatchLogger.log3("[InstantPatchManager] fetchPatchInfoByScanQrCode onRequestFinish success. result=", result);
                            if (!TextUtils.isEmpty(result)) {
                                processPatchInfo(LanvaLioSource.FROM_QRCODE_TEST, result);
                            }
                        } catch (Exception e) {
                            PatchLogger.log3("[InstantPatchManager] fetchPatchInfoByScanQrCode onRequestFinish failed. e=", Log.getStackTraceString(e));
                        }
                    }
                });
    }

    /**
     * Writes the stream to a ".temp" file in the patch directory, renames it to the URL's last
     * path segment and returns that file, or null when writing throws. Example: a URL ending in
     * "/v2/patch_7.apk" is written as "patch_7.apk.temp" and becomes "patch_7.apk"; a URL with no
     * slash uses the whole URL as the name.
     */
    private File saveToFile(String url, InputStream inputStream, String source) {
        String fileName = url.substring(url.lastIndexOf("/") + 1, url.length());
        String tempFileName = fileName + ".temp";
        final File dir = getPatchDirectory(AppContext.getInstance().getApplicationContext(), AppContext.getInstance().getPackageName());
        // A failed mkdir is only reported; opening the output stream below then throws and the
        // method returns null.
        if (!dir.exists()) {
            if (!dir.mkdir()) {
                LanvaLioStatistics.getInstance().onPatchStreamWriteFileFailure("MKDIR_ERROR", "mkdir error", source);
            }
        }

        File file = new File(dir, tempFileName);
        // A leftover temp file is removed first; if deletion fails it is reported and the write
        // proceeds, truncating the old content.
        if (file.exists()) {
            if (!file.delete()) {
                LanvaLioStatistics.getInstance().onPatchStreamWriteFileFailure("DELETE_ERROR", "delete temp file error", source);
            }
        }
        try {
            FileOutputStream out = new FileOutputStream(file);
            try {
                IOUtils.copy(inputStream, out);
            } finally {
                // Closed before the rename so every byte is written to the temp file first.
                out.close();
            }
            File destFile = new File(dir, fileName);
            file.renameTo(destFile);
            PatchLogger.log3(StringConcatUtils.concat("[InstantPatchManager] saveToFile path=",
                    destFile.getAbsolutePath(), ", size=", String.valueOf(destFile.length())));
            LanvaLioStatistics.getInstance().onPatchStreamWriteFileSuccess(source);

            return destFile;
        } catch (Exception e) {
            LanvaLioStatistics.getInstance().onPatchStreamWriteFileFailure("WRITE_FILE_EXECEPTION", "write file exception: " + e.getMessage(), source);
        }
        return null;
    }

    /**
     * Returns true only when the text contains one of two fixed test endpoint strings and parses
     * as a JSON object whose "dynamicdeploy" object has a "targetversion" equal to this app's
     * version name and a non-empty "url". True means the fetch of that url was enqueued, not that
     * a patch was found.
     */
    public boolean processTestText(String text) {
        PatchLogger.log3("[InstantPatchManager] processAndfixTest text=", text);
        if (text == null || (!text.contains("http://patch-test.example/rpc/apatch/get_instant_patch_by.json")
                && !text.contains("https://patch-dev.example/dev/api/v1/patch/"))) {
            return false;
        }

        try {
            JSONObject json = new JSONObject(text);
            JSONObject deployObj = json.optJSONObject("dynamicdeploy");
            if (deployObj == null) {
                return false;
            }

            String targetVersion = deployObj.optString("targetversion");
            // A version mismatch also shows the user a short toast.
            if (!TextUtils.equals(AppUtils.getAppVersionName(ArtifactRegistry.getContext()), targetVersion)) {
                ToastUtils2.showShortToast(ArtifactRegistry.getContext(), "targetversion not match.");
                return false;
            }

            String patchUrl = deployObj.optString("url");
            if (TextUtils.isEmpty(patchUrl)) {
                return false;
            }

            fetchPatchInfoByQrCode(patchUrl);
            return true;
        } catch (JSONException e) {
            // Malformed JSON is logged and falls through to false.
            PatchLogger.log3("[InstantPatchManager] processAndfixTest text=", Log.getStackTraceString(e));
        }

        return false;
    }

    /**
     * A null fetcher is ignored. Otherwise the request is counted, and each configuration the
     * fetcher delivers through the listener is processed with the source it reports.
     */
    public synchronized void fetchPatchInfo(PatchInfoFetcher fetcher) {
        PatchLogger.log3("[InstantPatchManager] fetchPatchInfo");
        if (fetcher == null) {
            return;
        }
        //统计
        LanvaLioStatistics.getInstance().onFetchPatchConfig();
        fetcher.fetch(new ConfigFetchListener() {
            @Override
            public void onConfigFetched(final LanvaLioSource source, String result) {
                PatchLogger.log3("[InstantPatchManager] fetchConfig onSuccess result=", result, " ,source: ", source.getValue());
                processPatchInfo(source, result);
            }
        });
    }

    /**
     * Applies stored patches through the processor; its only caller here is initAndApply.
     */
    private void applyPatches() {
        processor.apply();
    }

    /*
    处理远程下发的patch信息
     */
    private synchronized void processPatchInfo(final LanvaLioSource source, String patchInfo) {
        // Handles one patch description with checks in a fixed order: unparsable text stops; a
        // rollback request rolls back and stops; then an applied patch, failing verification, a
        // valid local copy or a download in flight each stop; only what passes all of them is
        // downloaded. The lock serializes this with fetchPatchInfo and downloadPatch.
        final InstantUpdateInfo info = InstantUpdateInfo.parseV2(patchInfo);
        if (info == null) {
            PatchLogger.log3("[InstantPatchManager] server no patch info. patchInfo is null, source: " + source.getValue());
            return;
        }

        // Set on every parsed description, rollback requests included, before the processor sees
        // it.
        info.isSupportRestartProcessIfAppInBackground = true;
        // rollback
        if (info.isRollback()) {
            //统计
            LanvaLioStatistics.getInstance().onPatchRollbackStart();
            // The outcome only decides which statistic is sent; either way the method returns
            // below, so a rollback never leads to a download.
            if (processor.rollback(info)) {
                //统计
                LanvaLioStatistics.getInstance().onPatchRollbackSuccess(source.getValue());
            } else {
                //统计
                LanvaLioStatistics.getInstance().onPatchRollbackFailure("2010", "patch rollback is failed", source.getValue());
            }
            return;
        }

        // 当前已经打补丁
        if (processor.hasPatched(info)) {
            PatchLogger.log3("[InstantPatchManager] patch has patched, source: " + source.getValue());
            return;
        }

        // verify patch info
        if (!processor.verify(info)) {
            PatchLogger.log3("[InstantPatchManager] patch Info verify not pass. " + source.getValue());
            return;
        }

        // Patch 本地已经存在
        if (isLocalPatchValid(info, source)) {
            PatchLogger.log3("[InstantPatchManager] local valid patch has existed. source: " + source.getValue());
            return;
        }

        // A download already in flight causes this description to be dropped, not queued for
        // later.
        if (isDownloading.get()) {
            PatchLogger.log3("[InstantPatchManager] patch has already downloading. " + source.getValue());
            return;
        }
        //统计
        LanvaLioStatistics.getInstance().onFetchPatchConfigSuccess(source.getValue());

        // Only FROM_GAEA_PUSH descriptions are spread out by a random delay; the raw text is
        // passed so the scheduler can read its own delay setting from it.
        if (source == LanvaLioSource.FROM_GAEA_PUSH) {

            PatchDownloadScheduler.downloadAfterRandomDelay(patchInfo, new Runnable() {
                @Override
                public void run() {
                    downloadPatch(source, info);
                }
            });


        } else {
            downloadPatch(source, info);
        }

    }

    /**
     * Throws a RuntimeException for a null config or one without a context. AppContext.init runs
     * before the constructor because saveToFile later reads the context and package name from
     * AppContext.
     */
    private static void initInstance(PatchConfig build) {
        if (build == null || build.getContext() == null) {
            throw new RuntimeException("[InstantPatchManager]  init param invalid, context=null");
        }

        AppContext.init(build.getContext());
        instance = new InstantPatchManager(build);
    }

    /**
     * A null context is ignored. Otherwise statistics are initialised, a new singleton is built
     * from this context, replacing any earlier one, and stored patches are applied at once.
     */
    public static void initAndApply(Context context) {
        if (context == null) {
            return;
        }

        PatchStatistics.init();

        PatchConfig.Builder builder = createConfigBuilder(context);
        initInstance(builder.build());

        getInstance().applyPatches();
        patchSource = LanvaLioSource.FROM_INIT_APPLY;
    }

    /**
     * Reads the persisted version from the "instant_patch" preferences, 0 when none is stored; it
     * does not consult the patchVersion field.
     */
    public long getPatchVersion() {
        return PreferencesUtils.getInt(ArtifactRegistry.getContext(),
                "instant_patch", "instant_patch_version", 0);
    }

    /**
     * True only when the temporary dex file for this patch version exists, its MD5 equals the
     * expected one, a verifier exists, the app is not a debug build and the verifier authenticates
     * the file; any missing piece gives false.
     */
    private synchronized boolean isLocalPatchValid(InstantUpdateInfo info, LanvaLioSource source) {
        boolean md5Matched = false;
        boolean verified = false;

        InstantPatcher.FileState instantFileState = FileManager.getTempDexFile(info.getPatchVersion(), false);

        if (instantFileState.file != null && instantFileState.file.exists()) {

            String fileMd5 = FileUtils.getMD5(instantFileState.file);
            md5Matched = info.getMd5().equals(fileMd5);

            InstantPatcher instantPatcher = InstantPatcher.create(ArtifactRegistry.getContext());

            IPatchVerifier verifier = instantPatcher.getPatchVerifier();

            verified = verifier != null && !instantPatcher.isApkInDebug()
                    && verifier.authenticate(instantFileState.file);
        }
        return md5Matched && verified;
    }

    /**
     * Throws until initAndApply has created the singleton.
     */
    public static InstantPatchManager getInstance() {
        if (instance == null) {
            throw new RuntimeException("[InstantPatchManager] please call initAndApply method before.");
        }
        return instance;
    }

    /**
     * Prefers the context-based data directory and falls back to one derived from the package name
     * when the context is null.
     */
    private static File getPatchDirectory(Context appContext, String pkgName) {
        File result;
        if (appContext != null) {
            result = new File(Paths.getDataDirectory(appContext));
        } else {
            result = new File(Paths.getDataDirectory(pkgName));
        }
        return result;
    }
}
