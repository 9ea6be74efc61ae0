/*
 * Stand-in for the Taobao Android SDK's ApiParams (android.taobao.apirequest, a vendor SDK with no
 * public artifact): the parameters of an API request, handed to a ConnRedirectHandler.
 */
package android.taobao.apirequest;

public class ApiParams {
}
