/*
 * Sends shared content into a call. Native methods prepare and fill the frame buffers, and a Timer
 * runs setContentBuffer every 3000 ms to copy the latest frame into a byte array and pass it to
 * the core handle. startSendContent opens the content stream and starts the timer,
 * onContentSending restarts the timer, and onContentIdle stops it and resizes the buffers.
 * stopSendContent and onCallClosed tear everything down. All state is static and shared, and
 * mIsContentSend marks whether the native sender is initialised.
 */
package com.rallavex.mfw.contentsend;

import com.alibaba.alimei.phone.PhoneManager;
import com.rallavex.mfw.pdf.service.FoxitDoc;
import com.rallavex.mfw.sdk.PLCM_MFW_CallHandle;

import java.nio.ByteBuffer;
import java.util.Timer;
import java.util.TimerTask;

public class ContentSendJNI {
	public static native int getContentBuffer(ByteBuffer buffer, int pixelformat);
	public static native void initContentSend(int width, int height);
    public static native void unInitContentSend();
    static native void setPageChanged();
    public static native void setContentType(int contentType);
    public static native void setContentSize(int width, int height);
    static byte[] mContentBytes = new byte[3932160];
    static boolean mIsContentSend = false;
    static SetContentTask mSetContentTask = null;
    static Timer mContentTimer = null; 
    /**
     * Pixel format passed to the native side: 1 selects 4 bytes per pixel, and any other value
     * selects YUV at 1.5 bytes per pixel.
     */
    static int mBufferType = 1;
    /**
     * Current frame size. onContentIdle replaces it and grows the buffers to fit.
     */
    static int mWidth = 1280;
    static int mHeight = 720;
    static Object mSyncObj = new Object();
    static ByteBuffer mByteBuffer = ByteBuffer.allocateDirect(1280*720*4);
    
    public static void initContent(){
    	setContentType(0);
    }
    
    /**
     * While sending, flags a page change so the native side picks up the new format.
     */
    public static void setBufferType(int bufferType) {
    	mBufferType = bufferType;
    	if (mIsContentSend) {
    		setPageChanged();
    	}
    }
	
    /**
     * Runs on the timer thread. The copy size comes from the current width and height: at 1280x720
     * it is 3,686,400 bytes for format 1 or 1,382,400 for YUV. Clearing the buffer resets its
     * position so get reads from the start. A frame is forwarded only when the native call returns
     * a positive value.
     */
    public static void setContentBuffer() {
    	int pixelFormat = mBufferType;
    	int bufferType = 1; //1: 4 bytes per pixel, 0: yuv (1.5 bytes per pixel)
    	int size = 0;
    	if (mIsContentSend) {
    		if (pixelFormat == 1) {
        		bufferType = 1;
        		size = mWidth*mHeight*4;
        	} else {
        		bufferType = 0;
        		size = mWidth*mHeight*3/2;
        	}
        	mByteBuffer.clear();
    		int ret = ContentSendJNI.getContentBuffer(mByteBuffer, pixelFormat);
        	if (ret > 0) {
        		mByteBuffer.get(mContentBytes,0,size);
        		int timestamp = (int)System.currentTimeMillis();
        		PhoneManager.getCoreHandle().SetContentBuffer(bufferType, mContentBytes, 0, size, mWidth, mHeight, timestamp);
        	}
    	}
    }
    
    /**
     * If content is already being sent, stops the call's old stream and releases the native sender
     * before starting again. Native init uses a fixed 1280x720, while setContentSize passes the
     * current mWidth and mHeight.
     */
    public static void startSendContent(PLCM_MFW_CallHandle callInstance) {
    	int width = 1280;
    	int height = 720;
    	if (mIsContentSend) {
        	callInstance.StopContent();
        	unInitContentSend();
        }
    	
    	callInstance.StartBFCPContent();
    	ContentSendJNI.initContentSend(width, height);
    	ContentSendJNI.setContentSize(mWidth,mHeight);
        ContentSendJNI.setPageChanged();
        mIsContentSend = true;
        // Cancels any earlier task and timer before making a new pair, so only one timer fires.
        // The first frame goes out at once, then every 3000 ms.
        if (mSetContentTask != null) {
        	mSetContentTask.cancel();
			mSetContentTask = null;
        }
        if (mContentTimer != null) {
        	mContentTimer.cancel();
        	mContentTimer = null;
        }
        mSetContentTask = new SetContentTask();
		mContentTimer = new Timer();
		mContentTimer.schedule(mSetContentTask, 0, 3000);
    }
    
    /**
     * Stops the timer first so no further frame is pushed. It then closes the call's content
     * stream only if sending was active.
     */
    public static void stopSendContent(PLCM_MFW_CallHandle callInstance) {
    	if (mSetContentTask != null) {
        	mSetContentTask.cancel();
    		mSetContentTask = null;
        }
    	if (mContentTimer != null) {
    		mContentTimer.cancel();
    		mContentTimer = null;
        }
    	if (mIsContentSend) {
        	callInstance.StopContent();
        	unInitContentSend();
        	mIsContentSend = false;
        }
    }
    
    public static class SetContentTask extends TimerTask {
		@Override
		public void run() {
			setContentBuffer();
		}
	}
    
    /**
     * Replaces any running timer with a new one that fires at once and then every 3000 ms. Unlike
     * startSendContent, it does not touch the call or the native sender.
     */
    public static void onContentSending() {
    	if (mSetContentTask != null) {
        	mSetContentTask.cancel();
    		mSetContentTask = null;
        }
    	if  (mContentTimer != null) {
    		mContentTimer.cancel();
    		mContentTimer = null;
        }
    	mSetContentTask = new SetContentTask();
		mContentTimer = new Timer();
		mContentTimer.schedule(mSetContentTask, 0, 3000);
    }
    
    /**
     * Stops the timer and records the new frame size. Buffers are replaced only when they are too
     * small for 4 bytes per pixel, so they never shrink. For example, 1920x1080 needs 8,294,400
     * bytes.
     */
    public static void onContentIdle(int width, int height) {
    	if (mSetContentTask != null) {
        	mSetContentTask.cancel();
    		mSetContentTask = null;
        }
    	if  (mContentTimer != null) {
    		mContentTimer.cancel();
    		mContentTimer = null;
        }
    	mWidth = width;
    	mHeight = height;
    	int needed = mWidth*mHeight*4;
    	if (mByteBuffer.capacity() < needed) {
    		mByteBuffer = ByteBuffer.allocateDirect(needed);
    	}
    	if (mContentBytes.length < needed) {
    		mContentBytes = new byte[needed];
    	}
    	FoxitDoc.setContentSize(mWidth, mHeight);
    	// Releases the native sender without calling StopContent on any call.
    	if (mIsContentSend) {
        	unInitContentSend();
        	mIsContentSend = false;
        }
    }
    
    /**
     * Does the same cleanup as stopSendContent, except that it makes no StopContent call, because
     * no call handle is given.
     */
    public static void onCallClosed() {
    	if (mSetContentTask != null) {
        	mSetContentTask.cancel();
    		mSetContentTask = null;
        }
    	if  (mContentTimer != null) {
    		mContentTimer.cancel();
    		mContentTimer = null;
        }
    	if (mIsContentSend) {
        	unInitContentSend();
        	mIsContentSend = false;
        }
    }
}
