/*
 * Stand-in for Security Guard's AppStateManager (com.taobao.securityjni, a vendor SDK with native code
 * and no public artifact): it reads the domain-to-IP lists that the security box app broadcasts. That
 * format belongs to the native SDK and no such app exists here, so no broadcast is understood (null).
 */
package com.taobao.securityjni.bcast;

import android.content.Intent;

import java.util.ArrayList;

public class AppStateManager {

    public static class DoaminIP {
        public String name;
        public byte[][] ip;
    }

    public static ArrayList<DoaminIP> ParserDomainIP(Intent intent) {
        return null;
    }
}
