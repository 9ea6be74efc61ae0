/*
 * Turns face login on for the current account. The user's name and ID number are checked locally,
 * then a background init call sends them to the server, and the returned app id, params and sign
 * are handed to the credit SDK. When the SDK completes, its params and sign go back to the server
 * through cerifyResult. On success the switch is stored as on and the activity finishes with
 * RESULT_OK, which FaceSwitchActivity (request code 1) uses to close too. Errors from either call
 * become toasts on the main thread, and SDK callbacks are dropped once destroyed is set.
 */
package com.alibaba.alimei.activity.setup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.alibaba.alimei.activity.AlimeiActionBarBaseActivity;
import com.alibaba.alimei.framework.account.AccountApi;
import com.alibaba.alimei.restfulapi.AlimeiResfulApi;
import com.alibaba.alimei.restfulapi.exception.NetworkException;
import com.alibaba.alimei.restfulapi.exception.ServiceException;
import com.alibaba.alimei.restfulapi.response.data.face.FaceAckResult;
import com.alibaba.alimei.restfulapi.response.data.face.FaceInitResult;
import com.alibaba.alimei.restfulapi.service.RpcCallback;
import com.alibaba.alimei.sdk.threadpool.ThreadPriority;
import com.alibaba.alimei.util.IdNumberUtils;
import com.alibaba.cloudmail.R;
import com.alipay.android.nebulaapp.H5Utils;
import com.android.moblie.zmxy.antgroup.creditsdk.app.CreditApp;
import com.android.moblie.zmxy.antgroup.creditsdk.app.ICreditListener;

import app.account4.MailFacade;
import app.task.TaskRunnerFactory;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.lang.ref.WeakReference;

/**
 * Collects name and ID number and runs face verification to turn face login on.
 */
public class FaceVerifyActivity extends AlimeiActionBarBaseActivity implements View.OnClickListener {

    private EditText nameView;

    private EditText idNumberView;

    private Button verifyButton;

    private View protocolView;

    private CreditApp creditApp;

    /**
     * Created in onCreate and stopped in onDestroy.
     */
    private RequestQueue requestQueue;

    /**
     * Set only in onDestroy. showError and CreditListener read it to skip UI work after the page
     * is gone.
     */
    private boolean destroyed = false;

    /**
     * Holds the activity weakly, so the SDK keeping the listener does not keep a destroyed page
     * alive.
     */
    private ICreditListener creditListener = new CreditListener(this);

    /**
     * Handles only the protocol view, which opens a fixed web page with H5Utils. The verify button
     * has its own listener, set in onCreate.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.protocol:
                H5Utils.launchSinglePage(this, "https://zmcustprod.zmxy.com.cn/auth/protocol.htm?merchantId=YOUR_MERCHANT_ID&type=03", null);
                break;
            default:
                break;
        }
    }

    /**
     * The caller gets requestCode back in onActivityResult. FaceSwitchActivity passes 1 and closes
     * itself on RESULT_OK.
     */
    public static void startForResult(Activity context, int requestCode) {
        Intent intent = new Intent();
        intent.setClass(context, FaceVerifyActivity.class);
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alm_face_verify_layout);
        updateTitleBar(" ", getApplicationContext().getString(R.string.alm_face_verify), "");
        // Same SDK setup as FaceSwitchActivity: the instance is shared through getOrCreateInstance
        // and its environment is set before cerifyUserInfo can run.
        creditApp = CreditApp.getOrCreateInstance(getApplicationContext());
        creditApp.setCurrEnv("release");
        requestQueue = Volley.newRequestQueue(getApplicationContext());
        nameView = retrieveView(R.id.name_view);
        idNumberView = retrieveView(R.id.personal_identity_view);
        protocolView = retrieveView(R.id.protocol);
        protocolView.setOnClickListener(this);
        verifyButton = retrieveView(R.id.face_verify_btn);
        verifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context context = getApplicationContext();
                final Editable name = nameView.getText();
                Editable idNumber = idNumberView.getText();
                // Checks run in order and stop at the first failure: empty name, then empty ID
                // number, then a malformed ID. Each failure shows its own toast and sends nothing.
                if (TextUtils.isEmpty(name)) {
                    Toast.makeText(context, context.getString(R.string.alm_name_empty), Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(idNumber)) {
                    Toast.makeText(context, context.getString(R.string.alm_id_number_empty), Toast.LENGTH_SHORT).show();
                } else {
                    final String idNumberText = idNumber.toString();
                    // The ID must already be in the exact form IdNumberUtils.normalize returns.
                    // Any text that normalize would change is rejected as incorrect.
                    if (!idNumberText.equals(IdNumberUtils.normalize(idNumberText))) {
                        Toast.makeText(context, context.getString(R.string.alm_id_number_incorrect), Toast.LENGTH_SHORT).show();
                    } else {
                        Runnable runnable = new Runnable() {
                            @Override
                            public void run() {
                                RpcCallback<FaceInitResult> callback = new RpcCallback<FaceInitResult>() {
                                    @Override
                                    public void onSuccess(final FaceInitResult result) {
                                        onInitSuccess(result);
                                    }

                                    @Override
                                    public void onServiceException(ServiceException exception) {
                                        showError(exception);
                                    }

                                    @Override
                                    public void onNetworkException(NetworkException exception) {
                                        showError(exception);
                                    }

                                    @Override
                                    public void onPostExecute(FaceInitResult postResult) {
                                        onInitComplete(postResult);
                                    }

                                    public void onInitSuccess(final FaceInitResult result) {
                                        // Passes the init result straight to the SDK with this
                                        // activity and the weak creditListener. The SDK's
                                        // onComplete then leads to verifyFaceResult.
                                        creditApp.cerifyUserInfo(FaceVerifyActivity.this, result.app_id, result.params, result.sign, null, creditListener);
                                    }

                                    public void onInitComplete(FaceInitResult postResult) {

                                    }
                                };
                                // Init is keyed by the current account name, the same one the
                                // result check below uses.
                                AlimeiResfulApi.getFaceService(MailFacade.getAccountApi().getCurrentAccountName(), false)
                                        .cerifyInit(true, name.toString(), idNumberText, callback);
                            }
                        };
                        // The init request runs on a normal-priority background task, so the click
                        // handler returns at once.
                        TaskRunnerFactory.createWithPriority(ThreadPriority.NORMAL).execute(runnable);
                    }
                }
            }
        });
        // The name field takes focus when the page opens.
        nameView.setFocusable(true);
        nameView.setFocusableInTouchMode(true);
        nameView.requestFocus();
    }

    /**
     * A null bundle does nothing. Otherwise the SDK's "params" and "sign" are sent to the server
     * on a background task.
     */
    private void verifyFaceResult(final Bundle bundle) {
        if (bundle != null) {
            final String params = bundle.getString("params");
            final String sign = bundle.getString("sign");
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    RpcCallback<FaceAckResult> callback = new RpcCallback<FaceAckResult>() {
                        @Override
                        public void onSuccess(FaceAckResult result) {
                            onAckSuccess(result);
                        }

                        @Override
                        public void onServiceException(ServiceException exception) {
                            showError(exception);
                        }

                        @Override
                        public void onNetworkException(NetworkException exception) {
                            showError(exception);
                        }

                        @Override
                        public void onPostExecute(FaceAckResult postResult) {
                            onAckComplete(postResult);
                        }

                        public void onAckSuccess(FaceAckResult result) {
                            // Only a non-null result that reports success changes anything.
                            if (result != null && result.isSucess()) {
                                String currentAccountName = MailFacade.getAccountApi().getCurrentAccountName();
                                // With an empty current account name nothing is stored and the
                                // page does not finish, so the user stays on this page.
                                if (!TextUtils.isEmpty(currentAccountName)) {
                                    AccountApi accountManager = MailFacade.getAccountApi();
                                    if(accountManager != null) {
                                        accountManager.updateFaceSwitch(currentAccountName,  true, null);
                                    }

                                    // setResult runs before finish on the main looper, so the
                                    // caller receives RESULT_OK.
                                    Handler handler = new Handler(Looper.getMainLooper());
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            setResult(RESULT_OK);
                                            finish();
                                        }
                                    });
                                }
                            }
                        }

                        public void onAckComplete(FaceAckResult ackResult) {

                        }
                    };
                    AlimeiResfulApi.getFaceService(MailFacade.getAccountApi().getCurrentAccountName(), false)
                            .cerifyResult(params, sign, callback);
                }
            };
            TaskRunnerFactory.createWithPriority(ThreadPriority.NORMAL).execute(runnable);
        }
    }

    /**
     * Posts the toast to the main thread because RPC callbacks come from the background. Once
     * destroyed is set, nothing is shown. An empty message falls back to the page title string.
     */
    private void showError(final Throwable exception) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (destroyed) {
                    return;
                }
                String message = exception.getMessage();
                Toast.makeText(getApplicationContext(), TextUtils.isEmpty(message) ? getString(R.string.alm_face_verify) : message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every result to the SDK so it can report through creditListener.
        CreditApp.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Tears down the SDK and stops the request queue before marking the page destroyed.
        CreditApp.destroy();
        if (requestQueue != null) {
            requestQueue.stop();
        }
        destroyed = true;
    }

    /**
     * Forwards only a completed SDK result, to verifyFaceResult. Errors and cancels return after
     * the liveness check and leave the form as it is.
     */
    private static class CreditListener implements ICreditListener {

        private WeakReference<FaceVerifyActivity> activityRef;

        public CreditListener(FaceVerifyActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        public FaceVerifyActivity getActivity() {
            return activityRef.get();
        }

        @Override
        public void onComplete(Bundle result) {
            FaceVerifyActivity activity = getActivity();
            if (activity == null || activity.destroyed) {
                return;
            }

            activity.verifyFaceResult(result);
        }

        @Override
        public void onError(Bundle errorInfo) {
            FaceVerifyActivity activity = getActivity();
            if (activity == null || activity.destroyed) {
                return;
            }
        }

        @Override
        public void onCancel() {
            FaceVerifyActivity activity = getActivity();
            if (activity == null || activity.destroyed) {
                return;
            }
        }
    }
}
