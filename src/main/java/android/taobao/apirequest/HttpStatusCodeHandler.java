/*
 * Callback that reports an HTTP status code together with an info string.
 */
package android.taobao.apirequest;

public interface HttpStatusCodeHandler {
	public void onStatusError(int status, String info);
}
