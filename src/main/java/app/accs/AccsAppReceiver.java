/*
 * Implements the ACCS IAppReceiver callbacks by mapping service IDs to the class names held in a
 * static table and logging each bind, unbind, data and send callback at warn level without acting
 * on it. Every method first asks the static $ipChange hook whether it handles that method's key.
 * If it does, the call and its arguments are packed into an array and forwarded to the hook, and
 * the local body is skipped. The service table is filled once in the static initializer and is
 * shared by all instances.
 */
package app.accs;

import android.text.TextUtils;

import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;
import com.taobao.accs.IAppReceiver;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import app.util4.StringUtils2;

import app.log4.Logger2;

public class AccsAppReceiver implements IAppReceiver {
    private static transient IpChange $ipChange;
    /**
     * Static service table shared by getService and getAllServices. On the local path
     * getAllServices returns this same map object, so callers see the shared entries and any
     * change they make reaches it.
     */
    private static final Map<String, String> services = new HashMap<>();

    static {
        services.put("orange", "com.taobao.orange.accssupport.OrangeAccsService");
        services.put("ALMLogPushService", "com.alibaba.alimei.lanucher.accs.ALMLogPushService");
    }

    @Override
    public String getService(String serviceId) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "952313655")) {
            return (String) ipChange.ipc$dispatch("952313655", new Object[]{this, serviceId});
        }
        // A lookup miss gives null. TextUtils.isEmpty treats null and an empty class name alike,
        // so on the local path callers never receive null: getService("unknown") returns "".
        String service = services.get(serviceId);
        return !TextUtils.isEmpty(service) ? service : "";
    }

    @Override
    public Map<String, String> getAllServices() {
        IpChange ipChange = $ipChange;
        return AndroidInstantRuntime.support(ipChange, "547845066") ? (Map) ipChange.ipc$dispatch("547845066", new Object[]{this}) : services;
    }

    @Override
    public void onBindApp(int errorCode) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-2094528164")) {
            ipChange.ipc$dispatch("-2094528164", new Object[]{this, errorCode});
        } else {
            // Callbacks only log. Binding state is not recorded anywhere, so an error code here
            // has no effect beyond the warning.
            Logger2.warn("AccsAppReceiver", StringUtils2.concatStrings("onBindApp, errorCode:", String.valueOf(errorCode)));
        }
    }

    @Override
    public void onBindUser(String id, int errorCode) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-654416958")) {
            ipChange.ipc$dispatch("-654416958", new Object[]{this, id, errorCode});
        } else {
            Logger2.warn("AccsAppReceiver", StringUtils2.concatStrings("onBindUser, userId:", id, ", errorCode:", String.valueOf(errorCode)));
        }
    }

    @Override
    public void onData(String id, String s1, byte[] bytes) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "801325616")) {
            ipChange.ipc$dispatch("801325616", new Object[]{this, id, s1, bytes});
        } else {
            // The payload is logged in full through Arrays.toString, so bytes {1, 2} appear as
            // "[1, 2]" and a null array appears as "null".
            Logger2.warn("AccsAppReceiver", StringUtils2.concatStrings("onData, userId:", id, ", dataId:", s1, ", data:", Arrays.toString(bytes)));
        }
    }

    @Override
    public void onSendData(String s, int errorCode) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1423017492")) {
            ipChange.ipc$dispatch("-1423017492", new Object[]{this, s, errorCode});
        } else {
            Logger2.warn("AccsAppReceiver", StringUtils2.concatStrings("onSendData, dataId:", s, ", errorCode:", String.valueOf(errorCode)));
        }
    }

    @Override
    public void onUnbindApp(int errorCode) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-160819549")) {
            ipChange.ipc$dispatch("-160819549", new Object[]{this, errorCode});
        } else {
            Logger2.warn("AccsAppReceiver", StringUtils2.concatStrings("onUnbindApp, errorCode:", String.valueOf(errorCode)));
        }
    }

    @Override
    public void onUnbindUser(int errorCode) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-2073960411")) {
            ipChange.ipc$dispatch("-2073960411", new Object[]{this, errorCode});
        } else {
            Logger2.warn("AccsAppReceiver", StringUtils2.concatStrings("onUnbindUser, errorCode:", String.valueOf(errorCode)));
        }
    }
}
