/*
 * Tracks per-file I/O by hooking libcore.io.IoBridge open, read and write through Dexposed. The
 * open hook records in the shared FdMap which path each returned FileDescriptor belongs to. The
 * read and write hooks then add byte counts against that descriptor, so names are recorded only
 * for files opened while the open hook is installed. Read and write counting depends on
 * mSupported, which hook() sets true only after all three hooks are installed.
 */
package com.taobao.barrier.biz.io;

import android.util.Log;

import com.taobao.android.dexposed.XC_MethodHook;
import com.taobao.android.dexposed.XposedBridge;
import com.taobao.barrier.core.BarrierManager;

import java.io.FileDescriptor;

public class IoBridgeHook {
    static final long INVALID_VALUE = -1;
    private FdMap mFdMap;
    /**
     * volatile so hooks running on other threads see the value that hook() writes.
     */
    private volatile boolean mSupported;

    public IoBridgeHook(FdMap fdMap) {
        mFdMap = fdMap;
    }

    private XC_MethodHook.Unhook mUnhookOpen;
    /**
     * Runs after IoBridge.open returns and pairs the returned descriptor with the path in args[0];
     * it does not check mSupported, so mappings are recorded as soon as this hook is installed.
     */
    private final XC_MethodHook mMethodHookOpen = new XC_MethodHook() {
        @Override
        protected void afterHookedMethod(MethodHookParam param) throws Throwable {
            if (mFdMap != null) {
                FileDescriptor fd = (FileDescriptor) param.getResult();
                String fileName = (String) param.args[0];
                mFdMap.putFdMapping(fd, fileName);
            }
        }
    };

    private XC_MethodHook.Unhook mUnhookRead;
    private final XC_MethodHook mMethodHookRead = new XC_MethodHook() {
        @Override
        protected void afterHookedMethod(MethodHookParam param) throws Throwable {
            // Uses the return value, so only bytes actually read are counted; a null or
            // non-Integer result counts as 0.
            if (mSupported && mFdMap != null) {
                int readBytes = 0;
                Object res = param.getResult();
                if (res != null && res instanceof Integer) {
                    readBytes = ((Integer)res).intValue();
                }
                mFdMap.increaseRead((FileDescriptor) param.args[0], readBytes);
            }
        }
    };

    private XC_MethodHook.Unhook mUnhookWrite;
    private final XC_MethodHook mMethodHookWrite = new XC_MethodHook() {
        @Override
        protected void beforeHookedMethod(MethodHookParam param) throws Throwable {
            if (mSupported && mFdMap != null) {
                int writtenBytes = 0;
                Object res = param.args[3];
                if (res != null && res instanceof Integer) {
                    writtenBytes = ((Integer)res).intValue();
                }
                mFdMap.increaseWrite((FileDescriptor) param.args[0], writtenBytes);
            }
        }
    };

    /**
     * Hooks go in as open, read, write; if one fails, earlier ones stay installed but mSupported
     * is false, so only open keeps recording.
     */
    public void hook() {
        try {
            Class clazz = Class.forName("libcore.io.IoBridge");
            mUnhookOpen = XposedBridge.findAndHookMethod(clazz,
                    "open",
                    String.class, int.class, mMethodHookOpen);
            mUnhookRead = XposedBridge.findAndHookMethod(clazz,
                    "read",
                    FileDescriptor.class, byte[].class, int.class, int.class,
                    mMethodHookRead);
            mUnhookWrite = XposedBridge.findAndHookMethod(clazz,
                    "write",
                    FileDescriptor.class, byte[].class, int.class, int.class,
                    mMethodHookWrite);
            // Reached only after all three installs succeeded.
            mSupported = true;
        } catch (Throwable throwable) {
            mSupported = false;
            Log.e(BarrierManager.TAG, "failed to execute IoBridgeHook.hook()", throwable);
        }
    }

    /**
     * Each handle is cleared in finally even if unhook throws, so a repeated call does nothing.
     */
    public void unhook() {
        if (mUnhookOpen != null) {
            try {
                mUnhookOpen.unhook();
            } catch (Throwable e) {
            } finally {
                mUnhookOpen = null;
            }
        }

        if (mUnhookRead != null) {
            try {
                mUnhookRead.unhook();
            } catch (Throwable e) {
            } finally {
                mUnhookRead = null;
            }
        }

        if (mUnhookWrite != null) {
            try {
                mUnhookWrite.unhook();
            } catch (Throwable e) {
            } finally {
                mUnhookWrite = null;
            }
        }
    }
}
