/*
 * Passes each of the four alarm callbacks, arguments unchanged, to whatever AlarmListener the
 * registry's injected service supplies. The listener is looked up again on every call, so one
 * registered or replaced later takes effect at once. When none is present, the alarm is dropped
 * without error.
 */
package alarm;

import alarm2.AlarmListener;
import app.context2.ArtifactRegistry;

public class AlarmForwarder implements AlarmListener {

    @Override 
    public void robotAlarm(String str, String str2, String str3, String str4) {
        AlarmListener listener = ArtifactRegistry.getInjectService().getAlarm();
        if (listener != null) {
            listener.robotAlarm(str, str2, str3, str4);
        }
    }

    @Override 
    public void robotCoreAlarm(String str, String str2, String str3, String str4) {
        AlarmListener listener = ArtifactRegistry.getInjectService().getAlarm();
        if (listener != null) {
            listener.robotCoreAlarm(str, str2, str3, str4);
        }
    }

    @Override 
    public void vipAlarm(String str, String str2, String str3) {
        AlarmListener listener = ArtifactRegistry.getInjectService().getAlarm();
        if (listener != null) {
            listener.vipAlarm(str, str2, str3);
        }
    }

    /**
     * This overload takes a Throwable in place of the third string and is forwarded the same way.
     */
    @Override 
    public void vipAlarm(String str, String str2, Throwable th) {
        AlarmListener listener = ArtifactRegistry.getInjectService().getAlarm();
        if (listener != null) {
            listener.vipAlarm(str, str2, th);
        }
    }
}
