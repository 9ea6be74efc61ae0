/*
 * Stand-in for the older Security Guard SDK (a vendor SDK with no public artifact): its
 * encryption of Base64 text with a device-held key. The key lives in the SDK's native image,
 * which is not here, so this stand-in passes the Base64 text through unchanged.
 */
package com.taobao.wireless.security.sdk.dynamicdataencrypt;

public interface IDynamicDataEncryptComponent {
    String dynamicDecrypt(String data);

    String dynamicEncryptDDp(String data);

    String dynamicDecryptDDp(String data);
}
