/*
 * Process-wide singleton holding two registries: change listeners grouped by DataGroupModel
 * subclass, and one lazily created instance per datasource class. Callers register listeners for a
 * model class, and postContentChanged calls onChanged on every listener registered under exactly
 * that class, with no lookup by superclass. The listener lists are guarded by mLocker, while
 * datasource instances sit in a concurrent map keyed by class name.
 */
package com.alibaba.alimei.framework.datasource;

import android.util.Log;

import app.account.api.AccountChangeListener;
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
    
    private Map<String, Object> instances = new ConcurrentHashMap<String, Object>();
    
    /**
     * A list is created on the first registration for a class and stays in the map even after its
     * last listener is removed.
     */
    private final HashMap<Class<? extends DataGroupModel>, ArrayList<AccountChangeListener>> mAllObservers =
    		new HashMap<Class<? extends DataGroupModel>, ArrayList<AccountChangeListener>>();
	
	private FrameworkDatasourceCenter(){}
	
	public static synchronized FrameworkDatasourceCenter getInstance(){
		if (sInstance == null) {
			sInstance = new FrameworkDatasourceCenter();
		}
		return sInstance;
	}
	
	public void postContentChanged(Class<? extends DataGroupModel> modelClass, DataGroupModel dataModel) {
		ArrayList<AccountChangeListener> obsVers;
		synchronized(mLocker) {
			obsVers = getContentObservers(modelClass, false);
			if (obsVers == null) {
				return;
			}
			// Notifying from a copy lets listeners run outside the lock; a listener that registers
			// or unregisters during onChanged does not alter the current pass.
			obsVers = new ArrayList<AccountChangeListener>(obsVers);
		}
		
		Iterator<AccountChangeListener> iterVer = obsVers.iterator();
		while (iterVer.hasNext()) {
			AccountChangeListener obs = iterVer.next();
			obs.onChanged(modelClass, dataModel);
		}
	}
	
	public void registerContentObserver(Class<? extends DataGroupModel> modelClass, AccountChangeListener observer) {
		if (modelClass == null || observer == null) {
			return;
		}
		
		synchronized(mLocker) {
			ArrayList<AccountChangeListener> observers = getContentObservers(modelClass, true);
			// Duplicates are kept, so a listener added twice is called twice per post, and each
			// unregister call removes only one occurrence.
			observers.add(observer);
		}
	}
	
	public void unregisterContentObserver(Class<? extends DataGroupModel> modelClass, AccountChangeListener observer) {
		if (modelClass == null || observer == null) {
			return;
		}
		
		synchronized(mLocker) {
			ArrayList<AccountChangeListener> observers = getContentObservers(modelClass, false);
			if (observers != null) {
				observers.remove(observer);
			}
		}
	}
	
	private ArrayList<AccountChangeListener> getContentObservers(Class<? extends DataGroupModel> modelClass, boolean isCreate) {
		ArrayList<AccountChangeListener> observers = mAllObservers.get(modelClass);
		if (isCreate && observers == null) {
			observers = new ArrayList<AccountChangeListener>();
			mAllObservers.put(modelClass, observers);
		}
		return observers;
	}
	
	@SuppressWarnings("unchecked")
    public <T extends IDatasource> T getDatasourceInstance(Class<T> t) {
		String key = t.getName();
		Object instance = instances.get(key);
        // The instance is built through the class's no-arg constructor, even a private one, and
        // cached under the class name. On failure null is returned and nothing is cached, so the
        // next call tries again.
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

    	return t.cast(instance);
    }
	
	public static AccountDatasource getAccountDatasource() {
		// Same as getDatasourceInstance(AccountDatasourceImpl.class), typed as the
		// AccountDatasource interface.
		return getInstance().getDatasourceInstance(AccountDatasourceImpl.class);
	}
}
