/*
 * Decides whether a thread's exception should be ignored. It returns true for names SyncManager
 * reports as system threads, for names containing Thread-N and for daemon threads; any other
 * thread returns false.
 */
package crash.filter;

import java.util.regex.Pattern;

import sync.SyncManager;

/**
 * Description: 按线程名（如 Thread-N）和守护线程状态判断是否忽略该线程的崩溃
 */
public class NonSystemThreadIgnore implements ThreadFilter {

    Pattern threadNamePattern = Pattern.compile("Thread-\\d+");

    @Override
    public boolean shouldIgnore(Thread t, Throwable e) {
        String threadName = t.getName();
        if (SyncManager.isSystemThread(threadName)) {
            return true;
        }
        // find() matches anywhere in the name, so "MyThread-3" also counts.
        if (threadNamePattern.matcher(threadName).find()) {
            return true;
        }
        if (t.isDaemon()) {
            return true;
        }
        return false;
    }

    @Override
    public String getName() {
        return "NonSystemThreadIgnore";
    }
}
