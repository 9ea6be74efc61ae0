/*
 * Runs a camera scanner for QR codes and barcodes and routes each decoded string. onCreate reads
 * two intent extras, sets the scan library's static config, builds a scan controller and picks a
 * decode flow from the extras. ScanResultProcessor checks each result in order. In return mode the
 * code goes back to the caller as the activity result. Otherwise a login link goes to the default
 * account's QR login, and JSON with a dynamicdeploy prefix triggers a background fetch that may
 * hand patch info to HotPatchManager. Anything else goes to the library's default handling.
 */
package com.alibaba.alimei.activity.setup.settings;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.alimei.spm.SpmConstants;
import com.alibaba.alimei.activity.BaseUserTrackFragmentActivity;
import com.alibaba.alimei.framework.SDKListener;
import com.alibaba.alimei.framework.exception.SdkException;
import com.alibaba.alimei.restfulapi.DefaultHttpClientFactory;
import com.alibaba.alimei.restfulapi.response.data.huoyan.LoginQrcodeResult;
import com.alibaba.alimei.sdk.AlimeiSdk;
import com.alibaba.alimei.sdk.threadpool.ThreadPoolManager;
import com.alibaba.alimei.sdk.threadpool.ThreadPriority;
import com.alibaba.alimei.util.ToastUtils;
import com.alibaba.cloudmail.R;
import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.nebula.util.H5Utils;
import com.cyrarex.kaka.decode.DecodeResult;
import com.cyrarex.kakalib.CaptureCodeFragment;
import com.cyrarex.kakalib.KakaLibScanController;
import com.cyrarex.kakalib.business.KakaLibImageWrapper;
import com.cyrarex.kakalib.business.decodeflow.KakaLibAbsDecodeFlow;
import com.cyrarex.kakalib.business.decodeflow.KakaLibDecodeFlowBuilder;
import com.cyrarex.kakalib.business.resultprocesser.KakaLibDecodeResultAccessMtopProcesser;
import com.cyrarex.kakalib.business.resultprocesser.KakaLibDecodeResultQrFromAlbumRawProcesser;
import com.cyrarex.kakalib.util.KaKaLibConfig;
import com.taobao.updatecenter.hotpatch.HotPatchManager;
import com.taobao.updatecenter.query.PatchInfo;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

public class BaseModeDemoActivity extends BaseUserTrackFragmentActivity {

    /**
     * When true, every decoded code is returned through setResult instead of being acted on. It is
     * set once in onCreate from "extra.return.data".
     */
    private boolean returnData = false;
    /**
     * "qr", "bar", or any other value (including null) meaning both kinds. It is echoed back in
     * the result intent.
     */
    private String codeType = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setSpmUrl(SpmConstants.SCAN_QRCODE);

        Intent intent = getIntent();
        returnData = intent.getBooleanExtra("extra.return.data", false);
        codeType = intent.getStringExtra("extra.code.type");

        // These KaKaLibConfig fields are static, so they apply to the scan library process-wide.
        // They are assigned before the controller and flows below are built.
        KaKaLibConfig.USE_CO_API = true;
        // Falls back to the literal package string when getPackageName returns null.
        KaKaLibConfig.clientIdentification = getPackageName() == null?"com.alibaba.alimei":getPackageName();
        KaKaLibConfig.needUserTrack = false;
        // Inti activity view
        setContentView(R.layout.kaaklib_demo_activity_main);

        // Init camera scan fragment
        CaptureCodeFragment scanFragment = (CaptureCodeFragment) getSupportFragmentManager()
                .findFragmentById(R.id.fragmentScan);
        //我们需要初始化ScanController
        KakaLibScanController scanController = new KakaLibScanController(scanFragment, this);



        //我们需要为ScanController设计ResultProcess，该Processer将处理扫到摄像头内的数据
        ScanResultProcessor scanResultProcessor = new ScanResultProcessor(scanController, this);

        //根据是否返回数据以及码类型选择扫码流程：只识别QR、只识别BarCode、或识别QR+BarCode
        KakaLibAbsDecodeFlow previewDecodeFlow;
        // Example: returnData true with codeType "bar" builds the barcode-only flow. Example:
        // returnData false ignores codeType and builds the combined QR-and-barcode flow.
        if (returnData) {
            if ("qr".equals(codeType)) {
                previewDecodeFlow = KakaLibDecodeFlowBuilder.buildDecodeQROnlyFlow(scanController, scanResultProcessor);
            } else if ("bar".equals(codeType)) {
                previewDecodeFlow = KakaLibDecodeFlowBuilder.buildBarCodeDecodeFlow(scanController, scanResultProcessor);
            } else {
                previewDecodeFlow = KakaLibDecodeFlowBuilder.buildDecodeQRAndBarCodeFlow(scanController, scanResultProcessor);
            }
        } else {
            previewDecodeFlow = KakaLibDecodeFlowBuilder.buildDecodeQRAndBarCodeFlow(scanController, scanResultProcessor);
        }
        //注册默认的识别流程
        scanController.registerDecodeResultProcesser(previewDecodeFlow);
        //将默认的识别规则设置到当前
        scanController.setCurrentPreviewDecodeFlow(previewDecodeFlow);


        //注册图库的识别流程：目前是直接识别二维码的形式
        KakaLibAbsDecodeFlow albumDecodeFlow = KakaLibDecodeFlowBuilder.buildQRCodeFromAlbumDecodeFlow(scanController, new AlbumResultProcessor(scanController, this));
        // The album flow is attached to the controller, but the album button is hidden below, so
        // this screen offers no way into it.
        scanController.setmAlbumDecodeFlow(albumDecodeFlow);

        // The fragment gets the controller only after the preview and album flows are both set on
        // it.
        scanFragment.setScanController(scanController);
        scanFragment.setGetImageFromAlbumButtonVisibility(false);
    }

    /**
     * super is not called, so neither the activity nor its fragments write anything into outState.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // State is intentionally not saved
    }

    /**
     * An inner class, so it can read returnData and codeType and call setResult, finish and the
     * activity's private helpers.
     */
    public class ScanResultProcessor extends KakaLibDecodeResultAccessMtopProcesser {
        public ScanResultProcessor(KakaLibScanController scanController, FragmentActivity activity) {
            super(scanController, activity);
        }

        @Override
        public <T> boolean handleDecodeResult(T data, KakaLibImageWrapper rawImage) {
            boolean isSucess = false;

            // The cast relies on every flow built in onCreate delivering a DecodeResult as data.
            DecodeResult result = (DecodeResult)data;
            String str = result.strCode;

            if (returnData) {
                Intent intent = new Intent();
                intent.putExtra("extra.code.type", codeType);
                intent.putExtra("extra.code.data", result.strCode);
                setResult(RESULT_OK, intent);
                // setResult comes before finish, so the caller receives RESULT_OK with the code
                // type and the raw string.
                finish();
                isSucess = true;
            } else if (isLoginUrl(str)) {
                //alimei://security/login/
                str = result.strCode.replaceFirst("alimei://security/login/", "");
                requestQrcodeLogin2(str);
                isSucess = true;
            } else if (handleDynamicDeploy(str)) {
                isSucess = true;
            } else {
                isSucess = super.handleDecodeResult(data, rawImage);
            }

            return isSucess;
        }

        /**
         * False for null or empty input; true only when the exact login prefix starts the string.
         */
        boolean isLoginUrl(String loginUrl) {
            return !TextUtils.isEmpty(loginUrl) && loginUrl.startsWith("alimei://security/login/");
        }

        /**
         * Detection is a literal prefix test for a JSON object whose first key is "dynamicdeploy".
         * A leading space, or another key first, falls through to default handling. It returns
         * true as soon as the prefix matches, even if later parsing finds nothing to do.
         */
        private boolean handleDynamicDeploy(String deployString) {
            boolean isDynamicDeploy = false;
            if (!TextUtils.isEmpty(deployString) && deployString.startsWith("{\"dynamicdeploy\"")) {
                isDynamicDeploy = true;
                processDynamicDeploy(deployString);
            }
            return isDynamicDeploy;
        }
    }

    /**
     * Reports every album decode as handled and does not read data.
     */
    public class AlbumResultProcessor extends KakaLibDecodeResultQrFromAlbumRawProcesser {
        public AlbumResultProcessor(KakaLibScanController scanController, FragmentActivity activity) {
            super(scanController, activity);
        }

        @Override
        public <T> boolean handleDecodeResult(T data, KakaLibImageWrapper rawImage) {

            boolean isDynamicDeploy = true;

            return isDynamicDeploy;
        }
    }


    /**
     * Sends the QR body through the login API of the default account. The success path and the
     * failure path both end with onBackPressed, which closes the scanner.
     */
    private void requestQrcodeLogin2(final String qrBody) {
        String accountName = AlimeiSdk.getAccountApi().getDefaultAccountName();


        AlimeiSdk.getLoginApi(accountName)
                .requestQrcodeLogin(qrBody, new SDKListener<LoginQrcodeResult>() {
                    @Override
                    public void onSuccess(LoginQrcodeResult result) {
                        handleLoginResult(result);
                    }

                    @Override
                    public void onException(SdkException e) {
                        // A toast appears only when the SDK supplies a message; the screen closes
                        // either way.
                        if (!TextUtils.isEmpty(e.getErrorMessage())) {
                            ToastUtils.showToast(e.getErrorMessage());
                        }
                        onBackPressed();
                    }

                    // Result code 200 shows the success text. Otherwise it shows the server's
                    // message if one is present, or else the connectivity error. Exceptions raised
                    // inside the try are caught and dropped.
                    public void handleLoginResult(LoginQrcodeResult result) {
                        try {
                            if (result.getResultCode() == 200) {
                                ToastUtils.showMessage(getString(R.string
                                        .login_success));
                            } else if (result != null && !TextUtils
                                    .isEmpty(result.getResultMsg())) {
                                ToastUtils.showMessage(result.getResultMsg());
                            } else {
                                ToastUtils.showToast(getString(R.string
                                        .connectivity_error));
                            }

                            onBackPressed();
                        } catch (Exception ex) {

                        }
                    }
                });
    }


    /**
     * Parses the scanned text as JSON. On a parse failure, the toast is posted to the main looper,
     * so it can be shown from whatever thread the decode callback runs on. A missing dynamicdeploy
     * object or an empty url ends the method without any feedback.
     */
    private void processDynamicDeploy(final String jsonString) {
        JSONObject json = H5Utils.parseObject(jsonString);
        if (json == null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getApplicationContext(), "hotpatch解析二维码失败, json=" + jsonString, Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            JSONObject dynamicdeploy = json.getJSONObject("dynamicdeploy");
            if (dynamicdeploy != null) {
                final String url = dynamicdeploy.getString("url");
                if (!TextUtils.isEmpty(url)) {
                    Runnable task = new Runnable() {
                        @Override
                        public void run() {
                            HttpClient client = DefaultHttpClientFactory.getInstance().newHttpClient(15000, 15000, 15000, 1);
                            HttpGet get = new HttpGet(url);

                            try {
                                HttpResponse resp = client.execute(get);
                                // Only an HTTP 200 response is read, and its body is decoded as
                                // UTF-8.
                                if (resp != null && HttpStatus.SC_OK == resp.getStatusLine().getStatusCode()) {
                                    String respString = EntityUtils.toString(resp.getEntity(), "UTF-8");
                                    if (!TextUtils.isEmpty(respString)) {
                                        JSONObject json = H5Utils.parseObject(respString);
                                        // Expects a body shaped like
                                        // {"data":{"hasUpdate":true,"lanvalio":{...}}}. A missing
                                        // hasUpdate counts as no update.
                                        if (json != null && json.containsKey("data")) {
                                            json = json.getJSONObject("data");
                                            boolean needUpdate = false;
                                            if (json.containsKey("hasUpdate")) {
                                                needUpdate = json.getBooleanValue("hasUpdate");
                                            }

                                            if (needUpdate) {
                                                //需要更新HotPatch
                                                PatchInfo info = PatchInfo.create(json.getJSONObject("lanvalio"));
                                                // Passes the built patch info to HotPatchManager
                                                // together with the tag "scan".
                                                HotPatchManager.getInstance().dealPatchInfo(info, "scan");
                                            }
                                        }
                                    }
                                }
                            } catch (IOException e) {
                                // Only IOException is caught here.
                                e.printStackTrace();
                            } finally {
                                // The client is created per task, and its connection manager is
                                // shut down in finally, so connections are released on success and
                                // on failure.
                                client.getConnectionManager().shutdown();
                            }
                        }

                    };

                    // The download runs on the SDK's NORMAL-priority pool, off the thread that
                    // delivered the scan.
                    ThreadPoolManager.getExecutor(ThreadPriority.NORMAL).execute(task);
                }
            }

        }
    }

    /**
     * Any Throwable from the base implementation is swallowed. This method is reached from the
     * login callbacks as well as from the back key.
     */
    @Override
    public void onBackPressed() {
        try {
            super.onBackPressed();
        } catch (Throwable e) {
        }
    }

    /**
     * As in onBackPressed, any Throwable from the base onDestroy is swallowed.
     */
    @Override
    protected void onDestroy() {
        try {
            super.onDestroy();
        } catch (Throwable e) {
        }
    }
}
