/*
 * Counts bytes moved through NIO file channels by hooking the internal FileChannelImpl readImpl
 * and writeImpl methods with Dexposed. After each hooked call returns, the channel's descriptor is
 * read by reflection. The call's integer return value is then added to the shared FdMap as bytes
 * read or written for that descriptor. hook() must run before anything is counted. unhook()
 * removes whichever hooks were installed and clears their handles.
 */
package com.taobao.barrier.biz.io;

import android.util.Log;

import com.taobao.android.dexposed.XC_MethodHook;
import com.taobao.android.dexposed.XposedBridge;
import com.taobao.barrier.core.BarrierManager;
import com.taobao.barrier.utils.ReflectionUtil;

import java.io.FileDescriptor;
import java.nio.ByteBuffer;

public class FileChannelHook {
    /**
     * When null, the hooks still fire but record nothing.
     */
    private FdMap mFdMap;
    public FileChannelHook(FdMap fdMap) {
        mFdMap = fdMap;
    }

    private XC_MethodHook.Unhook mUnhookRead;
    //new FileChannel().read()方法会调用FileChannelImpl.readImpl。
    private final XC_MethodHook mReadMethodHook = new XC_MethodHook() {
        @Override
        protected void afterHookedMethod(MethodHookParam param) throws Throwable {
            //param.args[0] 指向要把读到的数据写到 的ByteBuffer
            Object self = param.thisObject;
            // The descriptor sits in a field named fd, so it is fetched by reflection and cast to
            // FileDescriptor when recorded.
            Object fd = ReflectionUtil.getFieValue(self.getClass(), self, "fd", false);
            if (mFdMap != null) {
                int readBytes = 0;
                Object res = param.getResult();
                // A null or non-Integer result counts as 0 bytes.
                if (res != null && res instanceof Integer) {
                    readBytes = ((Integer)res).intValue();
                }
                mFdMap.increaseRead((FileDescriptor) fd, readBytes);
            }
        }
    };

    private XC_MethodHook.Unhook mUnhookWrite;
    //new FileChannel().write()方法会调用FileChannelImpl.writeImpl。
    private final XC_MethodHook mWriteMethodHook = new XC_MethodHook() {
        @Override
        protected void afterHookedMethod(MethodHookParam param) throws Throwable {
            //param.args[0] 指向要写到文件的数据（从哪里读取数据写到文件中）
            Object self = param.thisObject;
            Object fd = ReflectionUtil.getFieValue(self.getClass(), self, "fd", false);
            if (mFdMap != null) {
                int writtenBytes = 0;
                Object res = param.getResult();
                if (res != null && res instanceof Integer) {
                    writtenBytes = ((Integer)res).intValue();
                }
                mFdMap.increaseWrite((FileDescriptor) fd, writtenBytes);
            }
        }
    };

    public void hook() {
        try {
            // Both hooks share one try block, so if hooking writeImpl fails, the read hook stays
            // installed, mUnhookWrite stays null, and the error is only logged.
            Class clazz = Class.forName("java.nio.FileChannelImpl");
            // The parameter types ByteBuffer and long must match readImpl exactly, or
            // findAndHookMethod throws.
            mUnhookRead = XposedBridge.findAndHookMethod(clazz,
                    "readImpl",
                    ByteBuffer.class, long.class,
                    mReadMethodHook);
            mUnhookWrite = XposedBridge.findAndHookMethod(clazz,
                    "writeImpl",
                    ByteBuffer.class, long.class,
                    mWriteMethodHook);
        } catch (Throwable throwable) {
            Log.e(BarrierManager.TAG, "failed in FileChannel.hook()", throwable);
        }
    }

    /**
     * Unhook errors are swallowed and each handle is nulled, so calling this twice, or before
     * hook(), does nothing harmful.
     */
    public void unhook() {
        if (mUnhookRead != null) {
            try {
                mUnhookRead.unhook();
            } catch (Throwable e) {}
            mUnhookRead = null;
        }
        if (mUnhookWrite != null) {
            try {
                mUnhookWrite.unhook();
            } catch (Throwable e) {}
            mUnhookWrite = null;
        }
    }
}
