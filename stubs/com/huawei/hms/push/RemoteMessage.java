/*
 * Stand-in for HMS Core's RemoteMessage (Huawei's push SDK; no registry serves it): one pushed message,
 * its data payload as a string.
 */
package com.huawei.hms.push;

public class RemoteMessage {

    private final String data;

    public RemoteMessage(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }
}
