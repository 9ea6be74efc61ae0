/*
 * Swaps the static sPendingWorkFinishers queue of android.app.QueuedWork, reached by reflection,
 * for a ConcurrentLinkedQueueProxy that wraps the current queue. Only a missing class or field
 * returns false; a null queue, a failed read or a failed write all return true.
 */
package app.compat;

import com.alibaba.alimei.lanucher.spanropt.ConcurrentLinkedQueueProxy;

import java.lang.reflect.Field;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * QueuedWork 兼容类
 * 替换 QueuedWork.sPendingWorkFinishers 队列
 */
public class QueuedWorkCompat {

    public static boolean replacePendingWorkQueue() {
        Field field;
        try {
            Class<?> queuedWorkClass = Class.forName("android.app.QueuedWork");
            field = queuedWorkClass.getDeclaredField("sPendingWorkFinishers");
        } catch (Exception throwable) {
            throwable.printStackTrace();
            return false;
        }

        ConcurrentLinkedQueue<Runnable> queue;
        try {
            // Access is opened once here so that both the read below and the later write can reach
            // the field.
            field.setAccessible(true);
            @SuppressWarnings("unchecked")
            ConcurrentLinkedQueue<Runnable> pendingQueue = (ConcurrentLinkedQueue<Runnable>) field.get(null);
            queue = pendingQueue;
            // A null field leaves nothing to wrap, so the field is not replaced.
            if (queue == null) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
        try {
            field.set(null, new ConcurrentLinkedQueueProxy<>(queue));
        } catch (Exception e) {
            // the original queue stays in place if it can't be replaced
        }
        return true;
    }
}
