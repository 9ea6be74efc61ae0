/*
 * Counts SQLiteDatabase update, insert, delete and query calls per table name by installing
 * dexposed hooks on four of its methods. hook() installs the hooks and keeps their handles so
 * unhook() can remove them. Each hook reads the table argument before the real method runs and
 * passes it to increaseCounters, which finds or creates that table's TableStat in a shared
 * concurrent map. TableStat splits each count into a total and the part made on the main thread.
 * getTableStats exposes the live map entries and reset() empties the map.
 */
package com.taobao.barrier.biz.io;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.CancellationSignal;
import android.os.Looper;

import com.taobao.android.dexposed.XC_MethodHook;
import com.taobao.android.dexposed.XposedBridge;
import com.taobao.barrier.util.HookUtil;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class SqliteHook {

    /**
     * Handles returned by findAndHookMethod, one per hooked method; they stay null until hook()
     * runs and are set back to null by unhook().
     */
    private XC_MethodHook.Unhook mUnhookUpdate = null;
    private XC_MethodHook.Unhook mUnhookInsert = null;
    private XC_MethodHook.Unhook mUnhookDelete = null;
    private XC_MethodHook.Unhook mUnhookSelect = null;

    /**
     * Keyed by table name and written from whichever threads use the database, hence a
     * ConcurrentHashMap; increaseCounters relies on its putIfAbsent.
     */
    private Map<String,TableStat>  mTableStats = new ConcurrentHashMap<>();

    /**
     * Each lookup gives the exact parameter list of the framework method, so only that overload is
     * hooked; the callbacks are final fields declared below, already assigned by the time any
     * instance can call this.
     */
    public void hook(){
        mUnhookUpdate = XposedBridge.findAndHookMethod(SQLiteDatabase.class,"updateWithOnConflict", String.class, ContentValues.class,
            String.class, String[].class, int.class,mMethodHookUpdate);
        mUnhookInsert = XposedBridge.findAndHookMethod(SQLiteDatabase.class,"insertWithOnConflict", String.class, String.class,
            ContentValues.class, int.class, mMethodHookInsert);
        mUnhookDelete = XposedBridge.findAndHookMethod(SQLiteDatabase.class,"delete", String.class, String.class,
            String[].class, mMethodHookDelete);



        // From JELLY_BEAN on, the queryWithFactory overload looked up ends in a CancellationSignal
        // parameter; below it, the overload without it is used; both branches attach the same
        // callback.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
            mUnhookSelect = XposedBridge.findAndHookMethod(SQLiteDatabase.class,"queryWithFactory", SQLiteDatabase.CursorFactory.class, boolean.class, String.class,
                String[].class, String.class, String[].class, String.class, String.class, String.class, String.class,
                CancellationSignal.class,mMethodHookSelect);
        }else if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN){
            mUnhookSelect = XposedBridge.findAndHookMethod(SQLiteDatabase.class,"queryWithFactory", SQLiteDatabase.CursorFactory.class, boolean.class, String.class,
                String[].class, String.class, String[].class, String.class, String.class, String.class, String.class,
                mMethodHookSelect);
        }
    }

    /**
     * Removes each hook through HookUtil and drops its handle, so hook() can install fresh hooks
     * later; counts collected so far are kept until reset().
     */
    public void unhook(){
        HookUtil.unhook(mUnhookUpdate);
        mUnhookUpdate = null;
        HookUtil.unhook(mUnhookInsert);
        mUnhookInsert = null;
        HookUtil.unhook(mUnhookDelete);
        mUnhookDelete = null;
        HookUtil.unhook(mUnhookSelect);
        mUnhookSelect = null;
    }

    /**
     * Returns the map's own entry-set view, not a snapshot: later additions and clears show
     * through, and the TableStat values keep changing while the hooks are installed.
     */
    public Set<Map.Entry<String,TableStat>> getTableStats(){
        return mTableStats.entrySet();
    }

    /**
     * Later calls create fresh entries, so a TableStat a caller still holds from before no longer
     * receives new counts.
     */
    public void reset() {
        mTableStats.clear();
    }

    /**
     * Index 2 is the table argument of queryWithFactory, after the cursor factory and the distinct
     * flag; the count is taken before the query runs, so a call that then throws is still counted.
     */
    private final XC_MethodHook mMethodHookSelect = new XC_MethodHook() {
        @Override
        protected void beforeHookedMethod(final MethodHookParam param) throws Throwable {
            String tableName = (String) param.args[2];
            increaseCounters(tableName, 0, 0, 0, 1);
        }
    };

    /**
     * delete takes the table as its first argument; one delete is counted per call, however many
     * rows it removes.
     */
    private final XC_MethodHook mMethodHookDelete = new XC_MethodHook() {
        @Override
        protected void beforeHookedMethod(final MethodHookParam param) throws Throwable {
            String tableName = (String) param.args[0];
            increaseCounters(tableName, 0, 0, 1, 0);
        }
    };

    /**
     * One update is counted per updateWithOnConflict call, whatever the number of rows matched.
     */
    private final XC_MethodHook mMethodHookUpdate = new XC_MethodHook() {
        @Override
        protected void beforeHookedMethod(final MethodHookParam param) throws Throwable {
            String tableName = (String) param.args[0];
            increaseCounters(tableName, 1, 0, 0, 0);
        }
    };

    /**
     * One insert is counted per insertWithOnConflict call, with the table read from the first
     * argument.
     */
    private final XC_MethodHook mMethodHookInsert = new XC_MethodHook() {
        @Override
        protected void beforeHookedMethod(final MethodHookParam param) throws Throwable {
            String tableName = (String) param.args[0];
            increaseCounters(tableName, 0, 1, 0, 0);
        }
    };

    /**
     * Adds the given amounts to the table's stats; a null table name is ignored and a zero amount
     * leaves that counter untouched. For example a delete on "user" arrives as ("user", 0, 0, 1,
     * 0) and only raises the delete counter by one.
     */
    private void increaseCounters(String tableName, long update, long insert, long del, long select){
        if(tableName != null) {
            boolean add = false;
            TableStat tableStat = mTableStats.get(tableName);
            // A new TableStat is filled before putIfAbsent publishes it, so other threads never
            // see a fresh entry with its counts still missing.
            if(tableStat == null){
                add = true;
                tableStat = new TableStat();
            }
            if(update > 0){
                tableStat.increaseUpdateCounter(update);
            }
            if(insert > 0){
                tableStat.increaseInsertCounter(insert);
            }
            if(del > 0){
                tableStat.increaseDeleteCounter(del);
            }
            if(select > 0){
                tableStat.increaseSelectCounter(select);
            }
            // When putIfAbsent loses, the counts added to the local TableStat are dropped with it,
            // and the retry finds the other entry through get() and adds the same amounts there.
            if(add && ((ConcurrentHashMap<String,TableStat>) mTableStats).putIfAbsent(tableName, tableStat) != null) {
                // Another thread added this table first; count on its entry instead.
                increaseCounters(tableName, update, insert, del, select);
            }
        }
    }

    /**
     * Per-table counters: each operation has a total and a UI count covering only calls made on
     * the main thread, and both are raised together inside one synchronized method.
     */
    public static class TableStat {
        /**
         * volatile lets the unsynchronized getters see the latest value; the increments are
         * synchronized because += on a volatile long is not atomic.
         */
        private volatile long mUpdate;
        private volatile long mUpdateUI;
        private volatile long mInsert;
        private volatile long mInsertUI;
        private volatile long mDel;
        private volatile long mDelUI;
        private volatile long mSelect;
        private volatile long mSelectUI;

        /**
         * Looper.myLooper() is null on a thread without a looper, so only calls running on the
         * main looper's thread add to the UI counter.
         */
        public synchronized void increaseUpdateCounter(long updateNum){
            mUpdate += updateNum;
            if(Looper.getMainLooper() == Looper.myLooper()){
                mUpdateUI += updateNum;
            }
        }

        public synchronized void increaseInsertCounter(long insertNum){
            mInsert += insertNum;
            if(Looper.getMainLooper() == Looper.myLooper()){
                mInsertUI += insertNum;
            }
        }

        public synchronized void increaseDeleteCounter(long delNum){
            mDel += delNum;
            if(Looper.getMainLooper() == Looper.myLooper()){
                mDelUI += delNum;
            }
        }

        public synchronized void increaseSelectCounter(long selectNum){
            mSelect += selectNum;
            if(Looper.getMainLooper() == Looper.myLooper()){
                mSelectUI += selectNum;
            }
        }

        public long getmUpdate() {
            return mUpdate;
        }

        public long getmUpdateUI() {
            return mUpdateUI;
        }

        public long getmInsert() {
            return mInsert;
        }

        public long getmInsertUI() {
            return mInsertUI;
        }

        public long getmDel() {
            return mDel;
        }

        public long getmDelUI() {
            return mDelUI;
        }

        public long getmSelect() {
            return mSelect;
        }

        public long getmSelectUI() {
            return mSelectUI;
        }
    }

}
