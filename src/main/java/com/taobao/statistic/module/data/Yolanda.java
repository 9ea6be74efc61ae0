/*
 * A background Android service that, on each start request carrying "url" and "resourceIdentifier"
 * extras, starts one daemon upload thread per resource identifier, guarded by a process-wide lock
 * map that refuses a second start for the same identifier within three minutes. The thread
 * repeatedly asks an UploadPackager for a package built from the pending-store keys and sends it
 * through UploadEncoder. On a success response it releases the package and removes its keys from
 * the pending store. When it gives up or runs out of data, it clears the pending store, resets the
 * "ISYRunning" setting, and reports back through onUploadFinished. It then stops the service for
 * its own start id.
 */
package com.taobao.statistic.module.data;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.taobao.statistic.core.SendOptions;
import com.taobao.statistic.core.StatisticLog;
import com.taobao.statistic.core.StatisticStore;
import com.taobao.statistic.core.storage.PreferenceStore;
import com.taobao.statistic.module.upload.UploadPackager;
import com.taobao.statistic.net.util.StatisticNetUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.usertrack.android.utils.StringUtils;

/**
 * 后台上传统计记录的服务
 *
 */
public class Yolanda extends Service implements UploadCallback {
	public Yolanda() {
		super();
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		// 不进行绑定
		return null;
	}
	
	/**
	 * Used when a start request is rejected; stopSelf() without an id stops the service even if a
	 * newer start id is still being handled.
	 */
	private void stopService() {
		if(logEnabled) {
			android.util.Log.i("BackgroundUpload",logTag + "StopSelf");
		}
		stopSelf();
	}
	
	/**
	 * Reloads the pending store first so keys written by other store instances are seen, then
	 * collects every non-empty key; returns an empty list when the store or its pending store is
	 * null.
	 */
	public static ArrayList<String> getPendingKeys(StatisticStore store) {
		ArrayList<String> pendingKeys = new ArrayList<String>();
		if(store != null) {
			PreferenceStore pendingStore = store.getPendingStore();
			if(pendingStore != null) {
				pendingStore.reload();
				
				Map<String,?> pendingMap = pendingStore.getAll();
				
				HashMap<String,String> pendingMap2 = (HashMap<String, String>) pendingMap;
				
				if(pendingMap2 != null) {
					Set<String> keys = pendingMap2.keySet();
					for(String key : keys) {
						if(!StringUtils.isEmpty(key)) {
							pendingKeys.add(key);
						}
					}
				}
			}
		}
		
		return pendingKeys;
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		// Both start entry points record the start id before handling, because handleIntent copies
		// currentStartId into the thread so it can later stop only its own request.
		currentStartId = startId;
		handleIntent(intent);
	}
	
	@Override
	@SuppressLint("Override")
	public int onStartCommand(Intent intent, int flags, int startId) {
		currentStartId = startId;
		handleIntent(intent);
		// Returns 1, the same value as the inherited Service.START_STICKY that this private field
		// hides, so a killed service may be restarted with a null intent, which handleIntent
		// answers by stopping.
		return this.START_STICKY;
	}
	private final int START_STICKY = 1;
	
	/**
	 * Any intent lacking either "url" or "resourceIdentifier", or with an empty url, falls through
	 * to stopService at the end; only a started upload thread returns early and keeps the service
	 * alive.
	 */
	void handleIntent(Intent intent) {
	    if ((intent != null) 
	            && (intent.hasExtra("url")) 
	            && (intent.hasExtra("resourceIdentifier")) 
	            ) {
            
	        // logSwitch
	        if(intent.hasExtra("logSwitch")) {
	            // The log switch keeps its previous value when the extra is absent, and isDev
	            // below can only turn debug logging on, never off.
	            logEnabled = intent.getBooleanExtra("logSwitch", false);
            }
            if(intent.hasExtra("isDev") && intent.getBooleanExtra("isDev", false)) {
            	StatisticLog.setDebug(true);
            }
            // Only the presence of the "delay" extra is checked, so an extra holding false still
            // requests delayed sending.
            boolean delay = intent.hasExtra("delay");

            String url = intent.getStringExtra("url");
            String resourceIdentifier = intent.getStringExtra("resourceIdentifier");

            if(!StringUtils.isEmpty(resourceIdentifier)) {
                logTag = String.format("TBSEngine(%s):", resourceIdentifier);
            }

            if(logEnabled) {
                android.util.Log.i("BackgroundUpload",logTag + "ResourceIdentifier-->" + resourceIdentifier);
            }

            if (!StringUtils.isEmpty(url)) {
                boolean canUploadData = true;

                // Locks are keyed per resource identifier, so uploads for different identifiers
                // can run at the same time while the same identifier is throttled.
                String key = "Lock_" + resourceIdentifier;
                synchronized(uploadLocks) {
                    // 判断是否需要创建新的线程
                    if(uploadLocks.containsKey(key)) {
                        LockEntry lockObject = uploadLocks.get(key);
                        if(lockObject != null) {
                            long currentTime = System.currentTimeMillis();
                            // Example: a lock created at time T blocks a request at T+100000 ms
                            // (100000 < 180000) but is discarded for a request at T+200000 ms,
                            // letting a new thread start.
                            if(currentTime - lockObject.getCreateTime() < 180000) {
                                canUploadData = false;
                            } else if (currentTime - lockObject.getCreateTime() >= 180000) {
                                // 删除时间已超过3分钟的锁
                                uploadLocks.remove(key);
                            }
                        }
                    }

                    if (canUploadData) {
                        if(logEnabled) {
                            android.util.Log.i("BackgroundUpload",logTag + "StartUploadThread");
                        }

                        // lockKey is an instance field holding only the most recent key; the
                        // finishing thread rewrites it with its own key before calling
                        // onUploadFinished.
                        lockKey = key;
                        LockEntry lockObject = new LockEntry("", System.currentTimeMillis());
                        uploadLocks.put(key, lockObject);
                        
                        uploadThread = new UploadThread(url, resourceIdentifier,delay);
                        uploadThread.setCallback(this);
                        uploadThread.threadLockKey = key;
                        uploadThread.threadStartId = currentStartId;
                        // A daemon thread does not keep the process alive on its own; the service
                        // stays running until the thread calls stopSelf.
                        uploadThread.setDaemon(true);
                        uploadThread.start();
                        
                        return; // DON'T stop the service
                    } else {
                        if(logEnabled) {
                            android.util.Log.i("BackgroundUpload",logTag + "Within three minutes,you can not start the background service multiple times for the same resource identification upload.");
                        }
                    }
                }
            }
        }
        
        stopService();
	}

    /* data upload completed, remove upload lock */
    @Override
    public void onUploadFinished() {
        // Called by the upload thread while it holds the uploadLocks monitor, so the check and the
        // removal cannot interleave with handleIntent's lock handling.
        if(!StringUtils.isEmpty(lockKey) && uploadLocks.containsKey(lockKey)) {
            uploadLocks.remove(lockKey);
            if(logEnabled) {
                android.util.Log.i("BackgroundUpload", logTag + "Remove Background Upload Lock:" + lockKey);
            }
        }
    }

    private class UploadThread extends Thread {
        private int retryDelay = 1000;
        private String resourceId = "";
        // record package
        private UploadPackager packageManager = null;
        private StatisticStore statisticStore = null;
        private UploadCallback callback = null;
        private String threadLockKey = null;
        private int threadStartId = 0;

        /**
         * resourceId is given the url, not the identifier, and is what sendRequest uses as its
         * target; the identifier only names the StatisticStore.
         */
        public UploadThread(String url, String resourceIdentifier, boolean delay) {
            resourceId = url;
            
            String sdcardRoot = ".UTSystemConfig" + File.separator + getPackageName();
            statisticStore = new StatisticStore(Yolanda.this, resourceIdentifier,sdcardRoot);

            SendOptions sendOptions = null;
            // Without the delay flag the packager receives null options.
            if(delay) {
            	sendOptions = new SendOptions();
            	sendOptions.setDelayed(true);
            }
            
            packageManager = new UploadPackager(statisticStore,sendOptions);
        }

        public void setCallback(UploadCallback callback) {
            this.callback = callback;
        }
        
        @Override
        public void run() {
            long startTime = System.currentTimeMillis();
            UploadPackager.UploadPackage yolandaPackage = null;
            int yloandaStatus = -1; // 0:Failed 1:Success -1:StatusNA
            
            PreferenceStore pendingStore = statisticStore.getPendingStore();

            // The loop runs for at most 60 s of wall time; a successful send continues at once
            // without sleeping, so several packages can go out in one run.
            while (System.currentTimeMillis() - startTime <= 60000
                    && packageManager != null) {
                if (yolandaPackage == null) {
                    // A package is rebuilt only after the previous one was released, so a failed
                    // package is retried as-is on the next pass.
                    yolandaPackage = packageManager.buildPackage(true,getPendingKeys(statisticStore));
                }
                
                if(yolandaPackage == null) {
                    break;
                }

                byte[] uploadData = yolandaPackage.getData();
                if (uploadData != null && uploadData.length > 0) {
                    if (logEnabled) {
                        android.util.Log.i("BackgroundUpload",logTag + "UploadSize-->" + uploadData.length);
                        
                        if(yolandaPackage.getRecordKeys() != null)
                        {
                            Iterator<String> iterator = yolandaPackage.getRecordKeys().iterator();  
                            while(iterator.hasNext()){              
                                StatisticLog.log(Log.VERBOSE,
                                        "BackgroundUpload", "Upload:" + iterator.next());
                            }
                        }
                    }

                    Map<String, Object> parseParams = new HashMap<String, Object>();
                    parseParams.put("resources", uploadData);
                    // The package bytes go under the "resources" key; a null or empty reply is
                    // treated like a failed response and leads to the retry sleep.
                    byte[] sendData = UploadEncoder.sendRequest(2, resourceId, parseParams);

                    if (sendData != null && sendData.length > 0) {
                        String httpResponse = null;
                        try {
                            // If decoding fails, httpResponse stays null and is passed to
                            // isSuccessResponse as is.
                            httpResponse = new String(sendData, 0, sendData.length, "UTF-8");
                            if(Yolanda.this.logEnabled) {
                                android.util.Log.i("BackgroundUpload", logTag + httpResponse);
                            }
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        
                        if (StatisticNetUtils.isSuccessResponse(httpResponse)) {
                            // 发送成功，释放记录包并删除已上报的条目
                            List<String> recordKeys = yolandaPackage.getRecordKeys();
                            packageManager.releasePackage(yolandaPackage);
                            yolandaPackage = null;
                            
                            if(Yolanda.this.logEnabled) {
                                android.util.Log.i("BackgroundUpload",logTag + "ReleaseRecordPackage");
                            }
                            
                            if(pendingStore != null && recordKeys != null && recordKeys.size() > 0) {
                            	pendingStore.reload();
                            	for(String pendingKey : recordKeys) {
                                    pendingStore.remove(pendingKey);
                                }
                            	pendingStore.commit();
                            }
                            yloandaStatus = 1;
                            continue;
                        } else {
                            if (yloandaStatus == 1 || yloandaStatus == -1) {
                                yloandaStatus = 0;
                            }
                        }
                    }
                }

                // 失败后等待重试 [1s, 2s, 4s 后放弃]
                try {
                    // retryDelay is never reset after a success, so the 1 s, 2 s and 4 s waits are
                    // shared across the whole run: 1000 becomes 2000, then 4000, and after the
                    // 4000 ms sleep the check exceeds 2000 and the loop ends.
                    sleep(retryDelay);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                
                if (retryDelay > 2000) {
                    break;
                }
                
                retryDelay *= 2;
            }

            // Runs however the loop ended, so entries that were never uploaded are dropped along
            // with the rest.
            if(pendingStore != null) {
                pendingStore.clear(); // 清空所有条目
                pendingStore.commit();
            }
            // set ISYRunning=0;
            PreferenceStore preferenceStore =  statisticStore.getSettingsStore();
            if(preferenceStore !=null){
                // Writing 0 to "ISYRunning" in the settings store marks the background upload as
                // no longer running for code that reads the same store.
                preferenceStore.putLong("ISYRunning", 0l);
                preferenceStore.commit();
                StatisticLog.log(Log.VERBOSE, "BackgroundUpload", "set ISYRunning=0l" );
            }
            statisticStore.release();
            statisticStore = null;
            
            if (callback != null) {
                // Holding uploadLocks here makes setting lockKey and removing the lock one step
                // with respect to handleIntent.
                synchronized (uploadLocks) {
                    lockKey = threadLockKey;
                    callback.onUploadFinished();
                }
            }
            
            if(logEnabled) {
                android.util.Log.i("BackgroundUpload",logTag + "StopSelf");
            }
            // stopSelf with the thread's own start id stops the service only if no later start
            // request has arrived since.
            stopSelf(threadStartId);
        }
    }

    /**
     * Only the most recently started thread is kept here.
     */
    private UploadThread uploadThread = null;

    /**
     * Static, so the throttle applies across every instance of this service in the process.
     */
    private static Hashtable<String, LockEntry> uploadLocks
            = new Hashtable<String, LockEntry>();

    private boolean logEnabled = false;
    private String logTag = "TBSEngine:";
    private String lockKey = null;
    private int currentStartId = 0;
}
