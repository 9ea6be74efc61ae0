/*
 * Drives the page for one account's own profile. It loads the account's contact record through a
 * contact displayer and its S/MIME state through a second displayer, and feeds both into one
 * observer that refreshes the view. Account events come through a listener registered in
 * parseIntent and are routed by handleEvent, which covers avatar uploads, self updates and logout.
 * The avatar flow goes from gallery or camera to UCrop, then to a background compress into a 100
 * dp PNG, then to an SDK upload; handleEvent closes the shared avatarDialog on the
 * basic_UpdateUserAvatar status. Confirmation dialogs also lead to a data reset and to logout.
 * parseIntent must run before onActivityCreate.
 */
package com.alibaba.alimei.contact.interfaceimpl.mvp;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.alimei.contact.api.ContactApi;
import com.alibaba.alimei.contact.displayer.AbsContactDisplayer;
import com.alibaba.alimei.contact.model.ContactModel;
import com.alibaba.alimei.framework.displayer.DisplayerObserver;
import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.alimei.h5interface.library.AliMailH5Interface;
import com.alibaba.alimei.mailinterface.library.AliMailInterface;
import com.alibaba.alimei.maininterface.library.AliMailMainInterface;
import com.alibaba.alimei.sdk.api.AccountAdditionalApi;
import com.alibaba.alimei.sdk.api.FolderApi;
import com.alibaba.alimei.sdk.displayer.AbsSmimeDisplayer;
import com.alibaba.alimei.settinginterface.library.AliMailSettingInterface;
import com.yalantis.ucrop.UCrop;

import app.avatar.AvatarManager;
import app.account.api.Callback2;
import app.dialog.BaseDialog2;
import app.event.EventListener;
import app.event.EventMessage;
import app.account4.AlimeiSdkProxy;
import app.account4.MailFacade;
import app.account.util.DialogFactory;
import app.log4.Logger2;
import manager.AppManager;
import app.contact.res.ColorIds;
import app.contact.res.StringResIds;
import app.task.TaskRunnerFactory;
import app.util4.CollectionUtils2;
import app.util4.NetworkUtils2;
import app.util4.StringUtils2;
import app.util4.UrlUtils2;
import app.util2.AppUtils;
import app.util2.DimensionUtils;
import app.util2.FileUtils2;
import app.util2.ImageCaptureUtil;
import app.util2.ImageUtils;
import app.util2.ToastUtils2;

import java.io.File;
import java.util.List;

/**
 * Presenter for the signed-in account's own info page. accountName comes from the launch intent,
 * the displayers are obtained in onActivityCreate, and the listener and observer are released in onDestroy.
 */
public class ContactMyInfoPresenter extends MailGroupMemberBase3 {
    /**
     * Used both as the log tag and as the name of the background task runners created in this
     * class.
     */
    private static final String TAG = "ContactMyInfoPresenter";

    /**
     * Async results and displayer callbacks can arrive after the page has gone, so most UI steps
     * first check that this is non-null and active.
     */
    private ContactDetailPresenter2 view;
    private String accountName;

    /**
     * Assigned in onActivityCreate; the observer, the basic_UpdateUserSelf branch and onDestroy
     * all read it, so they depend on that call having run first.
     */
    private AbsContactDisplayer contactDisplayer;
    /**
     * Its enabled flag sets the view's refreshing indicator each time the observer updates.
     */
    private AbsSmimeDisplayer smimeDisplayer;
    /**
     * One instance is registered on both displayers, so a preload, load or change from either one
     * runs updateSelfModel, and an S/MIME change also re-reads the contact list.
     */
    private DisplayerObserver displayerObserver = new DisplayerObserver() {
        @Override
        public void onLoadStarted() {
        }

        @Override
        public void onPreloadSuccess() {
            updateSelfModel();
        }

        @Override
        public void onLoadSuccess() {
            updateSelfModel();
        }

        @Override
        public void onLoadError(AlimeiSdkException exception) {
            Logger2.error(TAG, "load self model error", exception);
        }

        @Override
        public void onDataChanged() {
            updateSelfModel();
        }

        // Sets the refreshing state first, then shows only the first model from getData(17). An
        // empty list or a null first element returns early, which still updates the refreshing
        // state but leaves the shown contact unchanged.
        private void updateSelfModel() {
            if (view == null || !view.isActive()) {
                return;
            }

            view.setRefreshing(smimeDisplayer.isEnabled());

            // 17 is the same argument that forceLoad receives in onActivityCreate and in the
            // basic_UpdateUserSelf branch, so reads and reloads address the same data.
            List<ContactModel> contactModels = contactDisplayer.getData(17);
            if (CollectionUtils2.isCollectionEmpty(contactModels)) {
                return;
            }

            ContactModel model = contactModels.get(0);
            if (model == null) {
                return;
            }
            view.showContact(model);
        }
    };

    /**
     * Kept in a field so onDestroy can unregister this exact instance.
     */
    EventListener eventListener = (EventListener) event -> handleEvent(event);

    /**
     * accountName stays null until parseIntent runs, so any account-specific call made before then
     * works with a null name.
     */
    public ContactMyInfoPresenter(ContactDetailPresenter2 view) {
        this.view = view;
    }

    /**
     * Holds the progress dialog from the latest crop upload, so that handleEvent can dismiss it
     * when the separate basic_UpdateUserAvatar event arrives.
     */
    private BaseDialog2 avatarDialog;

    /**
     * Routes account events by action. The three basic_ actions are ignored unless they carry this
     * page's account name, while logout is acted on whatever account it names. Across the
     * branches, status 1 means success and status 2 means failure.
     */
    private void handleEvent(EventMessage message) {
        if (message == null || view == null || !view.isActive()) {
            return;
        }
        if ("basic_UpdateUserAvatar".equals(message.action)) {
            if (!TextUtils.equals(accountName, message.accountName)) {
                return;
            }
            // Any other status leaves the upload dialog showing and does nothing else.
            if (message.status == 2 || message.status == 1) {
                if (avatarDialog != null && avatarDialog.isShowing()) {
                    avatarDialog.dismiss();
                }
                if (message.status == 1) {
                    // On success, clears this account's cached avatar and dispatches
                    // basic_AvatarChanged for the same account before showing the toast.
                    notifyAvatarChanged();
                    ToastUtils2.showShortToast(AlimeiSdkProxy.getContext(), StringResIds.avatarUpdateSuccess);
                } else if (message.status == 2) {
                    ToastUtils2.showShortToast(AlimeiSdkProxy.getContext(), StringResIds.avatarUpdateFailed);
                }
            }
        } else if ("basic_AvatarChanged".equals(message.action)) {
            if (!TextUtils.equals(accountName, message.accountName)) {
                return;
            }
            if (view != null && view.isActive()) {
                view.hideLoading();
            }
        } else if ("basic_UpdateUserSelf".equals(message.action)) {
            if (!TextUtils.equals(accountName, message.accountName)) {
                return;
            }
            if (message.status == 1) {
                // A successful self update forces a reload, so the observer can show the new model
                // once the displayer reports it.
                contactDisplayer.forceLoad(17);
            }
        } else if ("logout".equals(message.action)) {
            // Both outcomes first switch the view to its empty state. On success the mail push
            // service stops, and the next screen depends on whether any accounts remain.
            if (1 == message.status || 2 == message.status) {
                view.showEmpty();
                if (1 == message.status) {
                    ToastUtils2.showShortToast(view.getActivity(), StringResIds.logoutSuccess);
                    AliMailMainInterface.getInterfaceImpl().stopMailPushService(view.getActivity());
                    List<UserAccountModel> accountModels = MailFacade.getAccountApi().queryAllAccountsSync();
                    // With no accounts left, the code closes the gesture lock, opens the login
                    // page for this account and resets AppManager. Otherwise it opens the common
                    // login page and closes this page.
                    if (accountModels == null || accountModels.size() == 0) {
                        AliMailSettingInterface.getInterfaceImpl().closeGestureLock(view.getActivity());
                        AliMailInterface.getInterfaceImpl().nav2LoginPage(view.getActivity(), accountName,true);
                        AppManager.getInstance().reset();
                    } else {
                        AliMailInterface.getInterfaceImpl().nav2CommonLoginPage(view.getActivity());
                        view.onClose();
                    }
                } else {
                    ToastUtils2.showShortToast(view.getActivity(), StringResIds.logoutFailed);
                }
            }
        }
    }

    /**
     * The cache is cleared before dispatching, so anything that reloads on basic_AvatarChanged
     * does not get the old image from this cache. Called after an avatar upload succeeds and after
     * resetAvatar succeeds.
     */
    private void notifyAvatarChanged() {
        AvatarManager.getInstance(AlimeiSdkProxy.getContext()).clearAccountCache(accountName);

        EventMessage message = new EventMessage("basic_AvatarChanged", accountName, 1);
        MailFacade.getStorage().dispatch(message);
    }

    /**
     * OK handler for the dialog from showResetAvatarDialog. It dismisses the dialog, shows the
     * logout progress title and message, then calls openCamera, which logs the account out when
     * the network is up.
     */
    private void onClearAvatarConfirmed(BaseDialog2 dialog, Resources res, View v) {
        dialog.dismiss();
        view.showDescription(res.getString(StringResIds.logoutProgressTitle),
                res.getString(StringResIds.logoutProgressMessage));
        openCamera();
    }

    /**
     * Builds a logout confirmation whose message differs when this page's account is the default
     * account. The local accountName holds that message text and shadows the field. The neutral OK
     * button confirms and the positive Cancel button only dismisses; a null dialog from the
     * factory ends the call.
     */
    public void showResetAvatarDialog() {
        if (view == null || !view.isActive()) {
            return;
        }

        Resources res = view.getActivity().getResources();
        String accountName = TextUtils.equals(this.accountName, AlimeiSdkProxy.getAccountApi().getDefaultAccountName()) ?
                res.getString(StringResIds.logoutDefaultAccountMessage) :
                res.getString(StringResIds.logoutAccountMessage);
        BaseDialog2 dialog = DialogFactory.createConfirmDialog(view.getActivity(),
                res.getString(StringResIds.tipTitle),
                accountName);
        if (dialog == null) {
            return;
        }

        dialog.addNeutralButton(res.getString(android.R.string.ok), v -> onClearAvatarConfirmed(dialog, res, v));
        dialog.addPositiveButton(res.getString(android.R.string.cancel), v -> dismissDialog(dialog, v));
        dialog.show();
    }

    private static void dismissDialog(BaseDialog2 dialog, View v) {
        dialog.dismiss();
    }

    public void openSmimeSettings() {
        // URL-encoding the account keeps characters such as @ or + from breaking the query string
        // of the bundled S/MIME page, which also receives the app language tag.
        String encodeEmail = UrlUtils2.encode(accountName);
        String lang = AppUtils.getLanguageTag();
        AliMailH5Interface.getInterfaceImpl().nav2H5Page(view.getActivity(), "file:///android_asset/smime_setting/index.html?accountEmail=" + encodeEmail + "&lang=" + lang);
    }

    public void openDefaultSenderSettings() {
        AliMailSettingInterface.getInterfaceImpl().nav2DefaultSenderMailPage(view.getActivity(), accountName);
    }

    public void checkImapConfig2() {
        AliMailInterface.getInterfaceImpl().checkImapConfig(view.getActivity(), accountName);
    }

    public void openSendNickSettings() {
        AliMailSettingInterface.getInterfaceImpl().nav2SendNickPage(view.getActivity(), accountName);
    }

    public void openTranslationSettings() {
        AliMailInterface.getInterfaceImpl().nav2MailTranslationSettingPage(view.getActivity(), accountName);
    }

    /**
     * Starts the reset-data flow: a confirmation dialog, then a progress dialog while the SDK
     * resets the account.
     */
    public void showAvatarDialog() {
        confirmResetData(accountName);
    }

    /**
     * Capture starts only when CAMERA is in perms. The returned URI is kept so onCameraResult can
     * find the photo.
     */
    public void onPermissionsResult(List<String> perms) {
        if (perms.contains(Manifest.permission.CAMERA)) {
            pendingPhotoUri = ImageCaptureUtil.startImageCapture(view.getActivity(), 2);
        }
    }

    /**
     * Asks the contact SDK to reset this account's avatar; a missing account name or contact API
     * only logs. On success it shows a toast and runs notifyAvatarChanged. On failure the toast
     * joins the failure text and the SDK message with a comma, as in "<failed text>, <error
     * message>".
     */
    public void resetAvatar() {
        if (TextUtils.isEmpty(accountName)) {
            Logger2.verbose(TAG, "resetAvatar fail for accountName null");
            return;
        }
        ContactApi contactApi = AlimeiSdkProxy.getContactApi(accountName);
        if (contactApi == null) {
            Logger2.verbose(TAG, "resetAvatar fail for contactApi null");
            return;
        }
        contactApi.resetAvatar(new Callback2<Boolean>() {
            @Override
            public void onSuccess(Boolean aBoolean) {
                if (view == null || !view.isActive()) {
                    return;
                }

                ToastUtils2.showShortToast(view.getActivity(), StringResIds.resetAvatarSuccess);
                notifyAvatarChanged();
            }

            @Override
            public void onException(AlimeiSdkException e) {
                Logger2.error(TAG, "resetAvatar exception", e);
                if (view == null || !view.isActive()) {
                    return;
                }

                ToastUtils2.showShortToast(view.getActivity(), StringUtils2.concatStrings(view.getActivity().getString(StringResIds.resetAvatarFailed), ", ", e.getErrorMsg()));
            }
        });
    }

    private static void dismissDialogOnCancel(BaseDialog2 dialog, View v) {
        dialog.dismiss();
    }

    /**
     * The account is passed in and captured by the OK lambda, so the reset uses the name given
     * when the dialog was built.
     */
    private void confirmResetData(String accountName) {
        if (view == null || !view.isActive()) {
            return;
        }

        Resources res = view.getActivity().getResources();
        BaseDialog2 dialog = DialogFactory.createConfirmDialog(view.getActivity(), res.getString(StringResIds.tipTitle), res.getString(StringResIds.resetDataConfirmMessage));
        if (dialog == null) {
            return;
        }
        dialog.addNeutralButton(res.getString(android.R.string.ok), v -> onResetDataConfirmed(accountName, dialog, v));
        dialog.addPositiveButton(res.getString(android.R.string.cancel), v -> dismissDialogOnCancel(dialog, v));
        dialog.show();
    }

    /**
     * Starts the reset before dismissing the confirmation; resetAccountData opens its own progress
     * dialog.
     */
    private void onResetDataConfirmed(String accountName, BaseDialog2 dialog, View v) {
        resetAccountData(accountName);
        dialog.dismiss();
    }

    /**
     * Shows a progress dialog, and the SDK callback dismisses it. On success the callback requests
     * a folder sync and restarts the app; on failure it logs and dismisses. A missing
     * AccountAdditionalApi only logs.
     */
    private void resetAccountData(String accountName) {
        if (view == null || !view.isActive()) {
            return;
        }

        Resources res = view.getActivity().getResources();
        BaseDialog2 dialog = DialogFactory.createConfirmDialog(view.getActivity(), res.getString(StringResIds.resetDataProgressTitle), res.getString(StringResIds.resetDataProgressMessage));
        if (dialog == null) {
            return;
        }

        dialog.setProgressVisible(true);
        dialog.show();
        AccountAdditionalApi accountAdditionalApi = MailFacade.getAccountAdditionalApi();
        if (accountAdditionalApi != null) {
            accountAdditionalApi.resetData(accountName, new Callback2<Boolean>() {
                @Override
                public void onSuccess(Boolean aBoolean) {
                    if (view == null || !view.isActive()) {
                        return;
                    }

                    dialog.dismiss();

                    FolderApi folderApi = AlimeiSdkProxy.getFolderApi(accountName);
                    if (folderApi != null) {
                        folderApi.startSyncFolder(true);
                    } else {
                        // A missing folder API only logs, and the app restart below still happens.
                        Logger2.verbose(TAG, "start sync folder fail after reset data for folderApi NULL");
                    }
                    AliMailMainInterface.getInterfaceImpl().restartApp(view.getActivity());
                }

                @Override
                public void onException(AlimeiSdkException e) {
                    Logger2.errorWithThrowable(TAG, e);
                    if (view == null || !view.isActive()) {
                        return;
                    }

                    dialog.dismiss();
                }
            });
        } else {
            Logger2.verbose(TAG, "reset data fail for accountAdditionalApi null");
        }
    }

    /**
     * Set when a camera capture starts and cleared once the captured file has been looked at;
     * onCameraResult ignores results while it is null.
     */
    private Uri pendingPhotoUri;

    /**
     * The listener is registered before the account name is checked, so it is registered even when
     * the return value is false.
     */
    @Override
    public boolean parseIntent(Intent intent) {
        accountName = intent.getStringExtra("account_name");
        AlimeiSdkProxy.getAccountConfig().registerEventListener(
                eventListener, "basic_UpdateUserSelf", "basic_SyncUserSelf", "basic_UpdateUserAvatar", "logout", "basic_AvatarChanged");
        return !TextUtils.isEmpty(accountName);
    }

    /**
     * Unregisters both callbacks and nulls them, so the null checks skip unregistration on a
     * repeated call.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (eventListener != null) {
            AlimeiSdkProxy.getAccountConfig().unregisterEventListener(eventListener);
            eventListener = null;
        }
        if (displayerObserver != null) {
            contactDisplayer.unregisterObserver(displayerObserver);
            smimeDisplayer.unregisterObserver(displayerObserver);
            displayerObserver = null;
        }
    }

    /**
     * Needs parseIntent first, because both displayers are looked up by accountName. Each observer
     * is registered before its load is forced, so the first results reach updateSelfModel.
     */
    @Override
    public void onActivityCreate() {
        view.showError(accountName);
        contactDisplayer = AlimeiSdkProxy.getContactDisplayer(accountName);
        contactDisplayer.registerObserver(displayerObserver);
        contactDisplayer.forceLoad(17);

        smimeDisplayer = AlimeiSdkProxy.getSmimeDisplayer(accountName);
        smimeDisplayer.registerObserver(displayerObserver);
        smimeDisplayer.forceReload();
    }

    /**
     * -1 is Activity.RESULT_OK. The file lookup runs on a named background task, not on the
     * calling thread.
     */
    public void onCameraResult(int resultCode, Intent data) {
        if (pendingPhotoUri != null && -1 == resultCode) {
            Runnable startAvatarCrop = () -> onCameraPhotoTaken();
            TaskRunnerFactory.createNamed(TAG).execute(startAvatarCrop);
        }
    }

    /**
     * Resolves the capture URI to a file path and crops only if that file exists, so a capture
     * that wrote no file skips cropping. pendingPhotoUri is cleared in both cases.
     */
    private void onCameraPhotoTaken() {
        if (view == null || !view.isActive()) {
            return;
        }

        String filePath = FileUtils2.getFilePath(view.getActivity(), pendingPhotoUri);
        File file = new File(filePath);
        if (file.exists()) {
            cropAvatar(Uri.fromFile(file));
        }
        pendingPhotoUri = null;
    }

    /**
     * On success, shows a blocking progress dialog with the back key and outside touches disabled,
     * stores it in avatarDialog, then compresses and uploads off the UI thread. On a 96 result,
     * any Throwable in the extras is shown as a toast.
     */
    public void onCropResult(int resultCode, Intent data) {
        if (view == null || !view.isActive()) {
            return;
        }

        Activity activity = view.getActivity();
        if (activity == null) {
            return;
        }

        if (-1 == resultCode && data != null) {
            Uri resultFileUri = UCrop.getOutput(data);

            avatarDialog = new BaseDialog2(activity);
            BaseDialog2 dialog = avatarDialog;
            dialog.setProgressVisible(true);
            dialog.setTitle(StringResIds.avatarUploadingTitle);
            dialog.setMessage(StringResIds.avatarUploadingMessage);
            dialog.setBackKeyBlocked(true);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();

            Runnable upload = () -> compressAndUpload(activity, resultFileUri, dialog);
            TaskRunnerFactory.createNamed(TAG).execute(upload);
        } else if (96 == resultCode && data != null) {
            // Crop error result
            Throwable cropError = (Throwable) data.getSerializableExtra("com.alibaba.cloudmail.Error");
            if (cropError != null) {
                ToastUtils2.showShortToast(activity, cropError.getMessage());
            }
        }
    }

    /**
     * Runs on a background task. It center-crops the image to a square of 100 dp in pixels and
     * overwrites the same file as PNG, then switches to the UI thread to upload. For example, a
     * density of 3.0 gives wh = 300, so the bitmap is 300x300.
     */
    private void compressAndUpload(Activity activity, Uri uri, BaseDialog2 dialog) {
        if (!view.isActive()) {
            return;
        }

        int wh = (int) (100 * activity.getResources().getDisplayMetrics().density);
        Bitmap bitmap = ImageUtils.loadCenterCropBitmap(uri.getPath(), wh, wh);
        ImageUtils.saveBitmapAsPng(bitmap, uri.getPath());
        activity.runOnUiThread(() -> uploadCroppedAvatar(uri, dialog));
    }

    private void uploadCroppedAvatar(Uri uri, BaseDialog2 dialog) {
        // Checked again because the page may have closed while compression ran.
        if (!view.isActive()) {
            return;
        }

        uploadAvatar(uri.getPath(), dialog);
    }

    /**
     * The picked image comes from EXTRA_STREAM; a missing extra yields null, which cropAvatar
     * ignores.
     */
    public void onGalleryResult(int resultCode, Intent data) {
        if ((-1 == resultCode) && (data != null)) {
            cropAvatar((Uri) data.getParcelableExtra(Intent.EXTRA_STREAM));
        }
    }

    private void cropAvatar(Uri uri) {
        if (uri == null) {
            return;
        }
        if (view == null || !view.isActive()) {
            return;
        }
        // The camera entry needs the camera permission before capturing
        if (uri.toString().equals("camera://")) {
            view.showGroups(Manifest.permission.CAMERA);
        } else {
            Context context = view.getActivity();
            String targetFileName = "imageCrop.png";
            final File targetFile = new File(context.getCacheDir(), targetFileName);
            final UCrop.Options options = new UCrop.Options();
            options.setCompressionFormat(Bitmap.CompressFormat.PNG);
            options.setCompressionQuality(90);
            options.setHideBottomControls(true);
            // Keeps the source aspect ratio in the crop frame; the later center crop in
            // compressAndUpload makes the final image square.
            options.useSourceImageAspectRatio();
            options.setToolbarColor(context.getResources().getColor(ColorIds.themeColor));
            options.setToolbarWidgetColor(context.getResources().getColor(ColorIds.toolbarWidgetColor));
            options.setStatusBarColor(context.getResources().getColor(ColorIds.themeColor));
            options.setRootViewBackgroundColor(Color.BLACK);
            UCrop.of(uri, Uri.fromFile(targetFile))
                    .withOptions(options)
                    .start(view.getActivity());
        }
    }

    /**
     * Only starts the upload and leaves the dialog showing; handleEvent dismisses it on the
     * basic_UpdateUserAvatar status. An empty path or a missing contact API fails at once,
     * dismissing the dialog and showing the failure toast. The SDK also receives a size of 100 dp
     * in pixels.
     */
    private void uploadAvatar(String filePath, final BaseDialog2 dialog) {
        ContactApi contactApi = AlimeiSdkProxy.getContactApi(accountName);
        if (!TextUtils.isEmpty(filePath) && contactApi != null) {
            int dpX = DimensionUtils.dpToPx(view.getActivity(), 100.0F);
            contactApi.updateUserAvatar(filePath, dpX);
        } else {
            if (dialog != null) {
                dialog.dismiss();
            }
            ToastUtils2.showShortToast(AlimeiSdkProxy.getContext(), StringResIds.avatarUpdateFailed);
        }
    }

    // Logs the account out when the network is available
    private void openCamera() {
        // When offline, only a network toast is shown and no logout is requested.
        if (!NetworkUtils2.isNetworkAvailable(view.getActivity())) {
            ToastUtils2.showShortToast(view.getActivity(), StringResIds.networkUnavailable);
        } else {
            MailFacade.logoutAccount(accountName,true);
        }
    }

    /**
     * Returns null until parseIntent has run.
     */
    public String getAccountName() {
        return accountName;
    }
}
