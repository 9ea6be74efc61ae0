package com.alibaba.alimei.framework.datasource;

import android.util.Log;

import com.alibaba.alimei.framework.AlimeiContentObserver;
import com.alibaba.alimei.framework.account.datasource.AccountDatasource;
import com.alibaba.alimei.framework.account.datasource.AccountDatasourceImpl;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FrameworkDatasourceCenter {
	
	private static final String TAG = FrameworkDatasourceCenter.class.getSimpleName();

	private static FrameworkDatasourceCenter sInstance;
	
	private Object mLocker = new Object();
    
    /**
     * Holds one datasource per class name, created on first request and reused after that.
     */
    private Map<String, Object> instances = new ConcurrentHashMap<String, Object>();
    
    /**
     * Observer lists keyed by the exact model class. Registration and removal change them only
     * while holding mLocker.
     */
    private final HashMap<Class<? extends DataGroupModel>, ArrayList<AlimeiContentObserver>> mAllObservers =
    		new HashMap<Class<? extends DataGroupModel>, ArrayList<AlimeiContentObserver>>();
	
	private FrameworkDatasourceCenter(){}
	
	public static FrameworkDatasourceCenter getInstance(){
		if (sInstance == null) {
			sInstance = new FrameworkDatasourceCenter();
		}
		return sInstance;
	}
	
	/**
	 * Only observers registered for exactly modelClass are called, so one registered for a
	 * superclass is not notified. Does nothing if the class was never registered.
	 */
	public void postContentChanged(Class<? extends DataGroupModel> modelClass, DataGroupModel dataModel) {
		ArrayList<AlimeiContentObserver> obsVers = getContentObservers(modelClass, false);
		if (obsVers == null) {
			return;
		}
		
		Iterator<AlimeiContentObserver> iterVer = obsVers.iterator();
		while (iterVer.hasNext()) {
			AlimeiContentObserver obs = iterVer.next();
			obs.onChanged(modelClass, dataModel);
		}
	}
	
	public void registerContentObserver(Class<? extends DataGroupModel> modelClass, AlimeiContentObserver observer) {
		if (modelClass == null || observer == null) {
			return;
		}
		
		synchronized(mLocker) {
			// The list is created on first registration, so later lookups with isCreate false find
			// it. Registering the same observer twice adds it twice, and it is then notified
			// twice.
			ArrayList<AlimeiContentObserver> observers = getContentObservers(modelClass, true);
			observers.add(observer);
		}
	}
	
	public void unregisterContentObserver(Class<? extends DataGroupModel> modelClass, AlimeiContentObserver observer) {
		if (modelClass == null || observer == null) {
			return;
		}
		
		synchronized(mLocker) {
			ArrayList<AlimeiContentObserver> observers = getContentObservers(modelClass, false);
			if (observers != null) {
				// ArrayList.remove drops only the first matching entry.
				observers.remove(observer);
			}
		}
	}
	
	/**
	 * With isCreate false this returns null for a class that was never registered, so callers must
	 * check for null.
	 */
	private ArrayList<AlimeiContentObserver> getContentObservers(Class<? extends DataGroupModel> modelClass, boolean isCreate) {
		ArrayList<AlimeiContentObserver> observers = mAllObservers.get(modelClass);
		if (isCreate && observers == null) {
			observers = new ArrayList<AlimeiContentObserver>();
			mAllObservers.put(modelClass, observers);
		}
		return observers;
	}
	
	/**
	 * Needs a no-arg constructor, which may be private because it is made accessible. On any
	 * failure this logs and returns null without caching, so the next call tries again.
	 */
	@SuppressWarnings("unchecked")
    public <T extends IDatasource> T getDatasourceInstance(Class<T> t) {
		String key = t.getName();
		Object instance = instances.get(key);
        if (instance == null) {
			try {
			    Constructor<T> constructor = t.getDeclaredConstructor();
                constructor.setAccessible(true);
	            instance = constructor.newInstance();
	            instances.put(key, instance);
            } catch (Exception e) {
            	Log.e(TAG, "Faile to create datasource instance.", e);
            	
            	return null;
            }
        }

    	return (T) (t.cast(instance));
    }
	
	public static AccountDatasource getAccountDatasource() {
		return getInstance().getDatasourceInstance(AccountDatasourceImpl.class);
	}
}
