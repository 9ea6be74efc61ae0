/*
 * Installs itself as the process-wide default uncaught-exception handler, fans each crash out to
 * registered CrashListeners and then hands it to whichever handler was the default before. install
 * must run before crashes reach the listeners; listeners may be added before or after it. The
 * static instance is created eagerly when the class loads, and the listener list is synchronized
 * so threads can register while another thread crashes.
 */
package app.crash;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CrashHandlerManager implements Thread.UncaughtExceptionHandler {
    private Thread.UncaughtExceptionHandler defaultHandler;
    private List<CrashListener> listeners = Collections.synchronizedList(new ArrayList<CrashListener>());
    private static CrashHandlerManager instance = new CrashHandlerManager();

    public CrashHandlerManager() {
    }

    public void install() {
        // The handler captured is whatever is the default at call time, and it still receives
        // every crash after the listeners have run.
        this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        try {
            // The size is re-read on each pass, so a listener added while the loop runs is still
            // called; if one listener throws, the listeners after it are skipped.
            for(int i = 0; i < this.listeners.size(); ++i) {
                this.listeners.get(i).onCrash(thread, throwable);
            }
        } catch (Throwable ignored) {
            // A failing listener must not keep the crash from the previous handler.
        } finally {
            if(this.defaultHandler != null) {
                this.defaultHandler.uncaughtException(thread, throwable);
            }

        }

    }

    public static CrashHandlerManager getInstance() {
        return instance;
    }

    public void addListener(CrashListener listener) {
        this.listeners.add(listener);
    }
}
