/*
 * Receiver for core and robot alarms; AlarmUtils forwards each call here.
 */
package app.debug;

public interface AlarmDelegate {
    void coreAlarm(String point, String account, String errorCode, String errorInfo);

    void robotAlarm(String point, String account, String errorCode, String errorInfo);
}
