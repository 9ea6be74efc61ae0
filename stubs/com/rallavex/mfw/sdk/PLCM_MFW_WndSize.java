package com.rallavex.mfw.sdk;

/**
 * Stand-in for the video-call SDK's window size (the native SDK can't be had).
 */
public class PLCM_MFW_WndSize {
    private final int width;
    private final int height;

    public PLCM_MFW_WndSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
