/*
 * Stand-in for the ACCS push SDK's base service (a vendor SDK with no public artifact). There is no
 * ACCS server here, so nothing binds or sends data to it; a service started with an intent from
 * ACCS (extras serviceId, userId, dataId, data and the ext headers by name) gets onData.
 */
package com.taobao.accs.base;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.EnumMap;
import java.util.Map;

public abstract class TaoBaseService extends Service {

    public enum ExtHeaderType {
        TYPE_BUSINESS,
        TYPE_USERID
    }

    public static class ExtraInfo {
        public Map<ExtHeaderType, String> extHeader;

        @Override
        public String toString() {
            return "ExtraInfo" + extHeader;
        }
    }

    public abstract void onBind(String serviceId, int errorCode, ExtraInfo extraInfo);

    public abstract void onData(String serviceId, String userId, String dataId, byte[] payload, ExtraInfo extraInfo);

    public abstract void onResponse(String serviceId, String dataId, int errorCode, byte[] response, ExtraInfo extraInfo);

    public abstract void onSendData(String serviceId, String dataId, int errorCode, ExtraInfo extraInfo);

    public abstract void onUnbind(String serviceId, int errorCode, ExtraInfo extraInfo);

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.hasExtra("dataId")) {
            ExtraInfo extraInfo = new ExtraInfo();
            extraInfo.extHeader = new EnumMap<>(ExtHeaderType.class);
            for (ExtHeaderType type : ExtHeaderType.values()) {
                String value = intent.getStringExtra(type.name());
                if (value != null) {
                    extraInfo.extHeader.put(type, value);
                }
            }
            onData(intent.getStringExtra("serviceId"), intent.getStringExtra("userId"), intent.getStringExtra("dataId"),
                    intent.getByteArrayExtra("data"), extraInfo);
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }
}
