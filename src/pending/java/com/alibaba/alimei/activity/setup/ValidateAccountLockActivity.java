/*
 * Asks the user to type an image captcha for an account-lock session and reports success to the
 * caller. startValidation passes the session id, and onCreate finishes at once if no String id is
 * present. loadCaptcha fetches the image from the SDK, decodes it from Base64 and keeps it in
 * captchaBitmap. Tapping the image or returning through onRestart fetches a new one, and onStop
 * frees it. Next sends the typed code to verifyImageCheckCode, and a success sets RESULT_OK and
 * finishes.
 */
package com.alibaba.alimei.activity.setup;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.alibaba.alimei.activity.ActivityManagerHolder;
import com.alibaba.alimei.activity.BaseUserTrackActivity;
import com.alibaba.alimei.activity.setup.settings.view.SetupTitleBar;
import com.alibaba.alimei.framework.SDKListener;
import com.alibaba.alimei.framework.exception.SdkException;
import com.alibaba.alimei.framework.model.ImageCheckCodeModel;
import com.alibaba.alimei.sdk.AlimeiSdk;
import com.alibaba.cloudmail.R;

public class ValidateAccountLockActivity extends BaseUserTrackActivity implements View.OnClickListener, SetupTitleBar.OnTitleBarClickListener {

    protected SetupTitleBar titleBar;

    private String sessionId;

    private Bitmap captchaBitmap;

    private EditText codeInput;

    /**
     * A null activity starts nothing. The session id is sent with every later captcha fetch and
     * verify call.
     */
    public static void startValidation(Activity activity, String sessionId, int requestCode){
        if(activity != null){
            Intent intent = new Intent();
            intent.putExtra("key_session_id", sessionId);
            intent.setClass(activity, ValidateAccountLockActivity.class);
            activity.startActivityForResult(intent, requestCode);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alimei_login_valide_account_lock_activity);
        // Added before the session check. onDestroy removes it, and that also happens when the
        // check finishes the page early.
        ActivityManagerHolder.getInstance().addActivity(this);
        isDestroyed = false;
        // The instanceof test confirms that the extra is present and is a String before
        // getStringExtra reads it.
        if(getIntent() != null
                && getIntent().getExtras() != null
                && getIntent().getExtras().get("key_session_id") != null
                && getIntent().getExtras().get("key_session_id") instanceof String){
            sessionId = getIntent().getStringExtra("key_session_id");
        }else{
            finish();
            return;
        }

        titleBar = (SetupTitleBar)findViewById(R.id.title_bar);
        titleBar.setOnTitleClickListener(this);
        titleBar.setTitles(-1,
                R.string.alm_validate_account_lock_title,
                R.string.alm_activate_account_actionbar_title,
                this);

        findViewById(R.id.validate_image).setOnClickListener(this);
        codeInput = (EditText)findViewById(R.id.validate_code_text);
        // Stays disabled until the watcher below sees enough input.
        titleBar.setNextEnabled(false);
        ((EditText)findViewById(R.id.validate_code_text)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String validCode = codeInput.getText().toString();
                // Needs more than three characters: "ab3" keeps Next off and "ab3d" turns it on.
                // Deleting text disables it again.
                titleBar.setNextEnabled(validCode.length() > 3);
            }
        });

        loadCaptcha();
    }

    /**
     * Set true in onDestroy. Every SDK callback here returns early once it is set.
     */
    private boolean isDestroyed = false;

    private void loadCaptcha() {
        if(sessionId != null){
            final ImageView imageV = (ImageView)findViewById(R.id.validate_image);
            DisplayMetrics dm = getResources().getDisplayMetrics();
            // The size is 90 by 40 density-independent pixels converted to pixels, for example 180
            // by 80 at density 2.0. The cast cuts off any fraction.
            int width = (int)(90 * dm.density);
            int height = (int)(40 * dm.density);
            AlimeiSdk.getAccountApi().getImageCheckCode(sessionId, width, height,new SDKListener() {
                @Override
                public void onSuccess(Object result) {
                    showCaptcha((ImageCheckCodeModel) result);
                }

                public void showCaptcha(ImageCheckCodeModel model) {
                    // Returns early after onDestroy, or when the model or its Base64 data is null,
                    // leaving the current image in place.
                    if (isDestroyed) {
                        return;
                    }

                    if (model == null || model.getImageBase64() == null) {
                        return;
                    }

                    byte[] b = Base64.decode(model.getImageBase64(), Base64.DEFAULT);
                    // The previous bitmap is recycled once it has been replaced. If decoding yields null,
                    // the image view is not updated.
                    Bitmap newBitmap = BitmapFactory.decodeByteArray(b, 0, b.length);
                    if (newBitmap != null) {
                        imageV.setImageBitmap(newBitmap);
                        // The old bitmap is recycled only after the view holds the new one, so the
                        // view never draws a recycled bitmap.
                        if(captchaBitmap != null && captchaBitmap.isRecycled() == false){
                            captchaBitmap.recycle();
                        }
                        captchaBitmap = newBitmap;
                    }
                }

                @Override
                public void onException(SdkException exception) {
                    if (isDestroyed) {
                        return;
                    }
                    // On failure the current image stays, and a toast is shown.
                    Toast.makeText(ValidateAccountLockActivity.this, getString(R.string.alm_failed_to_get_validate_code), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.validate_image:
                loadCaptcha();
                break;
        }
    }

    @Override
    public void onBackClick() {
        // No result is set here, so a caller that started the page for a result receives
        // RESULT_CANCELED.
        onBackPressed();
    }

    @Override
    public void onLeftNextClick() {

    }

    @Override
    public void onNextClick() {
        // The typed text is sent as it is, without trimming.
        String validCode = codeInput.getText().toString();
        if (validCode != null){
            AlimeiSdk.getAccountApi().verifyImageCheckCode(sessionId, validCode, new SDKListener() {
                @Override
                public void onSuccess(Object result) {
                    onVerified((SDKListener.Result)result);
                }

                // Any successful response counts as verified; the content of the Result is not
                // inspected.
                public void onVerified(SDKListener.Result result) {
                    if (isDestroyed) {
                        return;
                    }
                    setResult(Activity.RESULT_OK);
                    finish();
                }

                @Override
                public void onException(SdkException exception) {
                    if (isDestroyed) {
                        return;
                    }
                    // A failed verification keeps the page and the typed code, so the user can
                    // retry or tap the image for a new captcha.
                    Toast.makeText(ValidateAccountLockActivity.this,"验证码输入错误",Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityManagerHolder.getInstance().removeActivity(this);
        isDestroyed = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The view is cleared before recycling so it never draws a recycled bitmap. The field is
        // then nulled so showCaptcha's recycle check skips it.
        if(captchaBitmap != null){
            ((ImageView)findViewById(R.id.validate_image)).setImageDrawable(null);
            captchaBitmap.recycle();
            captchaBitmap = null;
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Fetches a fresh image, because onStop released the old one.
        loadCaptcha();
    }
}
