/*
 * Shows an update screen that starts UpdateManager's update and follows it through status events
 * on the "data_update" channel of the sync policy. onCreate registers a listener before it starts
 * the update. The listener drives the progress bar and the text, and on status 1 or 2 it opens
 * Welcome and finishes. onDestroy unregisters the listener and sets a flag that the listener
 * checks. The back key is swallowed, so the screen cannot be left while updating.
 */
package com.alibaba.alimei.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.alimei.lanucher.activity.Welcome;
import com.alibaba.alimei.update.UpdateManager;
import com.alibaba.cloudmail.R;

import app.account.api.FrameworkFacade;
import app.event.EventListener;
import app.event.EventMessage;

import java.lang.ref.WeakReference;

/**
 * Desc: 升级页面
 */
public class UpdateActivity extends FragmentActivity {

    private ProgressBar mProgress;
    private TextView mDescription;

    private EventListener mStatusEventListener;

    private boolean mIsDestroy;

    public static void start(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, UpdateActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alm_update_activity);
        mProgress = (ProgressBar) findViewById(R.id.progress);
        mDescription = (TextView) findViewById(R.id.update_des);
        // The listener holds this activity only weakly, so a late event cannot keep a destroyed
        // screen alive.
        mStatusEventListener = new UpdateStatusListener(this);
        FrameworkFacade.getSyncPolicy().registerEventListener(mStatusEventListener, "data_update");
        // Started after registration so that status events sent once the update begins already
        // have a listener to reach.
        UpdateManager.getInstance(this.getApplicationContext()).startUpdate();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        FrameworkFacade.getSyncPolicy().unregisterEventListener(mStatusEventListener);
        // Checked by the listener to drop events that arrive after destruction while the weak
        // reference still resolves.
        mIsDestroy = true;
        Log.d("UpdateActivity", "onDestroy");
    }

    private void updateProgress(int progress, String description) {
        mProgress.setProgress(progress);
        // Null or empty text is shown as an empty string, which clears the previous message.
        if (TextUtils.isEmpty(description)) {
            description = "";
        }
        mDescription.setText(description);
    }

    private void goToWelcome() {
        startActivity(new Intent(this, Welcome.class));
        // Finishing removes the update screen from the back stack, so Back on Welcome does not
        // return here.
        finish();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Both key-up and key-down of Back are consumed, so the default handling that would close
        // the activity never runs.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private static class UpdateStatusListener implements EventListener {

        private WeakReference<UpdateActivity> activityRef;

        public UpdateStatusListener(UpdateActivity activity) {
            activityRef = new WeakReference<UpdateActivity>(activity);
        }

        private UpdateActivity getActivity() {
            return activityRef.get();
        }

        @Override
        public void onEvent(EventMessage eventMessage) {
            UpdateActivity activity = getActivity();
            if (activity == null || activity.mIsDestroy) {
                return;
            }
            int status = eventMessage.status;
            String tips = (String) eventMessage.extra;
            Log.d("UpdateActivity", "status = " + status);
            // Status 0 resets the bar to 0, status 3 sets it from data, and 1 and 2 both leave for
            // Welcome; any other value is ignored.
            switch (status) {
                case 0:
                    Log.d("UpdateActivity", "start update progress 0");
                    activity.updateProgress(0, tips);
                    break;
                case 1:
                    activity.goToWelcome();
                    break;
                case 2:
                    activity.goToWelcome();
                    break;
                case 3:
                    // For status 3, data must hold an Integer; it is unboxed here into the bar's
                    // value.
                    int progress = (Integer) eventMessage.data;
                    Log.d("UpdateActivity", "update progress: " + progress);
                    activity.updateProgress(progress, tips);
                    break;
                default:
                    break;
            }
        }
    }
}
