/*
 * Extension of ConnectorHelper that adds no members of its own.
 */
package android.taobao.common.i;

import android.taobao.apirequest.ConnectorHelper;

public interface DLConnectorHelper extends ConnectorHelper {
}
