/*
 * Shows whether face login is on or off for the current account and drives both changes. Turning
 * it on hands off to FaceVerifyActivity with request code 1 and closes this page when that returns
 * RESULT_OK. Turning it off runs a server init call on a background task, passes the returned app
 * id, params and sign to the credit SDK, then sends the SDK's params and sign back to the server,
 * and on success records the switch as off and finishes. A "face_switch_changed" storage event
 * with status 1 updates which layout is visible. Every callback into the page holds the activity
 * weakly and does nothing once it is destroyed.
 */
package com.alibaba.alimei.activity.setup;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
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
import com.alibaba.alimei.widget.mail.CustomAlertDialog;
import com.alibaba.cloudmail.R;
import com.android.moblie.zmxy.antgroup.creditsdk.app.CreditApp;
import com.android.moblie.zmxy.antgroup.creditsdk.app.ICreditListener;

import app.account4.MailFacade;
import app.event.EventListener;
import app.event.EventMessage;
import app.task.TaskRunnerFactory;

import java.lang.ref.WeakReference;

/**
 * Turns face login on or off for the current account.
 */
public class FaceSwitchActivity extends AlimeiActionBarBaseActivity implements View.OnClickListener {

    private View openBtn;

    private View closeBtn;

    /**
     * openLayout is visible while the switch is off and closeLayout while it is on;
     * updateSwitchState shows exactly one of the two.
     */
    private View openLayout;

    private View closeLayout;

    /**
     * Created at field initialisation, before onCreate runs. It holds the activity only through a
     * WeakReference, so the SDK keeping this listener does not keep a destroyed page in memory.
     */
    private CreditListener creditListener = new CreditListener(this);

    /**
     * Assigned in onCreate only when an intent is present, and used later by startFaceInit.
     */
    private CreditApp creditApp;

    private EventListener eventListener;

    /**
     * Built while the activity is constructed, so it posts to the main looper. It only runs the
     * tip dialog countdown.
     */
    private Handler handler = new Handler();

    /**
     * Seconds left before the tip dialog's confirm button is enabled. It drops by one each second
     * and is never reset.
     */
    private int countdown = 5;

    /**
     * The "face_on" extra carries the current switch state. onCreate reads it with a default of
     * false, so a missing extra is treated as off and shows the tip dialog.
     */
    public static void start(Context context, boolean faceOn) {
        Intent intent = new Intent();
        intent.setClass(context, FaceSwitchActivity.class);
        intent.putExtra("face_on", faceOn);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alm_face_switch_layout);
        updateTitleBar(" ", getApplicationContext().getString(R.string.alm_face), "");
        openBtn = retrieveView(R.id.open_btn);
        closeBtn = retrieveView(R.id.close_btn);
        openLayout = retrieveView(R.id.open_layout);
        closeLayout = retrieveView(R.id.close_layout);
        openBtn.setOnClickListener(this);
        closeBtn.setOnClickListener(this);
        Intent intent = getIntent();
        // With no intent the page closes before creditApp and eventListener are set, which is why
        // onDestroy checks eventListener for null.
        if (intent == null) {
            finish();
        } else {
            creditApp = CreditApp.getOrCreateInstance(getApplicationContext());
            // The SDK environment is set before startFaceInit can call cerifyUserInfo on this
            // instance.
            creditApp.setCurrEnv("release");
            eventListener = new FaceEventListener(this);
            // Registered only for "face_switch_changed" and unregistered in onDestroy.
            MailFacade.getStorage().registerEventListener(eventListener, "face_switch_changed");

            boolean isFaceOn = intent.getBooleanExtra("face_on", false);
            updateSwitchState(isFaceOn);
            // The tip dialog appears only when the page opens with the switch off.
            if (!isFaceOn) {
                showFaceTipDialog();
            }
        }
    }

    /**
     * Shows the tips dialog; its confirm button stays disabled until the countdown ends.
     */
    private void showFaceTipDialog() {
        final Context context = getApplicationContext();
        final CustomAlertDialog dialog = new CustomAlertDialog(this);
        dialog.setTitle(context.getString(R.string.alm_open_face_tip));
        dialog.setMessage(context.getString(R.string.alm_open_face_tip_des));
        // Back and outside taps are both blocked, so the only way out of the dialog is the confirm
        // button, which stays disabled until the countdown ends.
        dialog.disableBack(true);
        dialog.setCanceledOnTouchOutside(false);
        // The first label shows the starting count, for example "(5)".
        dialog.setPositiveButton(context.getString(R.string.alm_aleady_read_tips) + "(" + countdown + ")",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
        // Trace with countdown 5: after 1 s it is 4 and the label reads "(4)", then the runnable
        // reposts itself. After 5 s it is 0, the label loses its number, the button is enabled and
        // nothing more is posted.
        Runnable countdownRunnable = new Runnable() {
            @Override
            public void run() {
                --countdown;

                final String postiveBtnName;
                if (countdown <= 0) {
                    postiveBtnName = context.getString(R.string.alm_aleady_read_tips);
                } else {
                    postiveBtnName = context.getString(R.string.alm_aleady_read_tips) + "(" + countdown + ")";
                }

                dialog.setPostiveButtonText(postiveBtnName);
                if (countdown <= 0) {
                    dialog.setPositiveButtonEnabled(true);
                } else {
                    handler.postDelayed(this, 1000);
                }
            }
        };
        handler.postDelayed(countdownRunnable, 1000);
        dialog.show();
        // Disabled only after show(). The countdown runnable is the only code that enables the
        // button again.
        dialog.setPositiveButtonEnabled(false);
    }

    /**
     * Sends the params and sign returned by the credit SDK to the server. If the server reports
     * success, the switch is recorded as off and the page closes. A null bundle does nothing.
     * Service and network failures are shown in a toast.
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
                            // A null result or a result not reporting success leaves the switch
                            // and the page unchanged.
                            if (result != null && result.isSucess()) {
                                String currentAccountName = MailFacade.getAccountApi().getCurrentAccountName();
                                if (!TextUtils.isEmpty(currentAccountName)) {
                                    AccountApi accountManager = MailFacade.getAccountApi();
                                    if (accountManager != null) {
                                        // The switch is stored as off for the current account,
                                        // with no completion callback. If the name is empty this
                                        // step is skipped, but the page still finishes.
                                        accountManager.updateFaceSwitch(currentAccountName, false, null);
                                    }
                                }

                                // The RPC callback may arrive on any thread, so finish() runs
                                // directly on the main thread or is posted to it.
                                if (Looper.getMainLooper() == Looper.myLooper()) {
                                    finish();
                                } else {
                                    Handler handler = new Handler(Looper.getMainLooper());
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            finish();
                                        }
                                    });
                                }

                            }
                        }

                        public void onAckComplete(FaceAckResult ackResult) {

                        }
                    };
                    // The face service is keyed by the current account name, the same account
                    // whose switch is updated on success.
                    AlimeiResfulApi.getFaceService(MailFacade.getAccountApi().getCurrentAccountName(), false)
                            .cerifyResult(params, sign, callback);
                }
            };
            // The network call runs on a normal-priority task runner. All UI work from its
            // callbacks is posted back to the main looper.
            TaskRunnerFactory.createWithPriority(ThreadPriority.NORMAL).execute(runnable);
        }
    }

    /**
     * Public because FaceEventListener calls it from storage events, and onCreate calls it with
     * the intent's state.
     */
    public void updateSwitchState(boolean faceOn) {
        if (faceOn) {
            openLayout.setVisibility(View.GONE);
            closeLayout.setVisibility(View.VISIBLE);
        } else {
            closeLayout.setVisibility(View.GONE);
            openLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The open path uses request code 1, the same code onActivityResult checks before closing
        // this page.
        if (R.id.open_btn == id) {
            FaceVerifyActivity.startForResult(this, 1);
        } else if (R.id.close_btn == id) {
            startFaceInit();
        }
    }

    /**
     * Runs the init step for turning the switch off. Unlike the verify page it passes false with
     * no name or ID number. On success the SDK flow ends in CreditListener.onComplete, which calls
     * verifyFaceResult.
     */
    private void startFaceInit() {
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
                        // cerifyUserInfo is given this activity and is run on the main looper
                        // rather than on the callback's thread.
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                creditApp.cerifyUserInfo(FaceSwitchActivity.this, result.app_id, result.params, result.sign, null, creditListener);
                            }
                        });
                    }

                    public void onInitComplete(FaceInitResult postResult) {

                    }
                };
                AlimeiResfulApi.getFaceService(MailFacade.getAccountApi().getCurrentAccountName(), false)
                        .cerifyInit(false, null, null, callback);
            }
        };
        TaskRunnerFactory.createWithPriority(ThreadPriority.NORMAL).execute(runnable);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded to CreditApp first, so the SDK can deliver its outcome through
        // creditListener. Only then is this page's own request code checked.
        CreditApp.onActivityResult(requestCode, resultCode, data);
        if (1 == requestCode && RESULT_OK == resultCode) {
            // Face verification turned the switch on; this page is done.
            finish();
        }
    }

    /**
     * Service and network callbacks arrive off the UI thread, so the toast is posted to the main
     * looper. If the activity has been destroyed by the time it runs, nothing is shown. An empty
     * exception message falls back to the page title string.
     */
    private void showError(final Throwable exception) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mDestroyed) {
                    return;
                }
                String message = exception.getMessage();
                Toast.makeText(getApplicationContext(), TextUtils.isEmpty(message) ? getString(R.string.alm_face) : message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (eventListener != null) {
            MailFacade.getStorage().unregisterEventListener(eventListener);
        }
        // mDestroyed is the flag that showError and CreditListener check before touching the
        // activity.
        mDestroyed = true;
    }

    /**
     * Storage event listener that holds the activity weakly and ignores events once the activity
     * is gone or destroyed.
     */
    private static final class FaceEventListener implements EventListener {

        private WeakReference<FaceSwitchActivity> activityRef;

        public FaceEventListener(FaceSwitchActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        public FaceSwitchActivity getActivity() {
            return activityRef.get();
        }

        @Override
        public void onEvent(EventMessage message) {
            FaceSwitchActivity activity = getActivity();
            if (activity == null || activity.isDestroyed()) {
                return;
            }

            if ("face_switch_changed".equals(message.action)
                    && message.status == 1) {
                // message.data must be a Boolean: true shows closeLayout and false shows
                // openLayout. A null value would fail on unboxing.
                activity.updateSwitchState((Boolean) message.data);
            }
        }
    }

    /**
     * Receives the credit SDK's outcome. Only onComplete continues, passing the result bundle to
     * verifyFaceResult; errors and cancels return after the same liveness check and leave the page
     * as it is.
     */
    private static class CreditListener implements ICreditListener {

        private WeakReference<FaceSwitchActivity> activityRef;

        public CreditListener(FaceSwitchActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        public FaceSwitchActivity getActivity() {
            return activityRef.get();
        }

        @Override
        public void onComplete(Bundle result) {
            FaceSwitchActivity activity = getActivity();
            if (activity == null || activity.mDestroyed) {
                return;
            }

            activity.verifyFaceResult(result);
        }

        @Override
        public void onError(Bundle errorInfo) {
            FaceSwitchActivity activity = getActivity();
            if (activity == null || activity.mDestroyed) {
                return;
            }
        }

        @Override
        public void onCancel() {
            FaceSwitchActivity activity = getActivity();
            if (activity == null || activity.mDestroyed) {
                return;
            }
        }
    }
}
