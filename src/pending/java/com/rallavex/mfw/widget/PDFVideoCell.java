/*
 * A video cell that can swap its video view for a PDFRenderView of a file and later swap it back.
 * The original view is kept in sView while the PDF view is in its place. Flings are passed to the
 * PDF view only between initView and destroy.
 */
package com.rallavex.mfw.widget;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.rallavex.mfw.apps.mfwRemoteView;

/**
 * 定制的视频窗口
 * @see VideoCell
 */
public class PDFVideoCell extends VideoCell {

    /**
     * True only while a PDFRenderView is the cell's videoView; it guards destroy and onViewFling.
     */
    boolean mIsInit = false;
    View sView = null;

    public PDFVideoCell(Context context) {
        super(context);
        sView = videoView;// in order to remove PDFRenderView and show mPlayer
        mPlayer = new mfwRemoteView();
        videoView.setVisibility(View.GONE);
        nameView.setText("Sending Content");
    }

    public void initView(Context context, String filePath) {
        // initialize PDFRenderView
        if (videoView != null) {
            videoView.setVisibility(GONE);
            removeView(videoView);
            videoView = null;
        }

        videoView = new PDFRenderView(context, filePath);
        addView(videoView);
        videoView.setVisibility(View.VISIBLE);
        mIsInit = true;
        initControl(context);
    }

    public void destroy() {
        if (!mIsInit) {
            return;
        }
        // replace PDFRenderView with the original video view
        if (videoView != null) {
            videoView.setVisibility(GONE);
            removeView(videoView);
            // Puts the saved original view back, hidden, as it was after construction.
            videoView = sView;
            addView(videoView);
            videoView.setVisibility(View.GONE);
        }

        mIsInit = false;
    }
    
    public boolean onViewFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // The cast holds because mIsInit is true only after initView has placed a PDFRenderView
        // there.
        return (videoView != null && mIsInit) ? ((PDFRenderView) videoView).onViewFling(e1, e2, velocityX, velocityY) : false;
    }

    @Override
    public void setZOrderMediaOverlay(boolean onTop) {
    }
    
}
