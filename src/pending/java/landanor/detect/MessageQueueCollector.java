/*
 * Reads a MessageQueue's pending messages by reflection: the head comes from its mMessages field
 * and each link from Message's next field, which getNextField fetches once. collectPendingTasks
 * snapshots up to maxCount messages as PendingTaskInfo, and getQueueSize counts the whole chain.
 */
package landanor.detect;

import android.os.Message;
import android.os.MessageQueue;
import android.os.SystemClock;

import com.alibaba.android.dingtalk.anrcanary.base.log.ACLog;
import com.alibaba.android.dingtalk.anrcanary.data.PendingTaskInfo;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import reflect.ReflectUtils;

public class MessageQueueCollector {

    /**
     * Cached reflective handle; volatile so the double-checked initialization in getNextField
     * publishes it safely.
     */
    private static volatile Field nextField;

    public static List<PendingTaskInfo> collectPendingTasks(MessageQueue messageQueue, int maxCount) {

        if(messageQueue == null) {
            return Collections.emptyList();
        }

        // Android's MessageQueue guards its message chain with its own monitor, so holding that
        // monitor keeps the chain from changing during the walk.
        synchronized (messageQueue) {

            Message message = (Message) ReflectUtils.getFieldValue(MessageQueue.class,
                    "mMessages", messageQueue);
            if (message == null) {
                return Collections.emptyList();
            }

            Field nextField = getNextField();
            if(nextField == null) {
                return Collections.emptyList();
            }

            List<PendingTaskInfo> taskInfoList = new ArrayList<>();
            long now = SystemClock.uptimeMillis();
            // A maxCount of 0 or less means no limit; with maxCount 3 and five messages, indices 0
            // to 2 are collected.
            for (int i = 0; message != null && (maxCount <= 0 || i < maxCount); i++) {
                taskInfoList.add(createPendingTaskInfo(i, message, now));
                try {
                    // An access failure ends the walk and keeps the tasks already collected.
                    message = (Message) nextField.get(message);
                } catch (IllegalAccessException e) {
                    ACLog.errorWithThrowable("[PendingTaskCollect]", e);
                    message = null;
                }
            }

            return taskInfoList;
        }

    }

    public static PendingTaskInfo createPendingTaskInfo(int i, Message message, long now) {
        // copyFrom leaves out target, callback and the timestamp, so those are read from the
        // original message and passed separately.
        Message clone = new Message();
        clone.copyFrom(message);

        long when = message.getWhen();
        // A when of 0, as front-of-queue posts use, becomes now.
        if(when <= 0) {
            when = now;
        }

        return new PendingTaskInfo(i, now, when, message.getTarget(),
                message.getCallback(), clone);
    }

    public static int getQueueSize(MessageQueue messageQueue) {
        if(messageQueue == null) {
            return 0;
        }
        synchronized (messageQueue) {
            Message message = (Message) ReflectUtils.getFieldValue(MessageQueue.class,
                    "mMessages", messageQueue);
            if (message == null) {
                return 0;
            }

            Field nextField = getNextField();
            if(nextField == null) {
                return 0;
            }

            int count = 0;
            while (message != null) {
                count++;
                try {
                    message = (Message) nextField.get(message);
                } catch (IllegalAccessException e) {
                    ACLog.errorWithThrowable("[MessageQueueSize]", e);
                    message = null;
                }
            }

            return count;
        }
    }

    /**
     * If the field is missing, this logs and returns null, and the lookup is tried again on the
     * next call.
     */
    public static Field getNextField() {
        if(nextField == null) {
            synchronized (MessageQueueCollector.class) {
                if(nextField == null) {
                    try {
                        Field field = Message.class.getDeclaredField("next");
                        field.setAccessible(true);
                        nextField = field;
                    } catch (NoSuchFieldException e) {
                        ACLog.errorWithThrowable("[PendingTaskDump]", e);
                    }
                }
            }
        }
        return nextField;
    }

}
