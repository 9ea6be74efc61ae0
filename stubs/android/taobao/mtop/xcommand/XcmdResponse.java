/*
 * Stand-in for the Taobao Android SDK's XcmdResponse (android.taobao.mtop.xcommand, a vendor SDK with
 * no public artifact): the answer to an Xcmd command, handed to an XcmdListener.
 */
package android.taobao.mtop.xcommand;

public class XcmdResponse {
}
