/*
 * Holds optional monitor, error-reporting and alarm delegates, built through the static create
 * factory and read back through getters; both enabled flags start as true.
 */
package app.account.api;

import app.debug.AlarmDelegate;
import app.debug.ErrorReporter;
import app.debug.MonitorDelegate;

public class ListenerRegistry {

    private MonitorDelegate dataListener = null;

    private boolean dataEnabled = true;
    private boolean stateEnabled = true;

    private ErrorReporter eventListener = null;
    private AlarmDelegate stateListener = null;

    public static ListenerRegistry create() {
        return new ListenerRegistry();
    }

    public ErrorReporter getEventListener() {
        return eventListener;
    }

    public MonitorDelegate getDataListener() {
        return dataListener;
    }

    public AlarmDelegate getStateListener() {
        return stateListener;
    }
}
