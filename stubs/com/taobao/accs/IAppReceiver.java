/*
 * Stand-in for the ACCS push SDK (a vendor SDK with no public artifact): the receiver that an app
 * binds with ACCSClient.bindApp, which names the app's services and hears the bind results.
 */
package com.taobao.accs;

import java.util.Map;

public interface IAppReceiver {
    String getService(String serviceId);

    Map<String, String> getAllServices();

    void onBindApp(int errorCode);

    void onBindUser(String userId, int errorCode);

    void onData(String userId, String dataId, byte[] data);

    void onSendData(String dataId, int errorCode);

    void onUnbindApp(int errorCode);

    void onUnbindUser(int errorCode);
}
