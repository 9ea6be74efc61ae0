/*
 * Tries to initialise Dexposed by loading a class by name and reflectively calling its static
 * canHook(Context) method. Success means only that the lookup and call finished without throwing.
 */
package com.taobao.barrier.core.hack;

import android.content.Context;
import android.util.Log;

import com.taobao.android.dexposed.XposedHelpers;
import com.taobao.barrier.core.BarrierManager;

public class LanvalioHack {

	public static boolean initDexposedThroughLanvalio(Context context){
		boolean result = true;
		
		try{
			Class<?> claz = Class.forName("com.taobao.lanvalio.patch.PatchMain");
			// The value canHook returns is not read. Only an exception changes the result.
			XposedHelpers.callStaticMethod(claz, "canHook", 
					new Class[]{ Context.class },
					new Object[]{ context });
			Log.d(BarrierManager.TAG, "[HACK] load Dexposed through Lanvalio: OK");
			
		}catch(Throwable e){
			// Any Throwable lands here, including a missing class or method, so the caller can
			// fall back to loading the library itself.
			result = false;
			Log.w(BarrierManager.TAG, "[HACK] try to init Dexposed through Hoptach: FAILED", e);
		}
		
		return result;
	}
	
}
