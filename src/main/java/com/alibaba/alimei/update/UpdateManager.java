/*
 * Runs one-time data migration tasks after the app is upgraded. The singleton keeps an ordered
 * list of version entries. checkUpdate compares the version stored in private preferences with the
 * newest entry and sets the update flag, and startUpdate runs UpdateRunner on a pool thread. The
 * runner builds a task class for each pending entry by reflection and runs them in order,
 * forwarding each task's progress and posting a final success or failure event. checkUpdate has to
 * run before startUpdate, because the runner reads the saved version that checkUpdate loads.
 */
package com.alibaba.alimei.update;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.alimei.framework.eventcenter.EventMessage;
import com.alibaba.alimei.framework.log.DebugLog;
import com.alibaba.alimei.sdk.threadpool.ThreadPoolManager;
import com.alibaba.alimei.sdk.threadpool.ThreadPriority;
import com.alibaba.cloudmail.R;

import app.account.api.FrameworkFacade;
import app.account4.MailFacade;
import app.log4.Logger2;
import app.util2.AppUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

public class UpdateManager {

    /**
     * Only the logcat lines inside run and createTask check this flag; the result line in run and
     * the Logger2 lines are written either way.
     */
    public static final boolean DEBUG = DebugLog.debugMode;
    
    private static final String PREFERENCES_NAME = "data_update";
    private static final String KEY_VERSION = "version";
    /**
     * Returned when no version has been stored yet, so a first check compares from 2.6.0 and
     * treats every entry above it as pending.
     */
    private static final String VERSION_DEFAULT = "2.6.0";

    /**
     * Created by the first getInstance call and kept for the process; later calls ignore the
     * context they pass.
     */
    private static UpdateManager instance;
    private Context appContext;

    private String currentVersion;
    private String savedVersion;

    /**
     * Must stay in ascending version order: checkUpdate compares only against the last entry, and
     * run starts at the first entry newer than the saved version and runs everything after it.
     */
    private List<VersionEntry> versionList = new ArrayList<VersionEntry>();

    /**
     * Cleared by the runner on a pool thread and read by callers of isUpdateAvailable; volatile
     * makes that write visible to other threads.
     */
    private volatile boolean updateAvailable;

    private UpdateManager(Context context) {
        // The singleton keeps the application context rather than the caller's context, so it
        // stays valid for the life of the process.
        appContext = context.getApplicationContext();
        currentVersion = AppUtils.getVersionName(context);
        Resources res = appContext.getResources();
        
        //need to add version!!!
        versionList.add(new VersionEntry("2.6.1", res.getString(R.string.alm_data_upgrade)));
    }

    public static UpdateManager getInstance(Context context) {
        if (instance == null) {
            instance = new UpdateManager(context);
        }
        return instance;
    }

    public void checkUpdate() {
        savedVersion = getSavedVersion();
        int versionCount = versionList.size();
        // With no default account name, no update is offered and the current app version is stored
        // as already done, so later checks start from it.
        if (TextUtils.isEmpty(MailFacade.getAccountApi().getDefaultAccountName())) {
            updateAvailable = false;
            saveVersion(currentVersion);
            Logger2.info("UpdateManager", "init update version: " + currentVersion);
        } else {
            // An update is pending only if the saved version is older than the newest entry, and
            // never when the list is empty. Example: saved 2.6.0 against the last entry 2.6.1 sets
            // the flag.
            updateAvailable = (versionCount > 0 
                    && AppUtils.compareVersion(savedVersion, versionList.get(versionCount - 1).getVersion()) < 0);
        }
    }

    public boolean isUpdateAvailable() {
        return this.updateAvailable;
    }

    public void startUpdate() {
        // The update flag is not checked here; the runner returns on its own, without posting any
        // event, when no entry is newer than the saved version.
        ThreadPoolManager.getInstance(ThreadPriority.NORMAL).execute(new UpdateRunner());
    }

    private SharedPreferences getPreferences() {
        return appContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    private String getSavedVersion() {
        return getPreferences().getString(KEY_VERSION, VERSION_DEFAULT);
    }

    private void saveVersion(String version) {
        // commit writes synchronously, so the stored version is on disk before run posts its
        // success event.
        getPreferences().edit().putString(KEY_VERSION, version).commit();
    }

    /**
     * Registers itself as the listener of each task it runs, so progress that a task reports is
     * posted as a data_update event.
     */
    private class UpdateRunner implements Runnable, UpdateManager.OnUpdateListener {

        private int startIndex;
        private int remainingCount;

        private int currentIndex;

        @Override
        public void run() {
            int versionCount = versionList.size();
            List<VersionEntry> list = versionList;
            // Uses the version loaded by the most recent checkUpdate.
            String ver = savedVersion;
            if (DEBUG) {
                Log.d("UpdateManager", "oldVersion = " + ver + ", curVersion = " + currentVersion);
            }
            // Skips entries the saved version compares greater than or equal to, so an entry equal
            // to the saved version does not run again. Example: saved "2.6.0" with entries
            // ["2.6.1"] gives index 0.
            int startIndex = -1;
            for (int i = 0; i < versionCount; ++i) {
                if (AppUtils.compareVersion(ver, list.get(i).getVersion()) >= 0) {
                    continue;
                }
                startIndex = i;
                break;
            }
            // No entry is newer than the saved version: return without saving or posting anything.
            if (startIndex < 0 || startIndex >= versionCount) {                
                return;
            }
            int i = startIndex;
            this.startIndex = startIndex;
            currentIndex = startIndex;
            remainingCount = versionCount - startIndex;
            boolean isAllSuccess = true;
            // Tasks run one after another on this thread, and each run() returns before the next
            // task is built. The first task that fails stops the loop, and later entries are not
            // tried.
            for (; i < versionCount; ++i) {
                VersionEntry versionEntry = list.get(i);
                String version = versionEntry.getVersion();
                String desc = versionEntry.getDescription();
                currentIndex = i;
                UpdateTask task = createTask(version);
                if (task != null) {
                    if(DEBUG){
                        Log.d("UpdateManager", "run version: " + version + "'s task");
                    }
                    task.setDescription(desc);
                    task.setOnUpdateListener(this);
                    task.run();
                    if (!task.success) {
                        isAllSuccess = false;
                        break;
                    }
                } else {
                    if (DEBUG) {
                        Log.e("UpdateManager", "can not find version: " + version + "'s task");
                    }
                    break;
                }
            }
            Log.d("UpdateManager", "is AllSuccess = " + isAllSuccess);
            // On success the app's installed version is stored, not the last entry's version, so
            // the next check compares from what is installed.
            if (isAllSuccess) {
                saveVersion(currentVersion);
                UpdateManager.this.updateAvailable = false;
                notifySuccess();
            } else {
                Logger2.info("UpdateManager", "data update fail: index: " + currentIndex);
                notifyFailure();
            }
        }

        private void notifySuccess() {
            // Posts code 1 for success; notifyFailure posts 2 and onTaskFinished posts 0, all
            // under the data_update name.
            EventMessage messageEvent = new EventMessage("data_update", null, 1);
            FrameworkFacade.getSyncPolicy().postEvent(messageEvent);
        }

        private void notifyFailure() {
            EventMessage messageEvent = new EventMessage("data_update", null, 2);
            FrameworkFacade.getSyncPolicy().postEvent(messageEvent);
        }

        // Task classes are looked up by name, e.g. version "2.6.1" maps to UpdateTask2_6_1
        private UpdateTask createTask(String version) {
            if (TextUtils.isEmpty(version)) {
                return null;
            }

            // The class must be in this package, be an UpdateTask and have a public constructor
            // taking one String, which receives the version.
            String task = "UpdateTask" + version.replace(".", "_");
            String path = "com.alibaba.alimei.update." + task;

            UpdateTask taskInstance = null;
            try {
                Class<?> cls = Class.forName(path);
                Constructor<?> constructor = cls.getConstructor(new Class[]{String.class});
                taskInstance = (UpdateTask) constructor.newInstance(version);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
            return taskInstance;
        }

        @Override
        public void onTaskFinished(UpdateTask update) {
            EventMessage messageEvent = new EventMessage("data_update", null, 0);
            // Both data and extra carry the same progress value taken from the task.
            messageEvent.data = update.getProgress();
            messageEvent.extra = update.getProgress();
            FrameworkFacade.getSyncPolicy().postEvent(messageEvent);
        }
    }

    /**
     * Pairs a version with the description that is passed to its task.
     */
    private static class VersionEntry {

        private String version;
        private String description;

        public VersionEntry(String version, String description) {
            this.version = version;
            this.description = description;
        }

        public String getVersion() {
            return version;
        }

        public String getDescription() {
            return description;
        }
    }

    /**
     * Tasks get this through setOnUpdateListener; UpdateRunner turns each call into a progress
     * event.
     */
    public interface OnUpdateListener {

        void onTaskFinished(UpdateTask updateTask);
    }
}
