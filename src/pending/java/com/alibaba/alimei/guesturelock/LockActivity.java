/*
 * Full-screen gate that asks for the saved gesture pattern before the app can be used. The pattern
 * is read from LockManager's preferences file when the screen is created; if none is stored, the
 * screen closes at once. A matching pattern sets AppState.unlocked, notifies LockManager listeners
 * and closes the screen, first opening LockSetupActivity when lock_action is 1. Five wrong tries
 * or the forget link run logoutAndExit, which marks the password as forgotten, clears the lock,
 * broadcasts the exit action and finishes all activities.
 */
package com.alibaba.alimei.guesturelock;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.alimei.activity.ActivityManagerHolder;
import com.alibaba.alimei.activity.BaseUserTrackFragmentActivity;
import com.alibaba.alimei.activity.HomeActivity;
import com.alibaba.alimei.activity.setup.AlimeiLoginActivity;
import com.alibaba.alimei.framework.eventcenter.EventListener;
import com.alibaba.alimei.framework.eventcenter.EventMessage;
import com.alibaba.alimei.sdk.AlimeiSdk;
import com.alibaba.alimei.util.AppState;
import com.alibaba.alimei.util.ToastUtils;
import com.alibaba.cloudmail.R;
import com.alibaba.securitysdk.AlilangSDK;

import java.util.List;

public class LockActivity extends BaseUserTrackFragmentActivity implements View.OnClickListener,LockPatternView.OnPatternListener {

	/**
	 * Remaining tries shown after a miss are maxErrorTimes minus errorCount: 4 after the first
	 * miss, 0 on the fifth, which also starts the logout.
	 */
	private static int maxErrorTimes = 5;
	/**
	 * 0 for a plain unlock, 1 (修改手势密码) when checking before the pattern is changed; read from the
	 * lock_action extra.
	 */
	private int lockAction = 0;
	
	private LockPatternView lockPatternView ;
	private List<LockPatternView.Cell> savedPattern;
	private TextView errorMessage;
	private View forgetPasswordView;
	
	/**
	 * Both counters belong to this instance and are never reset while it lives.
	 */
	private int backPressCount = 0;
	private int errorCount = 0;
	
	public static void start(Activity activity, int lockAction) {
		if (activity == null) {
			return;
		}
		// When logged in, this screen is not shown and AlilangSDK.updateLocusPassWord is called
		// instead; lockAction is unused on that path.
		if(AlimeiLoginActivity.isLoggedIn()){
			AlilangSDK.updateLocusPassWord(activity);
		}else{
			Intent intent = new Intent(activity,LockActivity.class);
			intent.putExtra("lock_action",lockAction);
			activity.startActivity(intent);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        enableGesturePassword(false);
		super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// Mode 0 is MODE_PRIVATE, the same file and key that LockManager.getPassword reads.
		String patternString = getSharedPreferences(LockManager.PREFS_NAME, 0).getString(LockManager.PASSWORD_KEY, null);
		if(patternString==null) {
			// With nothing stored the screen finishes without a layout, so the views stay null and
			// no pattern callbacks arrive.
			finish();
		} else {
			savedPattern = LockPatternView.patternFromString(patternString);
			setContentView(R.layout.activity_lock);
			errorMessage = (TextView)findViewById(R.id.error_message);
			forgetPasswordView = findViewById(R.id.forget_lock_password);
			forgetPasswordView.setOnClickListener(this);

			lockPatternView = (LockPatternView)findViewById(R.id.lock_pattern);
			lockPatternView.setOnPatternListener(LockActivity.this);
			
			lockAction = getIntent().getIntExtra("lock_action", 0);
		}
	}
	
    @Override
    protected void onNewIntent(Intent intent) {
    	super.onNewIntent(intent);
    	
    	// A new request reaching a running instance replaces lockAction; the error and back-press
    	// counts keep their values.
    	lockAction = intent.getIntExtra("lock_action", 0);
    }
	
	@Override
	public void onPatternStart() {
		Log.d("LockActivity", "onPatternStart");
	}

	@Override
	public void onPatternCleared() {
		Log.d("LockActivity", "onPatternCleared");
	}

	@Override
	public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {
		Log.d("LockActivity", "onPatternCellAdded");
	}
	
	private void logoutAndExit(){
		//用户已经忘记了手势密码，退出登录并清除账户数据，删除本地手势密码
		LockManager.markForgotPassword(LockActivity.this);
		LockUtils.clearLock(LockActivity.this);
		//通知应用退出
		sendBroadcast(new Intent("action.alimei.exit"));
		//监听账户登出事件
		EventListener eventListener = new EventListener() {

			@Override
			public void onEvent(EventMessage event) {
				// Only logout events with value 1 or 2 open login and remove this listener; other
				// values leave it registered.
				if ("logout".equals(event.name)) {
					int reason = event.value;
					if (1 == reason || 2 == reason) {
						Context mContext = getApplicationContext();
						AlimeiLoginActivity.logoutOrOpenLogin(mContext);

						//发送退出主页面的广播
						HomeActivity.sendExitBroadcast(mContext);
						ToastUtils.show(R.string.alm_account_data_error);

						//取消监听
						AlimeiSdk.getEventCenter().unregisterListener(this);
					}
				}
			}
		};

		// Registered before setDefaultAccount and finishAll run, so a logout event posted from
		// then on reaches it.
		AlimeiSdk.getEventCenter().registerListener(eventListener, "logout");

		AlimeiSdk.setDefaultAccount(AlimeiSdk.getAccountManager().getDefaultAccountName());
		ActivityManagerHolder.getInstance().finishAll();
	}
	
	@Override
	public void onPatternDetected(List<LockPatternView.Cell> pattern) {
		Log.d("LockActivity", "onPatternDetected");
		// List.equals compares the cells pairwise in order, so the same cells drawn in another
		// order do not match.
		if(pattern.equals(savedPattern)) {
			AppState.unlocked = true;
			LockManager.getInstance().notifyLockStarted();
			if(lockAction==1) {  //修改手势密码
				LockSetupActivity.start(this);
			}
			finish();
		} else {
			AppState.unlocked = false;
			errorCount ++;
			Toast.makeText(getApplicationContext(), R.string.lockpattern_error, Toast.LENGTH_SHORT).show();
			errorMessage.setText(getResources().getString(R.string.lock_error_times,maxErrorTimes - errorCount));
			errorMessage.setVisibility(View.VISIBLE);
			// Checked after the message is set, so the fifth miss shows 0 left before the logout;
			// clearPattern below still runs.
			if(errorCount >= maxErrorTimes){
				//错误次数过多，用户可能已经忘记了手势密码，退出登录并清除账户数据，删除本地手势密码
				logoutAndExit();
			}
			lockPatternView.clearPattern();
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.forget_lock_password:
			//用户已经忘记了手势密码，退出登录并清除账户数据，删除本地手势密码
			logoutAndExit();
			break;
		}
	}
	
	@Override
	public void onBackPressed() {
		// In change mode back simply closes the screen. Otherwise the first press shows a
		// press-again toast, the second broadcasts exit and finishes after 20 ms, and later
		// presses do nothing because the count has passed 2.
		if(lockAction==1) {
			super.onBackPressed();
		} else {
			backPressCount ++ ;
			if(backPressCount == 1){
				Toast.makeText(getApplicationContext(), "再按一次退出", Toast.LENGTH_SHORT).show();
			} else if(backPressCount == 2) {
				//发送退出应用的广播
				sendBroadcast(new Intent("action.alimei.exit"));
				lockPatternView.postDelayed(new Runnable() {

					@Override
					public void run() {
						finish();
					}
				}, 20);
			}
		}
	}
}
