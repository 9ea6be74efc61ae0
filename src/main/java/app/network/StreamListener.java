/*
 * Callback handed a response body stream plus an extra object.
 */
package app.network;

import anetwork.channel.aidl.ParcelableInputStream;

public interface StreamListener extends BaseListener {
    void onStreamReceived(ParcelableInputStream parcelableInputStream, Object obj);
}
