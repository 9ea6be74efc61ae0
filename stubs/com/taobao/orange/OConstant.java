/*
 * Stand-in for the Orange remote config SDK (a vendor SDK with no public artifact): its
 * environments.
 */
package com.taobao.orange;

public class OConstant {
    public enum ENV {
        ONLINE, PREPARE, TEST
    }
}
