/*
 * Shows a captcha for a locked account and sends the typed code to the account-lock endpoint. The
 * session id comes from the launching intent. setupRootLayout uses it to download a captcha image
 * sized to the screen density, on create, when the image is tapped and when the activity restarts.
 * The title bar starts hidden and appears once four or more characters are typed. onNextClick
 * posts the code: result code "1120" brings up an error dialog through ErrorDialogRunnable, and
 * any other result code closes the screen. The activity owns the captcha bitmap and releases it in
 * onStop.
 */
package com.alibaba.cloudmail.activity.setup;

import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.alibaba.almpush.common.config.ApiEndpoints;
import com.alibaba.almpush.syncapi.net.HttpTextRequester;
import com.alibaba.cloudmail.Email;
import com.alibaba.cloudmail.R;
import com.alibaba.cloudmail.view.CustomDialog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class ValidateAccountLockActivity extends AccountTitleBarBaseActivity implements
        View.OnClickListener {

    private EditText codeInput;
    /**
     * The bitmap currently shown in the captcha view; null before the first load and after onStop.
     */
    private Bitmap captchaBitmap;
    /**
     * Sent with every captcha and submit request. When it is absent, no captcha is requested.
     */
    private String sessionId;
    /**
     * Read by ErrorDialogRunnable, which reuses it while it is visible.
     */
    CustomDialog dialog;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alm_validate_account_lock_activity);
        bindTitleBar();
        setTitleBarButtons(-1, R.string.alm_validate_account_lock_title,
                R.string.activate_account_actionbar_title);
        findViewById(R.id.validate_image).setOnClickListener(this);
        sessionId = getIntent().getStringExtra("sessionId");
        codeInput = (EditText) findViewById(R.id.validate_code_text);

        // The bar starts hidden; the watcher below shows it once the code is long enough.
        setTitleBarVisible(false);
        codeInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String strCode = codeInput.getText().toString();
                // Shows the bar at four or more characters: "abc" keeps it hidden, "abcd" shows
                // it, and deleting back to three characters hides it again.
                setTitleBarVisible(strCode.length() > 3);
            }
        });
        setupRootLayout();
    }

    // Loads the captcha image for the current session
    private void setupRootLayout() {
        if (sessionId == null) {
            return;
        }

        final ImageView imageView = (ImageView) findViewById(R.id.validate_image);
        // The captcha size in pixels is 90 by 40 scaled by density and truncated, so a density of
        // 1.5 asks for 135 by 60.
        final int width = (int) (90 * Email.density);
        final int height = (int) (40 * Email.density);
        AsyncTask<Void, Void, String> dowmLoad = new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... params) {
                return requestCaptcha(params);
            }

            // Builds the form fields: data holds sessionid, width and height as JSON, plus the app
            // name and key from ApiEndpoints and the app version from the package info. Any
            // failure is printed and yields null, which onPostExecute ignores.
            private String requestCaptcha(Void... params) {
                String data = null;
                List<NameValuePair> pairList = new ArrayList<NameValuePair>();
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("sessionid", sessionId);
                    jsonObject.put("width", String.valueOf(width));
                    jsonObject.put("height", String.valueOf(height));
                    pairList.add(new BasicNameValuePair("data", jsonObject.toString()));
                    pairList.add(new BasicNameValuePair("appname", ApiEndpoints.appName));
                    pairList.add(new BasicNameValuePair("appkey", ApiEndpoints.appKey));

                    String appver = null;
                    try {
                        appver = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
                    } catch (final PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }

                    // When the version name is missing or empty, "1" is sent in its place.
                    pairList.add(new BasicNameValuePair("appver",
                            TextUtils.isEmpty(appver) ? "1" : appver));
                    data = HttpTextRequester.fetchText(ApiEndpoints.getAccountLockUrl(), pairList);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return data;
            }

            @Override
            protected void onPostExecute(String result) {
                // Expects a JSON body with data.imgBase64. A missing field, bad Base64 or an image
                // that cannot be decoded leaves the current captcha as it is.
                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject root = new JSONObject(result);
                        JSONObject data = root.getJSONObject("data");
                        byte[] imageBytes = Base64
                                .decode(data.getString("imgBase64"), Base64.DEFAULT);
                        // The previous captcha bitmap is recycled once the new one is decoded and
                        // shown, so only one is held.
                        Bitmap bitmap = BitmapFactory.decodeByteArray(imageBytes, 0,
                                imageBytes.length);
                        if (bitmap != null) {
                            imageView.setImageBitmap(bitmap);
                            if (captchaBitmap != null && !captchaBitmap.isRecycled()) {
                                captchaBitmap.recycle();
                            }
                            captchaBitmap = bitmap;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        dowmLoad.execute();
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.validate_image:
                // Tapping the image fetches a new captcha for the same session, and each tap
                // starts its own download.
                setupRootLayout();
                break;
        }
    }

    @Override
    public final void onNextClick() {

        // Read on the UI thread before the task starts, so the background request sends the text
        // as it was at the tap.
        final String code = codeInput.getText().toString();
        if (code == null) {
            return;
        }

        AsyncTask<Void, Void, String> active = new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... params) {
                return submitCode(params);
            }

            // Uses the same form as the captcha request, except that data carries sessionid and
            // the typed code, and the form is submitted rather than fetched from the account-lock
            // URL. Failures return null.
            private String submitCode(Void... params) {
                String data = null;
                List<NameValuePair> pairList = new ArrayList<NameValuePair>();
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("sessionid", sessionId);
                    jsonObject.put("code", code);
                    pairList.add(new BasicNameValuePair("data", jsonObject.toString()));
                    pairList.add(new BasicNameValuePair("appname", ApiEndpoints.appName));
                    pairList.add(new BasicNameValuePair("appkey", ApiEndpoints.appKey));

                    String appver = null;
                    try {
                        appver = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
                    } catch (final PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }

                    pairList.add(new BasicNameValuePair("appver",
                            TextUtils.isEmpty(appver) ? "1" : appver));
                    data = HttpTextRequester.submitText(ApiEndpoints.getAccountLockUrl(), pairList);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return data;
            }

            @Override
            protected void onPostExecute(String result) {
                // A null result, or a reply without resultCode, leaves the screen as it is.
                if (result != null) {
                    try {
                        JSONObject root = new JSONObject(result);
                        if (root.has("resultCode")) {
                            String resultCode = root.getString("resultCode");
                            // "1120" shows the check-code error title and message; any other code
                            // finishes the activity.
                            if (resultCode.equals("1120")) {
                                runOnUiThread(new ErrorDialogRunnable(
                                        ValidateAccountLockActivity.this, getString(R.string.alm_login_check_code_error_title), getString(R.string.alm_login_check_code_error_message)));
                            } else {
                                ValidateAccountLockActivity.this.finish();

                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        active.execute();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The view is cleared before recycling so it never draws a recycled bitmap. The field is
        // nulled so the next onPostExecute does not recycle it again.
        if (captchaBitmap != null) {
            ((ImageView) findViewById(R.id.validate_image)).setImageDrawable(null);
            captchaBitmap.recycle();
            captchaBitmap = null;
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // The captcha released in onStop is loaded again.
        setupRootLayout();
    }

}
