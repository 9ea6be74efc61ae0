package app.anr;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.os.SystemClock;

import com.alibaba.fastjson.JSON;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import java.util.Collection;

/**
 * Helpers of the ANR reports (beltelio.ANRUtils).
 */
public final class AnrUtils {

    private AnrUtils() {
    }

    /** The object as JSON, or "" for null. */
    public static String toJson(Object object) {
        return object == null ? "" : JSON.toJSONString(object);
    }

    public static <T> boolean isEmpty(Collection<T> collection) {
        return collection == null || collection.isEmpty();
    }

    public static <T> boolean isNullOrEmpty(T[] array) {
        return array == null || array.length == 0;
    }

    private static volatile Handler mainHandler;

    /** Debug builds of the monitor log more and use short timeouts; this build is a release one. */
    public static boolean isDebug() {
        return false;
    }

    public static boolean isDebugLogEnabled() {
        return isDebug();
    }

    public static boolean isErrorLogEnabled() {
        return true;
    }

    public static Handler getMainHandler() {
        if (mainHandler == null) {
            synchronized (AnrUtils.class) {
                if (mainHandler == null) {
                    mainHandler = new Handler(Looper.getMainLooper());
                }
            }
        }
        return mainHandler;
    }

    public static MessageQueue getMessageQueue(Looper looper) {
        return looper == null ? null : looper.getQueue();
    }

    public static void setAsynchronous(Message message, boolean async) {
        message.setAsynchronous(async);
    }

    /** Removes the main queue's sync barrier of this token; false when there is none. */
    public static boolean removeSyncBarrier(int token) {
        MessageQueue queue = getMessageQueue(Looper.getMainLooper());
        if (queue == null) {
            return false;
        }
        try {
            Method remove = MessageQueue.class.getDeclaredMethod("removeSyncBarrier", int.class);
            remove.setAccessible(true);
            remove.invoke(queue, token);
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * Puts a sync barrier of this token back into the main queue, delayMillis from now, so that
     * its owner can still remove it; false when the queue's fields cannot be reached.
     */
    public static boolean moveSyncBarrier(int token, long delayMillis) {
        MessageQueue queue = getMessageQueue(Looper.getMainLooper());
        if (queue == null) {
            return false;
        }
        try {
            Field messages = MessageQueue.class.getDeclaredField("mMessages");
            Field next = Message.class.getDeclaredField("next");
            Field when = Message.class.getDeclaredField("when");
            messages.setAccessible(true);
            next.setAccessible(true);
            when.setAccessible(true);
            long at = SystemClock.uptimeMillis() + delayMillis;
            Message barrier = Message.obtain();
            barrier.arg1 = token;
            when.setLong(barrier, at);
            synchronized (queue) {
                Message prev = null;
                Message current = (Message) messages.get(queue);
                while (current != null && current.getWhen() <= at) {
                    prev = current;
                    current = (Message) next.get(current);
                }
                next.set(barrier, current);
                if (prev == null) {
                    messages.set(queue, barrier);
                } else {
                    next.set(prev, barrier);
                }
            }
            return true;
        } catch (Throwable e) {
            return false;
        }
    }
}
