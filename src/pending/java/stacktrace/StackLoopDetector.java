/*
 * Searches a list of sampled stack traces with wall times for the stretch in which consecutive
 * samples keep the same bottom part of the stack. The constructor records the wall-time span from
 * the first to the last sample and the depth of the deepest stack. getStackInfo tries every pair
 * start < end. For each pair, buildStackInfo takes the smallest bottom-up match between trace
 * start and each later trace up to end, and the pair ranking highest under StackInfo.compareTo is
 * kept. Pair matches are memoized in similarityCache and never cleared, so the cached counts
 * assume the list is not changed after construction.
 */
package stacktrace;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.alibaba.android.dingtalk.anrcanary.base.stack.AnnotatedStackTraceElement;
import com.alibaba.android.dingtalk.anrcanary.data.StackInfo;
import com.alibaba.android.dingtalk.anrcanary.data.StackTraceInfo;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import util.AnrUtils;

public class StackLoopDetector {
    private static transient IpChange $ipChange;

    private final List<StackTraceInfo> stackTraces;
    /**
     * Captured once in the constructor, and 0 for a null list.
     */
    private final int traceCount;
    /**
     * Maps keys of the form "first:second" from buildPairKey to common-frame counts. A pair with a
     * null trace is never stored here and is recomputed on each call.
     */
    private final Map<String, Integer> similarityCache = new HashMap<>();
    /**
     * Stays 0 when computeStatistics returns early, and that makes both public queries return
     * null.
     */
    private float wallTimeSpan;
    /**
     * Held as a float so that buildStackInfo's depth ratio is computed in floating point.
     */
    private float maxStackDepth;

    public StackLoopDetector(List<StackTraceInfo> stackTraces) {
        this.stackTraces = stackTraces;
        this.traceCount = stackTraces == null ? 0 : stackTraces.size();
        // This must run after traceCount is set, because computeStatistics returns early when
        // traceCount is at most 1.
        computeStatistics();
    }

    @Nullable
    public StackInfo getStackInfo(String callback) {
        // When AndroidInstantRuntime supports this method key, the call goes through
        // ipChange.ipc$dispatch and nothing below it runs. Every method in this class starts this
        // way.
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1905684056")) {
            return (StackInfo) ipChange.ipc$dispatch("-1905684056", new Object[]{this, callback});
        }
        if (AnrUtils.isEmptyCollection(stackTraces) || traceCount <= 1 || maxStackDepth <= 0 || wallTimeSpan <= 0) {
            return null;
        }
        StackInfo result = null;
        // start stops at traceCount-2 because a run needs at least one later trace. For example, 4
        // traces give starts 0, 1 and 2, and 3+2+1 = 6 pairs in all.
        for (int start = 0; start < traceCount - 1; start++) {
            StackInfo curStack = findBestStackInfo(start);
            if (curStack == null) {
                continue;
            }
            // result is replaced only on a strictly higher rank, so among equal ranks the earliest
            // start is kept.
            if (result == null || result.compareTo(curStack) < 0) {
                result = curStack;
            }
        }
        if (result != null) {
            result.setBottomDeep(findBottomDeep(callback));
        }
        return result;
    }

    /**
     * Returns the topmost frame of the shared bottom section, read from the run's start trace.
     * With 10 frames and a continuous similar depth of 3, this is index 10-3 = 7, the highest of
     * the bottom indices 7, 8 and 9.
     */
    public StackTraceElement getBottomStackTraceElement(StackInfo stackInfo) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1135047842")) {
            return (StackTraceElement) ipChange.ipc$dispatch("1135047842", new Object[]{this, stackInfo});
        }

        if (AnrUtils.isEmptyCollection(stackTraces) || traceCount <= 1 || maxStackDepth <= 0 || wallTimeSpan <= 0) {
            return null;
        }

        if (stackInfo == null || !stackInfo.isValid()) {
            return null;
        }
        StackTraceInfo info = stackTraces.get(stackInfo.getStartFrameIndex());
        if (info == null) {
            return null;
        }
        AnnotatedStackTraceElement[] annotatedStackTraceElements = info.getStackTraceElements();
        // A stack shorter than the depth would give a negative index, so it returns null instead.
        if (annotatedStackTraceElements == null || annotatedStackTraceElements.length < stackInfo.getContinuousSimilarDeep()) {
            return null;
        }
        AnnotatedStackTraceElement annotatedStackTraceElement = annotatedStackTraceElements[annotatedStackTraceElements.length - stackInfo.getContinuousSimilarDeep()];
        return annotatedStackTraceElement == null ? null : annotatedStackTraceElement.getStackTraceElement();
    }

    /**
     * For a fixed start, builds a candidate for each later end and keeps the top-ranked one, with
     * the earliest end winning ties. Returns null when no end yields a positive common depth.
     */
    private StackInfo findBestStackInfo(int start) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1468982676")) {
            return (StackInfo) ipChange.ipc$dispatch("-1468982676", new Object[]{this, start});
        }
        StackInfo result = null;
        for (int end = start + 1; end < traceCount; end++) {
            StackInfo stackInfo = buildStackInfo(start, end);
            if (stackInfo == null) {
                continue;
            }
            if (result == null || result.compareTo(stackInfo) < 0) {
                result = stackInfo;
            }
        }
        return result;
    }

    private StackInfo buildStackInfo(int start, int end) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-244265325")) {
            return (StackInfo) ipChange.ipc$dispatch("-244265325", new Object[]{this, start, end});
        }
        if (start >= end) {
            return null;
        }

        // Starting at the maximum lets the first Math.min take the first real count.
        int curCommonCount = Integer.MAX_VALUE;
        // startTraceInfo holds the trace at end and fromTraceInfo the trace at start, so the time
        // delta below is end minus start.
        StackTraceInfo startTraceInfo = stackTraces.get(end);
        StackTraceInfo fromTraceInfo = stackTraces.get(start);
        if (startTraceInfo == null || fromTraceInfo == null) {
            return null;
        }
        // This is the fraction of the total span covered by the run. For example, wall times 100
        // and 400 over a span of 1000 give 0.3.
        float wallTimeRatio = (float) ((startTraceInfo.getWallTime() - fromTraceInfo.getWallTime()) / wallTimeSpan);
        // 要求方法调用栈，从底向上，连续相同才行的
        for (int i = start + 1; i <= end; i++) {
            // Each trace in the run is compared with the start trace, not with its neighbour, and
            // the smallest count is kept, so counts 5, 3 and 4 give 3. A count of 0, or -1 from a
            // null or empty trace, rejects the whole run.
            int cur = getCommonFrameCount(start, i);
            curCommonCount = Math.min(curCommonCount, cur);
            if (curCommonCount <= 0) {
                return null;
            }
        }

        if (curCommonCount == Integer.MAX_VALUE || curCommonCount <= 0) {
            return null;
        }

        // The depth ratio is the common count over the deepest stack, so 3 shared frames with a
        // deepest stack of 12 give 0.25. maxStackDepth is positive here because getStackInfo
        // checks it first.
        return new StackInfo(traceCount, (int) maxStackDepth, start, end, wallTimeRatio, curCommonCount / maxStackDepth, curCommonCount);
    }

    private void computeStatistics() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1715446424")) {
            ipChange.ipc$dispatch("1715446424", new Object[]{this});
            return;
        }
        // With fewer than two traces, or a null first or last trace, both statistics stay 0.
        if (AnrUtils.isEmptyCollection(stackTraces) || traceCount <= 1) {
            return;
        }
        if (stackTraces.get(0) == null || stackTraces.get(traceCount - 1) == null) {
            return;
        }
        // The variable named start holds the span. It is not checked here, and a zero or negative
        // span is rejected later by the public queries.
        long start = stackTraces.get(traceCount - 1).getWallTime() - stackTraces.get(0).getWallTime();
        wallTimeSpan = start;
        int maxDepth = 0;
        // Null traces and null element arrays count as depth 0.
        for (StackTraceInfo stackTraceInfo : stackTraces) {
            if (stackTraceInfo == null) {
                continue;
            }
            AnnotatedStackTraceElement[] stackTraceElements = stackTraceInfo.getStackTraceElements();
            int len = stackTraceElements == null ? 0 : stackTraceElements.length;
            maxDepth = Math.max(maxDepth, len);
        }
        maxStackDepth = maxDepth;
    }

    private int getCommonFrameCount(int firstIdx, int secondIdx) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-295037472")) {
            return ((Integer) ipChange.ipc$dispatch("-295037472", new Object[]{this, firstIdx, secondIdx})).intValue();
        }
        // Counts are computed once per ordered pair and then served from the cache.
        String key = buildPairKey(firstIdx, secondIdx);
        Integer cacheResult = similarityCache.get(key);
        if (cacheResult == null) {
            StackTraceInfo firstTrace = stackTraces.get(firstIdx);
            StackTraceInfo secondTrace = stackTraces.get(secondIdx);
            if (firstTrace == null || secondTrace == null) {
                return -1;
            }
            cacheResult = countCommonFrames(firstTrace.getStackTraceElements(), secondTrace.getStackTraceElements());
            // A -1 result from an empty array is cached like any other count.
            similarityCache.put(key, cacheResult);
        }
        return cacheResult;
    }

    private String buildPairKey(int frameA, int frameB) {
        IpChange ipChange = $ipChange;
        // Keys take the form "first:second", so the pairs (1,12) and (11,2) stay distinct as
        // "1:12" and "11:2".
        return (String) (AndroidInstantRuntime.support(ipChange, "-694133097") ? ipChange.ipc$dispatch("-694133097", new Object[]{this, Integer.valueOf(frameA), Integer.valueOf(frameB)}) : new StringBuilder().append(frameA).append(":").append(frameB).toString());
    }

    /** 
     * 计算两个调用栈的公共长度
     */
    private int countCommonFrames(AnnotatedStackTraceElement[] first, AnnotatedStackTraceElement[] second) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1876674271")) {
            return ((Integer) ipChange.ipc$dispatch("-1876674271", new Object[]{this, first, second})).intValue();
        }
        // If either side is empty the result is -1, which buildStackInfo treats as no match.
        if (AnrUtils.isEmptyArray(first) || AnrUtils.isEmptyArray(second)) {
            return -1;
        }
        int common = 0;

        // Walks up from the last element, the bottom of the stack, for at most the length of the
        // shorter stack.
        int minMax = Math.min(first.length, second.length);
        for (int i = 0; i < minMax; i++) {
            AnnotatedStackTraceElement firstE = first[first.length - 1 - i];
            AnnotatedStackTraceElement secondE = second[second.length - 1 - i];
            StackTraceElement firstSTE = firstE == null ? null : firstE.getStackTraceElement();
            StackTraceElement secondSTE = secondE == null ? null : secondE.getStackTraceElement();
            // Two null frames at the same depth count as a match. One null frame, or a different
            // class or method name, ends the run. Line numbers are not compared, so [a, b, X, Y]
            // and [c, X, Y] share 2 frames even if X differs in line number.
            if (firstSTE != null || secondSTE != null) {
                if (firstSTE == null || secondSTE == null) {
                    break;
                }
                String firstCN = firstSTE.getClassName(); String firstMN = firstSTE.getMethodName();
                String secondCN = secondSTE.getClassName(); String secondMN = secondSTE.getMethodName();
                if (!AnrUtils.isEqual(firstCN, secondCN) || !AnrUtils.isEqual(firstMN, secondMN)) {
                    break;
                }

            }
            common++;
        }
        return common;
    }

    /**
     * Depth (1-based, counted from the bottom) of the first frame in the last stack whose class matches the
     * callback; -1 without a usable callback, Integer.MAX_VALUE when nothing matches.
     */
    private int findBottomDeep(String callback) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-319355316")) {
            return ((Integer) ipChange.ipc$dispatch("-319355316", new Object[]{this, callback})).intValue();
        }
        if (TextUtils.isEmpty(callback) || callback.equals("fakeIdle")) {
            return -1;
        }
        // This uses stackTraces.size() rather than traceCount. It is reached only from
        // getStackInfo, after the list has been checked as non-empty.
        StackTraceInfo last = stackTraces.get(this.stackTraces.size() - 1);
        if (last == null) {
            return Integer.MAX_VALUE;
        }
        AnnotatedStackTraceElement[] lastStackTraceElements = last.getStackTraceElements();
        if (AnrUtils.isEmptyArray(lastStackTraceElements)) {
            return Integer.MAX_VALUE;
        }
        ArrayList<String> flags = new ArrayList();
        // substring(12) removes the 12-character "IdleHandler:" prefix and keeps the rest as the
        // name to search for.
        if (callback.startsWith("IdleHandler:")) {
            flags.add(callback.substring(12));
        } else {
            // Other callbacks are parsed by HandlerDescriptor. Its handler class name is searched
            // for as well, unless it is exactly android.os.Handler.
            HandlerDescriptor hd = new HandlerDescriptor(callback);
            flags.add(hd.getCallbackName());
            String blockingClassName = hd.getHandlerClassName();
            if (!"android.os.Handler".equals(blockingClassName)) {
                flags.add(blockingClassName);
            }
        }
        // Scans from the bottom up, so i+1 is the depth from the bottom, and a match at the last
        // element returns 1.
        for (int i = 0; i < lastStackTraceElements.length; i++) {
            AnnotatedStackTraceElement element = lastStackTraceElements[lastStackTraceElements.length - 1 - i];
            if (element == null)
                continue;
            StackTraceElement stackTraceElement = element.getStackTraceElement();
            if (stackTraceElement == null) {
                continue;
            }
            String className = stackTraceElement.getClassName();
            if (className == null) {
                continue;
            }
            for (String str : flags) {
                // This is a substring test, so "Foo" also matches "Foo$1". The shallowest matching
                // frame wins, and within that frame the earlier flag wins.
                if (className.contains(str)) {
                    return i + 1;
                }
            }
        }
        return Integer.MAX_VALUE;
    }

}
