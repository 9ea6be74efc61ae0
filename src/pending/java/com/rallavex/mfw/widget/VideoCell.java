/*
 * A vertical LinearLayout cell that shows one video surface with a name label below it and hands
 * that surface to an mfwVideoPlayer. attachPlay registers the player as the SurfaceView holder's
 * callback and copies its display name. onResume and onPause forward to the player's startView and
 * stopView. onLayout places both children manually and records the cell's bounds while not
 * fullscreen, which toggleFullscreen uses to restore the cell after stretching it over its parent.
 */
package com.rallavex.mfw.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallavex.mfw.apps.mfwVideoPlayer;

public class VideoCell extends LinearLayout  {
    
    // video control : surface view
    View videoView = null; 
    
    // name view
    TextView nameView = null;
    mfwVideoPlayer mPlayer = null;
    
    boolean mIsFullscreen = false;
    /**
     * Last non-fullscreen bounds in parent coordinates; they stay frozen while mIsFullscreen is
     * true.
     */
    int saveLeft, saveTop, saveRight, saveBottom;
    
    public VideoCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        videoView = new SurfaceView(getContext());
        // Children are added before initControl because it reads their LayoutParams, which exist
        // only once addView has assigned defaults.
        addView(videoView);
        
        initControl(context);
    }
    
    public VideoCell(Context context) {
        super(context);
        videoView = new SurfaceView(getContext());
        addView(videoView);
        initControl(context);
    }
    
    /**
     * The view passed in must be a SurfaceView for attachPlay and setZOrderMediaOverlay, since
     * both cast it.
     */
    public VideoCell(Context context, View videoView) {
        super(context);
        this.videoView = videoView;
        addView(this.videoView);
        initControl(context);
    }
    
    public void setCellEventListener(OnCellEventListener mCellEventListener) {
        this.mCellEventListener = mCellEventListener;
    }
    
    /**
     * Returns false only when there is no video view; otherwise the player becomes the
     * SurfaceHolder callback and will be told when the surface is created, changed or destroyed.
     */
    public boolean attachPlay(mfwVideoPlayer player) {
        boolean rv = true;
        if (videoView == null) {
            rv = false;
        } else {
            mPlayer = player;
            ((SurfaceView)videoView).getHolder().addCallback(player);
            setDisplayName(player.getDisplayName());
        }
        
        return rv;
    }
    
    protected OnCellEventListener mCellEventListener = null;

    public interface OnCellEventListener {
        // handle the cell background touche
        boolean onCellDoubleTap(VideoCell cell);
    }

    /*
     * protected function: init functions
     */
    protected void initControl(Context context) {
        setBackgroundColor(0xff004080);
        
        nameView = new TextView(getContext());
        addView(nameView);
        nameView.setText("windows");
        nameView.setPadding(5, 0, 5, 0);

        setOrientation(LinearLayout.VERTICAL);
        
        // set video control : width size = 100%
        LayoutParams SurfaceParam = (LayoutParams) videoView.getLayoutParams();
        // A height of 0 with weight 1 lets the video take whatever vertical space the name label
        // leaves.
        SurfaceParam.width = LayoutParams.FILL_PARENT;
        SurfaceParam.height = 0;
        SurfaceParam.weight = 1;
        videoView.setLayoutParams(SurfaceParam);
        videoView.setBackgroundColor(Color.TRANSPARENT);
        
        // set name control : width = 100%, height = wrap_content
        LinearLayout.LayoutParams InfoParam = (LayoutParams) nameView.getLayoutParams();
        InfoParam.width = LayoutParams.FILL_PARENT;
        InfoParam.height = LayoutParams.WRAP_CONTENT;
        InfoParam.weight = 0;
        nameView.setLayoutParams(InfoParam);
        nameView.setText("windows");
        
        setOrientation(LinearLayout.VERTICAL);
    }

    public void onResume() {
        if (mPlayer != null) {
            mPlayer.startView();
        }
    }
    
    public void onPause() {
        if (mPlayer != null) {
            mPlayer.stopView();
        }
    }
    
    /**
     * The parent must be a View, since its size becomes the fullscreen bounds. Because the flag
     * flips before layout, onLayout no longer saves bounds while fullscreen, so leaving fullscreen
     * restores the last normal position.
     */
    public boolean toggleFullscreen() {
        View parent = (View)this.getParent();

        mIsFullscreen = !mIsFullscreen;
            
        // fullscreen
        if (mIsFullscreen) {
            this.layout(0, 0, parent.getWidth(), parent.getHeight());
        } else {
            this.layout(this.saveLeft, this.saveTop, this.saveRight, this.saveBottom);
        }

        videoView.setBackgroundColor(Color.TRANSPARENT);
        videoView.invalidate();
        this.invalidate();
        
        return mIsFullscreen;
    }
    
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // check arguments
        if (l < 0 || t <  0 || r < 0 || b < 0)
            return;
        
        // Negative or inverted bounds are ignored, leaving children where they were.
        if (l > r || t > b)
            return;
        
        // top of the name view
        int INFO_HEIGHT = b - t - (int)nameView.getTextSize() - 6;
        
        // save
        if (!mIsFullscreen) {
            saveLeft = l;
            saveRight = r;
            saveTop = t;
            saveBottom = b;
        }
        
        // Child coordinates are relative to the cell, hence the widths and heights taken from r-l
        // and b-t with a 2 px inset.
        videoView.layout(2, 2, (r - l) - 2, (b - t) - 2);
        nameView.layout(2, INFO_HEIGHT, (r - l) - 4, (b - t) - 2);
    }
    
    /*
     * set video play above others
     */
    public void setZOrderMediaOverlay(boolean isMediaOverlay) {
        ((SurfaceView)videoView).setZOrderMediaOverlay(isMediaOverlay);
    }
    
    /*
     * get video view
     */
    public View getVideoView() {
        return videoView;
    }
    
    public String getDisplayName() {
        return nameView.getText().toString();
    }
    
    public void setDisplayName(String name) {
        nameView.setText(name);
    }

    public mfwVideoPlayer getPlayer() {
        return mPlayer;
    }
}
