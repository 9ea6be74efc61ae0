/*
 * Keeps one process-wide ContextWrapper built by init, plus a static background flag that other
 * code sets and reads when deciding how to restart.
 */
package com.alibaba.android.dingtalk.instant;

import android.content.Context;
import android.content.ContextWrapper;

public class AppContext extends ContextWrapper {
    /**
     * Starts false, so until setBackground(true) runs, restartProcessIfAppInBackground waits for
     * screen-off instead of killing at once.
     */
    private static boolean mBackground = false;

    private static AppContext mInstance;

    /**
     * Throws until init has run. The BaseLanvaLioProcessor constructor calls init.
     */
    public static AppContext getInstance(){
        if( mInstance == null ){
            throw new RuntimeException("please call init<> method before.");
        }
        return mInstance;
    }

    private AppContext(Context context) {
        super(context);
    }

    public static void init(Context context){
        // Each call replaces the stored instance.
        mInstance = new AppContext(context);
    }

    public static boolean isBackground(){
        return mBackground;
    }

    public static void setBackground(boolean isBackGround){
        mBackground = isBackGround;
    }
}
