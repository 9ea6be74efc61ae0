/*
 * Stand-in for the Security Guard SDK (a vendor SDK with no public artifact): the device id
 * (UMID) component and the listener that hears its result.
 */
package com.alibaba.wireless.security.open.umid;

import com.alibaba.wireless.security.open.SecException;

public interface IUMIDComponent {
    void initUMID(int environment, IUMIDInitListenerEx listener) throws SecException;

    /** The token the UMID server gave; there is none here. */
    default String getSecurityToken(int environment) throws SecException {
        return null;
    }

    interface IUMIDInitListenerEx {
        void onUMIDInitFinishedEx(String token, int resultCode);
    }
}
