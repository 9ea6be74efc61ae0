/*
 * Callback given response headers as name-to-values lists; returns a boolean.
 */
package app.network;

import java.util.List;
import java.util.Map;

public interface HeaderListener extends BaseListener {
    boolean onResponseHeaders(int i, Map<String, List<String>> map, Object obj);
}
