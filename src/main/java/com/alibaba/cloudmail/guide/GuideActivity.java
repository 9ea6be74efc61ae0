/*
 * Shows the app introduction on a SlideView, with background music playing while the screen is
 * visible. Tapping the enjoy button records in the Email preferences that the guide is no longer
 * needed, opens the login page when loginAfterGuide is set, and closes the screen. When the flag
 * is clear, the view can instead be slid away, which goes through onBackPressed and closes with a
 * slide-out animation.
 */
package com.alibaba.cloudmail.guide;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.alibaba.cloudmail.R;
import com.alibaba.cloudmail.activity.BaseUserTrackFragmentActivity;
import com.alibaba.cloudmail.activity.SlideView;
import com.alibaba.alimei.ui.library.MailPageRouter;

/**
 * 向导Activity（用于应用的介绍）
 *
 */
public class GuideActivity extends BaseUserTrackFragmentActivity implements View.OnClickListener, SlideView.Callback {

	public static void start(Activity activity){
		startWithLoginOption(activity, true);
	}

    /**
     * The flag goes into the launch intent, and onCreate reads it into a static field shared by
     * all instances.
     */
    public static void startWithLoginOption(Activity activity, boolean isLoginAfterGuide) {
        Intent intent = new Intent();
        intent.setClass(activity, GuideActivity.class);
        intent.putExtra("loginAfterGuide", isLoginAfterGuide);
        activity.startActivity(intent);
    }
	
	private Button enjoyButton;

	private MediaPlayer musicPlayer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing extra defaults to true, matching start(), which always asks for login
		// afterwards.
		loginAfterGuide = getIntent().getBooleanExtra("loginAfterGuide", true);
		createPage(GuideActivity.class.getSimpleName());
		
		setContentView(R.layout.guide_layout);
		slideView = (SlideView) findViewById(R.id.slide_view);
		slideView.setCallback(this);
		enjoyButton = (Button)findViewById(R.id.enjoy);
		enjoyButton.setOnClickListener(this);
		musicPlayer = MediaPlayer.create(this, R.raw.guide_music);
	}
	
	@Override
	protected void onStart() {
		try {
			// The start call is wrapped so that a player failure doesn't stop the activity from
			// starting; the pause in onStop and the release in onDestroy pair with it.
			musicPlayer.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onStart();
	}

	@Override
	protected void onStop() {
		musicPlayer.pause();
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		musicPlayer.release();
		super.onDestroy();
	}

	private SlideView slideView;
    private static boolean loginAfterGuide = true;
	@Override
	public final boolean canSlide(float rawX, float rawY) {
		// Sliding is allowed only when no login follows, so a guide that leads to login is left
		// through the button rather than by sliding.
		return !loginAfterGuide;
	}

	@Override
	public final void onSlideStart() {
		
	}

    @Override
    public void onViewDissmissed(View view) {
		if (view instanceof SlideView) {
			onBackPressed();
		}
    }
    
    @Override
    public void onClick(View v) {
        SharedPreferences sp = getSharedPreferences("Email", MODE_PRIVATE);
        // commit writes synchronously, so the flag is stored before finish runs.
        sp.edit().putBoolean("isNeedGuide", false).commit();
        
        if (loginAfterGuide) {
			MailPageRouter.openLoginPage(this);
		}
        
        finish();
    }
    
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.no_slide, R.anim.slide_left_exit);
    }

}
