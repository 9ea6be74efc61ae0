/*
 * Callback receiving a failed request's response info and an extra object.
 */
package app.network;

public interface ErrorListener extends BaseListener {
    void onError(ResponseInfo responseInfo, Object obj);
}
