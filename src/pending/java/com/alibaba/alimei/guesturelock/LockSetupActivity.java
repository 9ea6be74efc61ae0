/*
 * Lets the user draw a gesture pattern twice and, when both drawings match, saves it as the lock
 * password and turns the lock switch on. onPatternDetected picks a step from each finished drawing
 * and refreshStep acts on it. Step 1 resets, step 2 shows the first drawing in the small preview
 * and waits for confirmation, and step 3 saves or reports a mismatch. Step 4, a too-short drawing,
 * only clears the board. The gesture lock itself is turned off for this screen.
 */
package com.alibaba.alimei.guesturelock;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.alimei.activity.BaseUserTrackFragmentActivity;
import com.alibaba.cloudmail.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LockSetupActivity extends BaseUserTrackFragmentActivity implements
		View.OnClickListener, LockPatternView.OnPatternListener {

	/**
	 * First drawing. Null means the next drawing is the first one, not a confirmation.
	 */
	private List<LockPatternView.Cell> choosePattern;

	private boolean patternMatched = false;

	private LockPatternView patternView;

	private LockSmartView smartView;

	private TextView infoLabel;

	private int step;

	/**
	 * Chooses what follows a successful save: any value but 1 notifies LockManager that the lock
	 * was cleared, and 2 also shows a success toast.
	 */
	private int setupMode = 0;

	public static void start(Activity activity) {
		if (activity != null) {
			Intent login = new Intent(activity, LockSetupActivity.class);
			activity.startActivity(login);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		enableGesturePassword(false);
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_lock_setup);
		infoLabel = (TextView) findViewById(R.id.enter_info_label);
		infoLabel.setText(getResources().getString(
				R.string.lock_enter_info_label1));
		smartView = (LockSmartView) findViewById(R.id.lock_view);
		patternView = (LockPatternView) findViewById(R.id.lock_pattern);
		patternView.setOnPatternListener(this);

		setupButtons();
		step = 1;
		refreshStep();
	}

	private void setupButtons() {
		TextView cancel = (TextView) findViewById(R.id.cancel);
		cancel.setText(getResources().getString(R.string.cancel));
		cancel.setOnClickListener(this);
		TextView des = (TextView) findViewById(R.id.description);
		des.setText(getResources().getString(R.string.lock_password_label));
		TextView done = (TextView) findViewById(R.id.done);
		done.setVisibility(View.GONE);
	}

	private void refreshStep() {
		switch (step) {
		case 1:
			choosePattern = null;
			patternMatched = false;
			break;
		case 2:
			infoLabel.setText(R.string.lock_enter_info_label2);
			// The preview gets the first drawing as a 3x3 grid of selected cells.
			smartView.setPattern(patternView.getDrawPattern());
			break;
		case 3:
			// On a mismatch choosePattern is kept, so the next drawing is again compared with the
			// first one instead of starting over.
			if (patternMatched) {
				patternView.disableInput();
				SharedPreferences settings = getSharedPreferences(
						LockManager.PREFS_NAME, 0);
				settings.edit().putBoolean(LockManager.SWITCH_KEY, true)
						.commit();
				// The switch and the password are written in two separate commits.
				settings.edit()
						.putString(LockManager.PASSWORD_KEY,
								LockPatternView.patternToString(choosePattern)).commit();
				if (1 != setupMode) {
					LockManager.getInstance().notifyLockCleared();
				}
				if (2 == setupMode) {
					Toast.makeText(getApplicationContext(), R.string.lock_setup_success,
							Toast.LENGTH_SHORT).show();
				}
				// Returning here skips re-enabling input, because the screen is closing.
				finish();
				return;
			} else {
				Toast.makeText(getApplicationContext(), R.string.lock_ensure_error,
						Toast.LENGTH_SHORT).show();
			}
			break;
		}
		// Every step that does not finish, including step 4, ends here with an empty board that
		// accepts input again.
		patternView.clearPattern();
		patternView.enableInput();
	}

	@Override
	public void onPatternStart() {
		Log.d("LockSetupActivity", "onPatternStart");
	}

	@Override
	public void onPatternCleared() {
		Log.d("LockSetupActivity", "onPatternCleared");
	}

	@Override
	public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {
		Log.d("LockSetupActivity", "onPatternCellAdded");
	}

	@Override
	public void onPatternDetected(List<LockPatternView.Cell> pattern) {
		Log.d("LockSetupActivity", "onPatternDetected");
		// Fewer than 4 cells is rejected without touching choosePattern. During confirmation the
		// first drawing therefore stays in place.
		if (pattern.size() < 4) {
			this.step = 4;
			Toast.makeText(getApplicationContext(),
					R.string.lockpattern_recording_incorrect_too_short,
					Toast.LENGTH_SHORT).show();
			refreshStep();
		} else if (choosePattern == null) {
			// the first time
			choosePattern = new ArrayList<LockPatternView.Cell>(pattern);
			Log.d("LockSetupActivity",
					"choosePattern = "
							+ Arrays.toString(choosePattern.toArray()));
			this.step = 2;
			refreshStep();
		} else {
			Log.d("LockSetupActivity",
					"choosePattern = "
							+ Arrays.toString(choosePattern.toArray()));
			Log.d("LockSetupActivity",
					"pattern = " + Arrays.toString(pattern.toArray()));
			// List.equals compares cell by cell in drawing order, so the same cells drawn in
			// another order do not match.
			if (choosePattern.equals(pattern)) {
				Log.d("LockSetupActivity",
						"pattern = " + Arrays.toString(pattern.toArray()));
				patternMatched = true;
			} else {
				patternMatched = false;
			}
			this.step = 3;
			refreshStep();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel:
			finish();
			break;
		default:
			break;
		}
	}
}
