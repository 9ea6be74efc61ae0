/*
 * Stand-in for the Taobao Android SDK's ApiResult (android.taobao.apirequest, a vendor SDK with no
 * public artifact): the result that the SDK's API listeners receive. Its callers only hand it on.
 */
package android.taobao.apirequest;

public class ApiResult {
}
