package com.alipay.mobile.nebula.appcenter.api;

/** Told whether an offline H5 app was installed (unpacked). */
public interface NBAppCenterListener {
    void installListener(boolean success, String nbId);
}
