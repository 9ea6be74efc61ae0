/*
 * Decides from a server update response whether to offer a newer app package, and drives the flow
 * from reminder dialog to download and install. The server's remind strategy and Wi-Fi state
 * decide whether to remind and whether the update is mandatory. Mandatory dialogs block the back
 * key and get no cancel button. On confirm, a worker thread checks whether a file for that version
 * already matches the server MD5. If it matches, the package is installed; if not, storage
 * permission is requested and the package is downloaded with a progress dialog, then checked again
 * before the installer runs. File work runs on named task runners and UI work is posted to the
 * main thread. Every stage first rechecks that the activity is still alive.
 */
package app.launcher;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.alimei.biz.base.ui.library.utils.UrlUtils;
import com.alibaba.alimei.lanucher.mtop.getupdate.GetUpdateResponse;
import com.alibaba.alimei.lanucher.mtop.getupdate.GetUpdateResponseData;
import com.alibaba.alimei.restfulapi.AlimeiResfulApi;
import com.alibaba.alimei.ui.library.AliMailSDK;
import com.alibaba.doraemon.utils.CommonUtils;
import com.alibaba.mail.base.BaseComponent;
import com.alibaba.mail.base.permission.PermissionChecker2;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;
import com.yalantis.ucrop.R;

import account.AccountSession;
import app.adapter.SimpleAdapter;
import app.util2.ApkUtils;
import app.util2.AppUtils;
import app.util2.DeviceUtils;
import app.util2.ToastUtils2;
import app.util2.ViewUtils2;
import app.dialog.BaseDialog2;
import app.account.api.FrameworkFacade;
import app.log4.Logger2;
import app.task.TaskRunnerFactory;
import app.util4.MainHandler;
import app.util4.Md5Utils;
import app.util4.NetworkUtils2;
import app.util4.PreferenceStore;
import app.util4.StringUtils2;
import app.util4.VersionUtils;
import app.adapter.holder.ViewHolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class VersionUpdateUtils {
    private static transient IpChange $ipChange;

    /**
     * Used as the log tag and as the name of every worker task runner created here.
     */
    private static final String TAG = "MTopVersionUtils";

    /**
     * 判断当前版本是否有新版本
     */
    private static boolean hasNewVersion(Context context, GetUpdateResponseData responseData) {
        IpChange change = $ipChange;
        // Most methods start with this check: when the runtime has a change registered for the
        // key, it handles the call and the body below does not run.
        if (AndroidInstantRuntime.support(change, "-2033438605")) {
            return (Boolean) change.ipc$dispatch("-2033438605", new Object[]{context, responseData});
        }
        // A null response, a response without the update flag, or one with no main data all mean
        // no update.
        if (responseData == null
                || !responseData.isHasUpdate()
                || responseData.getMain() == null) {
            return false;
        }

        GetUpdateResponseData.MainUpdateData mainUpdateData = responseData.getMain();
        String serverMainVersion = mainUpdateData.getVersion();
        String apkVersion = AppUtils.getAppVersionName(context);
        int compareVersion = VersionUtils.compareVersion(serverMainVersion, apkVersion);
        String packageFileMd5 = mainUpdateData.getMd5();
        // 版本号有变化&&apk有变化
        if (compareVersion == 1
                && !TextUtils.equals(packageFileMd5, Md5Utils.md5File(ApkUtils.getApkPath(context)))) {
            return true;
        }

        return false;
    }

    private static boolean isPackageMd5Matching(String remotePackageMd5, String targetVersion) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-1498675836")) {
            return (Boolean) change.ipc$dispatch("-1498675836", new Object[]{remotePackageMd5, targetVersion});
        }
        // Looks at the cached download for this version (see getApkFile), not at the installed
        // package.
        File localApkFile = getApkFile(targetVersion);
        String localPackageMd5 = Md5Utils.md5File(localApkFile.getAbsolutePath());
        return TextUtils.equals(remotePackageMd5, localPackageMd5);
    }

    /**
     * Runs on the worker started by prepareInstall, because it hashes the downloaded file. A file
     * whose MD5 does not match the server value is silently not installed.
     */
    private static void installIfVerified(GetUpdateResponseData.MainUpdateData versionModel, Activity host, File apkFile, boolean mandatoryUpdate) {
        if (!isPackageMd5Matching(versionModel.getMd5(), versionModel.getVersion())) {
            return;
        }

        if (ViewUtils2.isActivityFinished(host)) {
            Logger2.verbose(TAG, "[callInstaller] fail for activity isDestroyed");
            return;
        }

        // The file path is stored in the "Email" preferences under "new_version_file_path" before
        // the installer is posted, so it is saved even if the installer then fails.
        PreferenceStore.putString(AliMailSDK.getContext(), "Email", "new_version_file_path", apkFile.getAbsolutePath());
        // The installer shows UI, so it runs on the main thread; the activity is checked again
        // there because it may have finished in the meantime.
        MainHandler.getInstance().post(() -> {
            callInstaller(host, mandatoryUpdate, apkFile);
        });
    }

    private static void callInstaller(Activity activity, boolean isForce, File file) {
        if (ViewUtils2.isActivityFinished(activity)) {
            Logger2.verbose(TAG, "[callInstaller] fail for MainLooperHandler.instance() activity isDestroyed");
            return;
        }
        try {
            // On Android O and later, without permission to install packages, no install is tried.
            // A dialog instead opens the unknown-sources settings with request code 20000.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !AliMailSDK.getContext().getPackageManager().canRequestPackageInstalls()) {
                BaseDialog2 dialog = new BaseDialog2(activity);
                dialog.setTitle(activity.getString(R.string.alm_app_install_permission));
                dialog.setMessage(activity.getString(R.string.alm_app_setting_install_permission));
                dialog.addNeutralButton(activity.getString(R.string.alm_app_go_open), new View.OnClickListener() {
                    private static transient IpChange $ipChange;

                    @Override
                    public void onClick(View view) {
                        IpChange change = $ipChange;
                        if (AndroidInstantRuntime.support(change, "-1423287130")) {
                            change.ipc$dispatch("-1423287130", new Object[]{this, view});
                        } else {
                            dialog.dismiss();
                            AppUtils.openUnknownSourcesSettings(activity, 20000);
                        }
                    }
                });

                // A mandatory update blocks the back key on the permission dialog.
                if (isForce) {
                    dialog.setBackKeyBlocked(true);
                }
                dialog.show();
            } else {
                AppUtils.installApk(activity, file);
            }
        } catch (Throwable throwable) {
            // Any failure while showing the dialog or starting the installer is only logged.
            Logger2.errorWithThrowable(TAG, throwable);
        }
    }

    /**
     * Public entry for installing an already downloaded package. It returns without effect if the
     * activity is finished, the model is null, or BooleanSwitch.isFeatureEnabled() returns true.
     * The file path is worked out on the caller's thread; the MD5 check and install run on a
     * worker.
     */
    public static void prepareInstall(Activity activity, GetUpdateResponseData.MainUpdateData versionModel, boolean mandatoryUpdate) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "703152890")) {
            change.ipc$dispatch("703152890", new Object[]{activity, versionModel, mandatoryUpdate});
            return;
        }
        if (ViewUtils2.isActivityFinished(activity)) {
            return;
        }
        if (versionModel == null) {
            return;
        }

        if (BooleanSwitch.isFeatureEnabled()) {
            return;
        }

        File apkFile = getApkFile(versionModel.getVersion());
        TaskRunnerFactory.createNamed(TAG).execute(() -> {
            installIfVerified(versionModel, activity, apkFile, mandatoryUpdate);
        });
    }

    private static void dismissDialog(BaseDialog2 progressDialog) {
        progressDialog.dismiss();
    }

    /**
     * Closing the dialog is posted to the main thread because callers run on the download worker.
     * A null or already dismissed dialog, or a finished activity, makes this a no-op.
     */
    private static void dismissDialogOnUiThread(Activity activity, BaseDialog2 progressDialog) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "740823524")) {
            change.ipc$dispatch("740823524", new Object[]{activity, progressDialog});
            return;
        }
        if (ViewUtils2.isActivityFinished(activity)) {
            return;
        }

        if (progressDialog == null || progressDialog.isDismissed()) {
            return;
        }

        MainHandler.getInstance().post(() -> {
            dismissDialog(progressDialog);
        });
    }

    /**
     * Runs on the worker started by showDownloadProgressDialog and blocks on the HTTP call. The
     * cancel button and touch-outside dismiss the dialog, and the read loop watches that to stop.
     */
    private static void downloadPackage(GetUpdateResponseData.MainUpdateData versionModel, Activity host, BaseDialog2 progressDialog, boolean mandatoryUpdate) {
        File apkFile = getApkFile(versionModel.getVersion());
        try {
            // Removes any earlier file for this version; a failed delete is only logged and the
            // download still goes ahead.
            if (apkFile.exists()) {
                apkFile.delete();
            }
        } catch (Throwable throwable) {
            Logger2.errorWithThrowable(TAG, throwable);
        }

        OkHttpClient client = AlimeiResfulApi.getOkHttpFactory().getOKHttpClient();
        Request.Builder request = new Request.Builder();
        String packageDownloadUrl = versionModel.getPackageUrl();
        Request newVersionRequest = request.url(packageDownloadUrl).get().build();
        Response response = null;
        InputStream in = null;
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(apkFile);
            response = client.newCall(newVersionRequest).execute();
            // Any status other than 200 closes the dialog and gives up. The file opened above is
            // left empty.
            if (200 != response.code()) {
                dismissDialogOnUiThread(host, progressDialog);
                return;
            }

            in = response.body().byteStream();
            byte[] buff = new byte[16384];
            int readCount = 0;
            long totalReadCount = 0L;
            long totalLen = 0L;
            // A missing header falls back to "0" and an unparsable one leaves totalLen at 0. In
            // both cases no progress is posted during the loop, but the download still runs to the
            // end.
            String totalLenStr = response.header("Content-Length", "0");
            try {
                totalLen = Long.parseLong(totalLenStr);
            } catch (Throwable t) {
            }

            // Reads in 16 KiB chunks until the stream ends or the user dismisses the dialog. For
            // example, after 4096 of 16384 bytes the progress is 0.25.
            while ((readCount = in.read(buff, 0, buff.length)) > 0 && !progressDialog.isDismissed()) {
                fos.write(buff, 0, readCount);
                totalReadCount += readCount;
                if (totalLen > 0) {
                    float progress = totalReadCount * 1f / totalLen;
                    updateDownloadProgress(host, progressDialog, progress, false, versionModel, mandatoryUpdate);
                }
            }

            // Completion is sent only if the download was not cancelled. The completed flag is
            // what makes updateProgressUi hand over to prepareInstall, which checks the MD5 again.
            if (!progressDialog.isDismissed()) {
                updateDownloadProgress(host, progressDialog, 100, true, versionModel, mandatoryUpdate);
            }
        } catch (IOException e) {
            // An I/O failure closes the dialog. Any partly written file stays on disk and will
            // fail the MD5 check later.
            e.printStackTrace();
            dismissDialogOnUiThread(host, progressDialog);
        } finally {
            // Streams and the response are closed whatever the outcome; errors while closing are
            // only logged.
            try {
                if (fos != null) {
                    fos.flush();
                    fos.close();
                }
                if (in != null) {
                    in.close();
                }
                if (response != null) {
                    response.close();
                }
            } catch (Throwable ex) {
                Logger2.errorWithThrowable(TAG, ex);
            }
        }
    }

    /**
     * Runs on the main thread. The percentage is progress times 100 cut to an int, so 0.257 shows
     * 25. On completion the dialog closes and install preparation starts.
     */
    private static void updateProgressUi(BaseDialog2 progressDialog, float progress, boolean completed, Activity activity, GetUpdateResponseData.MainUpdateData versionModel, boolean mandatoryUpdate) {
        progressDialog.setProgress(progress);
        progressDialog.setMessage(String.format(AliMailSDK.getContext().getString(R.string.alm_settings_about_downloading_new_version), (int) (progress * 100)));
        if (completed) {
            dismissDialog(progressDialog);
            prepareInstall(activity, versionModel, mandatoryUpdate);
        }
    }

    /**
     * Called once per chunk from the download worker. Each update is posted to the main thread,
     * and only while the activity is alive, the model is non-null and the dialog is still open.
     */
    private static void updateDownloadProgress(Activity host, BaseDialog2 progressDialog, float progress, boolean completed, GetUpdateResponseData.MainUpdateData versionModel, boolean mandatoryUpdate) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-1073204816")) {
            change.ipc$dispatch("-1073204816", new Object[]{host, progressDialog, progress, completed, versionModel, mandatoryUpdate});
        } else if (!ViewUtils2.isActivityFinished(host) && versionModel != null) {
            if (!progressDialog.isDismissed()) {
                MainHandler.getInstance().post(() -> {
                    updateProgressUi(progressDialog, progress, completed, host, versionModel, mandatoryUpdate);
                });
            }
        }
    }

    private static void onDownloadCancelClick(BaseDialog2 progressDialog, View v) {
        progressDialog.dismiss();
    }

    /**
     * With no network it only shows a toast. Otherwise the dialog is shown before the download
     * worker starts, so the worker can use the dialog's dismissed state as its cancel signal.
     */
    private static void showDownloadProgressDialog(Activity host, GetUpdateResponseData.MainUpdateData versionModel, boolean mandatoryUpdate) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-1808540211")) {
            change.ipc$dispatch("-1808540211", new Object[]{host, versionModel, mandatoryUpdate});
        } else if (ViewUtils2.isActivityFinished(host)) {
            Logger2.verbose(TAG, "[showDownloadingDialogInner] fail for activity isDestroyed");
        } else if (!NetworkUtils2.isNetworkAvailable(AliMailSDK.getContext())) {
            ToastUtils2.showShortToast(AliMailSDK.getContext(), R.string.alm_mail_no_network);
        } else {
            BaseDialog2 progressDialog = BaseDialog2.create2(host);
            progressDialog.setTitle(R.string.alm_settings_about_download_new_version);
            progressDialog.setMessage(String.format(AliMailSDK.getContext().getString(R.string.alm_settings_about_downloading_new_version), 0));
            progressDialog.setProgressVisible(true);
            if (!mandatoryUpdate) {
                progressDialog.setCanceledOnTouchOutside(true);
                progressDialog.addPositiveButton(AliMailSDK.getContext().getString(R.string.cancel_action), (v) -> {
                    onDownloadCancelClick(progressDialog, v);
                });
            } else {
                progressDialog.setBackKeyBlocked(true);
            }

            progressDialog.show();
            TaskRunnerFactory.createNamed(TAG).execute(() -> {
                downloadPackage(versionModel, host, progressDialog, mandatoryUpdate);
            });
        }
    }

    private static void requestStorageAndDownload(Activity activity, GetUpdateResponseData.MainUpdateData mTopUpdateData, boolean isForce) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "1588039967")) {
            change.ipc$dispatch("1588039967", new Object[]{activity, mTopUpdateData, isForce});
        } else if (!ViewUtils2.isActivityFinished(activity) && mTopUpdateData != null) {
            // Asks for external storage write permission by default. Where
            // CommonUtils.needCompatTarget33 is true it asks for the media image and video read
            // permissions instead. The outcome goes to UpdatePermissionCallback with the same
            // model and flag.
            String[] permissions = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"};
            if (CommonUtils.needCompatTarget33(activity)) {
                permissions = new String[]{"android.permission.READ_MEDIA_IMAGES", "android.permission.READ_MEDIA_VIDEO"};
            }

            PermissionChecker2.with(activity).permissions(permissions).callback(new UpdatePermissionCallback(activity, mTopUpdateData, isForce));
        }
    }

    private static void showUpdateDialog(Activity activity, GetUpdateResponseData.MainUpdateData mTopUpdateData, boolean isForce) {
        if (ViewUtils2.isActivityFinished(activity)) {
            return;
        }
        try {
            // Each "\n"-separated line of the server info becomes one list row; for example
            // "Fixes\nFaster sync" gives two rows. A null info throws here, and the catch below
            // logs it, so no dialog is shown.
            String info = mTopUpdateData.getInfo();
            final String[] lines = info.split("\n");
            List<String> lineList = Arrays.asList(lines);
            BaseDialog2 baseDialog2 = BaseDialog2.create2(activity);
            baseDialog2.setTitle(R.string.alm_settings_about_check_update_version);

            ListView updateList = (ListView)inflateUpdateList(activity);
            updateList.setAdapter(new VersionUpdateUtils.UpdateNoteAdapter(activity, com.alibaba.cloudmail.R.layout.alm_update_item, lineList));
            baseDialog2.setCustomView(updateList);
            // Must come after setAdapter, because limitListHeight reads the adapter's item count.
            limitListHeight(updateList);
            baseDialog2.addNeutralButton(activity.getString(R.string.alm_settings_about_version_update), (v) -> {
                onUpdateConfirmed(baseDialog2, activity, mTopUpdateData, isForce, v);
            });
            // A mandatory update blocks the back key and has no cancel button. An optional one can
            // be dismissed by touching outside or by cancel.
            if (isForce) {
                baseDialog2.setBackKeyBlocked(true);
            } else {
                baseDialog2.setCanceledOnTouchOutside(true);
                baseDialog2.addPositiveButton(activity.getString(R.string.alm_settings_about_version_cancel), (v) -> {
                    onUpdateCancelClick(baseDialog2, v);
                });
            }
            baseDialog2.show();
        } catch (Throwable throwable) {
            Logger2.errorWithThrowable(TAG, throwable);
        }
    }

    /**
     * Moves to the UI thread with runOnUiThread. No dialog is shown when
     * BooleanSwitch.isFeatureEnabled() returns true.
     */
    private static void showUpdateDialogIfAllowed(Activity activity, GetUpdateResponseData.MainUpdateData mTopUpdateData, boolean isForce) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "204563201")) {
            change.ipc$dispatch("204563201", new Object[]{activity, mTopUpdateData, isForce});
        } else if (!ViewUtils2.isActivityFinished(activity) && mTopUpdateData != null) {
            if (!BooleanSwitch.isFeatureEnabled()) {
                activity.runOnUiThread(() -> {
                    showUpdateDialog(activity, mTopUpdateData, isForce);
                });
            }
        }
    }

    /**
     * Runs on the worker started by onUpdateConfirmed, because it hashes the cached file. Only the
     * boolean result is posted back to the main thread.
     */
    private static void verifyAndShowDialog(Activity host, GetUpdateResponseData.MainUpdateData mainUpdateData, boolean forceUpdate) {
        if (ViewUtils2.isActivityFinished(host)) {
            Logger2.verbose(TAG, "[showNewVersionDialog] fail for activity isDestroyed");
        } else {
            boolean hasDownload = isPackageMd5Matching(mainUpdateData.getMd5(), mainUpdateData.getVersion());
            MainHandler.getInstance().post(() -> {
                startInstallOrDownload(host, hasDownload, mainUpdateData, forceUpdate);
            });
        }
    }

    private static void startInstallOrDownload(Activity host, boolean hasDownload, GetUpdateResponseData.MainUpdateData mainUpdateData, boolean forceUpdate) {
        if (ViewUtils2.isActivityFinished(host)) {
            Logger2.verbose(TAG, "[showNewVersionDialog] fail for MainLooperHandler.instance() activity isDestroyed");
        } else {
            // A matching cached file is installed at once. Otherwise the storage permission is
            // requested and the package downloaded.
            if (hasDownload) {
                prepareInstall(host, mainUpdateData, forceUpdate);
            } else {
                requestStorageAndDownload(host, mainUpdateData, forceUpdate);
            }

        }
    }

    private static File getDownloadDir() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-776486886")) {
            return (File) change.ipc$dispatch("-776486886", new Object[0]);
        }
        // Uses the app-specific external files directory, under a "Download" subfolder created
        // when missing; the result of mkdirs is not checked.
        File ve = FrameworkFacade.getContext().getExternalFilesDir(null);
        File download = new File(ve, "Download");
        if (!download.exists()) {
            download.mkdirs();
        }

        return download;
    }

    private static File getApkFile(String newVersion) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-793274379")) {
            return (File) change.ipc$dispatch("-793274379", new Object[]{newVersion});
        }
        // For version "5.2.0" in the default edition the file is "Mailbox_5.2.0_MT.apk"; a null
        // version gives "Mailbox__MT.apk".
        String ve = StringUtils2.concatStrings(newVersion == null ? "" : newVersion, "_", "MT");
        AccountSession session = BaseComponent.getService();
        String type = "Mailbox";
        // Edition checks run in order and the first true one picks the prefix. The default
        // edition, or none of those listed, keeps "Mailbox".
        if (!session.isDefaultEdition()) {
            if (session.isNorthwindEdition()) {
                type = "Northwind";
            } else if (session.isNimbusEdition()) {
                type = "Nimbus";
            } else if (session.isContosoEdition()) {
                type = "Contoso";
            } else if (session.isFabrikamEdition()) {
                type = "Fabrikam";
            }
        }

        String fileName = type + "_" + ve + ".apk";
        return new File(getDownloadDir(), fileName);
    }

    /**
     * Public entry for a server update response; isClickCheckUpdate tells a manual check from an
     * automatic one. Each guard below logs or toasts its reason and stops, in a fixed order: live
     * activity, response, data, newer version, mounted storage, main data, package URL,
     * architecture, then remind strategy.
     */
    public static void handleVersionResponse(Activity activity, GetUpdateResponse getUpdateResponse, boolean isClickCheckUpdate) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-165233410")) {
            change.ipc$dispatch("-165233410", new Object[]{activity, getUpdateResponse, isClickCheckUpdate});
        } else {
            if (activity == null || ViewUtils2.isActivityFinished(activity)) {
                Logger2.verbose(TAG, "mtop check version fail for activity is null or destroyed");
                return;
            }

            if (getUpdateResponse == null) {
                Logger2.verbose(TAG, "mtop check version fail for response is null");
                return;
            }

            GetUpdateResponseData getUpdateResponseData = getUpdateResponse.getData();
            if (getUpdateResponseData == null) {
                Logger2.verbose(TAG, "handleVerUpdate fail for responseData is null");
                return;
            }

            boolean newVersion = hasNewVersion(AliMailSDK.getContext(), getUpdateResponseData);
            if (!newVersion) {
                Logger2.verbose(TAG, "mtop has no version update");
                return;
            }

            String sdcardState = Environment.getExternalStorageState();
            // "mounted" is the value of Environment.MEDIA_MOUNTED.
            if (!"mounted".equals(sdcardState)) {
                ToastUtils2.showShortToast(AliMailSDK.getContext(), R.string.base_sdcard_unmount);
                return;
            }

            GetUpdateResponseData.MainUpdateData mainUpdateData = getUpdateResponseData.getMain();
            if (mainUpdateData == null) {
                Logger2.verbose(TAG, "mtop update data is null");
                return;
            }

            String packageUrl = mainUpdateData.getPackageUrl();
            if (TextUtils.isEmpty(packageUrl)) {
                Logger2.verbose(TAG, "packageUrl is empty");
                return;
            }

            // A URL ending in "64.apk" is dropped when DeviceUtils.shouldUseArm32Fallback returns
            // false.
            if (!DeviceUtils.shouldUseArm32Fallback(AliMailSDK.getContext()) && packageUrl.endsWith("64.apk")) {
                Logger2.verbose(TAG, "device not support 64 while packageUrl is 64");
                return;
            }

            boolean forceUpdate = false;
            // NO reminds only on a manual check. FORCE is always mandatory. WIFI_FORCE_ELSE_REMIND
            // is mandatory on Wi-Fi and optional off it. WIFI_REMIND_ELSE_NO reminds off Wi-Fi
            // only on a manual check. Any other value gives an optional reminder.
            int remindStrategy = mainUpdateData.getRemindStrategy();
            if (GetUpdateResponseData.RemindStrategy.NO.value() == remindStrategy) {
                if (!isClickCheckUpdate) {
                    Logger2.warn(TAG, "do not reminder for is not manual");
                    return;
                }
            } else if (GetUpdateResponseData.RemindStrategy.FORCE.value() == remindStrategy) {
                forceUpdate = true;
            } else if (GetUpdateResponseData.RemindStrategy.WIFI_FORCE_ELSE_REMIND.value() == remindStrategy) {
                if (NetworkUtils2.isWifiConnected(AliMailSDK.getContext())) {
                    forceUpdate = true;
                }
            } else if (GetUpdateResponseData.RemindStrategy.WIFI_REMIND_ELSE_NO.value() == remindStrategy) {
                if (!NetworkUtils2.isWifiConnected(AliMailSDK.getContext()) && !isClickCheckUpdate) {
                    Logger2.warn(TAG, "do not reminder for network is not wifi");
                    return;
                }
            }

            showUpdateDialogIfAllowed(activity, mainUpdateData, forceUpdate);
        }
    }

    /**
     * Inflates the layout only to pull out its ListView. The list is detached from its parent
     * because Android refuses to add a view that already has a parent to another one, such as the
     * dialog's custom view slot.
     */
    private static View inflateUpdateList(Context context) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-448042074")) {
            return (View) change.ipc$dispatch("-448042074", new Object[]{context});
        } else {
            View root = View.inflate(context, com.alibaba.cloudmail.R.layout.alm_update, null);
            ListView listView = (ListView)root.findViewById(R.id.list);
            ViewGroup parent = (ViewGroup)listView.getParent();
            if (parent != null) {
                parent.removeView(listView);
            }

            return listView;
        }
    }

    private static void limitListHeight(ListView listView) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "891994423")) {
            change.ipc$dispatch("891994423", new Object[]{listView});
        } else if (listView != null) {
            Adapter adapter = listView.getAdapter();
            final int count = adapter.getCount();
            // More than three lines: cap the list at three and a half item heights
            if (count > 3) {
                final View item = adapter.getView(0, null, listView);
                // Measures the first row with unspecified size limits. A 40 px row caps the list
                // at 140 px, while width is set to match the parent (-1).
                item.measure(0, 0);
                ViewGroup.LayoutParams param = listView.getLayoutParams();
                param.width = -1;
                param.height = (int) (item.getMeasuredHeight() * 3.5);
                listView.setLayoutParams(param);
            }

        }
    }

    /**
     * Dismisses the dialog on the main thread, then moves the MD5 check to a worker.
     */
    private static void onUpdateConfirmed(BaseDialog2 baseDialog, Activity activity, GetUpdateResponseData.MainUpdateData mTopUpdateData, boolean isForce, View v) {
        baseDialog.dismiss();
        TaskRunnerFactory.createNamed(TAG).execute(() -> {
            verifyAndShowDialog(activity, mTopUpdateData, isForce);
        });
    }

    private static void onUpdateCancelClick(BaseDialog2 baseDialog, View v) {
        baseDialog.dismiss();
    }

    /**
     * Goes straight to the progress dialog and download, without the permission request or the
     * cached-file check.
     */
    public static void launchDownload(Activity host, GetUpdateResponseData.MainUpdateData updateData, boolean mandatoryUpdate, List lines, boolean simpleMode) {
        startDownloadAfterPermission(host, updateData, mandatoryUpdate, lines, simpleMode);
    }

    private static void startDownloadAfterPermission(Activity host, GetUpdateResponseData.MainUpdateData updateData, boolean mandatoryUpdate, List lines, boolean simpleMode) {
        showDownloadProgressDialog(host, updateData, mandatoryUpdate);
    }

    /**
     * Shows one release-note line per row, with links in the text formatted and made clickable.
     */
    public static class UpdateNoteAdapter extends SimpleAdapter<String> {
        private static transient IpChange $ipChange;

        public UpdateNoteAdapter(Context context, int itemLayoutRes, List<String> data) {
            super(context, itemLayoutRes, data);
        }

        @Override
        protected void bindViewHolder(ViewHolder holder, String item) {
            IpChange change = $ipChange;
            if (AndroidInstantRuntime.support(change, "1337210762")) {
                change.ipc$dispatch("1337210762", new Object[]{this, holder, item});
            } else {
                TextView tv = (TextView)holder.findView(androidx.media.R.id.text);
                // LinkMovementMethod makes the formatted links respond to taps inside the
                // TextView.
                tv.setText(UrlUtils.formatLinks(holder.getContext(), item, true));
                tv.setMovementMethod(LinkMovementMethod.getInstance());
            }
        }

        @Override
        public boolean isEnabled(int position) {
            IpChange change = $ipChange;
            if (AndroidInstantRuntime.support(change, "714771528")) {
                return (Boolean) change.ipc$dispatch("714771528", new Object[]{this, position});
            } else {
                return false;
            }
        }
    }
}
