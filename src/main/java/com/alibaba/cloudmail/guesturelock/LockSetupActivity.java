/*
 * Lets the user record an unlock pattern by drawing it twice on LockPatternView. onPatternDetected
 * checks each finished drawing and sets stage, and refreshStage acts on that stage: it updates the
 * prompt, mirrors the first pattern on the small LockSmartView preview, or saves. The first
 * drawing of four or more cells is kept in choosePattern, and a later one is compared with it.
 * Only a match writes the switch flag and the pattern string into LockManager's preferences and
 * closes the screen. Every other outcome ends by clearing the drawing and re-enabling input for
 * the next attempt.
 */
package com.alibaba.cloudmail.guesturelock;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.cloudmail.R;
import com.alibaba.cloudmail.activity.BaseUserTrackFragmentActivity;
import com.alibaba.cloudmail.guesturelock.LockPatternView.Cell;
import com.alibaba.cloudmail.guesturelock.LockPatternView.OnPatternListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 手势密码设置Activity
 *
 */
public class LockSetupActivity extends BaseUserTrackFragmentActivity implements View.OnClickListener, OnPatternListener{

	/**
	 * Does nothing when given null, so callers need no check of their own.
	 */
	public static void start(Activity activity){
		if (activity != null) {
			activity.startActivity(new Intent(activity, LockSetupActivity.class));
		}
	}
	
	/**
	 * First accepted pattern; null means none is kept yet, which is how onPatternDetected tells a
	 * first drawing from a confirming one.
	 */
	private List<Cell> choosePattern;
	private boolean patternMatches = false;
	/**
	 * Stays 0 here, so a save notifies LockManager listeners and shows no success toast; 1 would
	 * skip the notify and 2 would add the toast.
	 */
	private int launchMode = 0; 
	
	private int stage;  // 当前状态
	
	private LockPatternView lockPatternView;

	private TextView enterInfoLabel;
	private LockSmartView lockView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		createPage(LockSetupActivity.class.getSimpleName());
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_lock_setup);
		enterInfoLabel = (TextView)findViewById(R.id.enter_info_label);
		enterInfoLabel.setText(getResources().getString(R.string.lock_enter_info_label1));
		
        lockView = (LockSmartView) findViewById(R.id.lock_view);
        lockPatternView = (LockPatternView) findViewById(R.id.lock_pattern);
        lockPatternView.setOnPatternListener(this);
        
		TextView cancelLabel = (TextView)findViewById(R.id.cancel);
        cancelLabel.setText(getResources().getString(R.string.cancel));
		cancelLabel.setOnClickListener(this);
		TextView descriptionLabel = (TextView)findViewById(R.id.description);
		descriptionLabel.setText(getResources().getString(R.string.lock_password_label));
		TextView doneLabel = (TextView)findViewById(R.id.done);
		doneLabel.setVisibility(View.GONE);
		
		// Stage 1 drops any kept pattern and enables input before the first drawing.
		stage = 1;  // 当前状态为第1步
		refreshStage();
	}
	
	// 步骤
	private void refreshStage(){
		switch (stage) {
		case 1:
			choosePattern = null;
			patternMatches = false;
			break;
		case 2:
			enterInfoLabel.setText(R.string.lock_enter_info_label2);
			// Copies the grid of cells just drawn onto the preview, so the user can see which
			// pattern to repeat.
			lockView.setActiveCells(lockPatternView.getSelectedCells());
			break;
		case 3:
			if (patternMatches) {  // 保存输入的手势密码
				// Input is turned off before saving, and the method returns straight after finish,
				// so the clear and enable steps at the end are skipped.
				lockPatternView.disableInput();
				SharedPreferences sp = getSharedPreferences(LockManager.prefsName, Context.MODE_PRIVATE);
	            sp.edit().putBoolean(LockManager.switchKey, true).commit();
	            sp.edit().putString(LockManager.lockKey, LockPatternView.patternToString(choosePattern)).commit();
	            
	            if (1 != launchMode) {
	    	        LockManager.getInstance().notifyListeners();
	    		}
	            
	            if (2 == launchMode) {
	            	Toast.makeText(getApplicationContext(), R.string.lock_setup_success, Toast.LENGTH_SHORT).show();
	            }
	            finish();
	            return;
			} else {  // 提示密码不一致
				// choosePattern is left as it is, so the next drawing is compared with the same
				// first pattern again rather than starting over.
				Toast.makeText(getApplicationContext(), R.string.lock_ensure_error, Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
		
		// Reached for stages 1 and 2, for a mismatch, and for the too-short stage 4, which matches
		// no case; it readies the view for another drawing.
		lockPatternView.clearPattern();
		lockPatternView.enableInput();
	}
	
	@Override
	public final void onPatternStart() {
		Log.d("LockSetupActivity", "onPatternStart");
	}

	@Override
	public final void onPatternCleared() {
		Log.d("LockSetupActivity", "onPatternCleared");
	}

	@Override
	public final void onPatternCellAdded(List<Cell> pattern) {
		Log.d("LockSetupActivity", "onPatternCellAdded");
	}

	// 步骤切换
	@Override
	public final void onPatternDetected(List<Cell> pattern) {
		Log.d("LockSetupActivity", "onPatternDetected");
		// Patterns under four cells are refused without touching choosePattern. For example, a
		// 3-cell first drawing leaves it null, and a 3-cell confirmation keeps the earlier
		// pattern.
		if (pattern.size() < 4) {
			Toast.makeText(getApplicationContext(), R.string.lockpattern_recording_incorrect_too_short, Toast.LENGTH_SHORT).show();
			stage = 4;
			refreshStage();
		} else {
			if (choosePattern == null) {
				// A new list is made so that later changes to the listener's argument cannot alter
				// the kept pattern.
				choosePattern = new ArrayList<Cell>(pattern);
				Log.d("LockSetupActivity", "choosePattern size = " + choosePattern.size());
				stage = 2;   // 下一步
				refreshStage();
			} else {
				Log.d("LockSetupActivity", "choosePattern size = " + choosePattern.size());
				Log.d("LockSetupActivity", "pattern size = " + pattern.size());
				// List.equals compares element by element in order, so the same cells drawn in a
				// different order do not match.
				if (choosePattern.equals(pattern)) {
					Log.d("LockSetupActivity", "pattern size = " + pattern.size());
					patternMatches = true;
				} else {
					patternMatches = false;
				}
				stage = 3;
				refreshStage();
			}
		}
	}

	// 点击事件
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel:
			finish();
			break;
		}
	}
  
}
