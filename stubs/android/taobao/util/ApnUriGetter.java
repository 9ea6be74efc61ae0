/*
 * Stand-in for the Taobao Android SDK's ApnUriGetter (android.taobao.util, a vendor SDK with no
 * public artifact): gives the APN content URIs that ConnectionChangeReceiver reads a proxy from.
 */
package android.taobao.util;

import android.net.Uri;

public interface ApnUriGetter {
    Uri[] getUris();
}
