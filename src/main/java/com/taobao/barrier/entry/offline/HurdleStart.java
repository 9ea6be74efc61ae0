/*
 * Offline entry points: both start overloads do nothing, and showConfigActivity always returns
 * true.
 */
package com.taobao.barrier.entry.offline;

import android.app.Application;
import android.content.Context;

public class HurdleStart {
	
	public static void start(Application app, String[] processes, boolean asyncInitDexposed){
		
	}
	
	public static void start(Application app, String[] processes){
		
	}
	
	public static boolean showConfigActivity(Context ctx){
		return true;
	}
}
