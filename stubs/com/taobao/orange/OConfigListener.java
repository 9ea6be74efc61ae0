/*
 * Stand-in for the Orange remote config SDK (a vendor SDK with no public artifact): hears the
 * configs of a namespace when they change.
 */
package com.taobao.orange;

import java.util.Map;

public interface OConfigListener {
    void onConfigUpdate(String namespace, Map<String, String> configs);
}
