/*
 * Starts file uploads and keeps one registered listener per path while an upload is pending, so
 * the same file is not sent twice. addTask creates an UploadFileConnection and an
 * UploadFileListener for each new path, registers the listener and starts the upload. On success
 * the listener drops its entry; deleteTask closes the connection, drops the entry and deletes the
 * file on a background thread.
 */
package com.taobao.barrier.utils.upload;

import android.util.Log;

import java.io.File;
import java.util.HashMap;
import java.util.List;

/**
 * A process-wide singleton that tracks pending uploads by trimmed file path. The map is guarded
 * by its own lock, as callbacks run on the upload threads.
 */
public class UploadFileMgr {

    public static final String TAG = "UploadFileMgr";
    private static UploadFileMgr mUploadFileMgr = null;
    private HashMap<String, UploadFileListener> mUploadTask;

    /**
     * Non-static, so its callbacks lock and change the outer manager's map.
     */
    public final class UploadFileListener implements HttpUploadListener {
        private String filePath;
        private UploadFileConnection uploadConn;
        private int eventid;

        public UploadFileListener(String _filePath, UploadFileConnection conn, int _eventid) {
            filePath = _filePath;
            uploadConn = conn;
            eventid = _eventid;
        }

        public void closeConnection() {
        	if(uploadConn != null) {
        		uploadConn.close();
        	}
        	uploadConn = null;
        }
        
        @Override
        public void onStart() {
        }

        @Override
        public void onProcess(int progress) {
        	
        }

        @Override
        public void onFinish() {
        	// Callbacks run on upload threads, so the map is changed only under its lock.
        	synchronized (mUploadTask) {
        	UploadFileListener listener = mUploadTask.get(filePath);
        	if (listener != null) {
				if(listener.uploadConn != null) {
					listener.uploadConn.close();
				}
				uploadConn = null;
			}
            mUploadTask.remove(filePath);
        	}
            // After a successful upload, a file sent with this event id is deleted.
            if(eventid == 65209 && filePath != null){
            	File file = new File(filePath);
            	if(file.exists()){
            		file.delete();
            		Log.d(TAG, "delete the oom file = " + filePath);
            	}
            }
            Log.d(TAG, "onFinish");
        }

        @Override
        public void onError(String error) {
        	// Only closes the connection; the map entry for the path is kept, so a later addTask
        	// skips that path.
        	closeConnection();
            Log.d(TAG, "onError");
        }
        
    }

    /**
     * The map is always null when the constructor runs, so this check always creates it.
     */
    private UploadFileMgr() {
        if (mUploadTask == null) {
            mUploadTask = new HashMap<String, UploadFileListener>();
        }
    }

    /**
     * Static synchronized, so concurrent first calls create a single instance.
     */
    public static final synchronized UploadFileMgr getInstance() {
        if (mUploadFileMgr == null) {
            mUploadFileMgr = new UploadFileMgr();
        }
        return mUploadFileMgr;
    }

    public UploadFileListener getTask(String filePath) {
        synchronized (mUploadTask) {
            return mUploadTask.get(filePath);
        }
    }
    
    /**
     * Clears entries without closing their connections; the next getInstance builds a new manager,
     * while listeners from this one keep locking this map.
     */
    public void destroy(){
    	synchronized (mUploadTask) {
    		mUploadTask.clear();
    	}
    	mUploadFileMgr = null;
    }

    public void addTask(List<String> filelist, int eventid) {
        if (filelist != null) {
            for (int i = 0; i < filelist.size(); ++i) {
                // The trimmed path is the key; a path already pending, or repeated in the list, is
                // skipped.
                String filePath = filelist.get(i).trim();
                synchronized (mUploadTask) {
                if(!mUploadTask.containsKey(filePath)){
                	UploadFileConnection upLoad = new UploadFileConnection();
                	UploadFileListener listener = new UploadFileListener(filePath, upLoad,eventid);
                    mUploadTask.put(filePath, listener);
                    // The check and the put happen under one lock, so two callers cannot both
                    // start the same path.
                    upLoad.upload(filePath, listener,eventid);
                }
                }
            }
        }
    }
    
    /**
     * Registers nothing and checks for no duplicates; the given listener receives the callbacks
     * directly.
     */
    public void addTask(List<String> filelist, HttpUploadListener listener, int eventid) {
        if (filelist != null) {
            for (int i = 0; i < filelist.size(); ++i) {
                String filePath = filelist.get(i).trim();
                UploadFileConnection upLoad = new UploadFileConnection();
                upLoad.upload(filePath, listener,eventid);
            }
        }
    }

    public void deleteTask(final String filePath) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // getTask takes the same map lock, as does the removal below.
                UploadFileListener listener = getInstance().getTask(filePath);
                if (listener != null) {
                    listener.closeConnection();
                }
                synchronized (mUploadTask) {
                    mUploadTask.remove(filePath);
                }
                File file = new File(filePath);
                // The file is deleted even if the upload thread is still running, since
                // closeConnection only raises the stop flag.
                file.delete();
            }
        }).start();
    }

}
