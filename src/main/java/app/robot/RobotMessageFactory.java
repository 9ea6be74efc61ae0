/*
 * Maps a message type to a shared RobotMessage; only "text" is registered, bound to one
 * RobotMessageSender created when the class loads.
 */
package app.robot;

import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import java.util.HashMap;
import java.util.Map;

public class RobotMessageFactory {

    private static transient IpChange $ipChange;

    private static final Map<String, RobotMessage> factories = new HashMap(1);

    static {
        factories.put("text", new RobotMessageSender());
    }

    public static RobotMessage find(String type) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-910233885")) {
            return (RobotMessage) change.ipc$dispatch("-910233885", new Object[] { type });
        } else {
            // Any other type, or null, returns null; the map is only read after static
            // initialisation.
            return factories.get(type);
        }
    }

}
