/*
 * Detects lost or stuck threads and reports them to registered Reporter listeners. startDetect
 * first applies per-type frequency control and a priority check, then creates a DetectChannel
 * through DetectorFactory, makes it the single current detector and starts it. The channel calls
 * back through onThreadsLost, onDetectFinished and onFinish. Found threads are counted in the
 * summaries map and split into dead-lock and possible dead-loop groups. These may first be
 * enriched asynchronously with animator or slow-queue data, then dispatched. detector and
 * currentType are shared state guarded by this object's monitor.
 */
package com.alibaba.android.dingtalk.anrcanary.core;

import android.os.SystemClock;

import com.alibaba.android.dingtalk.anrcanary.base.log.ACLog;
import com.alibaba.android.dingtalk.anrcanary.base.lost.AnimatorInfo;
import com.alibaba.android.dingtalk.anrcanary.base.lost.LostThreadInfo;
import com.alibaba.android.dingtalk.anrcanary.base.stack.AnnotatedStackTraceElement;
import com.alibaba.android.dingtalk.anrcanary.data.LostThreadSummaryInfo;
import com.alibaba.android.dingtalk.anrcanary.data.SlowMessageQueueInfo;
import com.alibaba.android.dingtalk.anrcanary.lost.DeadLoopDegree;
import com.alibaba.android.dingtalk.anrcanary.lost.LostThreadDetectType;

import app.anr.detect.AnimatorTracer;
import landanor.detect.DeadLockChecker;
import landanor.AnrConfig;
import detect.DetectChannel;
import anr.detect.DetectorFactory;
import anr.detect.LoopDetectCallback;
import anr.detect.LostThreadReport;
import anr.detect.SlowMessageQueueChecker;
import app.anr.Reporter;
import util.AnrUtils;
import util.CallbackList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 丢失线程检测器
 */
public class LostThreadDetector implements LoopDetectCallback {

	/** 丢失线程检测器 */
	private DetectChannel detector;
	/** 线程摘要信息 */
	private final Map<String, LostThreadSummaryInfo> summaries = new HashMap<>();
	/** 结果监听器 */
	private final CallbackList<Reporter> listeners = new CallbackList<>();
	/** 各检测类型控频状态 */
	private final Map<LostThreadDetectType, FrequencyControlState> frequencyStates = new ConcurrentHashMap<>();
	/** 当前检测类型 */
	private LostThreadDetectType currentType = null;
	/** 基础的检测间隔 */
	private final long baseInterval = AnrConfig.getBaseInterval();

	/**
	 * Per-type throttling state: lastTime is the uptime of the last accepted start, and
	 * outBoundCount counts consecutive too-early starts; once degraded is set nothing in this
	 * class clears it.
	 */
	private static class FrequencyControlState {
		private int outBoundCount = 0;
		private long lastTime = SystemClock.uptimeMillis();
		private boolean degraded;

		/**
		 * Starting degraded when getOutBoundMax() is at most 1 also keeps needFrequencyControl
		 * dividing baseInterval by 1 rather than by zero or a negative max.
		 */
		public FrequencyControlState(LostThreadDetectType type) {
			// 上限不超过 1 时直接处于降级状态
			this.degraded = type.getOutBoundMax() <= 1;
		}
	}

	/**
	 * A null detector gives Float.MAX_VALUE, so it yields MIDDLE; only a threshold of zero or less
	 * yields HIGH.
	 */
	private DeadLoopDegree getDeadLoopDegree(LostThreadDetectType type, DetectChannel detector) {
		if (type != null && type.isFastDetect()) {
			// 在 fastDetect 模式下，就直接使用 LOW
			return DeadLoopDegree.LOW;
		}

		// 检测结果为丢线程，获取此时的主线程 CPU 前后台计数和
		final float checkCPUForegroundRate = detector == null ? Float.MAX_VALUE : detector.getThreshold();
		if (AnrUtils.isLogEnabled()) {
			ACLog.h("getDeadLoopDegree, checkCPUForegroundRate = " + checkCPUForegroundRate);
		}
		return checkCPUForegroundRate > 0f ? DeadLoopDegree.MIDDLE : DeadLoopDegree.HIGH;
	}

	/**
	 * 构建线程信息对应的 Key。
	 * @param name 线程名称
	 * @param stack 线程堆栈
	 * @param isDeadLock 是否为死锁
	 */
	private static String buildSummaryKey(final String name, final AnnotatedStackTraceElement[] stack, final boolean isDeadLock) {
		// Mixes stack hash, name hash and the dead-lock flag, so the same stack on a differently
		// named thread gets its own summary; for example stackHash 7, name hash 2 and dead lock
		// give (7*31+2)*31+1 = 6790.
		return String.valueOf((AnrUtils.stackHash(stack) * 31 + (name != null ? name.hashCode() : 0)) * 31 + (isDeadLock ? 1 : 0));
	}

	/**
	 * 获取是否应该进行频控检测
	 * @param type 检测类型
	 */
	private boolean needFrequencyControl(final LostThreadDetectType type) {
		final FrequencyControlState state = frequencyStates.get(type);
		// The first request for a type is always allowed; lastTime was set when the state was
		// constructed, not here.
		if (state == null) {
			frequencyStates.put(type, new FrequencyControlState(type));
			return false;
		}
		final long currentTime = SystemClock.uptimeMillis();
		final long deltaTime = currentTime - state.lastTime;
		// With baseInterval 60000 and getOutBoundMax 3, the window is 20000 ms until degraded and
		// the full 60000 ms afterwards.
		final long thresholdTime = baseInterval / (state.degraded ? 1 : type.getOutBoundMax());
		ACLog.h("needFrequencyControl, type=" + type + ", deltaTime = " + deltaTime + ", thresholdTime = " + thresholdTime + ", isDegraded = "
				+ state.degraded);
		if (deltaTime < thresholdTime) {
			// A degraded type rejects early calls without touching lastTime, so it runs again once
			// baseInterval has passed since its last accepted start.
			if (state.degraded) {
				return true;
			}
			state.outBoundCount++;
			ACLog.h("needFrequencyControl, outBoundCount = " + state.outBoundCount);
			// With max 3, three starts each under 20000 ms apart make the third call degrade and
			// reject; the first two still run and refresh lastTime.
			if (state.outBoundCount >= type.getOutBoundMax()) {
				// 进入降频阶段
				ACLog.f("needFrequencyControl, type = " + type + ", degraded.");
				state.degraded = true;
				return true;
			}
		} else if (!state.degraded) {
			// A start outside the window clears the run of early starts, but only while not yet
			// degraded.
			ACLog.h("needFrequencyControl, reset outBoundCount = 0");
			state.outBoundCount = 0;
		}
		state.lastTime = currentTime;
		return false;
	}

	/**
	 * 通知检测结果
	 * @param channel 检测通道
	 * @param map 丢失线程信息
	 */
	private void notifyDetectResult(DetectChannel channel, final Map<Thread, LostThreadInfo> map) {
		// Without listeners nothing is dispatched, so the enrichment work below is skipped too.
		if (listeners.isEmpty()) {
			return;
		}
		final Map<Thread, LostThreadInfo> deadLockMap = new ConcurrentHashMap<>();
		final Map<Thread, LostThreadInfo> mayDeadLoopMap = new ConcurrentHashMap<>();
		for (Map.Entry<Thread, LostThreadInfo> entry : map.entrySet()) {
			final Thread thread = entry.getKey();
			final LostThreadInfo info = entry.getValue();
			if (info.isDeadLock()) {
				deadLockMap.put(thread, info);
			} else {
				mayDeadLoopMap.put(thread, info);
			}
		}
		// The degree is computed now from the current type, while dispatchResult reads currentType
		// again later when the report is built.
		final DeadLoopDegree deadLoopDegree = getDeadLoopDegree(currentType, channel);
		ACLog.f("notifyDetectResult, deadLockSize = " + deadLockMap.size() + ", mayDeadLoopMap = "
				+ mayDeadLoopMap.size() + ", deadLoopDegree = " + deadLoopDegree);
		// Only one enrichment path runs: if an animation-frame thread is present, the
		// slow-message-queue check below is not made for this result.
		if (AnimatorTracer.containsAnimationFrameThread(mayDeadLoopMap)) {
			AnimatorTracer.collectAnimatorInfo(new AnimatorTracer.AnimatorCollectCallback() {
				@Override
				public void onCollected(final List<AnimatorInfo> animatorList) {
					if (!AnrUtils.isEmpty(animatorList)) {
						for (LostThreadInfo info : mayDeadLoopMap.values()) {
							if (AnimatorTracer.isAnimationFrameThread(info)) {
								info.addAttach("backgroundAnimatorList", animatorList);
							}
						}
					}
					// Dispatch happens inside the callback even when animatorList is empty, so
					// listeners are still notified.
					dispatchResult(deadLockMap, mayDeadLoopMap, deadLoopDegree);
				}
			});
			return;
		}
		if (SlowMessageQueueChecker.hasEnqueueBlock(mayDeadLoopMap)) {
			SlowMessageQueueChecker.check(new SlowMessageQueueChecker.SlowQueueCallback() {
				@Override
				public void onResult(final List<SlowMessageQueueInfo> slowMessageQueueList) {
					if (!AnrUtils.isEmpty(slowMessageQueueList)) {
						for (LostThreadInfo info : mayDeadLoopMap.values()) {
							if (SlowMessageQueueChecker.isEnqueueBlocked(info)) {
								info.addAttach("slowMessageQueueList", slowMessageQueueList);
							}
						}
					}
					dispatchResult(deadLockMap, mayDeadLoopMap, deadLoopDegree);
				}
			});
			return;
		}
		dispatchResult(deadLockMap, mayDeadLoopMap, deadLoopDegree);
	}

	private void finishDetect() {
		if (AnrUtils.isLogEnabled()) {
			ACLog.h("LostThreadDetector, finish, mCurType = " + currentType);
		}
		// Clears the pair under the same lock used by switchDetect and startDetect's priority
		// check, so another type can start afterwards.
		synchronized (this) {
			detector = null;
			currentType = null;
		}
	}

	private void switchDetect(LostThreadDetectType type, DetectChannel detector) {
		synchronized (this) {
			// Any running detector is cancelled before it is replaced, so at most one detector is
			// current here.
			if (this.detector != null) {
				this.detector.cancel();
			}
			this.detector = detector;
			this.currentType = type;
		}
	}

	private void runDetect(final LostThreadDetectType type, final DetectChannel detector) {
		switchDetect(type, detector);
		// start() runs outside the lock, after the new detector and type are visible to callbacks.
		detector.start();
	}

	/**
	 * 记录 dead thread
	 * @param deads 可能死锁的线程
	 */
	private void recordSummaries(Collection<LostThreadInfo> deads) {
		for (LostThreadInfo e : deads) {
			// Dead-lock threads are always counted; possible dead loops count only under a
			// non-fast current type and with positive thread CPU rate.
			if (!e.isDeadLock()) {
				final LostThreadDetectType type = currentType;
				if (type == null || type.isFastDetect() || e.getThreadCPURate() <= 0) {
					continue;
				}
			}
			final String key = buildSummaryKey(e.getName(), e.getStackTraceElements(), e.isDeadLock());
			synchronized (summaries) {
				LostThreadSummaryInfo summaryInfo = summaries.get(key);
				// The first sighting of a key creates the summary; each later one increments its
				// count.
				if (summaryInfo == null) {
					summaryInfo = new LostThreadSummaryInfo(e.getName(), e.getStackTraceElements(), e.isDeadLock());
					summaries.put(key, summaryInfo);
				} else {
					summaryInfo.incrementCount();
				}
			}
		}
	}

	@Override
	public void onDetectFinished(final DetectChannel channel) {
		// Ignores the channel's own data and asks DeadLockChecker directly; an empty result
		// notifies no one.
		final Map<Thread, LostThreadInfo> deadMap = DeadLockChecker.findDeadLockThreads();
		if (!AnrUtils.isEmptyMap(deadMap)) {
			recordSummaries(deadMap.values());
			notifyDetectResult(channel, deadMap);
		}
	}

	@Override
	public void onThreadsLost(final Map<Thread, LostThreadInfo> map) {
		recordSummaries(map.values());
		// Passes the field detector, which may already be null after onFinish; getDeadLoopDegree
		// then returns MIDDLE unless the type is fast.
		notifyDetectResult(detector, map);
	}

	public List<LostThreadSummaryInfo> getSortedSummaries() {
		synchronized (summaries) {
			if (AnrUtils.isEmptyMap(summaries)) {
				return Collections.emptyList();
			}
			final List<LostThreadSummaryInfo> list = new ArrayList<>(summaries.values());
			// Sorts in ascending count order, so the most frequent summary comes last.
			Collections.sort(list, new Comparator<LostThreadSummaryInfo>() {
				private int countOf(LostThreadSummaryInfo s) {
					return s == null ? 0 : s.getCount();
				}
				@Override
				public int compare(LostThreadSummaryInfo lhs, LostThreadSummaryInfo rhs) {
					return countOf(lhs) - countOf(rhs);
				}
			});
			return list;
		}
	}

	/**
	 * 开始进行丢失线程检测
	 * @param type 检测类型
	 * @return 是否启动成功
	 */
	public boolean startDetect(final LostThreadDetectType type) {
		if (!AnrConfig.isEnabled()) {
			return false;
		}
		// 如果频率控制，不执行ANR丢线程检测
		final boolean needControl = needFrequencyControl(type);
		ACLog.f("startDetect, type=" + type + ", needControl=" + needControl);
		if (needControl) {
			return false;
		}
		synchronized (this) {
			// 优先级机制，已经有更高优先级类型之下，将不执行检测
			ACLog.f("startDetect: newType = " + type + ", curType = " + currentType +
					", hasHigher = " + (currentType != null && currentType.isHighPriority(type)));
			// A running detector of higher priority blocks the new type; otherwise the new one
			// replaces it in runDetect.
			if (detector != null && currentType != null && currentType.isHighPriority(type)) {
				return false;
			}
		}
		final DetectChannel channel = DetectorFactory.getInstance().createDetector(type, this);
		// The start is refused when the created channel reports enabled and the app is not in the
		// background.
		if (channel.isEnabled() && !AnrConfig.getAppStatus().isBackground()) {
			// 如果类型为禁止在前台情况下启动检测的话，则不启动检测
			ACLog.f("startDetect: ForbidForegroundDetect, type=" + type);
			return false;
		}
		runDetect(type, channel);
		return true;
	}

	/**
	 * 转发事件
	 * @param deadLockMap 待转发的死锁线程
	 * @param mayDeadLoopMap 待转发的可能死循环
	 */
	private void dispatchResult(final Map<Thread, LostThreadInfo> deadLockMap, final Map<Thread, LostThreadInfo> mayDeadLoopMap,
			final DeadLoopDegree deadLoopDegree) {
		listeners.forEach(new CallbackList.Callback<Reporter>() {
			@Override
			public void accept(final Reporter listener) {
				// currentType is read at dispatch time, so it may be null if detection finished
				// before an async enrichment callback fired.
				listener.report(new LostThreadReport(currentType, deadLoopDegree, deadLockMap, mayDeadLoopMap));
			}
		});
	}

	@Override
	public void onFinish() {
		finishDetect();
	}
}
