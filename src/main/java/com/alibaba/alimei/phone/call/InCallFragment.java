/*
 * Runs the screen for one voice call, driven by events from the call SDK. onCreate reads the
 * number and direction from the arguments, saves the device audio settings and registers the
 * account on a background thread. Registration events delivered to onEvent2 then place the call,
 * start the ringback and the duration timer on connect, and on the end event save a CallRecord and
 * finish the activity. Mute, speaker and keypad buttons change local flags and the call handle,
 * and keypad presses become DTMF tones. onDestroy unregisters, restores the saved audio settings
 * and releases the player, timer, CallManager and proximity wake lock.
 */
package com.alibaba.alimei.phone.call;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.alimei.phone.MfwEventWrapper;
import com.alibaba.alimei.phone.PhoneManager;
import com.alibaba.alimei.phone.common.CallInfo;
import com.alibaba.alimei.phone.common.CallRecord;
import com.alibaba.alimei.phone.common.CountdownTimer;
import com.alibaba.alimei.phone.common.helper.CallRecordOperateHelper;
import com.alibaba.alimei.phone.config.PhoneConfigKeys;
import com.alibaba.alimei.phone.base.BasePhoneFragment;
import app.account4.MailFacade;
import com.alibaba.alimei.restfulapi.utils.NetworkUtils;
import com.alibaba.alimei.util.AndroidVersion;
import com.alibaba.cloudmail.R;
import com.rallavex.mfw.sdk.PLCM_MFW_CallHandle;
import com.rallavex.mfw.sdk.PLCM_MFW_CoreHandle;
import com.rallavex.mfw.sdk.PLCM_MFW_Event;
import com.rallavex.mfw.sdk.PLCM_MFW_KVList;
import com.rallavex.mfw.sdk.PLCM_MFW_Key;

import java.util.List;

/**
 * 电话主页面
 */
public class InCallFragment extends BasePhoneFragment implements SensorEventListener, View.OnClickListener, View.OnLongClickListener, PhoneManager.OnMfwEventListener{

	private static final String TAG = "InCallFragment";
	
	/**
	 * The only message CallHandler handles; hangUp posts it with a 3000 ms delay, and uiHandler
	 * then finishes the activity if the fragment is still attached.
	 */
	private static final int MSG_TO_UI_FINISH = 0;
	
	/**
	 * Audio state captured in onCreate before the call changes anything; onDestroy writes all
	 * three back to the AudioManager.
	 */
	private int previousAudioMode;
	private boolean wasMicMuted;
	private boolean wasSpeakerOn;
	
	/** 是否是呼出, true 表示呼出电话, false 表示呼入电话 */
    boolean outcomeCall;
    
    /** 联系人姓名 */
    String displayName;
    
    /** 联系人电话号码 */
    String phoneNumber;
    
    /** 通话记录保存的状态 */
    int callStatus;
    
    /** 通话开始时间 */
    long startTime;
    
    /** 通话时长, 通话结束时用来记录通话时长, 直接获取, 不用实时更新 */
    long callDuration;
    
    /** 接通电话的时间, 主要用来计算通话时长 */
    long connectTime;
    
	/**
	 * True from onResume until onStop; updateCallTimer passes it to CallManager.updateCall on each
	 * timer run.
	 */
	private boolean resumed;
	/**
	 * Set only by PlaceCall in the registration-success branch of onEvent2 and cleared in
	 * onDestroy; each SDK call made on it is guarded by a null check, because buttons and
	 * lifecycle callbacks can run before the call is placed.
	 */
	private PLCM_MFW_CallHandle callHandle;
	/**
	 * Set by stopTone; once true, onStop stops pushing call info to CallManager and event 8 keeps
	 * the duration that stopTone already froze.
	 */
	private boolean callEnded;
	/**
	 * Passed unchanged to PlaceCall; onCreate always sets it to 1.
	 */
	private int callType;
	/**
	 * Looping player created in onCreate, started on event 6, stopped when this call connects, and
	 * stopped and released in onDestroy.
	 */
	private MediaPlayer ringbackPlayer;

	private View withoutDialpadLayout;
	private View dialpadKeyLayout;
	private View dialerKeyboard;
    private View hangUpButton;
    private TextView withoutDialpadName;
    private TextView withoutDialpadDuration;
    private TextView dialpadName;
    private TextView dialpadDuration;
    private TextView muteButton;
    private TextView keyboardButton;
    private TextView speakerButton;
    /**
     * Local copies of the button states; setMicMuted and setSpeakerOn compare against them, so
     * asking for the current state does nothing unless forced.
     */
    private boolean micMuted;
    
    private CallManager callManager;
    
    /**
     * Flipped by toggleDialpad before animateDialpad runs, so the animation and its end listener
     * read the new value: true means the keypad is opening.
     */
    private boolean dialpadShown;
    private boolean speakerOn;

    /**
     * Runs updateCallTimer when it fires; the connect event starts it with 1000 on the UI thread,
     * stopTone cancels it, and onDestroy cancels and drops it.
     */
    CountdownTimer durationTimer = new CountdownTimer(new Runnable() {
        
        @Override
        public void run() {
            updateCallTimer();
        }
    });
    
    /**
     * Shows whole seconds since connectTime in both duration labels, e.g. 75000 ms elapsed gives
     * 75, which formatElapsedTime renders as 1:15, then pushes the same info to CallManager.
     */
    private void updateCallTimer() {
    	String text = DateUtils.formatElapsedTime((System.currentTimeMillis() - connectTime) / 1000);
    	withoutDialpadDuration.setText(text);
        dialpadDuration.setText(text);
        Log.d(TAG, "mResume = " + resumed);
        callManager.updateCall(buildCallInfo(), resumed);
    }
    
	/**
	 * 息屏传感器
	 */
    private PowerManager powerManager;
    private SensorManager sensorManager;
    private PowerManager.WakeLock proximityWakeLock;
    /**
     * Used only to delay the finish after a hang-up; onDestroy clears its pending messages and
     * drops it.
     */
    private CallHandler uiHandler = new CallHandler();
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Bundle bundle = getArguments();
		outcomeCall = bundle.getBoolean("isOutcomeCall", false);
        displayName = bundle.getString("dial_name");
        phoneNumber = bundle.getString("phone_number");
        // The emptiness check tests the normalized value, and when it is empty none of the setup
        // below runs, so the managers, player and wake lock stay null.
        phoneNumber = PhoneConfigKeys.normalizeNumber(phoneNumber);
        callType = 1;
        if (TextUtils.isEmpty(phoneNumber)) {
            getActivity().onBackPressed();
        } else {
            // Only outgoing calls get status 2 and a start time here; for an incoming call both
            // stay 0 and go into the CallRecord that way.
            if (outcomeCall) {
                callStatus = 2;
                startTime = System.currentTimeMillis();
            }
            // Listener is added before registration starts so the success or failure event of that
            // registration reaches onEvent2.
            PhoneManager.addListener(this);
            Activity activity = getActivity();
            // nothing else starts the call engine: the first call screen does
            if (PhoneManager.getCoreHandle() == null) {
                PhoneManager.init(activity.getApplicationContext());
            }
            powerManager = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
            sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
            // Acquired while the proximity sensor reports near and released when it reports far,
            // in onStop when another activity is on top, and in onDestroy.
            proximityWakeLock = powerManager.newWakeLock(0x00000020, TAG);
            callManager = new CallManager(getActivity());
            // Registration runs off the calling thread; its result comes back as event 1 or 2 in
            // onEvent2, where the call is actually placed.
            new Thread() {
                public void run() {
                    PhoneManager.register(getAccountName());
                };
            }.start();
            AudioManager systemService = (AudioManager) activity
					.getSystemService(Context.AUDIO_SERVICE);
            // Read before setSpeakerOn or the SDK changes them, so onDestroy can put the device
            // back as it was.
            wasMicMuted = systemService.isMicrophoneMute();
            wasSpeakerOn = systemService.isSpeakerphoneOn();
            previousAudioMode = systemService.getMode();
            PhoneConfigKeys.setInCallState(getActivity(), false);
            // Created now but only started by event 6.
            ringbackPlayer = MediaPlayer.create(getActivity().getApplicationContext(),
                    R.raw.ringback);
            ringbackPlayer.setLooping(true);
            // Without a network the screen finishes at once; the listener and registration set up
            // above are undone in onDestroy.
            if (!NetworkUtils.isNetWorkAvailable(getActivity().getApplicationContext())) {
                Toast.makeText(getActivity(), "当前网络不可用, 无法拨号", Toast.LENGTH_LONG).show();
                getActivity().finish();
            }
		}
	}

	/**
     * 封装一条通话记录的基本信息, 用来更新通话界面
     */
    private CallInfo buildCallInfo() {
    	CallInfo callInfo = new CallInfo();
        callInfo.name = displayName;
        callInfo.phoneNumber = phoneNumber;
        callInfo.outcome = outcomeCall;
        // connectTime stays 0 until the call connects, so no duration is shown before then.
        if (connectTime > 0) {
            callInfo.duration = DateUtils.formatElapsedTime((System.currentTimeMillis() - connectTime) / 1000);
        }
        return callInfo;
    }
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.alm_in_call_fragment, null);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		View view = getView();
		withoutDialpadLayout = view.findViewById(R.id.without_dialpad_layout);
		dialpadKeyLayout = view.findViewById(R.id.dialpad_key_layout);
		dialerKeyboard = dialpadKeyLayout.findViewById(R.id.dialer_keyboard);
		muteButton = (TextView) view.findViewById(R.id.mute);
		muteButton.setOnClickListener(this);
		keyboardButton = (TextView) view.findViewById(R.id.keyboard);
		keyboardButton.setOnClickListener(this);
		speakerButton = (TextView) view.findViewById(R.id.speaker);
		speakerButton.setOnClickListener(this);
		hangUpButton = view.findViewById(R.id.hang_up);
		hangUpButton.setOnClickListener(this);
		
		withoutDialpadName = (TextView) withoutDialpadLayout.findViewById(R.id.name);
		withoutDialpadDuration = (TextView) withoutDialpadLayout.findViewById(R.id.call_duration);
		dialpadName = (TextView) dialpadKeyLayout.findViewById(R.id.name);
		dialpadDuration = (TextView) dialpadKeyLayout.findViewById(R.id.call_duration);
		// Falls back to the number when no contact name was passed; the plain and keypad layouts
		// each have their own name and duration labels, so each pair is set together.
		if (TextUtils.isEmpty(displayName)) {
			withoutDialpadName.setText(phoneNumber);
			dialpadName.setText(phoneNumber);
		} else {
			withoutDialpadName.setText(displayName);
			dialpadName.setText(displayName);
		}
		withoutDialpadDuration.setText(getText(R.string.wait_for_answer));
        dialpadDuration.setText(getText(R.string.wait_for_answer));
	}
	
	@Override
	protected void handleDialKey(int buttonId) {
	    super.handleDialKey(buttonId);
	    int length = dialNumberView.length();
	    if (length == dialNumberView.getSelectionStart() &&
	            length == dialNumberView.getSelectionEnd()) {
	        dialNumberView.setCursorVisible(false);
	    }
	}
	
	/**
	 * Maps the key code to the SDK's DTMF index: digits 0 to 9 become 1 to 10, star 11 and pound
	 * 12, e.g. KEYCODE_5 sends 6. Any other key keeps 0 and sends nothing, as does any press
	 * before the call handle exists.
	 */
	@Override
	protected void onDialKeyHandled(int why) {
	    // 0 表示不发送 DTMF
	    int dtmfKey = 0;
	    switch (why) {
	        case KeyEvent.KEYCODE_0:
	            dtmfKey = 1;
	            break;
	        case KeyEvent.KEYCODE_1:
	            dtmfKey = 2;
	            break;
	        case KeyEvent.KEYCODE_2:
	            dtmfKey = 3;
	            break;
	        case KeyEvent.KEYCODE_3:
	            dtmfKey = 4;
                break;
	        case KeyEvent.KEYCODE_4:
	            dtmfKey = 5;
                break;
	        case KeyEvent.KEYCODE_5:
	            dtmfKey = 6;
                break;
	        case KeyEvent.KEYCODE_6:
	            dtmfKey = 7;
                break;
	        case KeyEvent.KEYCODE_7:
	            dtmfKey = 8;
                break;
	        case KeyEvent.KEYCODE_8:
	            dtmfKey = 9;
                break;
	        case KeyEvent.KEYCODE_9:
	            dtmfKey = 10;
                break;
	        case KeyEvent.KEYCODE_STAR:
	            dtmfKey = 11;
	            break;
	        case KeyEvent.KEYCODE_POUND:
	            dtmfKey = 12;
	            break;
	            
	    }
	    Log.d(TAG, "keyCode = " + why + ", dtmfKey = " + dtmfKey);
	    if (callHandle != null && dtmfKey != 0) {
	        callHandle.SendDTMFKey(dtmfKey);
	    }
	}
	
	/**
	 * Slides the keypad up from one full height below when dialpadShown is true, or down out of
	 * view when false, over 300 ms; the end listener then sets which layout, number field and
	 * inner keypad layout are visible. It relies on toggleDialpad flipping dialpadShown first.
	 */
	private void animateDialpad() {
		TranslateAnimation animation;
		if (!dialpadShown) {
			animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
					Animation.RELATIVE_TO_SELF, 0f,
					Animation.RELATIVE_TO_SELF, 0f,
					Animation.RELATIVE_TO_SELF, 1.0f);
			dialerKeyboard.setVisibility(View.GONE);
		} else {
			animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
					Animation.RELATIVE_TO_SELF, 0f,
					Animation.RELATIVE_TO_SELF, 1.0f,
					Animation.RELATIVE_TO_SELF, 0f);
			dialerKeyboard.setVisibility(View.VISIBLE);
		}
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation anim) {
			}

			@Override
			public void onAnimationRepeat(Animation anim) {
			}

			@Override
			public void onAnimationEnd(Animation anim) {
				withoutDialpadLayout.setVisibility(dialpadShown ? View.GONE : View.VISIBLE);
				dialpadKeyLayout.setVisibility(dialpadShown ? View.VISIBLE	: View.GONE);
				dialNumberView.setVisibility(dialpadShown ? View.VISIBLE : View.GONE);
				dialpadKeyLayout.findViewById(R.id.with_dialpad_layout).setVisibility(dialpadShown ? View.VISIBLE : View.GONE);
			}
		});
		animation.setDuration(300);
		// Fill-after keeps the final offset once the animation ends, so a closed keypad stays
		// shifted a full height down.
		animation.setFillAfter(true);
		animation.setInterpolator(new LinearInterpolator());
		dialerKeyboard.setAnimation(animation);
		animation.start();
	}

	/**
	 * 通话过程中, 显示键盘对话框
	 */
	private void toggleDialpad() {
	    // 更新状态
		dialpadShown = !dialpadShown;
		
		Activity activity = getActivity();
		// Opening shows the keypad container at once so the slide-in is visible; closing hides
		// only the number field and inner layout now and leaves the container swap to the
		// animation end.
		if (dialpadShown) {
			dialpadKeyLayout.setVisibility(View.VISIBLE);
			withoutDialpadLayout.setVisibility(View.GONE);
		} else {
			dialNumberView.setVisibility(View.GONE);
			dialpadKeyLayout.findViewById(R.id.with_dialpad_layout).setVisibility(View.GONE);
		}

		int id = dialpadShown ? R.drawable.alm_call_keyboard_selector2 : R.drawable.alm_call_keyboard_selector1;
		keyboardButton.setCompoundDrawablesWithIntrinsicBounds(0, id, 0, 0);
		int colorId = dialpadShown ? R.color.alm_call_text_on : android.R.color.white;
		keyboardButton.setTextColor(activity.getApplicationContext().getResources().getColor(colorId));
		animateDialpad();
	}

	private void muteMic(boolean state) {
		setMicMuted(state, false);
	}
	
	/**
	 * Keeps micMuted, the SDK mute and the button icon and colour in step; forceSet repaints even
	 * when the state is unchanged. With no call handle yet, only the flag and the button change.
	 */
	private void setMicMuted(boolean state, boolean forceSet) {
		if (forceSet || micMuted != state) {
			micMuted = state;
			Activity activity = getActivity();
			if (callHandle != null) {
				callHandle.MuteMic(micMuted);
			}
			int id = micMuted ? R.drawable.alm_call_mute_selector2 : R.drawable.alm_call_mute_selector1;
			muteButton.setCompoundDrawablesWithIntrinsicBounds(0, id, 0, 0);
			int colorId = micMuted ? R.color.alm_call_text_on : android.R.color.white;
			muteButton.setTextColor(activity.getApplicationContext().getResources().getColor(colorId));
		}
	}

	private void toggleSpeaker(boolean state) {
		setSpeakerOn(state, false);
	}
	
	/**
	 * Disables the button while audio is rerouted: speaker on uses the speakerphone in normal
	 * mode; speaker off turns the speakerphone off and uses MODE_IN_COMMUNICATION on SDK levels
	 * above GINGERBREAD_MR1, else normal mode. The register event passes forceSet so the earpiece
	 * route is applied even when speakerOn is already false.
	 */
	private void setSpeakerOn(boolean state, boolean forceSet) {
		if (forceSet || speakerOn != state) {
			if (speakerButton != null) {
				speakerButton.setEnabled(false);
			}
			speakerOn = state;
			Activity activity = getActivity();
			if (activity != null) {
				AudioManager am = ((AudioManager)activity.getSystemService(Context.AUDIO_SERVICE));
				if (am != null) {
					am.setMode(AudioManager.MODE_NORMAL);
					int max = am.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
					int currVolume = am.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
					Log.d(TAG, "currVolume = " + currVolume + ", maxVolume = " + max);
					Log.d(TAG, "speakerOn = " + am.isSpeakerphoneOn() + ", mSpeakerOn = " + speakerOn);
					if (speakerOn) {
						am.setSpeakerphoneOn(true);
						am.setMode(AudioManager.MODE_NORMAL);
					} else {
						am.setSpeakerphoneOn(false);
						if (AndroidVersion.getSdkVersion() > Build.VERSION_CODES.GINGERBREAD_MR1) {
							am.setMode(AudioManager.MODE_IN_COMMUNICATION);
						} else {
							am.setMode(AudioManager.MODE_NORMAL);
						}
					}
				}
			}
			Log.d(TAG, "set speaker end");
			int id = speakerOn ? R.drawable.alm_call_speaker_selector2 : R.drawable.alm_call_speaker_selector1;
			speakerButton.setCompoundDrawablesWithIntrinsicBounds(0, id, 0, 0);
			int colorId = speakerOn ? R.color.alm_call_text_on : android.R.color.white;
			speakerButton.setTextColor(getActivity().getApplicationContext().getResources().getColor(colorId));
			if (speakerButton != null) {
				speakerButton.setEnabled(true);
			}
		}
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
		// 退出通话
		case R.id.hang_up:
            // CallController.endCall runs first; hangUp then stops the timer, terminates the SDK
            // call and schedules the delayed finish.
            CallController.endCall();
			hangUp();
			break;

		// 是否静音
		case R.id.mute:
			// Each press inverts the current flag; the same holds for the speaker case below.
			muteMic(micMuted ? false : true);
			break;

		// 显示键盘
		case R.id.keyboard:
			toggleDialpad();
			break;

		// 是否公放
		case R.id.speaker:
			toggleSpeaker(speakerOn ? false : true);
			break;

		default:
			break;
		}
	}
	
	@Override
	public boolean onLongClick(View view) {
		return false;
	}
	
	/**
	 * Snapshot of the current fields; event 8 fills callDuration before calling it, so the record
	 * carries the measured length in milliseconds, or 0 for a call that never connected.
	 */
	private CallRecord buildCallRecord() {
		CallRecord.Builder builder = new CallRecord.Builder();
		return builder.setName(displayName).setNumber(phoneNumber)
		.setStatus(callStatus)
		.setStartTime(startTime).setDuration(callDuration)
		.build();
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// sensorManager is null when onCreate backed out on an empty number, so the proximity
		// listener is registered only for a real call.
		if (sensorManager != null) {
			sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY), SensorManager.SENSOR_DELAY_NORMAL);
		}
		Log.d(TAG, "onStart");
	}

	@Override
	public void onResume() {
		super.onResume();
		resumed = true;
		if (callManager != null) {
			callManager.updateCall(buildCallInfo(), true);
		}
		// Resyncs the mute flag and button with the SDK's state for a call that already exists.
		if (callHandle != null) {
		    muteMic(callHandle.isMuteAudio());
		} 
	}

	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onStop() {
		super.onStop();
		Log.d(TAG, "onStop");
		resumed = false;
		// Pushes current info with resumed set to false while the call is still running.
		if (!callEnded && callManager != null) {
			callManager.updateCall(buildCallInfo(), false);
		}
		Activity activity = getActivity();
		ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
		// Checks the top activity of the front task: if this activity is still on top, the lock
		// and sensor listener are kept; otherwise both are released.
		List<ActivityManager.RunningTaskInfo> runningTaskInfos = am.getRunningTasks(1);
		Log.d(TAG, "running task componentName = " + runningTaskInfos.get(0).topActivity +", current componentName = " + activity.getComponentName());
		if (runningTaskInfos.get(0).topActivity.equals(activity.getComponentName())) {
			Log.d(TAG, "equal so return");
		} else {
			if (powerManager != null) {
			    if (proximityWakeLock.isHeld()) {
					// With reference counting off, one release clears the lock however many times
					// acquire ran.
					proximityWakeLock.setReferenceCounted(false);
					proximityWakeLock.release();
				}
		        sensorManager.unregisterListener(this);
			}
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
        PhoneManager.removeListener(this);
        // Drops a pending delayed finish so it cannot run after the fragment is gone.
        uiHandler.removeCallbacksAndMessages(null);
        uiHandler = null;
       // Unregistration runs on its own thread and any exception there is swallowed, so it cannot
       // stop the teardown.
       new Thread() {
           @Override
           public void run() {
               try {
                   PhoneManager.unregister(getAccountName());
               } catch (Exception e) {
               }
           }
       }.start();
		if (ringbackPlayer != null) {
			ringbackPlayer.stop();
			ringbackPlayer.release();
		}
		ringbackPlayer = null;
		// Restores the mic, speaker and mode saved in onCreate, undoing what setSpeakerOn and the
		// call changed.
		AudioManager am = (AudioManager) getActivity().getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        am.setMicrophoneMute(wasMicMuted);
        am.setSpeakerphoneOn(wasSpeakerOn);
        am.setMode(previousAudioMode);
        
		callHandle = null;
		
		durationTimer.cancel();
		durationTimer = null;
        if (callManager != null) {
            callManager.release();
        }
        callManager = null;
		
		// Same release as in onStop, for the case where onStop found this activity still on top
		// and kept them.
		if (powerManager != null) {
		    if (proximityWakeLock.isHeld()) {
                proximityWakeLock.setReferenceCounted(false);
                proximityWakeLock.release();
            }
            sensorManager.unregisterListener(this);
		}
		powerManager = null;
		proximityWakeLock = null;
		sensorManager = null;
	}
	
    /**
     * Unmutes, marks the call ended, freezes callDuration as milliseconds since connect and
     * cancels the timer; e.g. connect at 10000 and stop at 70000 gives 60000, and a call that
     * never connected gives 0. Called from hangUp and from event 8.
     */
    protected void stopTone() {
        if (callHandle != null) {
            callHandle.MuteMic(false);
            muteMic(false);
        }
        callEnded = true;
        callDuration = connectTime > 0 ? System.currentTimeMillis() - connectTime : 0;
        durationTimer.cancel();
    }
    
    /**
     * The finish is delayed 3000 ms; if event 8 arrives in that window it saves the record and
     * finishes sooner.
     */
    private void hangUp() {
        stopTone();
        if (callHandle != null) {
            callHandle.TerminateCall();
        }
        uiHandler.sendEmptyMessageDelayed(MSG_TO_UI_FINISH, 3000);
    }
    
    private String getAccountName() {
        return MailFacade.getAccountApi().getDefaultAccountName();
    }
	
    /**
     * Posts the finish to the UI thread so onEvent2 can call it.
     */
    private void finishActivity() {
        getActivity().runOnUiThread(new Runnable() {
            
            @Override
            public void run() {
                getActivity().finish();
            }
        });
    }
    
    /**
     * Shows the toast on the UI thread and writes the same text to the error log.
     */
    private void showError(String msg) {
    	final Activity activity = getActivity();
        activity.runOnUiThread(new Runnable() {
            
            @Override
            public void run() {
                PhoneConfigKeys.showToast(activity, msg);
            }
        });
        Log.e(TAG, msg);
    }
    
	@Override
	public void onEvent2(MfwEventWrapper event) {
		PLCM_MFW_Event mfwEvent = event.getEvent();
		PLCM_MFW_CoreHandle coreHandle = PhoneManager.getCoreHandle();
		int eventType = mfwEvent.GetEventType();
		Log.d(TAG, "eventType = " + eventType);
		switch (eventType) {
		case 1:
			// 注册成功, 呼叫对方
			String callUri = "sip:" + phoneNumber;
			Log.d(TAG, "callUri = " + callUri);
			PLCM_MFW_KVList kvList = PLCM_MFW_CoreHandle.CreateKVList();
			String regId = PhoneManager.getRegId();
			kvList.SetValue(PLCM_MFW_Key.PLCM_MFW_KVLIST_KEY_REG_ID, regId);
			Integer retCode = new Integer(0);
			callHandle = PLCM_MFW_CallHandle.PlaceCall(coreHandle, callUri, callType, kvList, retCode);
			// The key-value list is used only by this PlaceCall and is destroyed straight after
			// it.
			kvList.Destroy();
			
			// A non-zero code is shown with a reason and the screen finishes; codes without a case
			// of their own get the unknown-host text.
			int result = retCode.intValue();
			if (result != 0) {
			    StringBuilder msg = new StringBuilder();
			    msg.append("error result = " + result);
			    switch (result) {
			        case -18:
			            msg.append(", encryption config error, please check the encryption config!");
			            break;
			        case -19:
			            msg.append(", the max line number has reached, you can not call again except hang up an existing call!");
			            break;
			        case -20:
			            msg.append(", registering, please wait and try again!");
			            break;
			        case -21:
			            msg.append(", the dial n!umber format is invalid, please make sure to use the correct format!");
			            break;
                    case -22:
                        msg.append(", no connction, please make sure the connection can be used!");
                        break;
                    case -24:
                        msg.append(", place call failed. Call with the far site already exist!");
                        break;
                    default:
                        msg.append(", the host name is unknown, please try again!");
                        break;
			    }
			    showError(msg.toString());
			    finishActivity();
			}
			// Runs even after a failed placement; on the UI thread the mic is unmuted and the
			// earpiece route is forced.
			PhoneConfigKeys.setInCallState(getActivity(), false);
            getActivity().runOnUiThread(new Runnable() {
                
                @Override
                public void run() {
                    muteMic(false);
                    setSpeakerOn(false, true);
                }
            });
			event.acknowledge();
			break;

		case 2:
			// 注册失败
		    showError("register failed!!!");
		    finishActivity();
		    
			break;
			
        case 6:
            // 开始播放回铃音
            ringbackPlayer.start();
            event.acknowledge();
            break;
			
        case 12:
        case 13:
			// 通话接通, 开始计时
			if (this.callHandle != null && this.callHandle.equals(mfwEvent.GetCallHandle())) {
			    ringbackPlayer.stop();
			    connectTime = System.currentTimeMillis();
			    // The timer and labels are touched on the UI thread.
			    getActivity().runOnUiThread(new Runnable() {
                    
                    @Override
	                public void run() {
	                    durationTimer.start(1000);
	                    updateCallTimer();
				    }
			    });
			}
			break;

		case 8:
            //records from call.
            if (!callEnded && connectTime > 0) {
                callDuration = System.currentTimeMillis() - connectTime;
            }
            CallRecord record = buildCallRecord();
            // The record is saved here with the duration computed above, before stopTone runs on
            // the UI thread.
            CallRecordOperateHelper.saveCallRecord(getActivity(), record);
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    stopTone();
                }
            });
            //close this activity.
            Log.d(TAG, "finish activity");
            finishActivity();
            event.acknowledge();
            break;

		default:
			break;
		}
	}
	
	@Override
	public void onSensorChanged(SensorEvent event) {
		float[] its = event.values;
		for (float f : its) {
			Log.d(TAG, "f = " + f);
		}
		Log.d(TAG, "its array:" + its + ", sensor type :" + event.sensor.getType() + ", proximity type:" + Sensor.TYPE_PROXIMITY);
		// Returns once onDestroy has dropped the lock, since an event can still arrive after that.
		if (proximityWakeLock == null) {
		    return;
		}
		if (its != null && event.sensor.getType() == Sensor.TYPE_PROXIMITY) {
			Log.d(TAG, "its[0] = " + its[0]);
			// A reading of exactly 4 also counts as near; the lock is acquired only if not already
			// held, and any farther reading releases it.
			if (its[0] <= 4) {  // if lt 4cm, consider it is near
				Log.d(TAG, "hang up");
				if (proximityWakeLock.isHeld()) {
					Log.d(TAG, "lock is held");
				} else {
					Log.d(TAG, "lock is not held, acquire it");
					proximityWakeLock.acquire();  // turn off screen
				}
			} else {
				Log.d(TAG, "phone far from");
				if (proximityWakeLock.isHeld()) {
					Log.d(TAG, "release lock");
					proximityWakeLock.setReferenceCounted(false);
					proximityWakeLock.release();
				}
			}
		}
	}
	
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		Log.d(TAG, "changed");
	}
	
	/**
	 * Handles only MSG_TO_UI_FINISH; the getActivity check covers a finish posted after the
	 * fragment detached.
	 */
	private class CallHandler extends Handler {
	    
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_TO_UI_FINISH:
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
            }
        }
	}
	
}
