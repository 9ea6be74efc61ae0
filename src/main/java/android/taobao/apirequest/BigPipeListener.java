/*
 * Package-private contract that turns an HTTP status code and raw body bytes into an ApiResult.
 */
package android.taobao.apirequest;

interface BigPipeListener {
	public ApiResult parse(int statusCode, byte[] buf);
}
