/*
 * Snapshots the main looper's pending messages by walking MessageQueue's internal linked list
 * through reflection. It holds the queue's own monitor while walking, so the list is read while
 * the queue is locked. It records at most getPendingTaskLimit entries but keeps counting up to
 * 10000. The total is stored for getLastDumpCount.
 */
package com.alibaba.android.dingtalk.anrcanary.core;

import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.os.SystemClock;

import com.alibaba.android.dingtalk.anrcanary.base.log.ACLog;
import com.alibaba.android.dingtalk.anrcanary.data.PendingTaskInfo;

import landanor.detect.MessageQueueCollector;
import landanor.AnrConfig;
import reflect.ReflectUtils;
import util.AnrUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 待处理消息(tasks)转储类，以供ANR监控需要
 */
public class PendingTaskDump {

	/** 最后一次的dump总数 */
	private static int lastDumpCount;

	public static List<PendingTaskInfo> dumpPendingTasks() {
		final MessageQueue messageQueue = AnrUtils.getMessageQueue(Looper.getMainLooper());
		// Each early exit returns an empty list without updating lastDumpCount, so it keeps the
		// previous dump's total.
		if (messageQueue == null) {
			return Collections.emptyList();
		}
		synchronized (messageQueue) {
			final Message head = (Message) ReflectUtils.getFieldValue(MessageQueue.class, "mMessages", messageQueue);
			if (head == null) {
				return Collections.emptyList();
			}
			final Field next = MessageQueueCollector.getNextField();
			if (next == null) {
				return Collections.emptyList();
			}
			final List<PendingTaskInfo> list = new ArrayList<>();
			Message msg = head;
			final long timeStamp = SystemClock.uptimeMillis();
			final int limit = AnrConfig.getPendingTaskLimit();
			int count = 0;
			// 手动计数限制，并处理异常
			while (msg != null && count < 10000) {
				if (count < limit) {
					list.add(MessageQueueCollector.createPendingTaskInfo(count, msg, timeStamp));
				}
				try {
					msg = (Message) next.get(msg);
				} catch (IllegalAccessException e) {
					ACLog.c("[PendingTaskDump]", e);
					// A failed read ends the walk; the entries collected so far are still
					// returned.
					msg = null;
				}
				count++;
			}
			lastDumpCount = count;
			return list;
		}
	}

	public static int getLastDumpCount() {
		return lastDumpCount;
	}

}
