/*
 * Shows an image check code for a locked account and submits the typed answer. launch starts the
 * screen for a result, passing the session id and account name as extras. onCreate finishes at
 * once unless the session id extra is a String; otherwise it wires the image tap, the action bar
 * and an input watcher, then requests the first image. loadImageCheckCode asks the account API for
 * an image sized to the screen density and decodes the Base64 reply into the image view, while
 * verifyCheckCode sends the typed text and, on success, sets RESULT_OK and finishes. The destroyed
 * flag is cleared in onCreate and set in onDestroy, and it keeps late callbacks from touching the
 * finished screen.
 */
package com.alibaba.alimei.ui.library.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.framework.model.ImageCheckCodeModel;
import com.alibaba.alimei.ui.library.LayoutIds2;
import com.alibaba.alimei.ui.library.ResourceIds;
import com.alibaba.alimei.ui.library.UiResourceIds;
import com.alibaba.mail.base.activity.base.BaseActivity;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import app.account.api.Callback2;
import app.util2.ToastUtils2;
import app.account4.MailFacade;

public class ValidateAccountLockActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Checked at the start of every method: when AndroidInstantRuntime.support accepts it for that
     * method's key, the whole call goes to ipc$dispatch and the method's own body is skipped.
     */
    private static transient IpChange $ipChange;

    /**
     * Session id read from the launching intent; it is passed to both the image request and the
     * verification, and loadImageCheckCode does nothing while it is null.
     */
    private String sessionId;
    private String accountName;
    /**
     * Set in onDestroy; every async callback checks it before touching views, showing a toast or
     * finishing the activity.
     */
    private boolean destroyed = false;
    /**
     * Assigned in onCreate before the text watcher is added, because both the watcher and
     * verifyCheckCode read the text through this field.
     */
    private EditText checkCodeInput;

    /**
     * The back button runs the normal back handling, and the right-hand confirm button starts
     * verification.
     */
    private void initActionBar() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "410134012")) {
            ipChange.ipc$dispatch("410134012", new Object[]{this});
            return;
        }
        setLeftButton(UiResourceIds.backButton);
        setLeftClickListener(new View.OnClickListener() {
            private static transient IpChange $ipChange;

            @Override
            public void onClick(View view) {
                IpChange ipChange = $ipChange;
                if (AndroidInstantRuntime.support(ipChange, "183740388")) {
                    ipChange.ipc$dispatch("183740388", new Object[]{this, view});
                    return;
                }
                ValidateAccountLockActivity.this.onBackPressed();
            }
        });
        setTitle(UiResourceIds.validateAccountLockTitle);
        setRightButton(UiResourceIds.confirmButton);
        setRightClickListener(new View.OnClickListener() {
            private static transient IpChange $ipChange;

            @Override
            public void onClick(View view) {
                IpChange ipChange = $ipChange;
                if (AndroidInstantRuntime.support(ipChange, "-1826363453")) {
                    ipChange.ipc$dispatch("-1826363453", new Object[]{this, view});
                    return;
                }
                ValidateAccountLockActivity.this.verifyCheckCode();
            }
        });
        showRightButton(true);
        // Starts disabled; the TextWatcher set up in onCreate turns it on once the input is at
        // least four characters long.
        enableRightButton(false);
    }

    /**
     * Starts the screen for a result under the given request code, and does nothing when activity
     * is null. The extras are stored under key_session_id and account_name, the same keys onCreate
     * reads back, so a null session id makes onCreate finish at once.
     */
    public static void launch(Activity activity, String accountName, String sessionId,int requestCode) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-696594245")) {
            ipChange.ipc$dispatch("-696594245", new Object[]{activity, accountName, sessionId,Integer.valueOf(requestCode)});
        } else if (activity != null) {
            Intent intent = new Intent();
            intent.putExtra("key_session_id", sessionId);
            intent.putExtra("account_name", accountName);
            intent.setClass(activity, ValidateAccountLockActivity.class);
            activity.startActivityForResult(intent,requestCode);
        }
    }

    /**
     * Requests a fresh check code image for the current session, both on first load and whenever
     * the image is tapped.
     */
    private void loadImageCheckCode() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-700196457")) {
            ipChange.ipc$dispatch("-700196457", new Object[]{this});
        } else if (sessionId != null) {
            final ImageView captchaView = findViewById(ResourceIds.checkCodeImage);
            // The requested size is 90 by 40 density-independent units turned into pixels; at
            // density 3.0, for example, it asks for 270 by 120, and the int cast drops any
            // fraction.
            float density = getResources().getDisplayMetrics().density;
            MailFacade.getAccountApi().getImageCheckCode(accountName, sessionId, (int) (90.0f * density), (int) (density * 40.0f), new Callback2<ImageCheckCodeModel>() {
                private static transient IpChange $ipChange;

                @Override
                public void onSuccess(ImageCheckCodeModel imageCheckCodeModel) {
                    IpChange ipChange = $ipChange;
                    if (AndroidInstantRuntime.support(ipChange, "-1691123225")) {
                        ipChange.ipc$dispatch("-1691123225", new Object[]{this, imageCheckCodeModel});
                    } else if (!ValidateAccountLockActivity.this.destroyed && imageCheckCodeModel != null && imageCheckCodeModel.getImgBase64() != null) {
                        // Flag 0 is Base64.DEFAULT. decodeByteArray returns null for bytes that do
                        // not form an image, and in that case the previous picture stays on
                        // screen.
                        byte[] decode = Base64.decode(imageCheckCodeModel.getImgBase64(), 0);
                        Bitmap decodeByteArray = BitmapFactory.decodeByteArray(decode, 0, decode.length);
                        if (decodeByteArray != null) {
                            captchaView.setImageBitmap(decodeByteArray);
                        }
                    }
                }

                @Override
                public void onException(AlimeiSdkException alimeiSdkException) {
                    IpChange ipChange = $ipChange;
                    if (AndroidInstantRuntime.support(ipChange, "1703285668")) {
                        ipChange.ipc$dispatch("1703285668", new Object[]{this, alimeiSdkException});
                    } else if (!ValidateAccountLockActivity.this.destroyed) {
                        // A failed load leaves the old image in place, and tapping the image tries
                        // again.
                        ToastUtils2.showShortToast(ValidateAccountLockActivity.this, ValidateAccountLockActivity.this.getString(UiResourceIds.loadCheckCodeFailed));
                    }
                }
            });
        }
    }

    /**
     * Sends the current input together with the account name and session id. It is reached only
     * through the confirm button, which is enabled only for input longer than three characters. On
     * failure the screen stays open with a toast, so the user can retry, perhaps after loading a
     * new image.
     */
    private void verifyCheckCode() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1970870578")) {
            ipChange.ipc$dispatch("-1970870578", new Object[]{this});
            return;
        }
        String inputString = checkCodeInput.getText().toString();
        if (inputString != null) {
            MailFacade.getAccountApi().verifyImageCheckCode(accountName, sessionId, inputString, new Callback2<Callback2.Singleton>() {
                private static transient IpChange $ipChange;

                @Override
                public void onSuccess(Callback2.Singleton singleton) {
                    IpChange ipChange = $ipChange;
                    if (AndroidInstantRuntime.support(ipChange, "-216907659")) {
                        ipChange.ipc$dispatch("-216907659", new Object[]{this, singleton});
                    } else if (!ValidateAccountLockActivity.this.destroyed) {
                        // This is the only path that reports success to the caller.
                        ValidateAccountLockActivity.this.setResult(Activity.RESULT_OK);
                        ValidateAccountLockActivity.this.finish();
                    }
                }

                @Override
                public void onException(AlimeiSdkException alimeiSdkException) {
                    IpChange ipChange = $ipChange;
                    if (AndroidInstantRuntime.support(ipChange, "-1482866429")) {
                        ipChange.ipc$dispatch("-1482866429", new Object[]{this, alimeiSdkException});
                    } else if (!ValidateAccountLockActivity.this.destroyed) {
                        // The toast text comes from the resource id directly, and the typed text
                        // is kept so it can be corrected.
                        ToastUtils2.showShortToast(ValidateAccountLockActivity.this, UiResourceIds.verifyCheckCodeFailed);
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View view) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "815812978")) {
            ipChange.ipc$dispatch("815812978", new Object[]{this, view});
            return;
        }
        int id = view.getId();
        // Tapping the image loads a new check code
        if (ResourceIds.checkCodeImage == id) {
            loadImageCheckCode();
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "443157038")) {
            ipChange.ipc$dispatch("443157038", new Object[]{this, bundle});
            return;
        }
        super.onCreate(bundle);
        setContentView(LayoutIds2.activityValidateAccountLock);
        // Cleared before any request is sent, so callbacks started by this instance are handled.
        this.destroyed = false;
        // A missing intent, missing extras, or a session id that is absent or not a String
        // finishes the activity before any view is wired, so no image request is made.
        if (getIntent() == null || getIntent().getExtras() == null || getIntent().getExtras().get("key_session_id") == null || !(getIntent().getExtras().get("key_session_id") instanceof String)) {
            finish();
            return;
        }
        this.sessionId = getIntent().getStringExtra("key_session_id");
        this.accountName = getIntent().getStringExtra("account_name");
        // Tapping the image reaches this activity's onClick, which reloads the check code.
        findViewById(ResourceIds.checkCodeImage).setOnClickListener(this);
        initActionBar();
        this.checkCodeInput = findViewById(ResourceIds.checkCodeInput);
        ((EditText) findViewById(ResourceIds.checkCodeInput)).addTextChangedListener(new TextWatcher() {
            private static transient IpChange $ipChange;

            @Override
            public void afterTextChanged(Editable editable) {
                IpChange ipChange = $ipChange;
                if (AndroidInstantRuntime.support(ipChange, "-1695028750")) {
                    ipChange.ipc$dispatch("-1695028750", new Object[]{this, editable});
                } else {
                    // Confirm is enabled only for more than three characters: "abc" keeps it
                    // disabled, "abcd" enables it, and deleting back to three disables it again.
                    ValidateAccountLockActivity.this.enableRightButton(ValidateAccountLockActivity.this.checkCodeInput.getText().toString().length() > 3);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                IpChange ipChange = $ipChange;
                if (AndroidInstantRuntime.support(ipChange, "-1168361071")) {
                    ipChange.ipc$dispatch("-1168361071", new Object[]{this, charSequence, Integer.valueOf(i), Integer.valueOf(i2), Integer.valueOf(i3)});
                }
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                IpChange ipChange = $ipChange;
                if (AndroidInstantRuntime.support(ipChange, "29056689")) {
                    ipChange.ipc$dispatch("29056689", new Object[]{this, charSequence, Integer.valueOf(i), Integer.valueOf(i2), Integer.valueOf(i3)});
                }
            }
        });
        // First image load; later loads come only from tapping the image.
        loadImageCheckCode();
    }

    @Override
    protected boolean isEnableActionBar() {
        // Returns true so that the action bar filled in by initActionBar is enabled.
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "762776253")) {
            return ((Boolean) ipChange.ipc$dispatch("762776253", new Object[]{this})).booleanValue();
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-192294162")) {
            ipChange.ipc$dispatch("-192294162", new Object[]{this});
            return;
        }
        super.onDestroy();
        // Set after the base cleanup; any callback that arrives later sees it and returns without
        // acting.
        this.destroyed = true;
    }

    @Override
    protected void onStop() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1126400160")) {
            ipChange.ipc$dispatch("-1126400160", new Object[]{this});
        } else {
            super.onStop();
        }
    }
}
