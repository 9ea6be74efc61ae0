/*
 * Lets the user view and edit their own contact display name and avatar for one account, then save
 * both through the contact manager. Loading is asynchronous: a user-self query stores the contact
 * and posts message 100 to uiHandler, which fills the views and records the baseline name state; a
 * null contact starts a sync whose events trigger a reload, at most three queries in all. A new
 * avatar comes from the picker or the camera, passes through UCrop's square crop, and is shrunk on
 * a background task. Saving compares the current name choice with the baseline, calls
 * updateUserSelf, and the update events come back through userSelfListener and uiHandler to finish
 * or report an error.
 */
package com.alibaba.alimei.contact.interfaceimpl.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.alimei.restfulapi.utils.CollectionUtils;
import com.alibaba.alimei.biz.base.ui.library.contact.ContactManager;
import com.alibaba.alimei.biz.base.ui.library.contact.ContactQueryCallback;
import com.alibaba.alimei.contact.interfaceimpl.R;
import app.event.EventListener;
import app.event.EventMessage;
import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.alimei.h5interface.library.AliMailH5Interface;
import com.alibaba.alimei.contact.displayer.DisplayNameListener;
import com.alibaba.alimei.contact.displayer.IDisplayNameCache;
import com.alibaba.alimei.contact.model.UserSelfContactModel;
import com.alibaba.alimei.widget.common.AvatarImageView;
import com.alibaba.mail.base.AppConfig;
import com.alibaba.mail.base.util.BitmapUtils;
import utils.UriUtils;
import com.alibaba.mail.base.widget.SetupCheckView;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.util.List;

import app.account4.AlimeiSdkProxy;
import app.avatar.AvatarManager;
import app.dialog.BaseDialog2;
import app.task.TaskRunnerFactory;
import app.util2.DimensionUtils;
import app.util2.ImageUtils;
import app.util2.ToastUtils2;

public class ContactOfMyInfoActivity extends PhotoBaseActivity implements View.OnClickListener {

    /**
     * Adds FLAG_ACTIVITY_NEW_TASK so any Context, not only an Activity, can start the screen; the
     * account name travels under "account_name", which initData reads.
     */
    public static void launch(Context context, String accountName) {
        Intent intent = new Intent(context, ContactOfMyInfoActivity.class);
        intent.putExtra("account_name",accountName);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private ImageView photoView;

    private TextView nameView;

    private TextView emailView;

    private EditText nickNameEdit;

    private SetupCheckView useWebNameCheck;

    private SetupCheckView useLocalNameCheck;

    private TextView photoTipView;

    private RelativeLayout photoContainer;

    /**
     * Recomputed on every save tap by comparing the name choice with the baseline loaded in
     * message 100.
     */
    boolean infoChanged;

    /**
     * Set only when a new avatar is ready (crop processing or showBitmap); nothing in this class
     * resets it, and case 101 uses it to decide whether to clear the avatar cache.
     */
    boolean avatarChanged;

    private BaseDialog2 progressDialog;

    private View deactivateAccountView;

    private String serverEmail;
    private Uri cameraUri;

    private String originalName;
    private String avatarPath;
    private long userId;
    /**
     * Baseline for the name choice: true when the loaded contact had no display name, so the
     * web-name option started checked.
     */
    private boolean displayNameEmpty;

    private Bitmap avatarBitmap;
    private int refreshCount;
    private ContactManager contactManager;
    private UserSelfContactModel userSelfContact;

    private String accountName;

    /**
     * Registered in onCreate for three actions. It only translates events into uiHandler messages
     * so the view work runs on the handler's thread.
     */
    EventListener userSelfListener = new EventListener() {

        @Override
        public void onEvent(EventMessage message) {
            if (message != null && "basic_SyncUserSelf".equals(message.action)) {
                // Either sync status (1 or 2) ends up reloading the user info through
                // loadUserInfo.
                if (message.status == 1) {
                    uiHandler.sendEmptyMessage(104);
                } else if (message.status == 2) {
                    uiHandler.sendEmptyMessage(105);
                }
            }

            if (message != null && ("basic_UpdateUserSelf".equals(message.action)
                    || "basic_UpdateUserAvatar".equals(message.action))) {
                // Status 1 is paired with the success string and 2 with the error string; any
                // other status still sends a message whose what is 0, which no case in uiHandler
                // matches.
                Message msg = new Message();
                if (message.status == 1) {
                    msg.what = 107;
                    msg.obj = ContactOfMyInfoActivity.this.getString(R.string.contact_update_user_ok);
                } else if (message.status == 2) {
                    msg.what = 102;
                    msg.obj = ContactOfMyInfoActivity.this.getString(R.string.contact_update_user_error);
                }
                uiHandler.sendMessage(msg);
            }

        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alm_contact_my_info);
        // Views must be looked up before listeners are attached and before initData touches
        // deactivateAccountView.
        this.findViews();
        this.setupListeners();
        this.initData();
        this.initActionBar();
        AlimeiSdkProxy.getAccountConfig().registerEventListener(userSelfListener,
                "basic_UpdateUserSelf",
                "basic_SyncUserSelf",
                "basic_UpdateUserAvatar");
    }

    private void findViews() {
        photoView = findViewById(R.id.photo);
        nameView = findViewById(R.id.name);
        emailView = findViewById(R.id.email);
        photoContainer = (RelativeLayout) findViewById(R.id.photo_container);
        photoTipView = (TextView) findViewById(R.id.photo_tip);
        nickNameEdit = (EditText) findViewById(R.id.nick_name);
        useWebNameCheck = findViewById(R.id.use_web_name);
        useLocalNameCheck = findViewById(R.id.use_local_name);
        deactivateAccountView = findViewById(R.id.settings_deactivate_account);

    }

    private void setupListeners() {
        // The two check views act as a radio pair: clicking either checks it and unchecks the
        // other.
        useWebNameCheck.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                useLocalNameCheck.setChecked(false);
                useWebNameCheck.setChecked(true);
            }
        });

        useLocalNameCheck.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                useLocalNameCheck.isChecked();
                useLocalNameCheck.setChecked(true);
                useWebNameCheck.setChecked(false);
            }
        });

        // Only the local-name check drives the nickname field, so the field shows exactly while a
        // local name is chosen.
        useLocalNameCheck.setOnCheckedChangeListener(new SetupCheckView.SetupCheckListener() {
            @Override
            public void onCheckedChanged(SetupCheckView setupCheckView, boolean isChecked) {
                nickNameEdit.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            }
        });

        setLeftClickListener(this);
        setRightClickListener(this);
        // Both the photo area and the deactivate row go through this activity's onClick.
        photoContainer.setOnClickListener(this);
        deactivateAccountView.setOnClickListener(this);
    }

    private void initData() {
        if(getIntent() != null){
            // Falls back to the default account when the extra is missing or empty; contactManager
            // is then bound to that account.
            accountName = getIntent().getStringExtra("account_name");
            if(TextUtils.isEmpty(accountName)) {
                accountName = AlimeiSdkProxy.getAccountApi().getDefaultAccountName();
            }
        }
        contactManager = ContactManager.getInstance(accountName);

        if (!AppConfig.getInstance().isDeactivateAccountEnabled()) {
            deactivateAccountView.setVisibility(View.GONE);
        }
        // Starts the first of at most three user-self queries counted by refreshCount.
        loadUserInfo();
    }

    private void initActionBar() {
        setLeftButton(R.string.alm_icon_back_android);
        setRightButton(R.string.contact_save);
        setTitle(R.string.contact_myinfo);
        showRightButton(true);
        setLeftClickListener(this);
        setRightClickListener(this);
    }

    @Override
    public void onClick(View v) {
        
        if (v.getId() == R.id.leftButton) {
            onBackPressed();
        } else if (v.getId() == R.id.rightButton) {
            // Reset on each tap so a previous attempt's result cannot carry over.
            infoChanged = false;
            
            boolean isUseWebName = useWebNameCheck.isChecked();
            String newNickName = nickNameEdit.getText().toString().trim();
            // An empty nickname is rejected only when a local name is chosen; with the web name it
            // is ignored.
            if (TextUtils.isEmpty(newNickName) && !isUseWebName) { 
                String toastStr = getString(R.string.contact_item_empty);
                ToastUtils2.showShortToast(getApplicationContext(), toastStr);
                return;
            }

            // Evaluates as (A && B) || C. Example: baseline name "abc" with local checked, typed
            // "abd": A and B are true, so changed. Example: baseline empty (displayNameEmpty
            // true), user picks local and types "x": C is true != false, so changed. Web name kept
            // checked from an empty baseline gives A false and C false, so unchanged.
            if ((!newNickName.equals(originalName) && !isUseWebName)
                    && (!TextUtils.isEmpty(newNickName) || !TextUtils.isEmpty(originalName))
                    || displayNameEmpty != isUseWebName) {
                infoChanged = true;
            }

            if (!infoChanged && !avatarChanged) {
                ToastUtils2.showShortToast(getApplicationContext(), getString(R.string.contact_no_item_update));
                return;
            }

            // The save button stays disabled until message 101 or 102 re-enables it.
            enableRightButton(false);
            progressDialog = new BaseDialog2(this);
            progressDialog.setProgressVisible(true);
            progressDialog.setMessage(R.string.contact_saving_tip);
            progressDialog.setTitle(R.string.contact_save);
            progressDialog.show();


            // Sends the cropped file's path when a crop has set imageUri, otherwise the avatar
            // path loaded from the contact, plus a target size of 100 dp in pixels; the result
            // returns through the update events.
            ContactManager.getInstance(accountName).updateUserSelf(
                    imageUri != null ? imageUri.getPath() : avatarPath,
                    isUseWebName, avatarChanged, newNickName, infoChanged,
                    DimensionUtils.dpToPx(this, 100.0F));
        } else if (v.getId() == R.id.photo_container) {
            pickPhoto();
        } else if (v.getId() == R.id.settings_deactivate_account) {
            openFeedback();
        }

    }

    private void pickPhoto() {
        // Uses the route-based overload; request code 1 is routed to handleFileResult.
        startActivityForResult("/imagepickup", null, 1);
    }

    private void openFeedback() {
        // Opens a help page through the H5 interface instead of deactivating the account on the
        // device.
        AliMailH5Interface.getInterfaceImpl().nav2FeedbackPage(this, "https://help.example/freemail/detail.vm?knoId=1060213486");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1 is the image picker, 69 is the request code UCrop's start uses, and 2 is the
        // camera capture started in onGranted.
        if (1 == requestCode) {
            handleFileResult(resultCode, data);
        } else if (69 == requestCode) {
            handleCropResult(resultCode, data);
        } else if (2 == requestCode) {
            this.handleCameraResult(resultCode, data);
        }
    }

    private void handleFileResult(int resultCode, Intent data) {
        if (RESULT_OK == resultCode && null != data){
            // The picker's chosen image arrives under the standard EXTRA_STREAM key.
            Parcelable parcel = data.getParcelableExtra("android.intent.extra.STREAM");
            Uri uri = (Uri) parcel;
            cropImage(uri);
        }
    }

    private void cropImage(final Uri uri) {
        if (uri == null) {
            return;
        }

        if (uri.toString().equals("camera://")) {
            requestCameraPermission();
        } else {
            // Each crop writes to the same imageCrop.png in the cache directory, overwriting the
            // previous one; the 1:1 ratio makes the result square.
            UCrop yalantisHelper = UCrop.of(
                    uri,
                    Uri.fromFile(new File(getCacheDir(), "imageCrop.png")));
            UCrop.Options options = new UCrop.Options();
            options.setCompressionFormat(Bitmap.CompressFormat.PNG);
            options.setCompressionQuality(90);
            options.setHideBottomControls(true);
            options.withAspectRatio(1.0F, 1.0F);
            options.setToolbarColor(getResources().getColor(R.color.color_191919));
            options.setStatusBarColor(getResources().getColor(R.color.color_191919));
            options.setRootViewBackgroundColor(Color.BLACK);
            yalantisHelper.withOptions(options);
            yalantisHelper.start(this);
        }
    }

    private void requestCameraPermission() {
        requestPermission("android.permission.CAMERA");
    }

    @Override
    public void onGranted(List<String> permissions, boolean mustRefuse) {
        if (CollectionUtils.isEmpty(permissions)) {
            return;
        }

        if (permissions.contains("android.permission.CAMERA")) {
            cameraUri = createOutputUri(MEDIA_TYPE_IMAGE);
            if (cameraUri != null) {
                startImageCapture(this, 2, cameraUri);
            }
        }
    }

    private void handleCropResult(int resultCode, Intent data) {
        if (RESULT_OK == resultCode && data != null) {
            // UCrop.getOutput gives the imageCrop.png URI set in cropImage.
            final Uri resultUri = UCrop.getOutput(data);
            final BaseDialog2 dialog = new BaseDialog2(this);
            dialog.setProgressVisible(true);
            dialog.setTitle(R.string.alm_mine_process_avatar_title);
            dialog.setMessage(R.string.alm_mine_process_avatar);
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    // Skips the work if the screen finished before the background task ran.
                    if (isFinished()) return;
                    // 100 dp in pixels; for example a density of 3.0 gives a 300 by 300 target.
                    final int size = (int) (100 * getApplicationContext().getResources().getDisplayMetrics().density);

                    // The square bitmap is written back over the crop file as PNG, so the uploaded
                    // file is the shrunk square; only the round copy is shown on screen.
                    Bitmap bitmap = ImageUtils.loadCenterCropBitmap(resultUri.getPath(), size, size);
                    final Bitmap newBitmap = BitmapUtils.toRoundBitmap(bitmap);
                    ImageUtils.saveBitmapAsPng(bitmap, resultUri.getPath());

                    // imageUri is what the save tap prefers as the avatar source; avatarPath and
                    // avatarChanged are set only on the UI thread and only if the screen is still
                    // open.
                    imageUri = resultUri;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!isFinished()) {
                                dialog.dismiss();
                                avatarPath = resultUri.getPath();
                                photoView.setImageBitmap(newBitmap);
                                avatarChanged = true;
                            }
                        }
                    });
                }
            };
            TaskRunnerFactory.createNamed("ContactOfMyInfoActivity").execute(runnable);
        } else if (96 == resultCode && data != null) {
            Throwable throwable = (Throwable) data.getSerializableExtra("com.yalantis.ucrop.Error");
            if (throwable != null) {
                String errorMsg = throwable.getMessage();
                ToastUtils2.showShortToast(getApplicationContext(), errorMsg);
            }
        }
    }

    private void handleCameraResult(int resultCode, Intent data) {
        // cameraUri must still be set from onGranted; without it the capture file cannot be
        // located.
        if (cameraUri != null && RESULT_OK == resultCode) {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    if (isFinished()) return;
                    // The content URI is resolved to a file path off the UI thread; only an
                    // existing file is sent on to cropImage.
                    String camerPath = UriUtils.getPathFromUri(ContactOfMyInfoActivity.this, cameraUri);
                    File file = new File(camerPath);
                    if (file.exists()) {
                        Uri uri = Uri.fromFile(file);
                        cropImage(uri);
                    }
                    // Cleared whether or not the file existed, so a stale URI is not reused for a
                    // later result.
                    cameraUri = null;
                }
            };
            TaskRunnerFactory.createNamed("ContactOfMyInfoActivity").execute(runnable);
        }
    }

    private void loadUserInfo() {
        // The post-increment allows calls while the count is 0, 1 or 2, so at most three queries
        // run; this ends the sync-and-reload cycle if the contact stays null.
        if(refreshCount++ > 2) {
            return;
        }
        contactManager.queryUserSelf(contactListener);
    }

    /**
     * Keeps the loaded contact in a field and hands the view update to uiHandler as message 100.
     */
    ContactQueryCallback contactListener = new ContactQueryCallback() {
        @Override
        public void onUserSelfLoaded(UserSelfContactModel contact) {
            super.onUserSelfLoaded(contact);
            userSelfContact =  contact;
            uiHandler.sendEmptyMessage(100);
        }
    };

    /**
     * Created on the thread that constructs the activity, so its messages run on the main thread.
     */
    Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Drops any queued message once the activity has finished, including the delayed 101.
            if (isFinished()) return;
            switch (msg.what) {
                case 100://update ui
                    if (userSelfContact != null) {
                        // These values are the baseline the save tap compares against and the
                        // fallback avatar path.
                        originalName = userSelfContact.mailDisplayName;
                        avatarPath = userSelfContact.avatarAddr;
                        userId = userSelfContact.getId();
                        serverEmail = userSelfContact.email;
                        Log.v("serveremail","serveremail="+serverEmail);
                        final String lableUseWebName = getString(R.string.alm_displayname_use_web_label);
                        final String labelUseLocalName = getString(R.string.alm_displayname_use_local_label);

                        nameView.setText(userSelfContact.mailDisplayName);
                        emailView.setText(userSelfContact.email);

                        String address = userSelfContact.email;
                        // The cached name replaces the header text at once; otherwise a lookup
                        // runs and only a non-empty result replaces it, so a failure leaves the
                        // contact's display name shown.
                        IDisplayNameCache displayNameCache = AlimeiSdkProxy.getDisplayNameCache();
                        if (displayNameCache != null) {
                            String cacheName = displayNameCache.getCacheName(address);
                            if (!TextUtils.isEmpty(cacheName)) {
                                nameView.setText(cacheName);
                            } else {
                                displayNameCache.getTranslateName(address, false, new DisplayNameListener(address) {
                                    @Override
                                    public void onSuccess(String result) {
                                        if (!TextUtils.isEmpty(result)) {
                                            nameView.setText(result);
                                        }
                                    }

                                    @Override
                                    public void onException(AlimeiSdkException exception) {

                                    }
                                });
                            }
                        }

                        // A non-empty display name selects the local option with the name
                        // prefilled; an empty one selects the web option and hides the field.
                        // displayNameEmpty records which.
                        if (!TextUtils.isEmpty(userSelfContact.mailDisplayName)) {
                            useWebNameCheck.setLabelAndChecked(lableUseWebName, false);
                            useLocalNameCheck.setLabelAndChecked(labelUseLocalName, true);
                            nickNameEdit.setText(userSelfContact.mailDisplayName);
                            nickNameEdit.setVisibility(View.VISIBLE);
                            displayNameEmpty = false;
                        } else {
                            useWebNameCheck.setLabelAndChecked(lableUseWebName, true);
                            useLocalNameCheck.setLabelAndChecked(labelUseLocalName, false);
                            nickNameEdit.setText("");
                            nickNameEdit.setVisibility(View.GONE);
                            displayNameEmpty = true;
                        }

                    } else {
                        // If no contact was loaded, a sync is started, and its completion event
                        // reloads. The account email is then used for the avatar instead.
                        contactManager.syncUserSelf();
                        if (TextUtils.isEmpty(accountName)) {
                            serverEmail = AlimeiSdkProxy.getAccountApi().getDefaultAccountName();
                        } else {
                            serverEmail = accountName;
                        }
                    }
                    // Runs after both branches, so the avatar loads from the contact's email or,
                    // with no contact, from the account name; a successful load hides the photo
                    // tip.
                    if(!TextUtils.isEmpty(serverEmail)) {
                        AvatarManager.getInstance(ContactOfMyInfoActivity.this).loadAvatarAsync(accountName, serverEmail, 60,
                                new AvatarManager.LoadCallback() {
                                    @Override
                                    public void onLoadSuccess(final Bitmap bitmap, String id) {
                                        runOnUiThread(() -> {
                                            photoTipView.setVisibility(View.GONE);
                                            photoView.setImageBitmap(bitmap);
                                        });
                                    }
                                });
                    }
                    break;
                // Reached 3000 ms after a success event through case 107. When the avatar changed,
                // the account's cached avatar is cleared and an avatar-changed event is posted for
                // the account before the screen closes.
                case 101://update
                    enableRightButton(true);
                    dismissDialog(progressDialog);
                    ToastUtils2.showShortToast(getApplicationContext(), (String) msg.obj);
                    
                    UserAccountModel accountModel = AlimeiSdkProxy.getAccountApi().queryAccountByNameSync(accountName);
                    if (accountModel != null && avatarChanged) {
                        AvatarImageView.clearCache(AlimeiSdkProxy.getContext(), accountModel.accountName);

                        EventMessage eventMessage = new EventMessage("basic_AvatarChanged", accountName, 1);
                        AlimeiSdkProxy.getAccountConfig().postEvent(eventMessage);
                    }

                    onBackPressed();
                    break;
                // Failure keeps the screen open so the user can retry with the re-enabled save
                // button.
                case 102:
                    enableRightButton(true);
                    dismissDialog(progressDialog);
                    ToastUtils2.showShortToast(getApplicationContext(), (String) msg.obj);
                    break;
                // Reposts the same text as message 101 after 3000 ms; the progress dialog stays up
                // during that wait.
                case 107:
                    final Message message = new Message();
                    message.what = 101;
                    message.obj = msg.obj;
                    uiHandler.sendMessageDelayed(message, 3000);
                    break;
                // Both sync outcomes reload, still capped by refreshCount.
                case 104:
                    loadUserInfo();
                    break;
                case 105:
                    loadUserInfo();
                    break;
            }
        }
    };

    private void dismissDialog(BaseDialog2 dialog) {
        // progressDialog exists only after a save tap has got past the checks.
        if(dialog != null){
            dialog.dismiss();
        }
    }

    /**
     * Marks the avatar as changed, so a save goes ahead even when the name is unchanged.
     */
    @Override
    protected void showBitmap(Bitmap bitmap) {
        super.showBitmap(bitmap);
        this.avatarBitmap = bitmap;
        this.photoTipView.setVisibility(View.GONE);
        this.avatarChanged = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops new events; removing all callbacks and messages also drops a pending
        // delayed 101.
        AlimeiSdkProxy.getAccountConfig().unregisterEventListener(userSelfListener);
        uiHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean canSlide(float x, float y) {
        // Always allows the slide gesture, wherever it starts.
        return true;
    }

    @Override
    protected boolean isEnableActionBar() {
        return true;
    }
}
