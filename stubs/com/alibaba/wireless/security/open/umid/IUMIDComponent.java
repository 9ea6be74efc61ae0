/*
 * Stand-in for the Security Guard SDK (a vendor SDK with no public artifact): the device id
 * (UMID) component and the listener that hears its result.
 */
package com.alibaba.wireless.security.open.umid;

import com.alibaba.wireless.security.open.SecException;

public interface IUMIDComponent {
    void initUMID(int environment, IUMIDInitListenerEx listener) throws SecException;

    interface IUMIDInitListenerEx {
        void onUMIDInitFinishedEx(String token, int resultCode);
    }
}
