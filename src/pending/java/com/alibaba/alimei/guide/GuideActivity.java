/*
 * Full-screen guide activity with background music, closed by either its slide view or its enjoy
 * button. The music player is created in onCreate, started in onStart, paused in onStop and
 * released in onDestroy. Pressing the button records that the guide was seen and, when
 * loginAfterGuide is set, opens the login screen before finishing.
 */
package com.alibaba.alimei.guide;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;

import com.alibaba.alimei.activity.BaseUserTrackFragmentActivity;
import com.alibaba.alimei.activity.setup.AlimeiLoginActivity;
import com.alibaba.alimei.widget.SlideView;
import com.alibaba.alimei.widget.SlideView.Callback;
import com.alibaba.cloudmail.R;

public class GuideActivity extends BaseUserTrackFragmentActivity implements OnClickListener, Callback {
    /**
     * Static and shared by every instance. onCreate reads it from the intent; it is true if the
     * activity is launched without start.
     */
    private static boolean loginAfterGuide = true;
    private MediaPlayer guideMusic;
    private Button enjoyButton;
    private SlideView slideView;

    /**
     * whenFinishLogin travels as the loginAfterGuide extra, read back in onCreate.
     */
    public static void start(Activity fromActivity, boolean whenFinishLogin) {
        Intent intent = new Intent();
        intent.setClass(fromActivity, GuideActivity.class);
        intent.putExtra("loginAfterGuide", whenFinishLogin);
        fromActivity.startActivity(intent);
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTrackEnabled(false);
        super.onCreate(savedInstanceState);
        loginAfterGuide = getIntent().getBooleanExtra("loginAfterGuide", true);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.guide_layout);
        slideView = (SlideView) findViewById(R.id.slide_view);
        slideView.setCallback(this);
        enjoyButton = (Button) findViewById(R.id.enjoy);
        enjoyButton.setOnClickListener(this);
        guideMusic = MediaPlayer.create(this, R.raw.guide_music);
    }

    @Override
    protected void onStart() {
        // A failure to start playback is printed and does not stop the activity from starting.
        try {
            guideMusic.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onStart();
    }

    @Override
    protected void onStop() {
        guideMusic.pause();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        guideMusic.release();
        super.onDestroy();
    }

    @Override
    public boolean canSlide(float x, float y) {
        // The slide view can be swiped away only when no login follows the guide.
        return !loginAfterGuide;
    }

    @Override
    public void onDragBegin() {
    }

    @Override
    public void onViewDissmissed(View view) {
        // Dismissing the slide view acts as a back press, using the custom exit transition below.
        if (view instanceof SlideView) {
            onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        // Clears isNeedGuide in the Email preferences before leaving; commit writes synchronously.
        getSharedPreferences("Email", Context.MODE_PRIVATE).edit().putBoolean("isNeedGuide", false).commit();
        if (loginAfterGuide)
            AlimeiLoginActivity.start(this);
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super.onBackPressed so the finishing transition uses no_slide and
        // slide_left_exit.
        overridePendingTransition(R.anim.no_slide, R.anim.slide_left_exit);
    }
}
