/*
 * Holds an optional injected IThreadRunner; getThreadRunner returns it when set, and otherwise the
 * AlimeiThreadRunner instance.
 */
package com.alibaba.alimei.sdk.threadpool.runner;

/**
 * 执行器<br/>
 *
 */
public class RunnerController {

    private static IThreadRunner sInjectionRunner;

    public static void setThreadRunner(IThreadRunner injectionRunner) {
        sInjectionRunner = injectionRunner;
    }

    public static IThreadRunner getThreadRunner() {
        // Passing null to setThreadRunner restores this default.
        if (sInjectionRunner == null) {
            return AlimeiThreadRunner.getInstance();
        } else {
            return sInjectionRunner;
        }
    }
}
