/*
 * Turns the animators currently running on the platform animation handler into serializable info
 * records, and tells whether a sampled thread's stack is inside the handler's frame callback.
 * collectAnimatorInfo gates on API level and the enabled or debuggable switch, then, inside a
 * Runnable given to AnrUtils.runOnMainThread, reads the handler's callback list by reflection
 * through getRunningAnimators and converts each animator with toAnimatorInfo. toAnimatorInfo picks
 * a builder by animator type, and the object and value builders share fillValueAnimatorInfo for
 * timing, property and listener details. The resolved handler class is cached in a static field.
 */
package app.anr.detect;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;

import com.alibaba.android.dingtalk.anrcanary.base.log.ACLog;
import com.alibaba.android.dingtalk.anrcanary.base.lost.AnimatorInfo;
import com.alibaba.android.dingtalk.anrcanary.base.lost.AnimatorProperty;
import com.alibaba.android.dingtalk.anrcanary.base.lost.AnimatorSetInfo;
import com.alibaba.android.dingtalk.anrcanary.base.lost.LostThreadInfo;
import com.alibaba.android.dingtalk.anrcanary.base.lost.ObjectAnimatorInfo;
import com.alibaba.android.dingtalk.anrcanary.base.lost.ValueAnimatorInfo;
import com.alibaba.android.dingtalk.anrcanary.base.stack.AnnotatedStackTraceElement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import util.AnrEnabled;
import util.AnrUtils;
import reflect.ReflectUtils;

public class AnimatorTracer {

    /**
     * Receives the converted list once per collection; on the early-exit paths the list is empty
     * rather than null.
     */
    public interface AnimatorCollectCallback {
        void onCollected(List<AnimatorInfo> infoList);
    }

    /**
     * Entry point: a null callback gets no call at all, while each other early exit answers with
     * an empty list so the caller is not left waiting. Running animators are only read inside the
     * posted Runnable, so the reflection and the callback happen on the thread that
     * AnrUtils.runOnMainThread uses.
     */
    public static void collectAnimatorInfo(final AnimatorCollectCallback callback) {
        if (callback == null) {
            return;
        }
        // Below API 24 the internal handler fields read by getRunningAnimators are not relied on,
        // so nothing is collected.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            callback.onCollected(Collections.<AnimatorInfo>emptyList());
            return;
        }
        // Collection is skipped only when both the switch is off and the build is not debuggable;
        // either one alone is enough to proceed.
        if (!AnrEnabled.isEnabled() && !AnrUtils.isDebuggable()) {
            callback.onCollected(Collections.<AnimatorInfo>emptyList());
            return;
        }
        AnrUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                List<AnimatorInfo> animatorInfoList = toAnimatorInfoList(getRunningAnimators());
                callback.onCollected(animatorInfoList);
            }
        });
    }

    /**
     * The branch order matters because ObjectAnimator extends ValueAnimator: testing ValueAnimator
     * first would send every object animator to the plain builder and lose its target and view
     * path. A null input or any other Animator subclass matches no branch and yields null, which
     * callers must tolerate.
     */
    static AnimatorInfo toAnimatorInfo(Animator animator) {
        AnimatorInfo animatorInfo = null;
        if (animator instanceof AnimatorSet) {
            animatorInfo = buildAnimatorSetInfo((AnimatorSet)animator);
        } else if (animator instanceof ObjectAnimator) {
            animatorInfo = buildObjectAnimatorInfo((ObjectAnimator)animator);
        } else if (animator instanceof ValueAnimator) {
            animatorInfo = buildValueAnimatorInfo((ValueAnimator) animator);
        }
        if (animatorInfo != null) {
            animatorInfo.setAnimatorClass(animator.getClass().getName());
        }
        return animatorInfo;
    }

    /**
     * Null entries and animators of unsupported types are dropped, so the result can be shorter
     * than the input but never holds nulls.
     */
    static List<AnimatorInfo> toAnimatorInfoList(List<Animator> animatorList) {
        if (AnrUtils.isCollectionEmpty(animatorList)) {
            return Collections.emptyList();
        }
        List<AnimatorInfo> animatorInfoList = new ArrayList<AnimatorInfo>();
        for (Animator animator : animatorList) {
            if (animator == null) {
                continue;
            }
            AnimatorInfo item = toAnimatorInfo(animator);
            if (item != null) {
                animatorInfoList.add(item);
            }
        }
        return animatorInfoList;
    }

    /**
     * Only one child is described, not the whole set. Because findFirstValueAnimator searches
     * depth first, a set holding [empty set, set containing ObjectAnimator A, ValueAnimator B]
     * reports A; when no value animator exists anywhere, the first-animator info is null.
     */
    static AnimatorInfo buildAnimatorSetInfo(AnimatorSet animatorSet) {
        AnimatorSetInfo animatorSetInfo = new AnimatorSetInfo();
        ValueAnimator valueAnimator = findFirstValueAnimator(animatorSet);
        AnimatorInfo valueAnimatorInfo = toAnimatorInfo(valueAnimator);
        animatorSetInfo.setFirstAnimatorInfo(valueAnimatorInfo);
        return animatorSetInfo;
    }

    /**
     * The target is stored as a string, and a view path is added only when getTargetView can reach
     * a View, for example a Drawable whose callback is the View it is drawn in.
     */
    static AnimatorInfo buildObjectAnimatorInfo(ObjectAnimator animator) {
        ObjectAnimatorInfo objectAnimatorInfo = new ObjectAnimatorInfo();
        objectAnimatorInfo.setTarget(AnrUtils.toObjectString(animator.getTarget()));
        View view = getTargetView(animator);
        if (view != null) {
            objectAnimatorInfo.setViewPath(AnrUtils.getViewPath(view));
        }
        fillValueAnimatorInfo(animator, objectAnimatorInfo);
        return objectAnimatorInfo;
    }

    static AnimatorInfo buildValueAnimatorInfo(ValueAnimator animator) {
        ValueAnimatorInfo valueAnimatorInfo = new ValueAnimatorInfo();
        fillValueAnimatorInfo(animator, valueAnimatorInfo);
        return valueAnimatorInfo;
    }

    /**
     * Holds the reflected handler class once found; a failed lookup leaves it null, so the next
     * call tries Class.forName again.
     */
    private static Class<?> animationHandlerClass = null;

    /**
     * Double-checked locking: the unsynchronized read serves the common cached case, and the
     * second check inside the lock stops two threads from both running the lookup.
     */
    private static Class<?> getAnimationHandlerClass() {
        if (animationHandlerClass != null) {
            return animationHandlerClass;
        }
        synchronized (AnimatorTracer.class) {
            if (animationHandlerClass != null) {
                return animationHandlerClass;
            }
            try {
                animationHandlerClass = Class.forName("android.animation.AnimationHandler");
            } catch (ClassNotFoundException e) {
                ACLog.error(e.getLocalizedMessage());
            }
            return animationHandlerClass;
        }
    }

    /**
     * Returns null for targets that are neither a View nor a Drawable attached to a View,
     * including a null target.
     */
    static View getTargetView(ObjectAnimator animator) {
        Object object = animator.getTarget();
        View view = null;
        if (object instanceof Drawable) {
            Drawable drawable = (Drawable) object;
            Drawable.Callback callback = drawable.getCallback();
            if (callback instanceof View) {
                view = (View) callback;
            }
        } else if (object instanceof View) {
            view = (View) object;
        }
        return view;
    }

    /**
     * Nested sets are searched before later siblings, so the result is the first value animator in
     * depth-first order.
     */
    static ValueAnimator findFirstValueAnimator(AnimatorSet animatorSet) {
        if (animatorSet == null) {
            return null;
        }
        ArrayList<Animator> childAnimatorList = animatorSet.getChildAnimations();
        if (AnrUtils.isCollectionEmpty(childAnimatorList)) {
            return null;
        }
        for (Animator animator : childAnimatorList) {
            if (animator == null) {
                continue;
            }
            if (animator instanceof ValueAnimator) {
                return (ValueAnimator) animator;
            }
            if (animator instanceof AnimatorSet) {
                ValueAnimator valueAnimator = findFirstValueAnimator((AnimatorSet) animator);
                if (valueAnimator != null) {
                    return valueAnimator;
                }
            }
        }
        return null;
    }

    /**
     * Reads the private update-listener list of ValueAnimator by reflection and keeps only class
     * names, so the record holds no listener instances.
     */
    private static List<String> getUpdateListenerNames(ValueAnimator animator) {
        ArrayList<AnimatorUpdateListener> listenerList =
                (ArrayList<AnimatorUpdateListener>) ReflectUtils.getFieldValue(
                        ValueAnimator.class,
                        "mUpdateListeners",
                        animator);
        if (AnrUtils.isCollectionEmpty(listenerList)) {
            return Collections.emptyList();
        }
        List<String> listenerNames = new ArrayList<String>();
        for (AnimatorUpdateListener listener : listenerList) {
            if (listener == null) {
                continue;
            }
            listenerNames.add(listener.getClass().getName());
        }
        return listenerNames;
    }

    /**
     * Each holder gives its toString text as the property name and its runtime class's simple name
     * as the value type, which tells apart typed holder subclasses such as float and int holders.
     */
    static List<AnimatorProperty> buildPropertyList(ValueAnimator animator) {
        PropertyValuesHolder[] valuesHolders = animator.getValues();
        if (AnrUtils.isArrayEmpty(valuesHolders)) {
            return Collections.emptyList();
        }
        List<AnimatorProperty> propertyList = new ArrayList<AnimatorProperty>();
        for (PropertyValuesHolder holder : valuesHolders) {
            if (holder == null) {
                continue;
            }
            String propertyName = holder.toString();
            String valueType = holder.getClass().getSimpleName();
            AnimatorProperty property = new AnimatorProperty(propertyName, valueType);
            propertyList.add(property);
        }
        return propertyList;
    }

    /**
     * The do/while(false) acts as a breakable block: every failed reflective step breaks out to
     * the empty-list return, and only a full pass returns the collected list.
     */
    static List<Animator> getRunningAnimators() {
        Class<?> animationHandlerClass = getAnimationHandlerClass();
        do {
            if (animationHandlerClass == null) {
                ACLog.error("AnimationHandler class find fail");
                break;
            }
            // 执行中的动画数
            Integer animationCount = (Integer)ReflectUtils.invokeStaticMethod(animationHandlerClass, "getAnimationCount", null);
            // A null count means the reflective call failed, and zero means nothing is animating;
            // both end the lookup early.
            if (animationCount == null || animationCount <= 0) {
                ACLog.error("Animation count = " + animationCount);
                break;
            }
            // AnimationHandler 实例
            Object instance= ReflectUtils.invokeStaticMethod(animationHandlerClass, "getInstance", null);
            if (instance == null) {
                ACLog.error("AnimationHandler instance is null");
                break;
            }
            // AnimationFrameCallback 父接口
            List<Object> callbacks = (List<Object>)ReflectUtils.getFieldValue(animationHandlerClass, "mAnimationCallbacks", instance);
            if (AnrUtils.isCollectionEmpty(callbacks)) {
                ACLog.error("AnimationHandler's mAnimationCallbacks is empty");
                break;
            }
            List<Animator> animatorList = new ArrayList<Animator>();
            for (Object object : callbacks) {
                if (object instanceof Animator) {
                    Animator animator = (Animator) object;
                    // Only running animators are kept, and the loop stops once 50 have been
                    // gathered to bound the work done on the posting thread.
                    if (animator.isRunning()) {
                        animatorList.add(animator);
                    }
                    if (animatorList.size() >= 50) {
                        break;
                    }
                }
            }
            return animatorList;
        } while (false);
        return Collections.emptyList();
    }

    /**
     * True as soon as any sampled thread's stack passes isAnimationFrameThread; an empty map gives
     * false.
     */
    public static boolean containsAnimationFrameThread(Map<Thread, LostThreadInfo> traceMap) {
        if (AnrUtils.isMapEmpty(traceMap)) {
            return false;
        }
        for (LostThreadInfo lostThreadInfo : traceMap.values()) {
            if (isAnimationFrameThread(lostThreadInfo)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Matches by substring on the formatted frame, which starts with the class and method name, so
     * any frame inside the handler's doAnimationFrame counts regardless of file or line number.
     */
    public static boolean isAnimationFrameThread(LostThreadInfo lostThreadInfo) {
        if (lostThreadInfo == null) {
            return false;
        }
        AnnotatedStackTraceElement[] traceElements = lostThreadInfo.getStackTraceElements();
        if (AnrUtils.isArrayEmpty(traceElements)) {
            return false;
        }
        for (AnnotatedStackTraceElement annotated : traceElements) {
            if (annotated == null) {
                continue;
            }
            StackTraceElement element = annotated.getStackTraceElement();
            if (element == null) {
                continue;
            }
            String stackLine = String.valueOf(element);
            if (stackLine.contains("android.animation.AnimationHandler.doAnimationFrame")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Shared by the object and value builders so both record the same property, listener,
     * duration, repeat and interpolator fields.
     */
    private static void fillValueAnimatorInfo(ValueAnimator animator, ValueAnimatorInfo animatorInfo) {
        animatorInfo.setPropertyList(buildPropertyList(animator));
        animatorInfo.setListenerList(getUpdateListenerNames(animator));
        animatorInfo.setDuration(animator.getDuration());
        animatorInfo.setRepeatMode(animator.getRepeatMode());
        animatorInfo.setRepeatCount(animator.getRepeatCount());
        TimeInterpolator interpolator = animator.getInterpolator();
        animatorInfo.setInterpolator(AnrUtils.toObjectString(interpolator));
    }
}
