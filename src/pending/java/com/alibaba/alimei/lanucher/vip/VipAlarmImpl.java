/*
 * Implements a by forwarding each alarm overload, with its arguments unchanged, to the matching
 * static VipAlarmUtils.alarm.
 */
package com.alibaba.alimei.lanucher.vip;

import com.alibaba.alimei.b.a.a;

public class VipAlarmImpl implements a {

    public void alarm(String recodeName, String code, String data) {
        VipAlarmUtils.alarm(recodeName, code, data);
    }

    public void alarm(String recodeName, String version, Throwable throwable) {
        VipAlarmUtils.alarm(recodeName, version, throwable);
    }
}
