/*
 * Names one method by class and method name and tells whether a stack-trace frame is that method.
 * The constructor validates and trims both names, the matches method compares them exactly with a
 * frame's names, and equals, hashCode and toString are built from the same two fields so instances
 * can serve as set or map keys. Each method except the constructor first checks the instant-run
 * hook and, when the runtime supports a patch for that method id, returns the patched result
 * instead.
 */
package app.anr;

import android.text.TextUtils;

import landanor.AnrConfig;
import com.alibaba.android.dingtalk.anrcanary.base.stack.AnnotatedStackTraceElement;
import com.alibaba.android.dingtalk.anrcanary.base.utils.ANRCanaryException;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

public class PollMethod {
    // Patch hook filled in by the instant-run runtime.
    private static transient IpChange $ipChange;
    private final String className;
    private final String methodName;

    /**
     * In debug builds an empty or null name throws ANRCanaryException; otherwise it becomes "", so
     * the fields are never null once construction finishes.
     */
    public PollMethod(String className, String methodName) {
        if (TextUtils.isEmpty(className)) {
            if (AnrConfig.isDebug()) {
                throw new ANRCanaryException("init PollMethod class is empty");
            }

            className = "";
        }

        if (TextUtils.isEmpty(methodName)) {
            if (AnrConfig.isDebug()) {
                throw new ANRCanaryException("init PollMethod methodName is empty");
            }

            methodName = "";
        }

        // Trimming makes " android.os.MessageQueue " and "android.os.MessageQueue" equal, both for
        // matches and for equals.
        this.className = className.trim();
        this.methodName = methodName.trim();
    }

    /**
     * Returns false for a null element or for an element without a stack-trace frame.
     */
    public boolean matches(AnnotatedStackTraceElement element) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-472619195")) {
            return ((Boolean)change.ipc$dispatch("-472619195", new Object[]{this, element})).booleanValue();
        } else if(element == null) {
            return false;
        } else {
            StackTraceElement stackTraceElement = element.getStackTraceElement();
            if(stackTraceElement == null) {
                return false;
            } else {
                // The comparison is exact and case-sensitive, with no wildcard or prefix match; a
                // PollMethod built with "" for the class name only matches a frame whose class
                // name is also "".
                return this.className.equals(stackTraceElement.getClassName()) && this.methodName.equals(stackTraceElement.getMethodName());
            }
        }
    }

    @Override
    public boolean equals(Object o) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "118598600")) {
            return ((Boolean)change.ipc$dispatch("118598600", new Object[]{this, o})).booleanValue();
        } else if (this == o) {
            return true;
        } else if (o != null && this.getClass() == o.getClass()) {
            PollMethod other = (PollMethod)o;
            if (this.className != null) {
                if (!this.className.equals(other.className)) {
                    return false;
                }
            } else if (other.className != null) {
                return false;
            }

            return this.methodName != null?this.methodName.equals(other.methodName):other.methodName == null;
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "213790591")) {
            return ((Number)change.ipc$dispatch("213790591", new Object[]{this})).intValue();
        } else {
            // For className "a" (hash 97) and methodName "b" (hash 98), the result is 31 * 97 + 98
            // = 3105; equal instances always share this value.
            int result = this.className != null?this.className.hashCode():0;
            result = 31 * result;
            result += this.methodName != null?this.methodName.hashCode():0;
            return result;
        }
    }

    @Override
    public String toString() {
        IpChange change = $ipChange;
        // The output looks like PollMethod{className='X', methodName='Y'}, built from the trimmed
        // names.
        return AndroidInstantRuntime.support(change, "493265509") ? (String)change.ipc$dispatch("493265509", new Object[]{this}) : "PollMethod{className=\'" + this.className + '\'' + ", methodName=\'" + this.methodName + '\'' + '}';
    }
}
