/*
 * Reduces a stack trace to an order-independent hash so that similar stacks compare equal. Frames
 * are read from index 0 downward. Each frame is converted to a StackTraceElement, classified by
 * the first matching prefix rule, and turned into a key of class name plus method name, with
 * anything after '$' dropped. Leading framework frames are skipped, some list-view frames are
 * dropped or keyed without their method, and the first bottom-rule frame ends the walk. The
 * distinct keys go into a set whose hashCode is the result.
 */
package com.alibaba.android.dingtalk.anrcanary.base.aggre;

import com.alibaba.android.dingtalk.anrcanary.base.stack.AnnotatedStackTraceElement;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import utils.AnrUtils;

/**
 * 堆栈聚合器，将堆栈的重要元素聚合计算hash，以判断堆栈之间的相似度。
 *
 */
public class StackAggregator {
    private static transient IpChange $ipChange;
    private static final AnnotatedElementConverter ANNOTATED_CONVERTER = new AnnotatedElementConverter();
    private static final PlainElementConverter PLAIN_CONVERTER = new PlainElementConverter();
    /**
     * Rules are checked in insertion order and the first match wins, so the order of the static
     * block matters.
     */
    private static final List<IgnoreRule> RULES = new ArrayList();

    private static IgnoreType ignoreTypeOf(StackTraceElement element, boolean isTopElement) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1241344156")) {
            return (IgnoreType) ipChange.ipc$dispatch("-1241344156", new Object[]{element, Boolean.valueOf(isTopElement)});
        }
        // Only the lookup uses the trimmed name; toFrameKey builds the key from the untrimmed
        // name.
        String className = element.getClassName().trim();
        for (IgnoreRule rule : RULES) {
            if (rule.matches(className, isTopElement)) {
                return rule.getType();
            }
        }
        return IgnoreType.NONE;
    }

    static {
        // BOTTOM rules come first so that, for example, "android.os.Handler" ends the walk instead
        // of being caught by the broader TOP_ELEMENT prefix "android.os" further down.
        IgnoreType ignoreType = IgnoreType.BOTTOM;
        RULES.add(new IgnoreRule(ignoreType, "android.app.Instrumentation"));
        RULES.add(new IgnoreRule(ignoreType, "android.os.Handler"));
        RULES.add(new IgnoreRule(ignoreType, "android.view.Choreographer"));
        RULES.add(new IgnoreRule(ignoreType, "android.view.ViewRootImpl"));
        RULES.add(new IgnoreRule(ignoreType, "com.android.internal.os.RuntimeInit"));
        RULES.add(new IgnoreRule(ignoreType, "com.android.internal.os.ZygoteInit"));
        RULES.add(new IgnoreRule(ignoreType, "com.android.internal.policy.DecorView"));
        RULES.add(new IgnoreRule(ignoreType, "java.lang.Thread"));
        RULES.add(new IgnoreRule(ignoreType, "java.util.concurrent.FutureTask"));
        RULES.add(new IgnoreRule(ignoreType, "java.util.concurrent.ThreadPoolExecutor"));
        RULES.add(new IgnoreRule(ignoreType, "java.util.TimerThread"));
        IgnoreType ignoreType2 = IgnoreType.ELEMENT;
        RULES.add(new IgnoreRule(ignoreType2, "android.widget.AbsListView"));
        RULES.add(new IgnoreRule(ignoreType2, "android.widget.HwAbsListView"));
        // ListView frames keep only their class name, so calls into different ListView methods
        // share one key.
        RULES.add(new IgnoreRule(IgnoreType.ELEMENT_METHOD, "android.widget.ListView"));
        IgnoreType ignoreType3 = IgnoreType.TOP_ELEMENT;
        RULES.add(new IgnoreRule(ignoreType3, "android.app"));
        RULES.add(new IgnoreRule(ignoreType3, "android.os"));
        RULES.add(new IgnoreRule(ignoreType3, "android.view"));
        RULES.add(new IgnoreRule(ignoreType3, "dalvik.system"));
        RULES.add(new IgnoreRule(ignoreType3, "java.io"));
        RULES.add(new IgnoreRule(ignoreType3, "java.lang"));
        RULES.add(new IgnoreRule(ignoreType3, "java.util"));
        RULES.add(new IgnoreRule(ignoreType3, "sun.misc"));
        RULES.add(new IgnoreRule(ignoreType3, "sun.nio"));
    }

    /**
     * Returns 0 when AnrUtils.isEmpty reports the array empty, and Integer.MIN_VALUE when no frame
     * produced a key. Example: [java.lang.Object.wait, com.example.Task.run,
     * com.example.Task$1.run, android.os.Handler.dispatchMessage, ...] skips wait as a top
     * element. It then produces "com.example.Task.run" twice, which fills one set entry, stops at
     * Handler, and returns the hash of {"com.example.Task.run"}.
     */
    public static int computeHash(Object[] stackElements, StackElementConverter elementConverter) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1756685359")) {
            return ((Integer) ipChange.ipc$dispatch("1756685359", new Object[]{stackElements, elementConverter})).intValue();
        } else if (AnrUtils.isEmpty(stackElements)) {
            return 0;
        } else {
            // A set makes the result ignore frame order and repeats, because Set.hashCode is the
            // sum of the element hash codes.
            Set<String> keySet = new TreeSet<>();
            // Stays true until the first key is stored, so a run of leading null, ignored or
            // TOP_ELEMENT frames are all treated as top frames.
            boolean first = true;
            int length = stackElements.length;
            for (int i = 0; i < length; i++) {
                Object elem = stackElements[i];
                if (elem != null) {
                    FrameKey frameKey = toFrameKey(elementConverter.toStackTraceElement(elem), first);
                    if (!FrameKey.EMPTY.equals(frameKey)) {
                        if (FrameKey.BOTTOM_KEY.equals(frameKey)) {
                            // Nothing below the first bottom-rule frame contributes to the hash.
                            break;
                        }
                        keySet.add(frameKey.getValue());
                        first = false;
                    }
                }
            }
            if (keySet.isEmpty()) {
                return Integer.MIN_VALUE;
            }
            return keySet.hashCode();
        }
    }

    /**
     * Returns the shared EMPTY instance for null, ELEMENT and TOP_ELEMENT frames, and BOTTOM_KEY
     * for bottom frames; computeHash relies on these exact instances. TOP_ELEMENT can only arrive
     * here when isTopElement is true.
     */
    private static FrameKey toFrameKey(StackTraceElement traceElement, boolean isTopElement) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "982231486")) {
            return (FrameKey) ipChange.ipc$dispatch("982231486", new Object[]{traceElement, Boolean.valueOf(isTopElement)});
        } else if (traceElement == null) {
            return FrameKey.EMPTY;
        } else {
            IgnoreType ignoreType = ignoreTypeOf(traceElement, isTopElement);
            if (IgnoreType.ELEMENT.equals(ignoreType) || IgnoreType.TOP_ELEMENT.equals(ignoreType)) {
                return FrameKey.EMPTY;
            }
            if (IgnoreType.BOTTOM.equals(ignoreType)) {
                return FrameKey.BOTTOM_KEY;
            }
            boolean includeMethod = !IgnoreType.ELEMENT_METHOD.equals(ignoreType);
            StringBuilder stackBuilder = new StringBuilder();
            String className = traceElement.getClassName();
            // Cuts at the first '$' so inner and anonymous classes share their outer class key:
            // "com.example.Task$1" becomes "com.example.Task". The method name is cut the same
            // way, so "lambda$run$0" becomes "lambda".
            stackBuilder.append(className.contains("$") ? className.substring(0, className.indexOf("$")) : className);
            if (includeMethod) {
                stackBuilder.append(".");
                String methodName = traceElement.getMethodName();
                stackBuilder.append(methodName.contains("$") ? methodName.substring(0, methodName.indexOf("$")) : methodName);
            }
            return new FrameKey(stackBuilder.toString());
        }
    }

    /**
     * Hashes AnnotatedStackTraceElement entries through computeHash with the annotated converter.
     */
    public static int hashElements(AnnotatedStackTraceElement[] stackTrace) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "952095167")) {
            return ((Integer) ipChange.ipc$dispatch("952095167", new Object[]{stackTrace})).intValue();
        }
        return computeHash(stackTrace, ANNOTATED_CONVERTER);
    }
}
