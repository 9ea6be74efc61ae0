/*
 * Stand-in for the Taobao Android SDK's ConnectorHelper (android.taobao.apirequest, a vendor SDK with
 * no public artifact): names the URL of an API and parses the bytes that it answers.
 */
package android.taobao.apirequest;

public interface ConnectorHelper {

    String getApiUrl();

    Object syncPaser(byte[] dataArrive);
}
