/*
 * Hosts a QR and barcode scanning screen built on the kakalib scanner and uses it to sign in with
 * a login QR code. onCreate configures the library, then wires a scan controller to the layout's
 * capture fragment with two decode flows: one for the live camera preview and one for images
 * picked from the album. Preview results pass through LoginQrDecodeProcesser, which turns a login
 * code into a LoginQrTask. That task posts the token on a background thread, then shows the
 * outcome as a toast and closes the screen.
 */
package com.alibaba.cloudmail.activity.setup;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.almpush.syncapi.entity.LoginQrcodeRequestEntity;
import com.alibaba.almpush.syncapi.entity.LoginQrcodeResponseEntity;
import com.alibaba.almpush.syncapi.net.HttpExecutor;
import com.alibaba.almpush.syncapi.service.MailSyncService;
import com.alibaba.cloudmail.Email;
import com.alibaba.cloudmail.R;
import com.alibaba.cloudmail.util.ToastUtils;
import com.android.emailcommon.provider.Account;
import com.cyrarex.kaka.decode.DecodeResult;
import com.cyrarex.kakalib.CaptureCodeFragment;
import com.cyrarex.kakalib.KakaLibScanController;
import com.cyrarex.kakalib.api.KaKaLibApiProcesser;
import com.cyrarex.kakalib.business.KakaLibImageWrapper;
import com.cyrarex.kakalib.business.decodeflow.KakaLibAbsDecodeFlow;
import com.cyrarex.kakalib.business.decodeflow.KakaLibDecodeFlowBuilder;
import com.cyrarex.kakalib.business.resultprocesser.KakaLibDecodeResultAccessMtopProcesser;
import com.cyrarex.kakalib.business.resultprocesser.KakaLibDecodeResultQrFromAlbumRawProcesser;
import com.cyrarex.kakalib.util.KaKaLibConfig;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class BaseModeDemoActivity extends FragmentActivity {

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // kakalib初始化
        KaKaLibConfig.USE_CO_API = true;
        KaKaLibConfig.clientIdentification = "com.alibaba.alimei";
        KaKaLibApiProcesser.initHttpConfig(this, "yourAppkey", "yourAppSecret");

        // Fragment初始化
        setContentView(R.layout.kaaklib_demo_activity_main);
        // The fragment is declared in the layout, so it can be found only after setContentView.
        final CaptureCodeFragment scanFragment = (CaptureCodeFragment) getSupportFragmentManager()
                .findFragmentById(R.id.fragmentScan);

        // 装配扫描图像流程的Controller
        final KakaLibScanController controller = new KakaLibScanController(scanFragment, this);

        // 装配Preview模式下的Flow
        KakaLibAbsDecodeFlow qrCodeDecodeFlow = KakaLibDecodeFlowBuilder.buildDecodeQRAndBarCodeFlow(controller,
                new LoginQrDecodeProcesser(controller, this));
        controller.registerDecodeResultProcesser(qrCodeDecodeFlow);
        controller.setCurrentPreviewDecodeFlow(qrCodeDecodeFlow);

        // 装配 从图库中获取图像 模式下的Flow
        controller.setmAlbumDecodeFlow(KakaLibDecodeFlowBuilder.buildQRCodeFromAlbumDecodeFlow(controller,
                new AlbumQrDecodeProcesser(controller, this)));

        // 设置controller到Fragment
        scanFragment.setScanController(controller);
    }

    protected void onSaveInstanceState(Bundle outState) {

    }

    /**
     * 设计说明：<br/>
     * 该类用于处理二维码解码后的结果 <br/>
     * 若为登录二维码，则发起登录请求；否则交给基类KakaLibDecodeResultAccessMtopProcesser处理
     */
    public final class LoginQrDecodeProcesser extends KakaLibDecodeResultAccessMtopProcesser {

        public LoginQrDecodeProcesser(KakaLibScanController controller, FragmentActivity parentActivity) {
            super(controller, parentActivity);
        }

        @Override
        public final <T> boolean handleDecodeResult(T decodeResult, KakaLibImageWrapper imageWrapper) {
            DecodeResult res = (DecodeResult) (decodeResult);
            String code = res.strCode;
            boolean loginQrcode = false;
            if (!TextUtils.isEmpty(code) && code.startsWith("alimei://security/login/")) {
                loginQrcode = true;
                // replaceFirst takes a regular expression, but this prefix has no special
                // characters, so it matches literally.
                code = code.replaceFirst("alimei://security/login/", "");
                new LoginQrTask(code).execute();
            }
            return loginQrcode ? true : super.handleDecodeResult(decodeResult, imageWrapper);
        }
    }

    /**
     * 设计说明：<br/>
     * 该类继承KakaLibDecodeResultQrFromAlbumRawProcesser，用来处理通过"从相册选取图像"进行解码的结果
     */
    public final class AlbumQrDecodeProcesser extends KakaLibDecodeResultQrFromAlbumRawProcesser {

        public AlbumQrDecodeProcesser(KakaLibScanController controller, FragmentActivity parentActivity) {
            super(controller, parentActivity);
        }

        /**
         * Reports every album result as handled and does nothing with it, so the base class's
         * handling is skipped.
         */
        public final <T> boolean handleDecodeResult(T decodeResult, KakaLibImageWrapper imageWrapper) {
            return true;
        }
    }

    /**
     * Runs the login request off the UI thread and reports the result. token is the text that
     * follows the login prefix.
     */
    final class LoginQrTask extends AsyncTask<Void, Void, LoginQrcodeResponseEntity> {

        String token;

        public LoginQrTask(String token) {
            this.token = token;
        }

        protected final LoginQrcodeResponseEntity doInBackground(Void... params) {
            return requestLogin(params);
        }

        /**
         * Runs on the UI thread. A result code of 200 shows the success string. Otherwise a
         * non-empty server message is shown, and when there is neither, including a null entity,
         * the connectivity error is shown. In every case the screen then goes back, and any
         * exception here is dropped.
         */
        protected final void onPostExecute(LoginQrcodeResponseEntity entity) {
            super.onPostExecute(entity);
            try {
                if (entity != null && entity.getResultCode() == 200) {
                    // Login success!
                    ToastUtils.showMessage(BaseModeDemoActivity.this.getString(R.string.login_success));
                } else if (entity != null && !TextUtils.isEmpty(entity.getResultMsg())) {
                    ToastUtils.showMessage(entity.getResultMsg());
                } else {
                    ToastUtils.showError(BaseModeDemoActivity.this.getString(R.string.connectivity_error));
                }
                BaseModeDemoActivity.this.onBackPressed();
            } catch (Exception e) {
            }
        }

        /**
         * Posts two form fields, accesstoken and data, to the request entity's base URI; data
         * holds the request serialized to JSON. For a 200 status the body is read as UTF-8 and
         * parsed with Gson. Any other status returns the empty entity made before the call, and
         * any exception, including a network failure, returns null.
         */
        private LoginQrcodeResponseEntity requestLogin(Void... params) {
            LoginQrcodeResponseEntity response = null;
            try {
                MailSyncService mailSyncService = new MailSyncService();

                LoginQrcodeRequestEntity entity = new LoginQrcodeRequestEntity(token);

                String accessToken = Account.n(Email.app);
                response = new LoginQrcodeResponseEntity();
                response = new LoginQrcodeResponseEntity();
                String url = entity.getBaseUri();
                List<NameValuePair> pairs = new ArrayList<NameValuePair>();
                pairs.add(new BasicNameValuePair("accesstoken", accessToken));
                pairs.add(new BasicNameValuePair("data", entity.toJson()));

                HttpResponse httpResponse = HttpExecutor.execute(url, pairs);
                int statusCode = httpResponse.getStatusLine().getStatusCode();
                Log.d("SyncApiHelper", "respStatus:" + statusCode);
                if (statusCode == HttpStatus.SC_OK) {
                    String respS = EntityUtils.toString(httpResponse.getEntity(), HTTP.UTF_8);
                    response = new Gson().fromJson(respS, LoginQrcodeResponseEntity.class);
                }
            } catch (Exception e) {
                response = null;
            }
            return response;
        }

    }
}
