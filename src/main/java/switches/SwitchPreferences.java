/*
 * Supplies the one private SharedPreferences file, switch_update_at_leisure, that both switch
 * classes read and write; it returns null when no context is given.
 */
package switches;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

public class SwitchPreferences {
    private static transient IpChange $ipChange;

/*
** PROTECTED SharedPreferences getPreferences
*/
    protected static SharedPreferences getPreferences(Context context) {
        IpChange change = $ipChange;
        // When the hook supports this id, the preferences come from it instead of from the
        // context.
        if (AndroidInstantRuntime.support(change, "2081566702")) {
            return (SharedPreferences) change.ipc$dispatch("2081566702", new Object[]{context});
        }
        // Callers check for null and skip their work, so a missing context becomes a no-op instead
        // of an exception.
        if (context == null) {
            return null;
        }
        return context.getSharedPreferences("switch_update_at_leisure", Context.MODE_PRIVATE);
    }
}
