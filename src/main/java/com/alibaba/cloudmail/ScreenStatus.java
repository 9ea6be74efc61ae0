/*
 * Wraps a dynamically registered receiver for screen-on and screen-off broadcasts and forwards
 * each one to a ScreenStatusCallback. Call setCallback before register, since onReceive invokes
 * the callback without a null check. Pair every register with one unregister on the same Context.
 */
package com.alibaba.cloudmail;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/** 
 * 监听系统屏幕开关 
 */  
public final class ScreenStatus {  
      
    /** 
     * 屏幕状态监听 
     */  
    public interface ScreenStatusCallback {  
        void onScreenOn();  
        void onScreenOff();  
    }  
   
    private Context context;  
      
    private ScreenStatusCallback callback;  
      
    // 屏幕状态广播接受者  
    private ScreenReceiver screenReceiver;  
    private IntentFilter intentFilter;  
   
      
    /**
     * The filter holds both screen actions, so one receiver gets both events.
     */
    public ScreenStatus(Context context) {  
        this.context = context ;  
        screenReceiver = new ScreenReceiver();  
        intentFilter = new IntentFilter();  
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);       // 开屏  
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);      // 锁屏  
    }  
      
      
    /** 
     * 设置callback 
     */  
    public final void setCallback(ScreenStatusCallback callback) {  
        this.callback = callback;  
    }  
      
    /** 
     * 注册屏幕状态监听 
     */  
    public final void register() {  
        if (screenReceiver != null) {  
            context.registerReceiver(screenReceiver, intentFilter);  
        }  
    }  
      
    /** 
     * 注销屏幕状态监听 
     */  
    public final void unregister() {  
        if (screenReceiver != null) {  
            // The platform throws IllegalArgumentException if the receiver is not registered, so
            // call this only after register.
            context.unregisterReceiver(screenReceiver);  
        }  
    }  
      
    final class ScreenReceiver extends BroadcastReceiver {  
      
        String screenOnAction = Intent.ACTION_SCREEN_ON;  
        String screenOffAction = Intent.ACTION_SCREEN_OFF;  
          
        @Override  
        public final void onReceive(Context context, Intent intent) {  
            // Any other action is ignored; only the two screen actions reach the callback.
            if (screenOnAction.equals(intent.getAction())) {  
                callback.onScreenOn();  
            } else if (screenOffAction.equals(intent.getAction())) {  
                callback.onScreenOff();  
            }  
        } 
          
    }  
    
  
  
}
