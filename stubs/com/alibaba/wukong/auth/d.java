package com.alibaba.wukong.auth;

import com.laiwang.protocol.android.LWP;

/**
 * Stand-in for the WuKong IM SDK's kick-out push handler (the SDK keeps this class under the
 * obfuscated name "d"): a kick-out push signs the current account out.
 */
class d implements LWP.PushHandler {
    private final c provider;

    d(c provider) {
        this.provider = provider;
    }

    @Override
    public void onPush(String topic, String body) {
        provider.logout();
    }
}
