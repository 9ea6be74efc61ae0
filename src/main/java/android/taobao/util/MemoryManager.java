/*
 * Lazily created singleton that holds MemoryManagerListener objects under string keys.
 */
package android.taobao.util;

import android.app.ActivityManager;
import android.app.Application;

import java.util.HashMap;

public class MemoryManager {
	
	private static String                      TAG = "MEMORY_MANAGER";
	
	private static MemoryManager               instance = null;
	
	private Application                        application = null;
	
	private ActivityManager                    activityManager = null;
	
	private int                                memoryLevel = 0;
	
	private int                                lastMemoryLevel = 0;
	
	private HashMap<String, MemoryManagerListener>  listeners = null;
	
	public static interface MemoryManagerListener {
	}
	
	private MemoryManager()
	{
		listeners = new HashMap<String, MemoryManagerListener>();
	}
	
	/**
	 * Synchronized so that concurrent first calls create only one instance.
	 */
	public static synchronized MemoryManager getInstance() 
	{
		if( instance == null ) {
			instance = new MemoryManager();
		}
		
		return instance;
	}

	public void registerListener( String key, MemoryManagerListener listener ) 
	{
		// Registering under an existing key replaces the earlier listener.
		listeners.put(key, listener);
	}
}
