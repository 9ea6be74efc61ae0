/*
 * Declares the callbacks for raising alarms: robot and robot-core alarms with a reason, details,
 * business type and event type, and VIP alarms keyed by a uuid.
 */
package alarm2;

public interface AlarmListener {
    void robotAlarm(String reason,String details, String bizType, String eventType);
    void vipAlarm(String uuidId, String callstack, String sourceType);
    void vipAlarm(String uuidId, String callstack, Throwable errCause);

    void robotCoreAlarm(String reason,String details,String bizType,String eventType);
}
