/*
 * Stand-in for Security Guard's native start-up switches (com.taobao.securityjni, a vendor SDK with
 * native code and no public artifact): it only keeps the "print exception info" switch.
 */
package com.taobao.securityjni;

public class GlobalInit {
    private static boolean enableOutPutExpInfo;

    public static void setEnableOutPutExpInfo(boolean enable) {
        enableOutPutExpInfo = enable;
    }
}
