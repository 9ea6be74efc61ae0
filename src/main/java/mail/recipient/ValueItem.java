/*
 * Pairs a string value with the name inherited from NamedItem.
 */
package mail.recipient;

import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

public class ValueItem extends NamedItem {
    private static transient IpChange $ipChange;

    String value;

    /**
     * The first argument is the value and the second the name, so ("a", "b") gives getValue "a"
     * and getName "b".
     */
    public ValueItem(String str, String str1) {
        this.value = str;
        this.name = str1;
    }

    public String getValue() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1253597116")) {
            return (String) ipChange.ipc$dispatch("-1253597116", new Object[]{this});
        }
        return this.value;
    }
}
