/*
 * Stand-in for the Agoo assist SDK's push channel policy (the SDK has no public artifact): Normal
 * registers the phone maker's own push channel, Foreign registers FCM.
 */
package org.android.agoo.assist.policy;

public enum XPNPolicy {
    Normal, Foreign
}
