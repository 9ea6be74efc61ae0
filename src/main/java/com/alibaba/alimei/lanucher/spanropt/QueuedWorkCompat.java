/*
 * Installs the list proxies into android.app.QueuedWork by reflection. init replaces sFinishers
 * with a LinkedListProxyForFinishers and caches the looper of QueuedWork's handler, its sLock
 * object and the sWork field. hookWorks then, while holding sLock, swaps sWork for a
 * LinkedListProxyForWorks31 unless it already holds one. isEnabled runs both steps and reports
 * whether any failure has set the disabled flag, after which hookWorks stops trying.
 */
package com.alibaba.alimei.lanucher.spanropt;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.LinkedList;

import v7.ReflectUtils;

public class QueuedWorkCompat {

    private static Looper looper;
    private static Object lock;
    private static Field workField;
    /**
     * Set by any reflection failure and never cleared, so once set it turns hooking off for the
     * process.
     */
    private static boolean disabled;

    public static boolean isEnabled() {
        init();
        hookWorks();
        return !disabled;
    }

    public static void hookWorks() {
        // lock and workField are assigned only in init, so calling this before a successful init
        // only logs.
        if (!disabled && lock != null && workField != null) {
            synchronized (lock) {
                try {
                    LinkedList oriList = (LinkedList) workField.get(null);
                    // This check turns repeated calls, including retryHook from size, into no-ops
                    // once sWork holds the proxy.
                    if (oriList instanceof LinkedListProxyForWorks31) {
                        return;
                    }

                    LinkedList proxyList = new LinkedListProxyForWorks31(oriList, looper);
                    // 重新设置代理的链表引用为sWork
                    workField.set(null, proxyList);
                } catch (Throwable t) {
                    Log.e("SPANROptCompat", "SPANROpt31 proxy exception = " + t.getLocalizedMessage(), t);
                    disabled = true;
                }
            }
        } else {
            Log.e("SPANROptCompat", "SPANROpt31 proxy interrupt");
        }
    }

    private static boolean init() {
        try {
            Class<?> cls = Class.forName("android.app.QueuedWork");

            // 初始化sFinishers
            {
                Field finishersField = cls.getDeclaredField("sFinishers");
                finishersField.setAccessible(true);
                // 拿到sFinishers的值
                LinkedList finishers = (LinkedList) finishersField.get(null);
                // 代理之
                LinkedListProxyForFinishers proxyFinishers = new LinkedListProxyForFinishers(finishers);
                // 重新设置代理的链表引用为sFinishers
                finishersField.set(null, proxyFinishers);
            }

            Method handlerMethod = cls.getDeclaredMethod("getHandler");
            handlerMethod.setAccessible(true);
            // The looper of QueuedWork's own handler becomes the thread LinkedListProxyForWorks31
            // posts its work to.
            looper = ((Handler) handlerMethod.invoke(null)).getLooper();
            lock = ReflectUtils.getFieldValue(cls, "sLock", null);
            workField = ReflectUtils.findField(cls, "sWork");
            // If findField gives null, workField stays null and hookWorks skips the swap.
            if(workField != null){
                workField.setAccessible(true);
            }
        } catch (Throwable t) {
            Log.e("SPANROptCompat", "SPANROpt31 init exception = " + t.getLocalizedMessage(), t);
            disabled = true;
            return false;
        }
        return true;
    }

    /**
     * sWork.size() 时调用，重新进入hook
     */
    static void retryHook(){
        // Called from LinkedListProxyForWorks31.size while that proxy holds its LOCK, so hookWorks
        // then also takes sLock.
        hookWorks();
    }
}
