/*
 * Hosts the in-call screen for an outgoing call inside a swipe-to-dismiss SlideView, and routes
 * hardware volume keys to the device's audio streams. onCreate clears the shared
 * CallActivityState.active flag and onDestroy sets it back to true, so the flag reads false for
 * the life of this activity. The swipe callback and the back path both end in onBackPressed, which
 * plays the slide-out animation.
 */
package com.alibaba.alimei.phone.ui;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.alibaba.cloudmail.activity.BaseUserTrackFragmentActivity;
import com.alibaba.alimei.phone.call.InCallFragment;
import com.alibaba.alimei.util.CallActivityState;
import com.alibaba.cloudmail.activity.SlideView;
import com.alibaba.cloudmail.R;

public class InCallActivity extends BaseUserTrackFragmentActivity implements SlideView.Callback {
	private SlideView slideView;
	private final static String TAG = InCallActivity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.slide_left_in, R.anim.no_slide);
		CallActivityState.active = false;
		setContentView(R.layout.alm_in_call_activity);
		slideView = (SlideView) findViewById(R.id.slide_view);
		slideView.setCallback(this);
		Intent intent = getIntent();
		// The InCallFragment is added only when the launching intent sets isOutcomeCall to true;
		// otherwise the placeholder stays empty and the extras are not used.
		if (intent.getBooleanExtra("isOutcomeCall", false)) {
			Bundle bundle = intent.getExtras();
			InCallFragment contactsFragment = new InCallFragment();
			contactsFragment.setArguments(bundle);
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			transaction.replace(R.id.place_holder, contactsFragment);
			// commitAllowingStateLoss lets the transaction go through even if the activity state
			// was already saved, where commit would throw.
			transaction.commitAllowingStateLoss();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	/**
	 * Applies the same raise or lower step to the voice call, music, system and ring streams in
	 * turn, so one key press moves all four.
	 */
	public void adjustVolume(int direction) {
		adjustStreamVolume2(AudioManager.STREAM_VOICE_CALL, direction);
		adjustStreamVolume2(AudioManager.STREAM_MUSIC, direction);
		adjustStreamVolume2(AudioManager.STREAM_SYSTEM, direction);
		adjustStreamVolume2(AudioManager.STREAM_RING, direction);

	}

	public void adjustStreamVolume2(int streamType, int direction){
		((AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE)).adjustStreamVolume(
				streamType,
				direction,
				   8);
	}

	@Override
	protected void onDestroy() {
		CallActivityState.active = true;
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Volume up/down keys are consumed after adjusting. BACK returns false
		// without calling super, so the framework's back-key tracking that leads to onBackPressed
		// never starts.
		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_UP:
			Log.d(TAG, "keycode volume up");
			adjustVolume(AudioManager.ADJUST_RAISE);
			return true;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			Log.d(TAG, "keycode volume down");
			adjustVolume(AudioManager.ADJUST_LOWER);
			return true;
		case KeyEvent.KEYCODE_VOLUME_MUTE:
			Log.d(TAG, "keycode volume mute");
			break;
		case KeyEvent.KEYCODE_BACK:
			return false;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Called after super so the no-slide and slide-left-exit pair replaces the transition used
		// when leaving this screen.
		overridePendingTransition(R.anim.no_slide, R.anim.slide_left_exit);
	}

	@Override
	public void onSlideStart() {

	}

	@Override
	public boolean canSlide(float dx, float dy) {
		return true;
	}

	@Override
	public void onViewDissmissed(View dragView) {
		// Only a drag of the SlideView itself closes the screen, by reusing the back path and its
		// exit animation.
		if(dragView instanceof SlideView) {
			onBackPressed();
		}
	}

}
