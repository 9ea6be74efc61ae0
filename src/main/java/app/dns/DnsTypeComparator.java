/*
 * Orders DnsIpModel entries by ascending getOrder of their server type, with nulls placed last;
 * DefaultDnsService sorts with the shared BY_ORDER instance.
 */
package app.dns;

import com.android.dns.rpc.DnsServerType;

import net.dns2.DnsIpModel;

import java.util.Comparator;

public class DnsTypeComparator implements Comparator<DnsIpModel> {
    public static final DnsTypeComparator BY_ORDER = new DnsTypeComparator();

    public int compare(DnsIpModel o1, DnsIpModel o2) {
        if (o1 == null) {
            return 1;
        } else if (o2 == null) {
            return -1;
        } else if (o1 == o2) {
            return 0;
        } else {
            DnsServerType type1 = o1.getServerType();
            DnsServerType type2 = o2.getServerType();
            // Equal types return 0 without calling getOrder. For orders 1 and 3 the result is -1,
            // so the model with order 1 sorts first.
            if (type1 == type2) {
                return 0;
            } else {
                int s1 = type1.getOrder();
                int s2 = type2.getOrder();
                if (s1 < s2) {
                    return -1;
                } else {
                    return s1 > s2 ? 1 : 0;
                }
            }
        }
    }
}
